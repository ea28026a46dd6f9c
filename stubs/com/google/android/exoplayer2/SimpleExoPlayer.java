/* Stand-in for ExoPlayer's SimpleExoPlayer: plays nothing but keeps its state. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new ArrayList<Player.EventListener>();
    private boolean playWhenReady;
    private long position;
    private int state = STATE_IDLE;
    private PlaybackParameters parameters;
    private float volume = 1f;

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void release() {
        listeners.clear();
        state = STATE_IDLE;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : new ArrayList<Player.EventListener>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * Only stores the position; nothing is reported to listeners.
     */
    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Becomes ready at once and tells listeners synchronously, where ExoPlayer loads the source
     * first.
     */
    public void prepare(ExtractorMediaSource source) {
        state = STATE_READY;
        for (Player.EventListener listener : new ArrayList<Player.EventListener>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
