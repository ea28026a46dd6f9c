/*
 * Shows one still frame of a chosen video in a crop view, lets the user drag a crop rectangle,
 * then asks for an output file name and hands the crop size and offset to ProgressActivity. The
 * frame comes from MediaMetadataRetriever first. If that fails, FFmpeg extracts a frame at three
 * seconds, and the frame is decoded into the crop view once the command succeeds. Tapping the crop
 * button may first show an interstitial ad; when the ad is dismissed or fails to show, the dialog
 * opens after a one-second delay. A banner ad is attached when the network is up, and it is
 * paused, resumed and destroyed along with the activity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class CropSettingActivity extends AppCompatActivity implements AdLoadListener {

    private ImageView backArrow;
    private RelativeLayout cutNowLayout;
    private RelativeLayout progressLayout;
    private VideoAllInOneTextView toolbarTitle;
    private CropImageView cropImageView;
    /**
     * Extras of the launching intent; when they are null, videoInfo stays null.
     */
    private Bundle extras;
    private VideoInfo videoInfo;
    /**
     * Non-null only between a successful load and the moment the ad is dismissed or fails to show;
     * the crop button checks it to choose between showing the ad and opening the dialog directly.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Height and width are the cropped bitmap's size, and x_axis and y_axis are the crop
     * rectangle's left and top. They travel to ProgressActivity under the keys "left_point" and
     * "right_point" respectively.
     */
    private void showCropDialog(int OUTPUT_HEIGHT, int OUTPUT_WIDTH, int x_axis, int y_axis) {

        Dialog alert = new Dialog(this, R.style.Dialog);
        alert.setContentView(R.layout.save_file_new_dialog);
        // Touches outside the dialog do not dismiss it, so it closes through the close image, the
        // cancel button, or OK with a non-empty name.
        alert.setCanceledOnTouchOutside(false);
        alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView okButton = (VideoAllInOneTextView) alert.findViewById(R.id.ok_btn);
        TextView cancelButton = (VideoAllInOneTextView) alert.findViewById(R.id.cancel_btn);
        VideoAllInOneTextView error_message_text = (VideoAllInOneTextView) alert.findViewById(R.id.error_message_text);
        VideoAllInOneEditText fileName = (VideoAllInOneEditText) alert.findViewById(R.id.file_name);
        ImageView convert_image = (ImageView) alert.findViewById(R.id.convert_image);
        convert_image.setImageResource(R.drawable.ic_videocrop);
        ImageView cancel_image = (ImageView) alert.findViewById(R.id.cancel_image);
        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        // Prefills a name derived from the video title, so OK works without typing.
        fileName.setText(AppUtils.getDefaultFileName(videoInfo.videotitle));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String fName = fileName.getText().toString();
                // An empty name shows the field error and keeps the dialog open; a name of only
                // spaces is not empty and passes.
                if (fName.isEmpty()) {
                    error_message_text.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(fileName, error_message_text);
                } else {

                    alert.dismiss();
                    // This activity is not finished, so it stays on the back stack under
                    // ProgressActivity.
                    Intent i = new Intent(CropSettingActivity.this, ProgressActivity.class);
                    i.putExtra(IntentKeys.KEY_TYPE, IntentKeys.TYPE_CROP);
                    i.putExtra("file_name", fName);
                    i.putExtra("video_path", videoInfo.videopath);
                    i.putExtra("video_duration", videoInfo.duration);
                    i.putExtra("output_height", OUTPUT_HEIGHT);
                    i.putExtra("output_width", OUTPUT_WIDTH);
                    i.putExtra("left_point", x_axis);
                    i.putExtra("right_point", y_axis);
                    startActivity(i);
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();


    }

    /**
     * Reads videoInfo, so it must run after onCreate has taken it from the extras.
     */
    private void initViews() {

        cutNowLayout = (RelativeLayout) findViewById(R.id.cut_now_layout);


        progressLayout = (RelativeLayout) findViewById(R.id.progresslayout);
        backArrow = (ImageView) findViewById(R.id.back_arrow);

        cropImageView = (CropImageView) findViewById(R.id.album_image);
        toolbarTitle = (VideoAllInOneTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.crop_video));
        // The retriever works synchronously; a null frame triggers the asynchronous FFmpeg
        // fallback, which fills the crop view later.
        Bitmap bitmap = getVideoFrame(videoInfo.getVideopath());
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
        } else {
            extractVideoFrame();
        }
        initAdContainer();
    }

    /**
     * Initialize ad container for banner ads
     */
    private void initAdContainer() {
        adContainer = findViewById(R.id.addlayout);
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);
            if (adView != null) {
                // Clears any earlier child so only the new banner sits in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else {
                // Without a banner the whole ad row is hidden rather than left empty.
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Every tap raises the click counter. With a loaded interstitial, the dialog waits for the
        // ad callback; otherwise it opens at once.
        cutNowLayout.setOnClickListener(view -> {
            VideoAllInOneApplication.incrementButtonClickCount(this);
            if (interstitialAd != null) {
                VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
            } else {
                cropAndShowDialog();
            }
        });


    }

    /**
     * Writes a single frame taken at 00:00:03 to a fixed JPEG in the output folder, and "-y"
     * overwrites the previous extraction. The progress overlay stays visible until runFfmpeg's
     * callback or its exception path hides it.
     */
    private void extractVideoFrame() {
        progressLayout.setVisibility(View.VISIBLE);

        final String outputPath;


        File destFile;
        File folder = new File(AppUtils.OUTPUT_FOLDER_PATH);
        // Creates the output folder on first use so FFmpeg has a place to write the frame.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        destFile = new File(folder, "video_image" + ".jpg");
        outputPath = destFile.getAbsolutePath();

        String[] cmd = {
                "-y",
                "-i",
                (videoInfo.videopath),
                "-ss",
                "00:00:03",
                "-vframes",
                "1",
                "-preset",
                "ultrafast",
                outputPath};
        runFfmpeg(cmd, outputPath);
    }

    /**
     * executeAsync returns at once, and the result arrives later in apply. Every return code hides
     * the progress overlay, but only success with a path decodes the file into the crop view.
     */
    private void runFfmpeg(String cmd[], String outputPath) {
        try {
            FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        if (outputPath != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmapImage = BitmapFactory.decodeFile(outputPath, options);
                            cropImageView.setImageBitmap(bitmapImage);
                            progressLayout.setVisibility(View.GONE);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                        }
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // A failure to start the command also hides the overlay, so the screen is not left
            // blocked.
            e.printStackTrace();
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * getFrameAtTime() with no time lets the retriever choose a frame. Any exception, for example
     * from an unreadable path, yields null, and the finally block releases the retriever even
     * after a return.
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
     * Opens the dialog 1000 ms after the ad closes, and only if the activity is neither finishing
     * nor destroyed, so no dialog is shown on a dead window.
     */
    private void proceedAfterAd() {
        new Handler().postDelayed(() -> {
            if (!isFinishing() && !isDestroyed())
                cropAndShowDialog();
        }, 1000);
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        interstitialAd = ad;
        if (ad != null) setAdCallback(ad);
    }

    /**
     * The cropped bitmap's size becomes the output size, and the crop rectangle's left and top
     * become the offset. For example, a rectangle from (100, 50) to (740, 410) gives width 640,
     * height 360, x_axis 100 and y_axis 50. A null bitmap means nothing is loaded, and nothing
     * opens.
     */
    public void cropAndShowDialog() {

        Bitmap cropbitmap = cropImageView.getCroppedImage();
        if (cropbitmap != null) {
            int OUTPUT_HEIGHT = cropbitmap.getHeight();
            int OUTPUT_WIDTH = cropbitmap.getWidth();

            int x_axis = cropImageView.getCropRect().left;
            int y_axis = cropImageView.getCropRect().top;

            showCropDialog(OUTPUT_HEIGHT, OUTPUT_WIDTH, x_axis, y_axis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_preview);

        // Loads an interstitial only when online and the click-count check allows it; the result
        // comes back through onAdLoaded.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        extras = getIntent().getExtras();
        if (extras != null) {
            videoInfo = extras.getParcelable("video");
        }

        // initViews must come first because the listeners use views it looks up.
        initViews();
        setClickListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner along with the activity.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            // Pauses the banner while the activity is not in front; onResume restarts it.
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

    /**
     * Both outcomes clear the field so the next tap will not try to reuse a spent ad, then
     * continue to the crop dialog.
     */
    public void setAdCallback(InterstitialAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;

                proceedAfterAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAd = null;
                proceedAfterAd();
            }
        });
    }
}
