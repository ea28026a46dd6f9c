/*
 * Lets the user tune contrast, brightness, saturation and gamma on one still frame of the incoming
 * video, then passes the chosen values to ProgressActivity for the full render. onCreate reads the
 * VideoInfo extra and grabs a frame, using MediaMetadataRetriever first and FFmpeg at the 3-second
 * mark as a fallback. That frame is saved as a temp JPEG, and the save dialog is built once. Each
 * slider writes its field when released, and confirming the slide-in panel re-renders the saved
 * frame with FFmpeg; previewExecutionId lets only the newest run update the image. The adjust
 * button either shows a loaded interstitial, whose close or failure opens the save dialog after a
 * delay, or opens the dialog directly.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.FfmpegCommands;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Implements AdLoadListener so the application helper can hand the loaded interstitial back
 * through onAdLoaded.
 */
public class AdjustPreviewActivity extends AppCompatActivity implements AdLoadListener {
    RelativeLayout adjustBtn;
    ImageView previewImage;
    SeekBar contrastSeekBar, brightnessSeekBar, saturationSeekBar, gammaSeekBar;
    LinearLayout gammaLinear, saturationLinear, brightnessLinear, contrastLinear;
    RelativeLayout contrastSettingRelative, bottomRelative;
    ImageView confirmSetting, cancelSetting;
    private ImageView backArrow;
    private VideoInfo videoData;
    Dialog saveDialog;
    File thumbnailFile;
    /** The preview run started last; an earlier run that ends after it is not shown. */
    private long previewExecutionId;
    private AdView adView;
    private FrameLayout adContainer;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * These values feed both the preview command and ProgressActivity. Each stays 0 until its
     * slider is first released, whatever starting progress the layout gives that slider.
     */
    float contrast = 0.0f, brightness = 0.0f, saturation = 0.0f, gamma = 0.0f;
    /**
     * This builds and wires the dialog without showing it. It is shown later, either by the adjust
     * button or after the interstitial.
     */
    private void showSaveDialog() {
        saveDialog = new Dialog(this, R.style.Dialog);
        saveDialog.setContentView(R.layout.save_file_new_dialog);
        saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final VideoAllInOneEditText fileNameEdit = (VideoAllInOneEditText) saveDialog
                .findViewById(R.id.file_name);
        VideoAllInOneTextView okButton = (VideoAllInOneTextView) this.saveDialog
                .findViewById(R.id.ok_btn);
        VideoAllInOneTextView cancelButton = (VideoAllInOneTextView) this.saveDialog
                .findViewById(R.id.cancel_btn);

        final VideoAllInOneTextView errorMessage = (VideoAllInOneTextView) saveDialog
                .findViewById(R.id.error_message_text);
        // If building the default name throws, the error is ignored and the field keeps what the
        // layout gave it; the empty-name check in the OK handler still applies.
        try {
            fileNameEdit.setText(AppUtils.getDefaultFileName(videoData.getVideotitle()));
        } catch (Exception e) {
        }
        ImageView convertImage = (ImageView) saveDialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_adjust_video);
        ((ImageView) saveDialog.findViewById(R.id.cancel_image)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // An empty name keeps the dialog open and shows the field error instead of
                // starting the render.
                if (!fileNameEdit.getText().toString().isEmpty()) {
                    saveDialog.dismiss();
                    // ProgressActivity gets the source path, the chosen name, the duration and the
                    // four field values as last released, plus the adjust operation key. The
                    // preview image files are not passed.
                    Intent i = new Intent(AdjustPreviewActivity.this, ProgressActivity.class);
                    i.putExtra("file_path", videoData.getVideopath());
                    i.putExtra("file_name", fileNameEdit.getText().toString());
                    i.putExtra("video_duration", videoData.getDuration());
                    i.putExtra("video_contrast", contrast);
                    i.putExtra("video_brightness", brightness);
                    i.putExtra("video_saturation", saturation);
                    i.putExtra("video_gamma", gamma);
                    i.putExtra(IntentKeys.KEY_OPERATION, IntentKeys.OPERATION_ADJUST);
                    startActivity(i);
                    return;
                }
                errorMessage.setVisibility(View.VISIBLE);
                AppUtils.showFieldError(fileNameEdit, errorMessage);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
    }
    /**
     * Finds the views and prepares the preview frame. A frame read by MediaMetadataRetriever is
     * shown at once and written to disk. If none comes back, FFmpeg extracts one asynchronously,
     * and the preview fills in when that run succeeds. Banner setup runs last.
     */
    private void initViews() {
        backArrow = findViewById(R.id.back_arrow);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        saturationSeekBar = findViewById(R.id.saturation_seekbar);
        gammaSeekBar = findViewById(R.id.gamma_seekbar);
        adjustBtn = findViewById(R.id.adjust_btn);
        previewImage = findViewById(R.id.preview_image);
        gammaLinear = findViewById(R.id.gamma_linear);
        saturationLinear = findViewById(R.id.saturation_linear);
        brightnessLinear = findViewById(R.id.brightness_linear);
        contrastLinear = findViewById(R.id.contrast_linear);
        contrastSettingRelative = findViewById(R.id.contrast_setting_relative);
        bottomRelative = findViewById(R.id.bottom_relative);
        confirmSetting = findViewById(R.id.confirm_setting);
        cancelSetting = findViewById(R.id.cancel_setting);
        Bitmap bitmap = getVideoFrame(videoData.getVideopath());
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
            thumbnailFile = saveThumbnail(bitmap);
        } else {
            extractThumbnail();
        }
        initAds();
    }

    /**
     * The banner is added only with a network connection and a non-null ad; otherwise the whole
     * add_linear wrapper is hidden so no empty slot shows. removeAllViews keeps the container to a
     * single ad view.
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
        backArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adjustBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAllInOneApplication.incrementButtonClickCount(AdjustPreviewActivity.this);
                // When an interstitial has loaded, the save dialog opens only from the ad callbacks
                // after it closes. Otherwise the dialog opens at once.
                if (interstitialAd != null) {
                    VideoAllInOneApplication.showInterstitialAd(AdjustPreviewActivity.this, interstitialAd);
                } else {
                    saveDialog.show();
                }
            }
        });
        // The four slider listeners act only on release, so dragging changes no field, and no
        // preview runs until confirm is tapped.
        contrastSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar rangeSeekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar rangeSeekBar) {
            }

            public void onStopTrackingTouch(SeekBar rangeSeekBar) {
                contrast = rangeSeekBar.getProgress();
            }
        });
        gammaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar rangeSeekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar rangeSeekBar) {
            }

            public void onStopTrackingTouch(SeekBar rangeSeekBar) {
                gamma = rangeSeekBar.getProgress();
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar rangeSeekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar rangeSeekBar) {
            }

            public void onStopTrackingTouch(SeekBar rangeSeekBar) {
                // Brightness is scaled to a fraction, so progress 25 becomes 0.25. Contrast,
                // saturation and gamma keep the raw progress, so 25 stays 25.0.
                brightness = (float) rangeSeekBar.getProgress() / 100;
            }
        });
        saturationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar rangeSeekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar rangeSeekBar) {
            }

            public void onStopTrackingTouch(SeekBar rangeSeekBar) {
                saturation = rangeSeekBar.getProgress();
            }
        });
        // Confirm hides the panel and starts a new FFmpeg preview built from the stored thumbnail.
        confirmSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOutLayout(contrastSettingRelative);
                applyAdjustments();
            }
        });
        // Cancel only hides the panel and runs no preview. A value a slider already stored on
        // release stays in its field and is used by later previews and by the save.
        cancelSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOutLayout(contrastSettingRelative);
            }
        });
        // Each of the four option rows shows only its own slider in the shared panel and slides
        // the panel in, so one panel serves all four settings.
        gammaLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastSeekBar.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.GONE);
                gammaSeekBar.setVisibility(View.VISIBLE);
                slideInLayout(contrastSettingRelative);
            }
        });
        saturationLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastSeekBar.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.VISIBLE);
                gammaSeekBar.setVisibility(View.GONE);
                slideInLayout(contrastSettingRelative);
            }
        });
        brightnessLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastSeekBar.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.VISIBLE);
                saturationSeekBar.setVisibility(View.GONE);
                gammaSeekBar.setVisibility(View.GONE);
                slideInLayout(contrastSettingRelative);
            }
        });
        contrastLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastSeekBar.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.GONE);
                gammaSeekBar.setVisibility(View.GONE);
                slideInLayout(contrastSettingRelative);
            }
        });
    }
    /**
     * Writes the frame as a JPEG at quality 90 under a fixed name in the temp folder, deleting any
     * earlier file first, and returns it. On a write error it returns null, and applyAdjustments
     * then does nothing.
     */
    private File saveThumbnail(Bitmap bitmap) {
        File thumbnailDir = new File(AppUtils.tempFolderPath);
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }

        File thumbnailFile = new File(thumbnailDir, "adjust_thumbnail" + ".jpg");
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }

        try (FileOutputStream fos = new FileOutputStream(thumbnailFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return thumbnailFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Slides the panel right by the width of bottomRelative over 700 ms. It becomes GONE only when
     * the animation ends, so it stays visible while moving out.
     */
    private void slideOutLayout(RelativeLayout linear) {
        float w = bottomRelative.getWidth();
        TranslateAnimation animate = new TranslateAnimation(0.0f, w, 0.0f, 0.0f);
        animate.setDuration(700);
        linear.startAnimation(animate);
        animate.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                linear.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Makes the panel visible at once and animates it from one bottomRelative width to the right
     * back into place. A width of 0 gives a start and end of 0, so no slide is seen.
     */
    private void slideInLayout(RelativeLayout linear) {
        float w = bottomRelative.getWidth();
        TranslateAnimation animate = new TranslateAnimation(w, 0.0f, 0.0f, 0.0f);
        animate.setDuration(700);
        linear.startAnimation(animate);
        linear.setVisibility(View.VISIBLE);
    }
    /**
     * Fallback when no frame could be read directly. It points thumbnailFile at the same fixed
     * path saveThumbnail uses and asks FFmpeg for one frame at 3 seconds, with -y to overwrite.
     * The preview is set from that file when the run succeeds.
     */
    private void extractThumbnail() {

        File thumbnailDir = new File(AppUtils.tempFolderPath);
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }

        File thumbnailFile = new File(thumbnailDir, "adjust_thumbnail" + ".jpg");
        String outputthumbnail = thumbnailFile.getAbsolutePath();
        this.thumbnailFile = thumbnailFile;
        executeFfmpeg(new String[]{"-y", "-i", videoData.videopath, "-ss", "00:00:03", "-vframes", "1", "-preset", "ultrafast", outputthumbnail}, outputthumbnail);
    }
    // Runs the command and shows the produced image in the preview on success
    private void executeFfmpeg(String[] command, String outputthumbnail) {
        try {
            // executeAsync returns the run id at once, and each later call replaces the stored id.
            // If an extraction is still running when a confirmed adjustment starts, only the
            // adjustment's result reaches the preview.
            previewExecutionId = FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS && executionId == previewExecutionId) {
                        // A non-zero return code, or a later run, leaves the current preview
                        // unchanged.
                        if (outputthumbnail != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeFile(outputthumbnail, options);
                            previewImage.setImageBitmap(bitmap);
                        }
                    }
                }
            });
            // Registers a library-wide statistics callback on every call. It only prints the
            // elapsed time and drives no UI.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    System.out.println("======progress in adjust preview is===========" + statistics.getTime());
                }
            });
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the frame MediaMetadataRetriever picks when no time is given, or null when the path
     * cannot be read. The finally block releases the retriever on both paths.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            AppUtils.release(retriever);
        }
    }
    /**
     * Opens the save dialog one second later through a Handler bound to the calling thread's
     * looper. The check skips it once the screen is finishing or destroyed, because showing a
     * dialog for a gone activity fails.
     */
    private void showSaveDialogDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // actions after the delay
                if (!isFinishing() && !isDestroyed())
                    saveDialog.show();
            }
        }, 1000); // delay in milliseconds
    }
    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        this.interstitialAd = ad;
        if (ad != null) {
            setAdCallbacks(ad);
        }
    }
    /**
     * Always starts from the unadjusted thumbnail, not the last processed image, so repeated
     * confirms do not stack. Each preview shows the current four values applied to the original
     * frame. Nothing runs when thumbnailFile is null.
     */
    private void applyAdjustments() {
        if (thumbnailFile != null) {
            File thumbnailDir = new File(AppUtils.tempFolderPath);
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }

            File outputFile = new File(thumbnailDir, "adjust_thumbnail_processed" + ".jpg");
            String outputPath = outputFile.getAbsolutePath();

            // Create FFmpeg command to apply adjustments
            String[] command = FfmpegCommands.getAdjustCommand(
                    thumbnailFile.getAbsolutePath(),
                    outputPath,
                    contrast,
                    brightness,
                    saturation,
                    gamma
            );
            executeFfmpeg(command, outputPath);
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_preview);
        // The interstitial is requested only when both checks pass. Otherwise interstitialAd stays
        // null for the life of the screen.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }
        // Order matters here. videoData must be set before initViews reads its path, and the
        // dialog is built after the views and listeners.
        if (getIntent().getExtras() != null) {
            videoData = getIntent().getParcelableExtra("video");
        }
        initViews();
        setListeners();
        showSaveDialog();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed, paused and resumed with the activity; adView is null when no
        // banner was created.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    /**
     * A normal close and a failed show both clear the ad, so the next adjust click opens the
     * dialog directly. Both also open the save dialog after the delay.
     */
    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                AdjustPreviewActivity.this.interstitialAd = null;
                showSaveDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                AdjustPreviewActivity.this.interstitialAd = null;
                showSaveDialogDelayed();
            }
        });
    }
}
