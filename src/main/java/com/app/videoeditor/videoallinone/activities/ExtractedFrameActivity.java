/*
 * Shows the files in the folder named by the "save_file_path" extra as a two-column grid of
 * extracted frames, and opens FramePreviewActivity for the one tapped. If an interstitial ad is
 * held, the ad is shown first and the preview opens one second after the ad closes or fails to
 * show. onCreate reads the extras and binds the views, then LoadFramesTask scans the folder off
 * the main thread into the static frameFiles list. Back on the main thread it builds the adapter,
 * or shows the empty layout. The adapter reports taps to onEffectSelected, which stores the
 * position that openPreview sends. removeFrame works only on the static list, adapter and layouts,
 * so it acts on whichever screen assigned them last.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.adapters.FileListAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.EffectListener;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ExtractedFrameActivity extends AppCompatActivity implements EffectListener, AdLoadListener {

    private RecyclerView recyclerView;
    /**
     * Static so that removeFrame can reach it. setupRecycler assigns it only when the folder has
     * frames, so on an empty folder it stays null.
     */
    private static FileListAdapter adapter;

    private String functionalityType, savePath;
    /**
     * Replaced as a whole by LoadFramesTask.doInBackground. setupRecycler hands the list current
     * at that moment to the adapter, which removeFrame then edits by index.
     */
    private static ArrayList<String> frameFiles = new ArrayList<>();

    private ImageView backArrow;

    /**
     * Static for the same reason as adapter. initViews reassigns them on every creation, and
     * onDestroy lets them go while they are still this screen's.
     */
    private static LinearLayout noDataLayout, contentLayout;

    private VideoAllInOneTextView noDataText;

    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Index of the last tapped frame. It is read by openPreview, possibly a second later when an
     * ad came first.
     */
    private int selectedPosition = 0;

    /**
     * Removes the entry at position and tells the adapter that this item went and that later items
     * shifted. For example, with 3 frames, removing 1 calls notifyItemRemoved(1) and then
     * notifyItemRangeChanged(1, 2). Two frames remain, so the content stays visible, while
     * removing the last frame switches to the empty layout. The catch drops any exception, such as
     * an out-of-range position, which leaves the list unchanged, or a null adapter, which leaves
     * the list shortened but the grid unchanged.
     */
    public static void removeFrame(int position) {
        try {
            if (frameFiles != null) {
                frameFiles.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, frameFiles.size());
                if (frameFiles.size() != 0) {
                    noDataLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void setupAds() {
        // A banner is added only when online and createBannerAd returns one. Otherwise the whole
        // add_linear row is hidden so no empty ad space stays on screen.
        adContainer = (FrameLayout) findViewById(R.id.addlayout);

        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);
            if (adView != null) {
                // Clears the container first so it holds only the one banner.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else {
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    private void openPreview() {
        // Passes the same folder plus the tapped index, so the preview screen can find the frame
        // from its position.
        Intent intent = new Intent(this, FramePreviewActivity.class);
        intent.putExtra("save_path", savePath);
        intent.putExtra("frome_save_file_fragment", "false");
        intent.putExtra("position", selectedPosition);
        intent.putExtra(IntentKeys.FUNCTIONALITY_TYPE, functionalityType);
        startActivity(intent);
    }

    private void openPreviewDelayed() {
        // The Handler is created on the main thread, so openPreview runs there one second (1000
        // ms) after the ad callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openPreview();
            }
        }, 1000);
    }

    /**
     * Scans only the top level of savePath and keeps plain files, skipping ".nomedia" in any
     * letter case. The order is whatever File.listFiles returns. A missing or unreadable folder
     * gives a null array, and a null savePath makes new File throw; both cases end in an empty
     * list.
     */
    public ArrayList<String> listFrameFiles() {
        ArrayList<String> frames = new ArrayList<>();
        try {
            File file = new File(savePath);
            File[] listfiles = file.listFiles();
            if (listfiles != null) {

                for (int i = 0; i < listfiles.length; i++) {

                    if (listfiles[i].isFile()) {
                        if (!listfiles[i].getName().equalsIgnoreCase(".nomedia")) {
                            frames.add(listfiles[i].getAbsolutePath());
                        }
                    }
                }
            }

        } catch (Exception ignored) {
        }
        return frames;
    }

    /**
     * Must run before LoadFramesTask finishes, because onPostExecute toggles noDataLayout and
     * contentLayout. onCreate calls it before executing the task.
     */
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.frame_recycle);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        contentLayout = (LinearLayout) findViewById(R.id.main_content_layout);
        noDataText = (VideoAllInOneTextView) findViewById(R.id.no_data_text);
        noDataText.setText(getResources().getString(R.string.no_data_extracted_frame));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupAds();
    }

    public void setupBackButton() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setupRecycler() {
        // Two columns per row.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FileListAdapter(frameFiles, this, IntentKeys.FRAME);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        // Called back by loadInterstitialAd. Callbacks are attached only to a non-null ad, so a
        // null result leaves taps opening the preview directly.
        this.interstitialAd = interstitialAd;

        if (interstitialAd != null) {
            setAdCallbacks(this.interstitialAd);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_extracted_frame);

        // An interstitial is requested only when online and when shouldLoadAdForButtonClicks
        // allows it.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // Without extras both fields stay null, so listFrameFiles returns an empty list and the
        // empty layout shows.
        if (getIntent().getExtras() != null) {
            functionalityType = getIntent().getStringExtra(IntentKeys.FUNCTIONALITY_TYPE);
            savePath = getIntent().getStringExtra("save_file_path");
        }

        initViews();
        setupBackButton();
        // The "" argument is not read by doInBackground.
        new LoadFramesTask().execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Checks by identity whether the static contentLayout is still this activity's own view
        // before clearing the statics. This leaves them alone if a newer screen has already
        // reassigned them.
        if (contentLayout == findViewById(R.id.main_content_layout)) {
            adapter = null;
            noDataLayout = contentLayout = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed without doing anything.
                return true;
            case R.id.action_rate:
                VideoAllInOneApplication.rateApp(this);
                return true;
            case R.id.action_share:
                VideoAllInOneApplication.shareApp(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Clears the held ad before scheduling the preview, so the next tap opens the
                // preview directly.
                ExtractedFrameActivity.this.interstitialAd = null;

                openPreviewDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                ExtractedFrameActivity.this.interstitialAd = null;
                openPreviewDelayed();
            }
        });
    }

    @Override
    public void onEffectSelected(int position) {
        this.selectedPosition = position;
        VideoAllInOneApplication.incrementButtonClickCount(this);
        // While an ad is held, the preview is not opened here. The listener attached in
        // setAdCallbacks opens it once onAdDismissedFullScreenContent or
        // onAdFailedToShowFullScreenContent runs.
        if (this.interstitialAd != null) {
            VideoAllInOneApplication.showInterstitialAd(this, this.interstitialAd);
        } else {
            openPreview();
        }
    }

    private class LoadFramesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread and replaces the static list reference that
            // onPostExecute then reads on the main thread.
            frameFiles = listFrameFiles();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (frameFiles != null) {
                // With frames, the adapter is built before the content layout is shown. With no
                // frames, only the empty layout shows and no adapter is created.
                if (frameFiles.size() > 0) {
                    setupRecycler();
                    noDataLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }
}
