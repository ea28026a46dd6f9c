/*
 * Shows a blurred-background preview of a video thumbnail and starts ProgressActivity to produce
 * the blurred video under a chosen file name. onCreate requests an interstitial when allowed and
 * reads the VideoInfo extra. initViews then saves a thumbnail to BLUR_DIR and runs the command
 * from FfmpegCommands.blurImageCommand on it once, showing the output when FFmpeg reports success.
 * The blur button counts the tap and either shows a loaded interstitial, whose close or failure
 * opens the save dialog a second later, or opens the dialog at once. A new dialog is built each
 * time; confirming a non-empty name sends path, duration, name and the BLUR_BACKGROUND type to
 * ProgressActivity.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.Constants;
import com.app.videoeditor.videoallinone.utils.FfmpegCommands;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class BlurBackPreviewActivity extends AppCompatActivity implements AdLoadListener {

    ImageView previewImage, backArrow;
    Bundle extras;
    VideoInfo videoItem;
    VideoAllInOneTextView noDataText;
    RelativeLayout noPreviewLayout,blurButton;
    /**
     * Path of the saved thumbnail JPEG used as the FFmpeg input; it stays null if no thumbnail was
     * made or saving it failed.
     */
    String thumbPath;
    /**
     * Set by onAdLoaded and cleared by the full-screen callbacks; while it is null, the blur
     * button opens the save dialog directly.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    AdView adView;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_back_preview);
        // The interstitial is requested only when online and the application's click rule allows
        // it; the result arrives later through onAdLoaded.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }
        // videoItem stays null when the intent has no extras, yet initViews and the save dialog
        // both read it, so callers must always pass "video".
        extras = getIntent().getExtras();
        if (extras != null) {
            videoItem = extras.getParcelable("video");
        }

        // initViews must run before setupListeners, which attaches handlers to the views it looks
        // up.
        initViews();
        setupListeners();

    }

    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.preview_image);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        noPreviewLayout = (RelativeLayout) findViewById(R.id.no_preview_relative);
        noDataText = (VideoAllInOneTextView) findViewById(R.id.no_data_text);
        blurButton = (RelativeLayout) findViewById(R.id.blur_btn);
        noDataText.setText(getResources().getString(R.string.video_preview_alert));
        // If no frame can be taken, the no-preview message is shown and no render starts.
        Bitmap bitmap = createThumbnail(videoItem.getVideopath());
        if (bitmap != null) {
            File file = saveBitmap(bitmap, "thumb_temp");
            if (file != null) {
                thumbPath = file.getAbsolutePath();
                if (thumbPath != null) {
                    // This is the only place a render starts, so each activity instance runs at
                    // most one blur command.
                    applyBlurEffect(thumbPath);
                }
            }
        } else
            noPreviewLayout.setVisibility(View.VISIBLE);

        setupBannerAd();
    }

    private void setupListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every blur tap is counted, whether or not an ad is shown.
                VideoAllInOneApplication.incrementButtonClickCount(BlurBackPreviewActivity.this);
                if (interstitialAd != null) {
                    VideoAllInOneApplication.showInterstitialAd(BlurBackPreviewActivity.this, interstitialAd);
                } else {
                    showSaveDialog();
                }
            }
        });

    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        if (this.interstitialAd != null) {
            setAdCallbacks(this.interstitialAd);
        }
    }

    /**
     * Closing the ad or failing to show it both drop the stored reference, so the next tap skips
     * the ad, and then open a save dialog after a delay.
     */
    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {

                BlurBackPreviewActivity.this.interstitialAd = null;
                showDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                BlurBackPreviewActivity.this.interstitialAd = null;
                showDialogDelayed();
            }
        });
    }

    private void showDialogDelayed() {
        // Waits 1000 ms before building and showing the dialog; the check inside skips it when the
        // activity has finished or been destroyed meanwhile, since a dialog cannot be shown then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    showSaveDialog();
            }
        }, 1000);
    }

    // Renders the blurred-background preview from the saved thumbnail.
    private void applyBlurEffect(String imagePath) {
        File file = new File(AppUtils.BLUR_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Input thumb_temp.jpg and output thumb_temp_applied.jpg share BLUR_DIR; the earlier
        // output is deleted before the new command starts.
        File outputFile = new File(file, "thumb_temp" + "_applied" + ".jpg");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        String[] command = FfmpegCommands.blurImageCommand(imagePath, outputFile.getAbsolutePath());
        runFfmpeg(command, outputFile.getAbsolutePath());

    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under the given name in BLUR_DIR, replacing any
     * earlier copy; it returns null on any exception, which initViews treats as having no render
     * input.
     */
    private File saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(AppUtils.BLUR_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file, fileName + ".jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null comes back when no frame can be read.
     */
    public static Bitmap createThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private void runFfmpeg(String[] command, final String outputPath) {
        try {
            // No execution id check is needed, as only one render is started; on failure or a
            // swallowed exception the preview is never set, since the raw thumbnail is not shown
            // here.
            FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    BitmapFactory.Options options = null;
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(outputPath, options);
                        previewImage.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (Exception exception) {

        }
    }

    private void showSaveDialog() {
        // A fresh dialog is built on each call, so the name field is refilled with the default
        // every time it opens.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.save_file_new_dialog);
        // Touching outside does not close it; it closes only through the cancel image, the cancel
        // button or a valid OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView ok_btn = (VideoAllInOneTextView) dialog.findViewById(R.id.ok_btn);
        TextView cancel_btn = (VideoAllInOneTextView) dialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorMessageText = (VideoAllInOneTextView) dialog.findViewById(R.id.error_message_text);

        final VideoAllInOneEditText text = (VideoAllInOneEditText) dialog.findViewById(R.id.file_name);
        text.setText(AppUtils.getDefaultFileName(videoItem.getVideotitle()));
        ImageView convertImage = dialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_blur_mirror);
        ImageView cancelImage = (ImageView) dialog.findViewById(R.id.cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userInputText = text.getText().toString();
                // Only an empty name is rejected; a name of spaces passes, closes the dialog and
                // starts ProgressActivity.
                if (userInputText.isEmpty()) {
                    errorMessageText.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(text, errorMessageText);
                } else {
                    dialog.dismiss();
                    startProgress(userInputText);
                }
            }

        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void startProgress(String fileName) {
        Intent intent = new Intent(BlurBackPreviewActivity.this, ProgressActivity.class);
        // The source is sent under "video_path" together with duration, name and the effect type;
        // no effect position is passed for the blur effect.
        intent.putExtra(Constants.EFFECT_TYPE, Constants.BLUR_BACKGROUND);
        intent.putExtra("video_path", videoItem.videopath);
        intent.putExtra("video_duration", videoItem.duration);
        intent.putExtra("file_name", fileName);
        startActivity(intent);
    }

    /**
     * The banner area is hidden both when offline and when no banner view is returned; otherwise
     * the container's children are replaced so that it holds only the new banner.
     */
    private void setupBannerAd() {
        adContainer = findViewById(R.id.addlayout);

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

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed in step with the activity lifecycle.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
