/*
 * Binds each format string to a text row and keeps the last tapped format in selected. On a tap it
 * rebinds all rows so only that one shows as selected, then tells the listener.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.listeners.ItemSelectListener;

import java.util.ArrayList;

/**
 * Output formats to choose from. The source's own format is shown disabled; a tap marks a format
 * and reports it.
 */
public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.ViewHolder> {

    private final ArrayList<String> formats;
    private final Context context;
    private final String currentExtension;
    private ItemSelectListener listener;
    /**
     * Null until the first tap, so no row starts out selected.
     */
    private String selected;

    public FormatAdapter(ArrayList<String> formats, Context context, String currentExtension) {
        this.formats = formats;
        this.context = context;
        this.currentExtension = currentExtension;
    }

    public void setOnFormatSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_format, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String format = formats.get(position);
        holder.text.setText(format);
        // A disabled view gets no clicks, so the source's own extension cannot be picked.
        holder.text.setEnabled(!format.equals(currentExtension));
        // The comparison is exact and case-sensitive; for example, "MP4" does not match "mp4".
        holder.text.setSelected(format.equals(selected));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, which clears the old mark and sets the
                // new one. The listener is called afterwards with the format string itself.
                selected = format;
                notifyDataSetChanged();
                listener.onItemSelected(format);
            }
        });
    }

    @Override
    public int getItemCount() {
        return formats.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.format_text);
        }
    }
}
