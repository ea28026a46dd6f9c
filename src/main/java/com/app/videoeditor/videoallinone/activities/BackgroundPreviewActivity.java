/*
 * Plays the selected video on a loop over a background image and lets the user pick one of 30
 * backgrounds from a horizontal strip, where each pick swaps the image. onCreate reads the video
 * from the intent extras, builds the views and then the preview, and that order matters because
 * setupPreview uses both the views and videoItem. The done action pauses playback, counts the
 * click, and either shows an already loaded interstitial or opens the save dialog at once. If an
 * interstitial is shown, the save dialog opens after a one-second delay once the ad is dismissed
 * or fails to show. Confirming the dialog renders the background ImageView to a PNG and starts
 * ProgressActivity with the video path, image path, duration and file name.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.adapters.BackgroundAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.EffectListener;
import com.app.videoeditor.videoallinone.models.BackgroundItem;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class    BackgroundPreviewActivity extends AppCompatActivity implements EffectListener, AdLoadListener {

    RecyclerView backgroundRecycler;

    /**
     * Shared by the adapter and onEffectSelected, so a position reported by the adapter is an
     * index into this list.
     */
    ArrayList<BackgroundItem> backgrounds = new ArrayList<>();

    BackgroundAdapter adapter;

    VideoView videoView;

    Bundle extras;
    VideoInfo videoItem;
    VideoAllInOneTextView titleText;
    Toolbar toolbar;
    ImageView backgroundImage, backArrow;

    com.google.android.gms.ads.AdView adView;
    FrameLayout adLayout;
    /**
     * Set by onAdLoaded and cleared once the ad is dismissed or fails to show; while it is null,
     * onDoneClicked goes straight to the save dialog.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_preview);

        // An interstitial is requested only when online and when the application's click-count
        // rule allows it; this activity is passed as the AdLoadListener.
        if (VideoAllInOneApplication.isNetworkConnected(this)
                && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // setupPreview and the save dialog both read videoItem, so the launching intent is
        // expected to carry a parcelable under "video".
        extras = getIntent().getExtras();
        if (extras != null) {
            videoItem = extras.getParcelable("video");
        }

        // initViews must run first because setupPreview fills views that it looks up.
        initViews();
        setupPreview();

        setupBackClick();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_effect_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home item is consumed with no further action, done runs onDoneClicked, and
        // any other item goes to the superclass.
        if (id != android.R.id.home) {
            if (id != R.id.action_done) {
                return super.onOptionsItemSelected(item);
            }
            onDoneClicked();
        }

        return true;
    }


    private void initViews() {

        backArrow = (ImageView) findViewById(R.id.back_arrow);

        titleText = (VideoAllInOneTextView) findViewById(R.id.toolbar_title);
        backgroundRecycler = (RecyclerView) findViewById(R.id.background_recyceler);
        titleText.setText(getResources().getString(R.string.background));
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        videoView = (VideoView) findViewById(R.id.videoview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupAd();
    }

    /**
     * The custom back arrow in the toolbar layout behaves like the system back button.
     */
    private void setupBackClick() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupPreview() {
        // Each entry's id matches its drawable number, so list position i holds back_(i+1); for
        // example, position 0 is back_1 and position 29 is back_30.
        backgrounds.add(new BackgroundItem(1, R.drawable.back_1));
        backgrounds.add(new BackgroundItem(2, R.drawable.back_2));
        backgrounds.add(new BackgroundItem(3, R.drawable.back_3));
        backgrounds.add(new BackgroundItem(4, R.drawable.back_4));
        backgrounds.add(new BackgroundItem(5, R.drawable.back_5));
        backgrounds.add(new BackgroundItem(6, R.drawable.back_6));
        backgrounds.add(new BackgroundItem(7, R.drawable.back_7));
        backgrounds.add(new BackgroundItem(8, R.drawable.back_8));
        backgrounds.add(new BackgroundItem(9, R.drawable.back_9));
        backgrounds.add(new BackgroundItem(10, R.drawable.back_10));
        backgrounds.add(new BackgroundItem(11, R.drawable.back_11));
        backgrounds.add(new BackgroundItem(12, R.drawable.back_12));
        backgrounds.add(new BackgroundItem(13, R.drawable.back_13));
        backgrounds.add(new BackgroundItem(14, R.drawable.back_14));
        backgrounds.add(new BackgroundItem(15, R.drawable.back_15));
        backgrounds.add(new BackgroundItem(16, R.drawable.back_16));
        backgrounds.add(new BackgroundItem(17, R.drawable.back_17));
        backgrounds.add(new BackgroundItem(18, R.drawable.back_18));
        backgrounds.add(new BackgroundItem(19, R.drawable.back_19));
        backgrounds.add(new BackgroundItem(20, R.drawable.back_20));
        backgrounds.add(new BackgroundItem(21, R.drawable.back_21));
        backgrounds.add(new BackgroundItem(22, R.drawable.back_22));
        backgrounds.add(new BackgroundItem(23, R.drawable.back_23));
        backgrounds.add(new BackgroundItem(24, R.drawable.back_24));
        backgrounds.add(new BackgroundItem(25, R.drawable.back_25));
        backgrounds.add(new BackgroundItem(26, R.drawable.back_26));
        backgrounds.add(new BackgroundItem(27, R.drawable.back_27));
        backgrounds.add(new BackgroundItem(28, R.drawable.back_28));
        backgrounds.add(new BackgroundItem(29, R.drawable.back_29));
        backgrounds.add(new BackgroundItem(30, R.drawable.back_30));


        // The adapter is created only after all 30 items are added, so it starts with the full
        // list.
        setupRecycler();

        Uri videoUri = Uri.parse(videoItem.getVideopath());
        videoView.setVideoURI(videoUri);
        MediaController mediaController = new MediaController(BackgroundPreviewActivity.this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set inside the prepared callback because the MediaPlayer exists only
                // from that point; playback starts automatically without the user pressing play.
                mp.setLooping(true);
                videoView.start();
            }
        });

        // Shows back_1 at the start, so the preview matches position 0 before the user picks
        // anything.
        backgroundImage.setImageResource(backgrounds.get(0).getDrawableRes());
    }


    private void onDoneClicked() {
        // Pauses playback so the video is not left running behind the ad or the dialog.
        if (videoView != null) {
            videoView.pause();
        }

        // Increment button click count
        VideoAllInOneApplication.incrementButtonClickCount(this);

        // When an ad is shown, the dialog is not opened here; the callbacks in setAdCallback open
        // it instead.
        if (interstitialAd != null) {
            VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
        } else {
            // No ad to show, proceed with dialog
            showSaveDialog();
        }
    }

    private void showSaveDialogDelayed() {
        // Show the save dialog after a one-second delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    showSaveDialog();
            }
        }, 1000);
    }


    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);

        dialog.setContentView(R.layout.save_file_new_dialog);
        // Only the two cancel controls close the dialog; tapping outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        final TextView okBtn = (VideoAllInOneTextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelBtn = (VideoAllInOneTextView) dialog.findViewById(R.id.cancel_btn);

        final VideoAllInOneTextView errorMessageTxt = (VideoAllInOneTextView) dialog.findViewById(R.id.error_message_text);
        final VideoAllInOneEditText outputFileName = (VideoAllInOneEditText) dialog.findViewById(R.id.file_name);

        // The name field is prefilled from the video title, so the user can confirm without
        // typing.
        outputFileName.setText(AppUtils.getDefaultFileName(videoItem.getVideotitle()));


        ImageView convertImage = (ImageView) dialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_video_back);
        ImageView cancelImage = (ImageView) dialog.findViewById(R.id.cancel_image);

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = outputFileName.getText().toString();

                // An empty name leaves the dialog open and shows the error. There is no trim, so a
                // name made only of spaces passes this check.
                if (name.isEmpty()) {
                    errorMessageTxt.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(outputFileName, errorMessageTxt);

                } else {
                    dialog.dismiss();
                    // Caching is switched off, but buildDrawingCache then builds the cache
                    // explicitly, so getDrawingCache returns the image as the view currently shows
                    // it.
                    backgroundImage.setDrawingCacheEnabled(false);

                    backgroundImage.buildDrawingCache();
                    Bitmap imageBitmap = backgroundImage.getDrawingCache();
                    // If no bitmap is produced, the dialog has already closed and nothing further
                    // happens.
                    if (imageBitmap != null) {
                        // saveBitmap returns null if the write throws, and that value is what goes
                        // into the image_path extra.
                        String imagePath = saveBitmap(imageBitmap);

                        // The cached bitmap has already been written to disk, so its memory is
                        // released before leaving.
                        backgroundImage.destroyDrawingCache();


                        Intent intent = new Intent(BackgroundPreviewActivity.this, ProgressActivity.class);
                        // The action type tells ProgressActivity which job to run; the other
                        // extras give it the inputs and the output name.
                        intent.putExtra(IntentKeys.ACTION_TYPE, IntentKeys.ACTION_BACKGROUND);
                        intent.putExtra("video_path", videoItem.videopath);
                        intent.putExtra("image_path", imagePath);
                        intent.putExtra("video_duration", videoItem.duration);
                        intent.putExtra("file_name", name);
                        startActivity(intent);

                    }
                }

            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }




    @Override
    protected void onDestroy() {
        // The banner is destroyed before the superclass teardown so it does not outlive the
        // activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Both the banner and the video are paused when the activity leaves the foreground.
        // onResume resumes only the banner.
        if (adView != null) {
            adView.pause();
        }
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Hides the whole ad container in two cases: when offline, and when no banner is created.
     * Existing children are cleared first so the container holds only one banner.
     */
    private void setupAd() {
        adLayout = (FrameLayout) findViewById(R.id.addlayout);

        // Load the banner only when the network is connected
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);
            if (adView != null) {
                adLayout.removeAllViews();
                adLayout.addView(adView);
            } else {
                // No banner available, hide the ad container
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }
        } else {
            // No internet connection, hide the ad container
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    /**
     * Always writes to the same file, background.png, in the image folder, replacing any earlier
     * copy, so only the latest export is kept. PNG is lossless, so the quality argument of 90 has
     * no effect. Returns the absolute path on success or null if any exception occurs.
     */
    private String saveBitmap(Bitmap bitmap) {


        File myDir = new File(AppUtils.IMAGE_FOLDER);

        if (!myDir.exists()) {

            myDir.mkdirs();
        }


        File file = new File(myDir, "background" + ".png");
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();

            return file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    private void setupRecycler() {
        // Sets a horizontal, non-reversed strip, and registers this activity as the EffectListener
        // so a tap calls onEffectSelected.
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundRecycler.setHasFixedSize(true);
        adapter = new BackgroundAdapter(this, backgrounds);
        adapter.setEffectListener(this);
        backgroundRecycler.setAdapter(adapter);
    }


    @Override
    public void onEffectSelected(int position) {

        // A position outside 0 to 29 throws inside get; that exception is swallowed, and the
        // current background stays as it is.
        try {
            backgroundImage.setImageResource(backgrounds.get(position).getDrawableRes());
        } catch (Exception ex) {

        }
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        // The reference is stored either way, but a callback is attached only to a real ad.
        if (interstitialAd != null) {
            setAdCallback(interstitialAd);
        }
    }

    public void setAdCallback(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        // Both outcomes clear the stored ad, so the next done press skips straight to the dialog
        // unless a new ad has loaded, and both open the dialog through the delayed path.
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reset ad reference after dismissal
                BackgroundPreviewActivity.this.interstitialAd = null;

                // Show dialog after ad is dismissed
                showSaveDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // Ad failed to show, proceed with dialog
                BackgroundPreviewActivity.this.interstitialAd = null;
                showSaveDialogDelayed();
            }
        });
    }
}
