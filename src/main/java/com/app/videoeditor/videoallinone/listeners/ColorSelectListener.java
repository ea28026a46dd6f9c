/*
 * A single callback whose index points into the colour list the caller shows.
 */
package com.app.videoeditor.videoallinone.listeners;

/**
 * Told which colour of a colour list was tapped.
 */
public interface ColorSelectListener {
    void onColorSelected(int index);
}
