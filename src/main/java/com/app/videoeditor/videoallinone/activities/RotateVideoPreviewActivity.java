/*
 * Shows a still frame of the chosen video and lets the user turn it in 90-degree steps, then saves
 * that rotation by starting ProgressActivity. onCreate reads the VideoInfo and source screen from
 * the intent before it calls initViews and setupClickListeners, because both the frame lookup and
 * the save dialog read videoInfo. The preview ImageView's rotation is the only rotation state: the
 * buttons change it and the save path reads it back. When an interstitial has loaded, the save
 * button shows it first and the ad callbacks open the save dialog afterwards; otherwise the dialog
 * opens at once.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdView;

public class RotateVideoPreviewActivity extends AppCompatActivity implements AdLoadListener {
    String sourceScreen;
    private ImageView previewImage;
    ImageView rotateLeftButton;
    ImageView rotateRightButton;
    RelativeLayout saveButton;
    ImageView backArrow;
    AdView adView;
    FrameLayout adContainer;
    /**
     * Set only through onAdLoaded and cleared by the ad callbacks, so a non-null value means a
     * loaded ad that has not yet been shown or failed.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    VideoInfo videoInfo;
    VideoAllInOneTextView toolbarTitle;

    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.rotate_video));

        previewImage = findViewById(R.id.preview_image);
        rotateLeftButton = findViewById(R.id.rotate_left);
        rotateRightButton = findViewById(R.id.rotate_right);
        saveButton = findViewById(R.id.mute_btn);
        backArrow = findViewById(R.id.back_arrow);

        // Any exception while reading the frame is swallowed and leaves the image view as the
        // layout defined it; a frame that comes back null falls back to the default image instead.
        try {
            Bitmap preview = getVideoFrame(videoInfo.getVideopath());
            if (preview != null)
                previewImage.setImageBitmap(preview);
            else
                previewImage.setImageResource(R.drawable.ic_default_image);
        } catch (Exception ignored) {
        }

        setupBannerAd();
    }

    private void setupBannerAd() {
        adContainer = findViewById(R.id.addlayout);
        // The banner slot add_linear is hidden both when offline and when no banner could be
        // created, so it only stays visible with a banner in it.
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

    private void setupClickListeners() {
        // A full turn is reset to 0 before rotating further
        rotateLeftButton.setOnClickListener(view -> {
            // Rotation stays between -360 and 360 in steps of 90: from 0, four left clicks give
            // -90, -180, -270 and -360, and the fifth resets to 0 and then subtracts, landing on
            // -90 again.
            if (previewImage.getRotation() == -360.0f) {
                previewImage.setRotation(0.0f);
            }
            previewImage.setRotation(previewImage.getRotation() - 90.0f);
        });

        rotateRightButton.setOnClickListener(view -> {
            // Same bound on the positive side: 270 goes to 360, and the next click resets and
            // lands on 90; mixing directions just walks the value back, for example -360 plus 90
            // gives -270.
            if (previewImage.getRotation() == 360.0f) {
                previewImage.setRotation(0.0f);
            }
            previewImage.setRotation(previewImage.getRotation() + 90.0f);
        });

        backArrow.setOnClickListener(view -> onBackPressed());

        // Saving is only allowed once the preview has actually been rotated
        saveButton.setOnClickListener(view -> {
            // 0, 360 and -360 all leave the video upright, so all three count as unrotated; any
            // other value, negative or positive, is accepted and later sent as it is.
            if (previewImage.getRotation() == 0.0f || previewImage.getRotation() == 360.0f || previewImage.getRotation() == -360.0f) {
                AppUtils.showMessage(RotateVideoPreviewActivity.this, getResources().getString(R.string.select_formate_error));
            } else {
                // The click count goes up on every accepted save, whether or not an ad is then
                // shown.
                VideoAllInOneApplication.incrementButtonClickCount(this);

                // The ad callbacks null interstitialAd after one showing, so a second save goes
                // straight to the dialog.
                if (interstitialAd != null) {
                    VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
                } else {
                    showSaveDialog();
                }
            }
        });
    }

    /**
     * Takes a frame with getFrameAtTime() and no time argument; any failure, such as a bad path or
     * an unreadable file, ends in the null return below. The retriever is passed to
     * AppUtils.release in finally on success and failure alike.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (Exception ignored) {
        } finally {
            AppUtils.release(retriever);
        }
        return null;
    }

    private void openSaveDialogDelayed() {
        // Waits one second after the ad closes and skips the dialog if the activity is finishing
        // or destroyed by then, since a Dialog needs a live window.
        new Handler().postDelayed(() -> {
            if (!isFinishing() && !isDestroyed())
                showSaveDialog();
        }, 1000);
    }

    public void showSaveDialog() {
        Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.save_file_new_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        VideoAllInOneEditText fileNameEdit = dialog.findViewById(R.id.file_name);
        VideoAllInOneTextView okButton = dialog.findViewById(R.id.ok_btn);
        VideoAllInOneTextView cancelButton = dialog.findViewById(R.id.cancel_btn);
        VideoAllInOneTextView errorText = dialog.findViewById(R.id.error_message_text);

        // Prefills a file name derived from the video title, so the user can save without typing.
        fileNameEdit.setText(AppUtils.getDefaultFileName(videoInfo.getVideotitle()));
        ((ImageView) dialog.findViewById(R.id.convert_image)).setImageResource(R.drawable.ic_rotate);

        ((ImageView) dialog.findViewById(R.id.cancel_image)).setOnClickListener(view -> dialog.dismiss());

        okButton.setOnClickListener(view -> {
            // Only an empty name is rejected; otherwise the dialog closes and ProgressActivity
            // gets the source path, the typed name, the duration, the current preview rotation as
            // a float and the source screen.
            if (!fileNameEdit.getText().toString().isEmpty()) {
                dialog.dismiss();
                Intent progress = new Intent(this, ProgressActivity.class);
                progress.putExtra("file_path", videoInfo.getVideopath());
                progress.putExtra("file_name", fileNameEdit.getText().toString());
                progress.putExtra("video_duration", videoInfo.getDuration());
                progress.putExtra("rotate_format", previewImage.getRotation());
                progress.putExtra(IntentKeys.SOURCE_SCREEN, sourceScreen);
                startActivity(progress);
            } else {
                // The dialog stays open so the name can be corrected.
                errorText.setVisibility(View.VISIBLE);
                AppUtils.showFieldError(fileNameEdit, errorText);
            }
        });

        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        // Receives the interstitial requested in onCreate; callbacks are attached only to a
        // non-null ad.
        this.interstitialAd = ad;
        if (interstitialAd != null) {
            setAdCallbacks(ad);
        }
    }

    // Opens the save dialog once the ad is dismissed or fails to show
    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Both outcomes clear the stored ad and then open the save dialog, so the save the
                // user started still goes on even when the ad cannot be shown.
                RotateVideoPreviewActivity.this.interstitialAd = null;
                openSaveDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                RotateVideoPreviewActivity.this.interstitialAd = null;
                openSaveDialogDelayed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_rotate_preview);

        // An interstitial is only requested when online and when the click-count check allows it;
        // otherwise interstitialAd stays null and saving opens the dialog directly.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // The extras must be read before initViews, which needs videoInfo for the preview frame.
        if (getIntent().getExtras() != null) {
            sourceScreen = getIntent().getStringExtra(IntentKeys.SOURCE_SCREEN);
            videoInfo = getIntent().getParcelableExtra("video");
        }

        initViews();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when offline or when no banner was made; otherwise it is destroyed here
        // and paused and resumed below along with the activity.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
