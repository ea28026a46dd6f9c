/*
 * An AppCompat text view with nothing added; its two constructors, for code and for layout
 * inflation, only hand their arguments to the superclass.
 */
package com.app.videoeditor.videoallinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's a text view; it looks like the AppCompat one.
 */
public class VideoAllInOneTextView extends AppCompatTextView {

    public VideoAllInOneTextView(Context context) {
        super(context);
    }

    public VideoAllInOneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
