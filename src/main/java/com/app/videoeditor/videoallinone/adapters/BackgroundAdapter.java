/*
 * Binds each BackgroundItem's drawable into the shared image cell of ImageListAdapter and forwards
 * taps to an EffectListener.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.app.videoeditor.videoallinone.listeners.EffectListener;
import com.app.videoeditor.videoallinone.models.BackgroundItem;

import java.util.ArrayList;

/**
 * The background pictures; a tap reports the picture's position.
 */
public class BackgroundAdapter extends ImageListAdapter {

    private final ArrayList<BackgroundItem> backgrounds;
    private EffectListener listener;

    public BackgroundAdapter(Context context, ArrayList<BackgroundItem> backgrounds) {
        super(context);
        this.backgrounds = backgrounds;
    }

    public void setEffectListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ImageView image, int position) {
        // The item's drawable resource is shown as is, with no scaling set here.
        image.setImageResource(backgrounds.get(position).getDrawableRes());
    }

    @Override
    protected void onItemClick(int position) {
        // setEffectListener must have been called before the first tap, because the listener is
        // used without a null check.
        listener.onEffectSelected(position);
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }
}
