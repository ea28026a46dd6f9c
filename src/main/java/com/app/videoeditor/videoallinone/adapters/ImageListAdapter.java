/*
 * Inflates one ImageView per cell and leaves the content and the tap handling to subclasses
 * through bind and onItemClick.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;

/**
 * A list of pictures, one image each; subclasses say what each shows and whom a tap tells.
 */
public abstract class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    protected final Context context;

    /**
     * Package-private, so only adapters in this package can extend it.
     */
    ImageListAdapter(Context context) {
        this.context = context;
    }

    protected abstract void bind(ImageView image, int position);

    protected abstract void onItemClick(int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the item_image layout must be an ImageView, because it is cast directly.
        return new ViewHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bind(holder.image, position);
        // The position is read at tap time, so a cell that has moved since binding reports where
        // it is now.
        holder.image.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
