/*
 * Shows the editing tools as a three-column grid and, when one is tapped, opens
 * SavedCreationActivity with that tool's position. A tap stores the position, checks the runtime
 * permissions that fit the device's Android version, and once they are granted either shows a
 * loaded interstitial or opens the saved list directly. The interstitial callbacks and the
 * permission result both lead back to the same open step, so every route reaches
 * SavedCreationActivity with the position that the tap set. A refused permission sends the user to
 * the app's system settings page instead.
 */
package com.app.videoeditor.videoallinone.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.adapters.ToolGridAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.ItemSelectListener;
import com.app.videoeditor.videoallinone.models.ToolItem;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SaveCreationGridActivity extends AppCompatActivity implements ItemSelectListener, AdLoadListener {
    Toolbar toolbar;
    RecyclerView recyclerView;
    ToolGridAdapter toolAdapter;
    ImageView backArrow;
    /**
     * -1 until a tool is tapped; onItemSelected sets it before any path that can reach
     * openSavedCreations, so the -1 itself is never sent.
     */
    int selectedPosition = -1;
    AdView adView;
    FrameLayout adContainer;
    /**
     * Holds the interstitial handed to onAdLoaded; the callbacks clear it once it is dismissed or
     * fails to show, so later taps skip the ad.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    VideoAllInOneTextView toolbarTitle;

    private void setupAdBanner() {
        adContainer = findViewById(R.id.addlayout);
        // The banner slot add_linear is hidden when offline or when no banner is created, leaving
        // no empty ad area.
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);
            if (adView != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else {
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    private void showInterstitialOrOpen() {
        // A loaded ad takes over: openSavedCreations then runs from its dismiss or failure
        // callback instead of here.
        if (interstitialAd != null) {
            VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
        } else {
            openSavedCreations();
        }
    }

    // Android 13 and later use the media permissions instead of storage access
    private void checkPermissionsThenProceed() {
        // Below Android 6.0 permissions are granted at install time, so no runtime check is made
        // and the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All four permissions must be granted; if any is missing, all
            // four are requested again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // On API 23 to 32 the check covers reading and writing external storage plus
                // camera and audio recording.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 101 is the code onRequestPermissionsResult looks for; the flow
                    // only goes on from there.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                } else {
                    showInterstitialOrOpen();
                }
            } else {
                // From API 33 the storage pair is replaced by READ_MEDIA_IMAGES and
                // READ_MEDIA_VIDEO, while camera and audio recording are still required.
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                            101);
                } else {
                    showInterstitialOrOpen();
                }
            }
        } else {
            showInterstitialOrOpen();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // Set as the support action bar so the items from onCreateOptionsMenu appear in this
        // toolbar.
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.savefilerecycler);
        backArrow = findViewById(R.id.back_arrow);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.save_file));
        setupAdBanner();
    }

    private void openSavedCreations() {
        Intent intent = new Intent(this, SavedCreationActivity.class);
        // Passes the tapped position under the selected_position key.
        intent.putExtra("selected_position", selectedPosition);
        startActivity(intent);
    }

    private void setupBackButton() {
        backArrow.setOnClickListener(view -> onBackPressed());
    }

    private void populateToolList() {
        // 32 tools in a fixed order, built in code and handed to ToolGridAdapter with this
        // activity as the listener for taps.
        ArrayList<ToolItem> toolItems = new ArrayList<>();
        toolItems.add(new ToolItem(getResources().getString(R.string.join), R.drawable.ic_join));
        toolItems.add(new ToolItem(getResources().getString(R.string.cut), R.drawable.ic_cut));
        toolItems.add(new ToolItem(getResources().getString(R.string.convert), R.drawable.ic_convert));
        toolItems.add(new ToolItem(getResources().getString(R.string.reverse_video), R.drawable.ic_reverse));
        toolItems.add(new ToolItem(getResources().getString(R.string.omit), R.drawable.ic_omitvideo));
        toolItems.add(new ToolItem(getResources().getString(R.string.split), R.drawable.ic_split));
        toolItems.add(new ToolItem(getResources().getString(R.string.speed), R.drawable.ic_speed));
        toolItems.add(new ToolItem(getResources().getString(R.string.video_to_audio), R.drawable.ic_videotoaudio));
        toolItems.add(new ToolItem(getResources().getString(R.string.mute), R.drawable.ic_mute));
        toolItems.add(new ToolItem(getResources().getString(R.string.extract_frame), R.drawable.ic_extractframe));
        toolItems.add(new ToolItem(getResources().getString(R.string.resize), R.drawable.ic_resize));
        toolItems.add(new ToolItem(getResources().getString(R.string.create_gif), R.drawable.ic_gif));
        toolItems.add(new ToolItem(getResources().getString(R.string.boomerang), R.drawable.ic_boomerang));
        toolItems.add(new ToolItem(getResources().getString(R.string.video_thumbnail), R.drawable.ic_videothumb));
        toolItems.add(new ToolItem(getResources().getString(R.string.combine_video), R.drawable.ic_joinvideo));
        toolItems.add(new ToolItem(getResources().getString(R.string.rotate_video), R.drawable.ic_rotate));
        toolItems.add(new ToolItem(getResources().getString(R.string.mirror_effect), R.drawable.ic_mirroreffect));
        toolItems.add(new ToolItem(getResources().getString(R.string.video_effect), R.drawable.ic_video_effect));
        toolItems.add(new ToolItem(getResources().getString(R.string.black_white), R.drawable.ic_blackwhite));
        toolItems.add(new ToolItem(getResources().getString(R.string.volume), R.drawable.ic_volume));
        toolItems.add(new ToolItem(getResources().getString(R.string.add_music), R.drawable.ic_addaudio));
        toolItems.add(new ToolItem(getResources().getString(R.string.crop_video), R.drawable.ic_videocrop));
        toolItems.add(new ToolItem(getResources().getString(R.string.replace_audio), R.drawable.ic_changeaudio));
        toolItems.add(new ToolItem(getResources().getString(R.string.color_overlay), R.drawable.ic_effectcolor));
        toolItems.add(new ToolItem(getResources().getString(R.string.watermark), R.drawable.ic_watermark));
        toolItems.add(new ToolItem(getResources().getString(R.string.blur_back), R.drawable.ic_blur_mirror));
        toolItems.add(new ToolItem(getResources().getString(R.string.background), R.drawable.ic_video_back));
        toolItems.add(new ToolItem(getResources().getString(R.string.compress_video), R.drawable.ic_compress_video));
        toolItems.add(new ToolItem(getResources().getString(R.string.split_screen_video), R.drawable.ic_split_screen_video));
        toolItems.add(new ToolItem(getResources().getString(R.string.adjust_video), R.drawable.ic_adjust_video));
        toolItems.add(new ToolItem(getResources().getString(R.string.fade_in_out), R.drawable.ic_fade_effect));
        toolItems.add(new ToolItem(getResources().getString(R.string.wave_video), R.drawable.ic_wave_effect));

        // Three columns, so the 32 entries fill ten full rows and two items of an eleventh.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        toolAdapter = new ToolGridAdapter(this, toolItems);
        toolAdapter.setItemSelectListener(this);
        recyclerView.setAdapter(toolAdapter);
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        // The ad arrives here some time after the request in onCreate; until then taps open the
        // saved list without an ad.
        this.interstitialAd = ad;
        if (interstitialAd != null) {
            setAdCallbacks(ad);
        }
    }

    // Opens the saved creations once the ad is dismissed or fails to show
    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Both outcomes clear the stored ad and then open the saved list after the delay,
                // so the tap still leads somewhere even when the ad cannot be shown.
                SaveCreationGridActivity.this.interstitialAd = null;
                openSavedDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                SaveCreationGridActivity.this.interstitialAd = null;
                openSavedDelayed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoAllInOneApplication.getInterstitialAd(this);
        setContentView(R.layout.activity_save_file_grid);

        // Unlike the banner, the interstitial is requested whenever a network is present, with no
        // other condition.
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // initViews must run first, since populateToolList and setupBackButton use the
        // RecyclerView and back arrow it looks up.
        initViews();
        populateToolList();
        setupBackButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner is released before super.onDestroy; pause and resume below also act on the
        // banner before calling super.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Rate and share are handled here, the home item is consumed with no action, and any other
        // id goes to the superclass.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_rate) {
            VideoAllInOneApplication.rateApp(this);
        } else if (itemId == R.id.action_share) {
            VideoAllInOneApplication.shareApp(this);
        } else if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, does nothing. Only
        // grantResults[0] decides the outcome, which is the first permission requested: external
        // storage read below API 33 and READ_MEDIA_IMAGES from API 33; the other three results are
        // not read.
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A SecurityException from opening is caught and printed instead of ending the
                    // activity.
                    showInterstitialOrOpen();
                } catch (SecurityException e) {
                    System.out.println("SecurityException:\n" + e.toString());
                }
            } else {
                // On refusal an explanation dialog is shown, and dismissing it opens this app's
                // details page in system settings, built from the package name, where permissions
                // can be granted by hand.
                AppUtils.showDialog(this, getResources().getString(R.string.storage_permission_alert), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onItemSelected(String position) {
        // The adapter gives the position as a string; it is parsed with Integer.parseInt and
        // stored before the permission check, which every path to openSavedCreations follows.
        selectedPosition = Integer.parseInt(position);
        checkPermissionsThenProceed();
    }

    private void openSavedDelayed() {
        // Waits one second after the ad closes before opening the saved list.
        new Handler().postDelayed(this::openSavedCreations, 1000);
    }
}
