/*
 * Shows each drawable resource id from the given array in an ImageListAdapter cell and reports the
 * tapped position to an EffectListener.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.app.videoeditor.videoallinone.listeners.EffectListener;

/**
 * The pictures of the effects; a tap reports the effect's position.
 */
public class FrameAdapter extends ImageListAdapter {

    private final int[] frames;
    private EffectListener listener;

    public FrameAdapter(Context context, int[] frames) {
        super(context);
        this.frames = frames;
    }

    public void setOnEffectSelectedListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ImageView image, int position) {
        // Array entries are drawable resource ids, one per cell.
        image.setImageResource(frames[position]);
    }

    @Override
    protected void onItemClick(int position) {
        // setOnEffectSelectedListener must be called before the first tap, because the listener is
        // used without a null check.
        listener.onEffectSelected(position);
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }
}
