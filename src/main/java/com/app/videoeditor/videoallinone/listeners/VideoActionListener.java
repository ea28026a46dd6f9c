/*
 * A single callback; VideoListAdapter passes it the row's adapter position at tap time.
 */
package com.app.videoeditor.videoallinone.listeners;

/**
 * Told that the user removed the video at a position.
 */
public interface VideoActionListener {
    void onVideoRemoved(int position);
}
