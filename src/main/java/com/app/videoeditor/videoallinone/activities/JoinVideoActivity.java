/*
 * Queries the media store for every video and keeps one VideoInfo per row, alongside a parallel
 * list of titles for the list view. A tap answers with the VideoInfo at the tapped position.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import java.util.ArrayList;

/**
 * Lists the device's videos, newest first. The chosen one goes back to the caller as the "video"
 * extra with RESULT_OK.
 */
public class JoinVideoActivity extends AppCompatActivity {

    /**
     * Filled in the same order as the titles, so one list position indexes both.
     */
    private final ArrayList<VideoInfo> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_video);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.select_video);
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        ArrayList<String> titles = new ArrayList<>();
        // The column indexes 0, 1 and 2 read below follow this projection order: path, title,
        // duration.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, which shows the no-data text.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new VideoInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
                titles.add(cursor.getString(1));
            }
            cursor.close();
        }
        findViewById(R.id.no_data_text).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.video_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result goes back under the same "video" key that HomeActivity.onActivityResult
            // reads.
            setResult(RESULT_OK, new Intent().putExtra("video", (Parcelable) videos.get(position)));
            finish();
        });
    }
}
