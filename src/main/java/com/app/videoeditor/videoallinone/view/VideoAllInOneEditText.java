/*
 * An AppCompat edit text with nothing added; its two constructors, for code and for layout
 * inflation, only hand their arguments to the superclass.
 */
package com.app.videoeditor.videoallinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's an edit text; it looks like the AppCompat one.
 */
public class VideoAllInOneEditText extends AppCompatEditText {

    public VideoAllInOneEditText(Context context) {
        super(context);
    }

    public VideoAllInOneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
