/*
 * Hosts a SaveFileFragment whose "save_path" argument is the output folder of the tool index
 * passed in "selected_position".
 */
package com.app.videoeditor.videoallinone.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.fragment.SaveFileFragment;
import com.app.videoeditor.videoallinone.utils.AppUtils;

/**
 * The saved files of the tool at "selected_position" of the saved-files grid.
 */
public class SavedCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_creation);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.save_file);
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        // Runs only on a first start. After recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The position is used directly as the tool index for getToolFolder, with 0 when
            // absent.
            args.putString("save_path", AppUtils.getToolFolder(getIntent().getIntExtra("selected_position", 0)));
            SaveFileFragment fragment = new SaveFileFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
