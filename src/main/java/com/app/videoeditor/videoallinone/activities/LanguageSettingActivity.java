/*
 * Shows the language names as a single-choice list and checks the entry whose index is stored
 * under "selected_lang". A tap stores the tapped position and rebuilds the screen stack from
 * HomeActivity.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;

/**
 * The ten languages, in the order of "selected_lang". A pick saves it and starts the app again
 * from home, so that every screen shows the new language.
 */
public class LanguageSettingActivity extends BaseChangeLangActivity {

    /**
     * The stored value is an index into this array. Reordering or inserting entries changes which
     * language an already saved index means.
     */
    private static final int[] LANGUAGE_NAMES = {R.string.english, R.string.german, R.string.spanish,
            R.string.french, R.string.indonesian, R.string.italian, R.string.japanese, R.string.korean,
            R.string.turkish, R.string.arabic};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.language);
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        String[] names = new String[LANGUAGE_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(LANGUAGE_NAMES[i]);
        }
        ListView list = findViewById(R.id.language_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // With nothing stored, index 0, the first entry, is checked.
        list.setItemChecked(VideoAllInOneApplication.getPreferences(this).getInt("selected_lang", 0), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            VideoAllInOneApplication.getPreferences(this).edit().putInt("selected_lang", position).apply();
            // Clearing the task drops every open screen so that none keeps the old language;
            // finish then ends this one.
            startActivity(new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }
}
