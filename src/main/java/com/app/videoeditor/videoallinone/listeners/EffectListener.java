/*
 * A single callback; SaveFileFragment implements it to open the tapped file or folder.
 */
package com.app.videoeditor.videoallinone.listeners;

/**
 * Told which item of an effect, frame or file list was tapped.
 */
public interface EffectListener {
    void onEffectSelected(int position);
}
