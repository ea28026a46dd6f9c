/* Stand-in for ExoPlayer's SimpleExoPlayerView: an empty frame that holds its player. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import c.d.a.b.s0;

public class SimpleExoPlayerView extends FrameLayout {
    private s0 player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(s0 player) {
        this.player = player;
    }
}
