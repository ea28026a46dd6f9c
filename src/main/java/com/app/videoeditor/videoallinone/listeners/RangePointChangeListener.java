/*
 * Pairs with RangeFinalValueListener: this one repeats during a drag, that one reports the end.
 */
package com.app.videoeditor.videoallinone.listeners;

/**
 * Told while a thumb of the range bar is dragged, with both selected values.
 */
public interface RangePointChangeListener {
    void onRangePointChanged(Number min, Number max);
}
