/*
 * Shows a video's thumbnail with a colour overlay and collects the colour and opacity before a
 * full-video overlay job is started. Picking a colour, or releasing the opacity slider with a
 * colour set, rebuilds the preview: a fresh thumbnail is saved as a JPEG, FFmpeg tints it
 * asynchronously, and the result replaces the preview image. Done checks that a colour and a
 * non-zero opacity are set, may show an interstitial ad first, then opens a file-name dialog that
 * hands the video path, duration, hex colour and 0–1 opacity to VideoEffectProgressActivity. The
 * banner ad follows the activity's pause, resume and destroy calls.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.adapters.ColorAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.ColorSelectListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.FfmpegCommands;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.SelectableRoundedImageView;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Receives colour picks from ColorAdapter through ColorSelectListener and the loaded interstitial
 * through AdLoadListener.
 */
public class OverlayPreviewActivity extends AppCompatActivity implements ColorSelectListener, AdLoadListener {

    private Toolbar toolbar;
    private ImageView backArrow;
    private VideoAllInOneTextView noDataText,toolbarTitle;
    private RecyclerView effectRecycler;
    private SelectableRoundedImageView previewImage;
    private RelativeLayout noPreviewLayout;
    private Bundle extras;
    private VideoInfo videoData;
    private SeekBar opacitySeekBar;
    private ColorAdapter colorAdapter;
    private int[] rainbowColors;
    /**
     * Holds the picked colour from rainbowColors, or 0 while none is picked. onDoneClicked refuses
     * to continue while it is 0, and the slider does not rebuild the preview then.
     */
    private int selectedColor=0;
    private AdView adView;
    FrameLayout adContainer;
    /**
     * Stays null until onAdLoaded delivers an ad, and is reset to null once that ad is dismissed
     * or fails to show, so a later Done goes straight to the save dialog.
     */
    private InterstitialAd interstitialAd;
    /** The preview run started last; an earlier run that ends after it is not shown. */
    private long previewExecutionId;

    /**
     * Called from updatePreview, so imagePath is the saved JPEG thumbnail. A color
     * of 0 means nothing is selected, so colorPrimary is used instead.
     */
    private void applyColorOverlay(String imagePath, int color) {
        System.out.println("=======inside apply effect========");
        File appDir = new File(AppUtils.EFFECT_PREVIEW_DIR);
        if (!appDir.exists()) {
            System.out.println("=======directory install========");
            appDir.mkdirs();
        }

        File colorOverlayFile = new File(appDir, "applied_color_overlay.jpg");

        // Removes the previous run's output so the new run writes to the same path from scratch.
        if (colorOverlayFile.exists()) {
            boolean isDelete = colorOverlayFile.delete();
            System.out.println("=======delete========" + isDelete);
        }

        String colorCode;
        if (color != 0) {
            // The mask drops the alpha byte, so an example colour 0xFF2196F3 becomes "#2196F3".
            colorCode = String.format("#%06X", (0xFFFFFF & color));
        } else {
            // Default color (colorPrimary) if color is 0
            int defaultColor = getResources().getColor(R.color.colorPrimary);
            colorCode = String.format("#%06X", (0xFFFFFF & defaultColor));
        }

        // Progress runs 0–100 because initViews sets the maximum to 100, so dividing by 100 gives
        // a 0.0–1.0 fraction; progress 40 becomes 0.4.
        double opacity = opacitySeekBar.getProgress();

        String[] ffmpegCommand = FfmpegCommands.getColorOverlayCommand(imagePath, colorOverlayFile.getAbsolutePath(), colorCode, opacity / 100);

        runFfmpeg(ffmpegCommand, colorOverlayFile.getAbsolutePath());
    }

    /**
     * The banner is added only when the network is up and an ad view was created; otherwise the
     * whole add_linear block is hidden instead of leaving an empty slot.
     */
    private void setupAdContainer() {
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


    /**
     * Writes the bitmap as a quality-90 JPEG named fileName plus ".jpg" in THUMBNAIL_DIR,
     * replacing any file of that name. Returns null if the write throws, and updatePreview then
     * skips the overlay.
     */
    private File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File appDir = new File(AppUtils.THUMBNAIL_DIR);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        fileName = fileName + ".jpg";
        File file = new File(appDir, fileName);
        if (file.exists()) {
            boolean isDelete = file.delete();
            System.out.println("=======isDelete=======" + isDelete);
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only reached through showInterstitialAd or the ad callbacks after onDoneClicked's checks, so
     * selectedColor is non-zero here and needs no colorPrimary fallback. The name field starts
     * with a default built from the video title.
     */
    private void showSaveDialog() {

        final Dialog saveDialog = new Dialog(this, R.style.Dialog);
        saveDialog.setContentView(R.layout.save_file_new_dialog);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView okButton = saveDialog.findViewById(R.id.ok_btn);
        TextView cancelButton = saveDialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorMessage = saveDialog.findViewById(R.id.error_message_text);
        final VideoAllInOneEditText fileNameEt = saveDialog.findViewById(R.id.file_name);
        fileNameEt.setText(AppUtils.getDefaultFileName(videoData.getVideotitle()));

        ImageView convertImage = saveDialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_effectcolor);
        ImageView cancel_image = saveDialog.findViewById(R.id.cancel_image);
        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = fileNameEt.getText().toString();
                // An empty name keeps the dialog open and shows the field error; nothing is
                // started.
                if (fileName.isEmpty()) {
                    errorMessage.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(fileNameEt, errorMessage);
                } else {
                    saveDialog.dismiss();
                    double opacity = opacitySeekBar.getProgress();
                    // Uses the same hex format and 0–1 opacity as the preview, so the saved video
                    // matches what was shown.
                    String colorCode= String.format("#%06X", (0xFFFFFF & selectedColor));

                    Intent intent = new Intent(OverlayPreviewActivity.this, VideoEffectProgressActivity.class);
                    intent.putExtra("from_where", "video_effect");
                    intent.putExtra("effect_name", "overlay");
                    intent.putExtra("video_path", videoData.videopath);
                    intent.putExtra("video_duration", videoData.duration);
                    intent.putExtra("file_name", fileName);
                    intent.putExtra("opacity",opacity/100);
                    intent.putExtra("color",colorCode);
                    startActivity(intent);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        saveDialog.show();
    }

    /**
     * Checks run in this order: a colour must be picked, then the opacity must be above 0; only
     * then can the ad or save dialog follow.
     */
    private void onDoneClicked() {
        if(selectedColor==0) {
            AppUtils.showMessage(this, getResources().getString(R.string.select_any_color));
        }
        else if(opacitySeekBar.getProgress()==0) {
            AppUtils.showMessage(this, getResources().getString(R.string.opacity_alert));
        }
        else {
            showInterstitialAd();
        }
    }

    /**
     * FFmpeg runs asynchronously. The preview is replaced only when the return code is 0 and no
     * later run has started, so a failed or outdated run keeps the last image.
     */
    private void runFfmpeg(String[] command,String outputPath) {
        try {
            previewExecutionId = FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS && executionId == previewExecutionId) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap previewBitmap = BitmapFactory.decodeFile(outputPath, options);
                        previewImage.setImageBitmap(previewBitmap);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a fresh thumbnail on each call; the result is null when the video cannot be read,
     * and both callers check for that.
     */
    public static Bitmap createVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backArrow = findViewById(R.id.back_arrow);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.color_overlay));
        effectRecycler = findViewById(R.id.effect_recycler);
        previewImage = findViewById(R.id.preview_image);
        noPreviewLayout = findViewById(R.id.no_preview_relative);
        noDataText = findViewById(R.id.no_data_text);
        noDataText.setText(getResources().getString(R.string.video_preview_alert));
        // Without a thumbnail the preview stays empty and the no-preview layout with its alert
        // text is shown instead.
        Bitmap bitmap = createVideoThumbnail(videoData.getVideopath());
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
        else
            noPreviewLayout.setVisibility(View.VISIBLE);

        opacitySeekBar = findViewById(R.id.opacityseekbar);
        // Fixes the range that applyColorOverlay and the save dialog divide by 100.
        opacitySeekBar.setMax(100);
        setupAdContainer();
    }

    private void setListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Rebuilds the preview only when the thumb is released rather than on each progress
            // step, so one FFmpeg run starts per drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(selectedColor!=0)
                {
                    updatePreview();
                }
            }
        });
    }

    private void setupColorList() {
        // Indices in this array match adapter positions, which onColorSelected uses to look the
        // colour up.
        rainbowColors = getResources().getIntArray(R.array.rainbow);

        effectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        effectRecycler.setHasFixedSize(true);
        colorAdapter = new ColorAdapter(this, rainbowColors);
        colorAdapter.setOnColorSelectListener(this);
        effectRecycler.setAdapter(colorAdapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An inflation failure is ignored and true is still returned, so the activity keeps
        // running without the Done item.
        try {
            getMenuInflater().inflate(R.menu.video_effect_menu, menu);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            case R.id.action_done:
                onDoneClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_preview);
        // The interstitial is preloaded only when online and the click-count rule allows it;
        // otherwise interstitialAd stays null and Done opens the dialog directly.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this))
            VideoAllInOneApplication.loadInterstitialAd(OverlayPreviewActivity.this, this);

        extras = getIntent().getExtras();
        if (extras != null) {
            // The "video" extra is required: initViews reads its path at once, and later steps use
            // its title, path and duration.
            videoData = extras.getParcelable("video");
        }
        // initViews must run first because setupColorList and setListeners use the recycler,
        // slider and back arrow it looks up.
        initViews();
        setupColorList();
        setListeners();


    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    private void showInterstitialAd() {
        // The click is counted whether or not an ad is ready, which feeds the rule checked before
        // preloading.
        VideoAllInOneApplication.incrementButtonClickCount(this);
        if (interstitialAd != null) {
            VideoAllInOneApplication.showInterstitialAd(OverlayPreviewActivity.this, interstitialAd);
        } else {
            showSaveDialog();
        }
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        this.interstitialAd=interstitialAd;
        if (interstitialAd != null) {
            setAdCallbacks(interstitialAd);
        }
    }

    public void setAdCallbacks(InterstitialAd ad) {
        // Both endings of the full-screen ad lead to the save dialog, so a failed ad does not
        // block saving.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                showSaveDialogDelayed();

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAd = null;
                showSaveDialogDelayed();
            }
        });
    }

    private void showSaveDialogDelayed() {
        // Waits one second after the ad closes and shows the dialog only if the activity is not
        // finishing or destroyed, so no dialog is opened on a closing screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    showSaveDialog();
            }
        }, 1000);
    }

    /**
     * Each rebuild decodes a new thumbnail, saves it as color_overlay.jpg, then tints that file. A
     * null thumbnail or failed save leaves the current preview as it is, with no message.
     */
    private void updatePreview() {

        Bitmap bitmap = createVideoThumbnail(videoData.getVideopath());

        if (bitmap != null) {
            File bitmapFile = saveBitmapToFile(bitmap, "color_overlay");
            if (bitmapFile != null) {
                applyColorOverlay(bitmapFile.getAbsolutePath(), selectedColor);
            }
        }
    }
    @Override
    public void onColorSelected(int position) {
        selectedColor = rainbowColors[position];
        updatePreview();
    }

}
