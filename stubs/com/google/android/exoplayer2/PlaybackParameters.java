/* Stand-in for ExoPlayer's PlaybackParameters: speed and pitch. */
package com.google.android.exoplayer2;

public class PlaybackParameters {
    /**
     * Package-private here, while ExoPlayer's fields are public.
     */
    final float speed;
    final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
