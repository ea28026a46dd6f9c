/*
 * Shows a screen of layout tiles for joining videos and opens JoinVideoPreview with the
 * "video_type" of the tapped tile. Each tap stores the tile's view id in linear_id and then calls
 * initAdVideo, which either shows a stored interstitial ad or opens the layout at once. When an ad
 * is shown, its dismiss or failure callback clears the stored ad and schedules openSelectedLayout
 * one second later, so the tap still ends in the chosen layout. A banner ad is built in
 * initAdLayout and follows the activity's pause, resume and destroy calls.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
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

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.Constants;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.google.android.gms.ads.AdView;

/**
 * Implements AdLoadListener so that loadInterstitialAd(this, this) in onCreate can hand a loaded
 * ad back through onAdLoaded.
 */
public class FramePickerActivity extends AppCompatActivity implements AdLoadListener {

    private ImageView back_arrow;
    /**
     * One layout per tile; each of these twelve gets a click listener in setListeners and has a
     * matching branch in openSelectedLayout.
     */
    private LinearLayout vertical_linear, horizontal_linear, threeLinear1, threeLinear, fifth_linear,
            sixth_linear, four_linear, four_linear1,
            four_linear2, four_linear3, four_linear4, four_linear5;
    private FrameLayout addLayout;
    /**
     * Stays null when there is no network or createBannerAd returns null, which is why every
     * lifecycle method checks it first.
     */
    private AdView admobView;
    /**
     * Set only by onAdLoaded and set back to null by both ad callbacks, so a stored ad is shown at
     * most once; nothing here requests another, so later taps take the direct path.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    /**
     * View id of the last tapped tile. openSelectedLayout reads it when it runs, which may be a second
     * after an ad, so every tap must set it before calling initAdVideo. It holds 0 until the first
     * tap, and an id with no branch in openSelectedLayout opens nothing.
     */
    private int linear_id;

    private void initAdLayout() {
        addLayout = findViewById(R.id.addlayout);

        // When no banner can be shown, the whole add_linear container is hidden rather than left
        // empty.
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            admobView = VideoAllInOneApplication.createBannerAd(
                    this);

            if (admobView != null) {

                // Clears the frame first so it only ever holds the one banner just created.
                addLayout.removeAllViews();
                addLayout.addView(admobView);

            } else {
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    // Opens the selected layout a second after the interstitial is closed
    private void openSelectedLayoutDelayed() {
        // A Handler built with no looper argument posts to the looper of the thread that calls
        // this method, and the 1000 ms delay runs openSelectedLayout after the ad has left the
        // screen.
        final Handler handler = new Handler();
        handler.postDelayed(FramePickerActivity.this::openSelectedLayout, 1000);
    }

    /**
     * Must run after setContentView so findViewById finds these views, and before setListeners,
     * which uses every field filled here.
     */
    public void initViews() {
        back_arrow = findViewById(R.id.back_arrow);
        vertical_linear = findViewById(R.id.vertical_linear);
        horizontal_linear = findViewById(R.id.horizontal_linear);
        four_linear = findViewById(R.id.four_linear);
        threeLinear = findViewById(R.id.three_linear);
        Toolbar toolbar = findViewById(R.id.toolbar);
        threeLinear1 = findViewById(R.id.three_linear_1);
        fifth_linear = findViewById(R.id.fifth_linear);
        sixth_linear = findViewById(R.id.sixth_linear);
        four_linear1 = findViewById(R.id.four_linear1);
        four_linear2 = findViewById(R.id.four_linear2);
        four_linear3 = findViewById(R.id.four_linear3);
        four_linear4 = findViewById(R.id.four_linear4);
        four_linear5 = findViewById(R.id.four_linear5);

        // Makes the toolbar the action bar, so the menu inflated in onCreateOptionsMenu appears in
        // it.
        setSupportActionBar(toolbar);

        // Builds the banner last, after all tile views are found.
        initAdLayout();

    }

    /**
     * Every tile follows the same two steps, storing its id and then calling initAdVideo; swapping
     * them would make openSelectedLayout read the previous tap's id.
     */
    public void setListeners() {
        four_linear1.setOnClickListener(v -> {
            linear_id = four_linear1.getId();
            initAdVideo();

        });

        four_linear2.setOnClickListener(v -> {
            linear_id = four_linear2.getId();
            initAdVideo();

        });

        four_linear3.setOnClickListener(v -> {
            linear_id = four_linear3.getId();
            initAdVideo();

        });

        four_linear4.setOnClickListener(v -> {
            linear_id = four_linear4.getId();
            initAdVideo();

        });

        four_linear5.setOnClickListener(v -> {
            linear_id = four_linear5.getId();
            initAdVideo();

        });

        threeLinear1.setOnClickListener(v -> {
            linear_id = threeLinear1.getId();
            initAdVideo();

        });

        fifth_linear.setOnClickListener(v -> {
            linear_id = fifth_linear.getId();
            initAdVideo();

        });

        sixth_linear.setOnClickListener(v -> {
            linear_id = sixth_linear.getId();
            initAdVideo();

        });

        // The back arrow goes straight to onBackPressed and never passes through the ad logic.
        back_arrow.setOnClickListener(v -> onBackPressed());

        four_linear.setOnClickListener(v -> {
            linear_id = four_linear.getId();
            initAdVideo();

        });

        threeLinear.setOnClickListener(v -> {
            linear_id = threeLinear.getId();
            initAdVideo();

        });

        horizontal_linear.setOnClickListener(v -> {
            linear_id = horizontal_linear.getId();
            initAdVideo();

        });

        vertical_linear.setOnClickListener(v -> {
            linear_id = vertical_linear.getId();
            initAdVideo();
        });
    }

    // Opens the join preview with the video type of the selected layout
    public void openSelectedLayout() {
        // Maps tile ids to "video_type" values. The extra keys and values are what
        // JoinVideoPreview receives, so a rename here changes its input.
        int i = linear_id;
        // For example, a tap on horizontal_linear sets linear_id to R.id.horizontal_linear, so
        // this chain reaches the second branch and starts JoinVideoPreview with "video_type" set
        // to "2horizontal" and EXTRA_FROM set to FROM_FRAME_PICKER.
        if (i == R.id.vertical_linear) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "2vertical");
            startActivity(s_video);
        } else if (i == R.id.horizontal_linear) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "2horizontal");
            startActivity(s_video);
        } else if (i == R.id.fifth_linear) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "1_left_2_right");
            startActivity(s_video);
        } else if (i == R.id.sixth_linear) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "2_left_1_right");
            startActivity(s_video);
        } else if (i == R.id.four_linear) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "4");
            startActivity(s_video);
        } else if (i == R.id.three_linear) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "3");
            startActivity(s_video);
        } else if (i == R.id.three_linear_1) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", "2_top_1_bottom");
            startActivity(s_video);
        } else if (i == R.id.four_linear1) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            // The five four_linearN tiles take their type strings from Constants, unlike the
            // branches above that use literals.
            s_video.putExtra("video_type", Constants.VIDEO_TYPE_FOUR_1);
            startActivity(s_video);
        } else if (i == R.id.four_linear2) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", Constants.VIDEO_TYPE_FOUR_2);
            startActivity(s_video);
        } else if (i == R.id.four_linear3) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", Constants.VIDEO_TYPE_FOUR_3);
            startActivity(s_video);
        } else if (i == R.id.four_linear4) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", Constants.VIDEO_TYPE_FOUR_4);
            startActivity(s_video);
        } else if (i == R.id.four_linear5) {
            Intent s_video = new Intent(FramePickerActivity.this, JoinVideoPreview.class);
            s_video.putExtra(Constants.EXTRA_FROM, Constants.FROM_FRAME_PICKER);
            s_video.putExtra("video_type", Constants.VIDEO_TYPE_FOUR_5);
            startActivity(s_video);
        }
    }

    // Shows the loaded interstitial first, otherwise opens the layout right away
    public void initAdVideo() {
        // Counts the tap before the ad check, so every tap is counted whether or not an ad
        // follows.
        VideoAllInOneApplication.incrementButtonClickCount(this
        );
        // With an ad stored, the layout is not opened here. It opens later from the callbacks set
        // in setAdCallbacks. With no ad (ads off, none loaded yet, or already used), it
        // opens at once.
        if (mInterstitialAd != null) {
            // Only shows the ad; the layout for this tap opens later from the callback registered
            // in setAdCallbacks.
            VideoAllInOneApplication.showInterstitialAd(this,
                    mInterstitialAd);
        } else {
            openSelectedLayout();
        }
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        // The ad is stored even when null, and only a non-null ad gets callbacks, so initAdVideo
        // then keeps opening layouts directly.
        mInterstitialAd = ad;
        if (mInterstitialAd != null) {
            setAdCallbacks(ad);
        }
    }

    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        // Both dismissal and failure to show end in openSelectedLayoutDelayed, so a tap that
        // triggered an ad still opens its layout either way.
        ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad before scheduling the open means the next tap skips the ad path
                // in initAdVideo.
                mInterstitialAd = null;
                openSelectedLayoutDelayed();

            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                mInterstitialAd = null;
                openSelectedLayoutDelayed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever locale it applies is already set when the layout
        // and its strings are inflated.
        VideoAllInOneApplication.applyLocale(this);

        setContentView(R.layout.new_frame_selection_activity);

        // An interstitial is requested only when ads are allowed and shouldLoadAdForButtonClicks
        // agrees. Until onAdLoaded stores one, taps open layouts directly.
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            // Both checks must pass for a request; otherwise mInterstitialAd stays null for the
            // whole life of this screen.
            if (VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
                VideoAllInOneApplication.loadInterstitialAd(this, this);
            }
        }
        // initViews must come before setListeners, which attaches listeners to the views it finds.
        initViews();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobView != null) {
            // Destroys the banner only when initAdLayout actually created one.
            admobView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_rate) {
            VideoAllInOneApplication.rateApp(this);
            return true;
        } else if (id == R.id.action_share) {
            VideoAllInOneApplication.shareApp(this);
            return true;
        } else if (id == android.R.id.home) {
            // The home button is consumed here and does nothing further.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (admobView != null) {
            // Pauses the banner while the screen is not in front and resumes it in onResume.
            admobView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobView != null) {
            admobView.resume();
        }
    }
}
