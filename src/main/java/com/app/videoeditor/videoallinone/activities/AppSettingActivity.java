/*
 * Settings screen that shows the current language and opens the language and contributor screens.
 * It offers rate and share both from its rows and from the toolbar menu. onCreate applies the
 * saved locale before inflating the layout, then initViews reads the language index from
 * preferences and sets up the banner, and setListeners wires the rows. The banner is paused,
 * resumed and destroyed along with the activity.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdView;

public class AppSettingActivity extends AppCompatActivity {

    private VideoAllInOneTextView toolbarTitle;
    private ImageView backArrow;
    private VideoAllInOneTextView languageText;
    private LinearLayout settingLayout;
    private LinearLayout shareApp;
    private LinearLayout rateApp;
    private LinearLayout contributorLinear;
    private FrameLayout adContainer;
    private AdView adView;
    private SharedPreferences prefs;

    private void initViews() {
        prefs = VideoAllInOneApplication.getPreferences(this);
        backArrow = findViewById(R.id.back_arrow);
        settingLayout = findViewById(R.id.setting_layout);
        shareApp = findViewById(R.id.share_app);
        rateApp = findViewById(R.id.rate_app);
        languageText = findViewById(R.id.language_txt);
        toolbarTitle = findViewById(R.id.toolbar_title);
        contributorLinear = findViewById(R.id.contributor_linear);
        toolbarTitle.setText(getResources().getString(R.string.setting));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The stored index maps 0 to 9 onto language names, and 0 is the default when nothing is
        // stored, so English shows. An index outside that range leaves the text as the layout set
        // it. The index is read only here, so a change made in the language screen appears only
        // when this activity is created again.
        int selecetdLang = prefs.getInt("selected_lang", 0);
        if (selecetdLang == 0) {
            languageText.setText(getResources().getString(R.string.english));
        } else if (selecetdLang == 1) {
            languageText.setText(getResources().getString(R.string.german));
        } else if (selecetdLang == 2) {
            languageText.setText(getResources().getString(R.string.spanish));
        } else if (selecetdLang == 3) {
            languageText.setText(getResources().getString(R.string.french));
        } else if (selecetdLang == 4) {
            languageText.setText(getResources().getString(R.string.indonesian));
        } else if (selecetdLang == 5) {
            languageText.setText(getResources().getString(R.string.italian));
        } else if (selecetdLang == 6) {
            languageText.setText(getResources().getString(R.string.japanese));
        } else if (selecetdLang == 7) {
            languageText.setText(getResources().getString(R.string.korean));
        } else if (selecetdLang == 8) {
            languageText.setText(getResources().getString(R.string.turkish));
        } else if (selecetdLang == 9) {
            languageText.setText(getResources().getString(R.string.arabic));
        }

        initAds();
    }

    /**
     * The banner is added only with a network connection and a non-null ad; otherwise add_linear
     * is hidden so no empty slot shows. removeAllViews keeps the container to one ad view.
     */
    private void initAds() {
        adContainer = findViewById(R.id.addlayout);

        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);
            if (adView != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else
                findViewById(R.id.add_linear).setVisibility(View.GONE);
        } else
            findViewById(R.id.add_linear).setVisibility(View.GONE);

    }

    private void setListeners() {

        rateApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAllInOneApplication.rateApp(AppSettingActivity.this);
            }
        });

        shareApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAllInOneApplication.shareApp(AppSettingActivity.this);
            }
        });

        backArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        contributorLinear.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(AppSettingActivity.this, ContributorActivity.class);
                startActivity(i);
            }
        });

        // The language row only starts LanguageSettingActivity and does not wait for a result.
        settingLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(AppSettingActivity.this, LanguageSettingActivity.class);
                startActivity(i);
            }
        });

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyLocale runs before setContentView, so whatever it changes is in effect when the
        // layout and its strings are loaded.
        VideoAllInOneApplication.applyLocale(this);
        setContentView(R.layout.activity_setting);
        initViews();
        setListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    /**
     * Here the banner is released before super.onDestroy, paused before super.onPause and resumed
     * before super.onResume.
     */
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The home id comes from the support action bar set up in initViews and acts as back. Rate and
     * share do the same as the matching rows, and any other id goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                VideoAllInOneApplication.rateApp(AppSettingActivity.this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                VideoAllInOneApplication.shareApp(AppSettingActivity.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }
}
