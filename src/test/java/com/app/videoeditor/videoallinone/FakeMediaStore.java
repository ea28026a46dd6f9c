/*
 * Answers every query with one row per entry of the static VIDEOS list, whatever its uri,
 * selection or sort order, building the rows from the list at query time. The columns follow the
 * caller's projection. Inserts, updates and deletes change nothing and return null or 0.
 */
package com.app.videoeditor.videoallinone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.videoeditor.videoallinone.models.VideoInfo;

import java.util.ArrayList;

/**
 * The device's media store as a test sees it: the videos that the test put in it. Register it
 * with Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY).
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Static and never cleared here, so videos added by one test stay until some test removes
     * them.
     */
    public static final ArrayList<VideoInfo> VIDEOS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (VideoInfo video : VIDEOS) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The DATA column gets the path and TITLE gets the title; any other requested
                // column gets the duration in milliseconds.
                row[i] = projection[i].equals(MediaStore.Video.Media.DATA) ? video.videopath
                        : projection[i].equals(MediaStore.Video.Media.TITLE) ? video.videotitle : video.duration;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
