/*
 * Draws a bar with two round thumbs and turns touches into a selected range inside [minValue,
 * maxValue]. The setters change the bounds or colours and redraw. toX and toValue convert between
 * values and pixels, leaving a thumb radius of margin at each end so the thumbs stay inside the
 * view. onTouchEvent picks a thumb on ACTION_DOWN and moves it on every move. Listeners get
 * rounded long values from the getters.
 */
package com.app.videoeditor.videoallinone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.videoeditor.videoallinone.listeners.RangeFinalValueListener;
import com.app.videoeditor.videoallinone.listeners.RangePointChangeListener;

/**
 * A bar with two thumbs that select a range between a minimum and a maximum value. Dragging a
 * thumb reports both values as Long to the point listener, and releasing it to the final-value
 * listener.
 */
public class VideoAllInOneRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0, maxValue = 100;
    private float selectedMin = 0, selectedMax = 100;
    private int barColor = Color.LTGRAY, barHighlightColor = Color.BLUE;
    /**
     * Which thumb the current gesture moves; it is set on ACTION_DOWN and read on every later
     * ACTION_MOVE until the next down.
     */
    private boolean draggingMin;
    private RangePointChangeListener pointListener;
    private RangeFinalValueListener finalValueListener;

    public VideoAllInOneRangeSeekbar(Context context) {
        super(context);
    }

    public VideoAllInOneRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setting a bound also moves the matching selected end onto it, so any earlier selection on
     * that side is lost.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
        selectedMin = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        selectedMax = maxValue;
        invalidate();
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setBarHighlightColor(int color) {
        barHighlightColor = color;
        invalidate();
    }

    public void setOnRangePointChangeListener(RangePointChangeListener listener) {
        pointListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(RangeFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        // Rounds half up to a whole number, e.g. 24.6 gives 25, and boxes it as a Long.
        return (long) Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return (long) Math.round(selectedMax);
    }

    private float thumbRadius() {
        // The thumb diameter is half the view height; the bar stroke drawn in onDraw is an eighth
        // of it.
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float range = maxValue - minValue;
        // A zero-width range puts every value at the left end instead of dividing by zero.
        // Example: width 200, height 40, range 0..100 and value 50 give radius 10 and x = 10 + 0.5
        // * 180 = 100.
        float fraction = range == 0 ? 0 : (value - minValue) / range;
        return thumbRadius() + fraction * (getWidth() - 2 * thumbRadius());
    }

    private float toValue(float x) {
        float fraction = (x - thumbRadius()) / (getWidth() - 2 * thumbRadius());
        // The fraction is clamped to 0..1, so touches left of the first thumb position land on
        // minValue and touches right of the last land on maxValue.
        return minValue + Math.max(0, Math.min(1, fraction)) * (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 8f);
        paint.setColor(barColor);
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius(), paint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch is chosen, and an equal distance picks the max thumb.
                // When both thumbs sit on one value, a touch left of it picks the min thumb, so
                // stacked thumbs can still be pulled apart either way.
                draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (selectedMin == selectedMax && value < selectedMin);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // Clamping against the other thumb keeps selectedMin never above selectedMax,
                    // so the thumbs stop when they meet instead of crossing.
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                // The point listener fires on every down and move; the final-value listener fires
                // only on up.
                if (pointListener != null) {
                    pointListener.onRangePointChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.onFinalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                // Other actions, such as cancel, get View's default handling, and no listener is
                // told.
                return super.onTouchEvent(event);
        }
    }
}
