/* Stand-in for ExoPlayer's Player interface, with its playback states and event listener. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    /**
     * ExoPlayer's STATE_BUFFERING, 2, is absent here.
     */
    int STATE_IDLE = 1;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onSeekProcessed() {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }
    }
}
