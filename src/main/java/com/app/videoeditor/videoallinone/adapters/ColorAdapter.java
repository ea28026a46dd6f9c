/*
 * Fills each ImageListAdapter cell with a flat colour from the given int array and passes taps to
 * a ColorSelectListener.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.app.videoeditor.videoallinone.listeners.ColorSelectListener;

/**
 * Swatches of colours; a tap reports the colour's index.
 */
public class ColorAdapter extends ImageListAdapter {

    private final int[] colors;
    private ColorSelectListener listener;

    public ColorAdapter(Context context, int[] colors) {
        super(context);
        this.colors = colors;
    }

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ImageView image, int position) {
        // Each value is an ARGB colour int, drawn as a ColorDrawable that fills the cell.
        image.setImageDrawable(new ColorDrawable(colors[position]));
    }

    @Override
    protected void onItemClick(int position) {
        // The index is reported, not the colour value. The listener must be set before the first
        // tap.
        listener.onColorSelected(position);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
