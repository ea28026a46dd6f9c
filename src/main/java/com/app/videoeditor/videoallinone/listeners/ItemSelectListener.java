/*
 * A single callback that carries the tapped item's value as a string, whatever its kind.
 */
package com.app.videoeditor.videoallinone.listeners;

/**
 * Told the value of the tapped item: a tool position or a format.
 */
public interface ItemSelectListener {
    void onItemSelected(String value);
}
