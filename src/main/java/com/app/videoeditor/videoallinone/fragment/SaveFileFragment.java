/*
 * Lists the entries of the folder given as the save_path argument in a two-column grid. The
 * .nomedia file is left out, and a no-data view shows when nothing remains. onCreateView reads the
 * folder once into a static list and a static adapter, so the static removeFrame can drop an entry
 * without holding the fragment. Taps come back through EffectListener to onEffectSelected: a
 * folder opens ExtractedFrameActivity with its path, and a file opens FramePreviewActivity with
 * the folder and the tapped index.
 */
package com.app.videoeditor.videoallinone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.activities.ExtractedFrameActivity;
import com.app.videoeditor.videoallinone.activities.FramePreviewActivity;
import com.app.videoeditor.videoallinone.adapters.FileListAdapter;
import com.app.videoeditor.videoallinone.listeners.EffectListener;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the files in the "save_path" folder, and of its folders, each of one extraction of
 * frames. A tap on a file opens FramePreviewActivity, whose delete calls removeFrame; a tap on a
 * folder opens its frames in ExtractedFrameActivity.
 */
public class SaveFileFragment extends Fragment implements EffectListener {

    /** Static so that removeFrame can reach them; the last created fragment owns them. */
    private static ArrayList<String> files = new ArrayList<>();
    private static FileListAdapter adapter;
    private static View noDataText;
    /**
     * The folder read in onCreateView, passed on unchanged to FramePreviewActivity.
     */
    private String savePath;

    /** Removes the file at position from the grid; a position outside the list changes nothing. */
    public static void removeFrame(int position) {
        // The catch also absorbs a call made before any fragment has set adapter and noDataText,
        // so such a call does nothing.
        try {
            files.remove(position);
            adapter.notifyItemRemoved(position);
            // Rows after position have moved up by one, so they are rebound to pick up their new
            // index; files.size() as the count covers all of them.
            adapter.notifyItemRangeChanged(position, files.size());
            noDataText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_file, container, false);
        // The arguments must exist and carry save_path; without arguments this line throws.
        savePath = getArguments().getString("save_path");
        // A new list rather than a cleared one, so an older fragment's adapter keeps the list it
        // was built with.
        files = new ArrayList<>();
        // listFiles returns null when the path is not a readable folder, and the grid then shows
        // the no-data view; entries keep listFiles' order, unsorted.
        File[] list = new File(savePath).listFiles();
        if (list != null) {
            for (File file : list) {
                // The match ignores case, so ".NoMedia" is skipped too.
                if (!file.getName().equalsIgnoreCase(".nomedia")) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        RecyclerView recycler = view.findViewById(R.id.save_recycler);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new FileListAdapter(files, getContext(), null);
        adapter.setListener(this);
        recycler.setAdapter(adapter);
        noDataText = view.findViewById(R.id.no_data_text);
        noDataText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onEffectSelected(int position) {
        // The position indexes the static list, which removeFrame keeps in step with the grid's
        // rows.
        if (new File(files.get(position)).isDirectory()) {
            startActivity(new Intent(getContext(), ExtractedFrameActivity.class).putExtra("save_file_path", files.get(position)));
            return;
        }
        Intent intent = new Intent(getContext(), FramePreviewActivity.class);
        intent.putExtra("save_path", savePath);
        intent.putExtra("position", position);
        // The string "true" under this key, not a boolean, marks that the preview came from this
        // grid.
        intent.putExtra("frome_save_file_fragment", "true");
        startActivity(intent);
    }
}
