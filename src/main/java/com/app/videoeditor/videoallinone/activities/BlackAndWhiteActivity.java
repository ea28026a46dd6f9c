/*
 * Shows a still preview of the chosen video with a selectable frame effect, and passes the chosen
 * effect position to ProgressActivity for saving. At startup it reads the VideoInfo extra, takes a
 * thumbnail, writes it as a JPEG to BLACK_WHITE_DIR and runs the command built by
 * FfmpegCommands.blackWhiteImageCommand on it. Each selection in the horizontal FrameAdapter list
 * stores the position in effectPosition and renders again from the same saved thumbnail. The Done
 * menu item may first show an interstitial; once it closes or fails to show, the save dialog opens
 * a second later, and with no ad it opens at once. Confirming a non-empty name starts
 * ProgressActivity with the path, name, duration, effect position and the BLACK_WHITE effect type.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.adapters.FrameAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.EffectListener;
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

public class BlackAndWhiteActivity extends AppCompatActivity implements EffectListener, AdLoadListener {

    Toolbar toolbar;
    VideoAllInOneTextView toolbarTitle;

    RecyclerView frameRecycler;
    ImageView previewImage, backArrow;
    FrameAdapter frameAdapter;
    /**
     * Thirteen drawable ids, with frame_default first, handed to FrameAdapter to draw the effect
     * choices.
     */
    int[] frameResIds = {R.drawable.frame_default, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8, R.drawable.frame_9, R.drawable.frame_10, R.drawable.frame_11, R.drawable.frame_12};
    RelativeLayout noPreviewLayout;
    VideoAllInOneTextView noDataText;
    /**
     * The thumbnail JPEG written by saveBitmap, used as the FFmpeg input for every preview render;
     * it stays null when there is no video extra, no thumbnail or the write failed, and then
     * selections update effectPosition without rendering.
     */
    File effectFile;
    /** The preview render started last; an earlier render that ends after it is not shown. */
    private long previewExecutionId;
    /**
     * Starts at 0, the same position initViews renders first, so saving without touching the list
     * sends the position the first preview showed.
     */
    int effectPosition = 0;
    /**
     * Built once in onCreate and reused: Done and the delayed callback call show() on it, and its
     * buttons call dismiss().
     */
    private Dialog saveDialog;
    VideoInfo videoItem;
    /**
     * Set by onAdLoaded and cleared by the full-screen callbacks when the ad is dismissed or fails
     * to show; while it is null, Done opens the save dialog directly.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    AdView adView;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_and_white);
        // Read before initViews and showSaveDialog, which both use it; it is null when the intent
        // carries no "video" extra.
        videoItem = getIntent().getParcelableExtra("video");
        // The interstitial is requested only when online and the application's click rule allows
        // it; the result arrives later through onAdLoaded.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // initViews must come first because setupFrameList and setupBackButton use the views it
        // looks up; showSaveDialog only builds the dialog, which is shown later from Done.
        initViews();
        setupFrameList();
        showSaveDialog();
        setupBackButton();
    }

    private void setupBackButton() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }


    /**
     * Closing the ad or failing to show it both drop the stored reference, so the next Done skips
     * the ad, and then open the save dialog after a delay.
     */
    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                BlackAndWhiteActivity.this.interstitialAd = null;
                showDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                BlackAndWhiteActivity.this.interstitialAd = null;
                showDialogDelayed();
            }
        });
    }

    private void showDialogDelayed() {
        // Waits 1000 ms before showing the dialog; the check inside skips it when the activity has
        // finished or been destroyed meanwhile, because a dialog cannot be shown on a finished
        // activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog != null && !isFinishing() && !isDestroyed())
                    saveDialog.show();
            }
        }, 1000);
    }

    private void showInterstitial() {
        // Every Done tap is counted, whether or not an ad is shown.
        VideoAllInOneApplication.incrementButtonClickCount(this);
        if (interstitialAd != null) {
            VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
        } else {
            if (saveDialog != null)
                saveDialog.show();
        }
    }

    private void setupFrameList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setHasFixedSize(true);
        frameAdapter = new FrameAdapter(this, frameResIds);
        frameAdapter.setOnEffectSelectedListener(this);
        frameRecycler.setAdapter(frameAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_effect_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is consumed without any action; going back is handled by the back arrow
        // listener.
        if (id == android.R.id.home) {
            return true;
        }
        if (id == R.id.action_done) {
            showInterstitial();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Renders the chosen effect onto the saved thumbnail for the preview.
    private void applyEffect(int position) {
        File file = new File(AppUtils.BLACK_WHITE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every render reuses this single output path, and the previous result is removed before
        // the new command starts.
        File outputFile = new File(file, "applied_black_white_effect.jpg");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // The position goes straight to FfmpegCommands; effectFile must be non-null here, which
        // both callers check before calling.
        String[] command = FfmpegCommands.blackWhiteImageCommand(effectFile.getAbsolutePath(), outputFile.getAbsolutePath(), position);
        runFfmpeg(command, outputFile.getAbsolutePath());
    }

    private void runFfmpeg(String[] command, final String outputPath) {
        // Any exception thrown while starting the command is swallowed, so the preview keeps its
        // current image.
        try {
            // The id is stored so the callback can tell which render is newest; if positions 2 and
            // then 5 are picked quickly, only the render for 5 may replace the preview, whichever
            // of the two finishes last.
            previewExecutionId = FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(long executionId, int returnCode) {
                    // The preview is replaced only on return code 0 of the latest render. On a
                    // failed or outdated render it keeps whatever image it already showed.
                    BitmapFactory.Options options = null;
                    if (returnCode == Config.RETURN_CODE_SUCCESS && executionId == previewExecutionId) {
                        options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(outputPath, options);
                        previewImage.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * The call returns null when no frame can be extracted.
     */
    public static Bitmap createThumbnail(String sourcePath) {
        return ThumbnailUtils.createVideoThumbnail(sourcePath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (VideoAllInOneTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.black_white));
        frameRecycler = (RecyclerView) findViewById(R.id.frame_recyceler);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        frameRecycler = (RecyclerView) findViewById(R.id.frame_recyceler);
        noPreviewLayout = (RelativeLayout) findViewById(R.id.no_preview_relative);
        noDataText = (VideoAllInOneTextView) findViewById(R.id.no_data_text);
        noDataText.setText(getResources().getString(R.string.video_preview_alert));
        // Without a video extra, nothing is rendered and the no-preview message is not made
        // visible.
        if (videoItem != null) {
            Bitmap bitmap = createThumbnail(videoItem.getVideopath());
            if (bitmap != null) {
                // The raw thumbnail is shown first, so the preview is not empty while the first
                // render runs.
                previewImage.setImageBitmap(bitmap);
                // The thumbnail is written to disk because the FFmpeg command takes file paths,
                // not a Bitmap.
                effectFile = saveBitmap(bitmap);
                if (effectFile != null) {
                    applyEffect(0);
                }
            } else {
                // No frame could be extracted, so the message is shown and effectFile stays null,
                // which turns later selections into position updates only.
                noPreviewLayout.setVisibility(View.VISIBLE);
            }
        }

        setupBannerAd();

    }

    private void setupBannerAd() {
        adContainer = findViewById(R.id.addlayout);

        // The banner area is hidden both when offline and when no banner view is returned;
        // otherwise the container's children are replaced so that it holds only the new banner.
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

    /**
     * Writes the bitmap as a JPEG at quality 90 under a fixed name in BLACK_WHITE_DIR, replacing
     * any earlier copy; it returns null on any exception, which the caller treats as having no
     * render input.
     */
    private File saveBitmap(Bitmap bitmap) {
        File file = new File(AppUtils.BLACK_WHITE_DIR);

        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, "black_white_effect.jpg");
        if (file2.exists()) {
            file2.delete();
        }
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(file2)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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

    @Override
    public void onEffectSelected(int position) {
        effectPosition = position;
        // Without a saved thumbnail the position is still kept, so it reaches ProgressActivity
        // even though no preview was rendered.
        if (effectFile != null) {
            applyEffect(position);
        }
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        // This only stores the ad and registers its callbacks; the ad is shown at the next Done
        // tap.
        this.interstitialAd = interstitialAd;
        if (this.interstitialAd != null) {
            setAdCallbacks(this.interstitialAd);
        }
    }


    public void showSaveDialog() {
        // Views and listeners are set up once; the name field is prefilled from the video title,
        // so videoItem must be set before this runs.
        saveDialog = new Dialog(this,R.style.Dialog);
        saveDialog.setContentView(R.layout.save_file_new_dialog);
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final VideoAllInOneEditText editText = (VideoAllInOneEditText) saveDialog.findViewById(R.id.file_name);
        final TextView tv_ok = (VideoAllInOneTextView) saveDialog.findViewById(R.id.ok_btn);
        TextView tv_can = (VideoAllInOneTextView) saveDialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorMessageText = (VideoAllInOneTextView) saveDialog.findViewById(R.id.error_message_text);
        editText.setText(AppUtils.getDefaultFileName(videoItem.getVideotitle()));
        ImageView convertImage = saveDialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_blackwhite);
        ImageView cancelImage = (ImageView) saveDialog.findViewById(R.id.cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });


        tv_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only an empty name is rejected: a name of spaces passes isEmpty, dismisses the
                // dialog and starts ProgressActivity.
                if (!editText.getText().toString().isEmpty()) {
                    saveDialog.dismiss();
                    Intent intent = new Intent(BlackAndWhiteActivity.this, ProgressActivity.class);
                    intent.putExtra("file_path", videoItem.getVideopath());
                    intent.putExtra("file_name", editText.getText().toString());
                    intent.putExtra("video_duration", videoItem.getDuration());
                    // effectPosition is read at tap time, so it reflects the latest selection, not
                    // the position when the dialog was built.
                    intent.putExtra("applied_effect_position", effectPosition);
                    intent.putExtra(Constants.EFFECT_TYPE, Constants.BLACK_WHITE);
                    startActivity(intent);
                } else {
                    errorMessageText.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(editText, errorMessageText);

                }

            }
        });

        tv_can.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                saveDialog.dismiss();

            }
        });

    }
}
