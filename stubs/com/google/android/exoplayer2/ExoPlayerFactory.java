/* Stand-in for ExoPlayer's ExoPlayerFactory: makes a new player. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        // Ignores all three arguments, unlike ExoPlayer.
        return new SimpleExoPlayer();
    }
}
