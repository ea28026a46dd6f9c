/*
 * Pairs with RangePointChangeListener: that one gets running values, this one fires once per drag.
 */
package com.app.videoeditor.videoallinone.listeners;

/**
 * Told when a drag of the range bar ends, with both selected values.
 */
public interface RangeFinalValueListener {
    void onFinalValue(Number min, Number max);
}
