/*
 * Inflates item_tool cells and fills the icon and name from each ToolItem. On a tap it passes the
 * adapter position, as text, to the ItemSelectListener, and HomeActivity parses it back into an
 * index.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.listeners.ItemSelectListener;
import com.app.videoeditor.videoallinone.models.ToolItem;

import java.util.ArrayList;

/**
 * Tiles of tools, each its icon over its name. A tap reports the tile's position as a String.
 */
public class ToolGridAdapter extends RecyclerView.Adapter<ToolGridAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ToolItem> tools;
    private ItemSelectListener listener;

    public ToolGridAdapter(Context context, ArrayList<ToolItem> tools) {
        this.context = context;
        this.tools = tools;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The icon is a drawable resource id and the name an already resolved string, as
        // HomeActivity builds them.
        holder.icon.setImageResource(tools.get(position).getIconRes());
        holder.name.setText(tools.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // matches the cell's current place; for the third tile the listener gets "2".
                listener.onItemSelected(String.valueOf(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tool_icon);
            name = view.findViewById(R.id.tool_name);
        }
    }
}
