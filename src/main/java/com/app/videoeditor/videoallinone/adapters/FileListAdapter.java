/*
 * Shows a thumbnail for each path in the caller's list, using ImageListAdapter's cells, and
 * reports taps to an EffectListener.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.app.videoeditor.videoallinone.listeners.EffectListener;
import com.app.videoeditor.videoallinone.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Files of any type, shown as their picture, or a video's frame, and folders, shown as a file in them; a
 * tap reports the position. The list is the caller's own, so removals made there show after a notify call.
 */
public class FileListAdapter extends ImageListAdapter {

    private final ArrayList<String> files;
    private EffectListener listener;

    public FileListAdapter(ArrayList<String> files, Context context, String type) {
        super(context);
        this.files = files;
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ImageView image, int position) {
        // listFiles returns null for a path that is not a directory, so plain files fall through
        // to their own path. A non-empty folder shows the thumbnail of its first listed entry, in
        // whatever order listFiles gives.
        File[] inside = new File(files.get(position)).listFiles();
        image.setImageBitmap(AppUtils.getThumbnail(inside != null && inside.length > 0 ? inside[0].getPath() : files.get(position)));
    }

    @Override
    protected void onItemClick(int position) {
        listener.onEffectSelected(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
