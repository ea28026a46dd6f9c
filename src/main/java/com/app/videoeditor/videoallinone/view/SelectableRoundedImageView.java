/*
 * An AppCompat image view with nothing added: both constructors, for code and for layout
 * inflation, only pass their arguments on to the superclass.
 */
package com.app.videoeditor.videoallinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's an image view; it looks like the AppCompat one.
 */
public class SelectableRoundedImageView extends AppCompatImageView {

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
