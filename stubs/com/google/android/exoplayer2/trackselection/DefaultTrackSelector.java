/* Stand-in for ExoPlayer's DefaultTrackSelector. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector() {
    }
}
