/*
 * Shows a list of VideoInfo entries as RecyclerView rows. onCreateViewHolder inflates item_video,
 * and onBindViewHolder fills each row's thumbnail, title and duration. The remove icon passes the
 * row's current position to the VideoActionListener. The adapter never drops an entry itself: it
 * only reports the position, and the owner hands over a new list through updateVideos. A listener
 * has to be set before the first remove tap, because the click handler calls it directly.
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
import com.app.videoeditor.videoallinone.listeners.VideoActionListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.app.videoeditor.videoallinone.utils.AppUtils;

import java.util.ArrayList;

/**
 * The chosen videos, each with its frame, title, length and a remove button.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private ArrayList<VideoInfo> videos;
    private Context context;
    private VideoActionListener listener;

    public VideoListAdapter(ArrayList<VideoInfo> videos, Context context, String type) {
        this.videos = videos;
        this.context = context;
    }

    public void setVideoActionListener(VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces both the list and the context, then redraws every row, since no single changed item
     * is known.
     */
    public void updateVideos(ArrayList<VideoInfo> videos, Context context) {
        this.videos = videos;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoInfo video = videos.get(position);
        // The thumbnail is decoded each time a row is bound; a null result leaves the image view
        // empty.
        holder.thumb.setImageBitmap(AppUtils.getThumbnail(video.getVideopath()));
        holder.title.setText(video.getVideotitle());
        // Duration is held in milliseconds and integer division drops the remainder, e.g. 125900
        // ms becomes 125 s, shown as 02:05.
        holder.duration.setText(AppUtils.formatTime(context, video.getDuration() / 1000));
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so a row
                // shifted by earlier removals reports where it now stands.
                listener.onVideoRemoved(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView remove;
        final TextView title;
        final TextView duration;

        ViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.video_thumb);
            title = view.findViewById(R.id.video_title);
            duration = view.findViewById(R.id.video_duration);
            remove = view.findViewById(R.id.remove_video);
        }
    }
}
