/*
 * Lets the user choose a smaller output size for a video while previewing it, then collects a file
 * name and hands the job to ProgressActivity. onCreate reads the VideoInfo extra and takes the
 * source size from a decoded frame. It then sets up two coupled seek bars that hold half of each
 * dimension, starts an ExoPlayer preview, wires the listeners and builds the save dialog. The
 * resize button checks the chosen size, pauses playback and shows either a loaded interstitial ad
 * or the dialog; the ad's dismiss and failure callbacks open the dialog afterwards. The player,
 * audio focus and banner ad are released on back press and in onDestroy.
 */
package com.app.videoeditor.videoallinone.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdView;

/**
 * Implements AdLoadListener so that the interstitial requested in onCreate is delivered back
 * through onAdLoaded.
 */
public class ResizeVideoPreviewActivity extends AppCompatActivity implements AdLoadListener {


    /**
     * One listener instance is kept so that abandonAudioFocus in releasePlayer matches the same
     * listener passed to each requestAudioFocus call.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();
    Dialog dialog;
    RelativeLayout resizeButton;
    SeekBar heightSeekBar,widthSeekBar;
    VideoInfo videoInfo;
    VideoAllInOneTextView heightText,widthText;
    ImageView backArrow;
    private SimpleExoPlayerView playerView;
    /**
     * The 400 defaults survive only when no frame can be decoded; whatever these hold is forwarded
     * to ProgressActivity as the origional_height and origional_width extras.
     */
    int originalHeight = 400;
    int originalWidth = 400;
    String originSource;
    VideoAllInOneTextView toolbarTitle;

    AdView adView;
    FrameLayout adLayout;

    /**
     * sizeString stays null when frame decoding fails, and that null is what selects the fallback
     * branch in initViews.
     */
    String sizeString;
    String[] sizeParts;

    private SimpleExoPlayer exoPlayer;
    private AudioManager audioManager;
    /**
     * Starts true, is cleared by the audio focus listener on focus loss, and is overwritten with
     * the player's own flag when the player is released.
     */
    private boolean playWhenReady;
    private DataSource.Factory dataSourceFactory;
    private BandwidthMeter bandwidthMeter;
    /**
     * Null until onAdLoaded delivers an ad, and set back to null after the ad is dismissed or
     * fails to show.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    @SuppressLint("WrongConstant")
    private void initViews() {
        playWhenReady = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter is also the transfer listener of this factory, which initPlayer uses
        // to build the preview's media source.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        backArrow = findViewById(R.id.back_arrow);
        resizeButton = findViewById(R.id.split_now_btn);
        widthSeekBar = findViewById(R.id.seekbar_1);
        heightSeekBar = findViewById(R.id.seekbar_2);
        widthText = findViewById(R.id.widthtext);
        heightText = findViewById(R.id.heighttext);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.resize));

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // If getFrameAtTime returns null, the getHeight call throws, the empty catch swallows
            // it, and the originals stay at 400 with sizeString left null.
            mediaMetadataRetriever.setDataSource(videoInfo.getVideopath());
            Bitmap videoBitmap = mediaMetadataRetriever.getFrameAtTime();
            originalHeight = videoBitmap.getHeight();
            originalWidth = videoBitmap.getWidth();
            sizeString = originalWidth + "x" + originalHeight;
        } catch (Exception e) {
        }
        // Runs after the try, so the retriever is released whether or not decoding succeeded.
        AppUtils.release(mediaMetadataRetriever);
        if (sizeString != null)
            sizeParts = sizeString.split("x");
        if (sizeParts != null) {

            // Example: a 1920x1080 frame shows 1920 and 1080 and gives maxima of 960 and 540. An
            // odd width such as 1281 gives a maximum of 640, so getMaxWidth returns 1280.
            widthText.setText("" + Integer.parseInt(sizeParts[0]));
            heightText.setText("" + Integer.parseInt(sizeParts[1]));
            widthSeekBar.setMax(Integer.parseInt(sizeParts[0]) / 2);
            heightSeekBar.setMax(Integer.parseInt(sizeParts[1]) / 2);
            // Both bars start at full size, so the initial width and height equal the maxima.
            // Pressing the resize button without moving a bar is rejected as "same size".
            widthSeekBar.setProgress(Integer.parseInt(sizeParts[0]) / 2);
            heightSeekBar.setProgress(Integer.parseInt(sizeParts[1]) / 2);
        } else {
            // Fallback: progress 0 makes getWidth() and getHeight() return 0, so the resize button
            // only shows the width/height error.
            widthText.setText("0");
            heightText.setText("0");
            widthSeekBar.setMax(100);
            heightSeekBar.setMax(100);
            widthSeekBar.setProgress(0);
            heightSeekBar.setProgress(0);
        }
        initAds();
    }
    private void initPlayer() {
        if (exoPlayer == null) {
            // Transient focus is requested before the player exists, so a focus loss that arrives
            // before playback still finds exoPlayer null and is ignored.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = findViewById(R.id.player_view);
            playerView.requestFocus();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
            exoPlayer.addListener(new PlayerEventListener());
            playerView.setPlayer(exoPlayer);
            exoPlayer.setPlayWhenReady(playWhenReady);

            try {
                ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoInfo.getVideopath()),
                        dataSourceFactory, new DefaultExtractorsFactory(), null, null);
                exoPlayer.prepare(mediaSource);
                // The extractor is opened on the same path and released at once. Any exception
                // from building the source or from this extractor is only printed, and the player
                // stays attached to the view.
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(videoInfo.getVideopath());
                extractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Pauses on permanent or transient focus loss. Other focus changes, including a regain, are
     * ignored, so playback never restarts by itself.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(false);
                    playWhenReady = false;
                }
            }
        }
    }

    /**
     * Only onPlayerStateChanged acts; the other callbacks are empty.
     */
    class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playWhenReady) {
                // Focus is requested again on every state change while play is requested, so
                // pressing play after a focus loss reclaims it.
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            // playback ended: rewind and pause
            if (playbackState == Player.STATE_ENDED) {
                // Seeking before pausing leaves the player at the start, so the next play begins
                // from zero instead of finishing again at once.
                exoPlayer.seekTo(0);
                exoPlayer.setPlayWhenReady(false);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }
    }

    private void initAds() {
        adLayout = findViewById(R.id.addlayout);

        // The banner is added only when online and when creation returns an ad; in both other
        // cases its whole container is hidden.
        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);

            if(adView != null)
            {
                // Clearing first keeps exactly one banner in the layout.
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
            else
            {
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so both bars at zero give the combined message
                // rather than the width message. Example: width progress 0 with height progress
                // 270 shows only the width error.
                if (getWidth() == 0 && getHeight() == 0) {
                    AppUtils.showMessage(ResizeVideoPreviewActivity.this,
                            getResources().getString(R.string.width_height_error));
                } else if (getWidth() == 0) {
                    AppUtils.showMessage(ResizeVideoPreviewActivity.this,
                            getResources().getString(R.string.width_error));
                } else if (getHeight() == 0) {
                    AppUtils.showMessage(ResizeVideoPreviewActivity.this,
                            getResources().getString(R.string.height_error));
                } else if (getHeight() == getMaxHeight()
                        && getWidth() == getMaxWidth()) {
                    AppUtils.showMessage(ResizeVideoPreviewActivity.this,
                            getResources().getString(R.string.same_width_height_error));
                } else {
                    // Playback is paused before the ad or the dialog covers the screen, and the
                    // click is counted before choosing between them.
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                    VideoAllInOneApplication.incrementButtonClickCount(ResizeVideoPreviewActivity.this);

                    // With an ad loaded, the dialog is not shown here; the callbacks set in
                    // setAdListener show it once the ad closes or fails.
                    if (interstitialAd != null) {
                        VideoAllInOneApplication.showInterstitialAd(ResizeVideoPreviewActivity.this, interstitialAd);
                    } else {
                        dialog.show();
                    }
                }
            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls on the other bar arrive with fromUser false,
                // which stops the two listeners from driving each other in a loop.
                if (fromUser) {
                    // Keeps the aspect ratio with integer division. Example at 1920x1080: width
                    // progress 480 gives 480*1080/1920 = 270, so the sizes become 960x540.
                    heightSeekBar.setProgress(widthSeekBar.getProgress() * getMaxHeight()
                            / getMaxWidth());
                    widthText.setText(getWidth() + "");
                    heightText.setText(getHeight() + "");
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Mirror of the width rule. Example at 1920x1080: height progress 270 gives
                    // 270*1920/1080 = 480, so the width becomes 960.
                    widthSeekBar.setProgress(heightSeekBar.getProgress() * getMaxWidth()
                            / getMaxHeight());
                    widthText.setText(getWidth() + "");
                    heightText.setText(getHeight() + "");
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    private void releasePlayer() {
        if (exoPlayer != null) {
            // The play flag is saved before release, so a later initPlayer would start in the same
            // play state.
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.release();
            // Nulling the field makes a second call a no-op, which matters because onBackPressed
            // and onDestroy both call this.
            exoPlayer = null;
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void showDialogDelayed() {
        // Waits one second after the ad closes, then shows the dialog only if the activity is
        // still alive, since showing a dialog on a finishing window fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    dialog.show();
            }
        }, 1000);
    }

    // The seek bars hold half of each dimension.
    public int getMaxWidth() {
        // Example: a max of 960 gives 1920. These values and the getters below are always even.
        return widthSeekBar.getMax() * 2;
    }

    public int getMaxHeight() {
        return heightSeekBar.getMax() * 2;
    }

    public int getWidth() {
        return widthSeekBar.getProgress() * 2;
    }

    public int getHeight() {
        return heightSeekBar.getProgress() * 2;
    }

    @Override
    public void onBackPressed() {
        // Releasing before super stops playback and gives up audio focus while the activity
        // finishes.
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_resize_preview);

        // An interstitial is requested only when online and when the click-count rule allows it;
        // the result arrives later through onAdLoaded.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // videoInfo and originSource stay null when the intent has no extras.
        if (getIntent().getExtras() != null) {
            originSource = getIntent().getStringExtra(IntentKeys.ORIGIN_SOURCE);
            videoInfo = getIntent().getParcelableExtra("video");
        }
        // The order matters. initViews creates audioManager and dataSourceFactory, which
        // initPlayer needs, and it finds the views that setListeners wires. The dialog used by the
        // listeners is built last, before any click can occur.
        initViews();
        initPlayer();
        setListeners();
        // The dialog is built once here. The resize button and the ad callbacks only call show() on
        // it.
        showSaveDialog();
    }

    public void showSaveDialog() {
        // The dialog is only built and wired here; it is shown from the resize button or after an
        // ad.
        dialog = new Dialog(ResizeVideoPreviewActivity.this, R.style.Dialog);
        dialog.setContentView(R.layout.save_file_new_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final VideoAllInOneEditText fileNameEdit = dialog.findViewById(R.id.file_name);
        TextView okButton = dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorMessageText = dialog.findViewById(R.id.error_message_text);
        // The name field is prefilled from the video title, so the user can confirm without
        // typing.
        fileNameEdit.setText(AppUtils.getDefaultFileName(videoInfo.getVideotitle()));
        ((ImageView) dialog.findViewById(R.id.convert_image))
                .setImageResource(R.drawable.ic_resize);
        ((ImageView) dialog.findViewById(R.id.cancel_image)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is refused; the text is passed on as typed, without trimming.
                if (!fileNameEdit.getText().toString().isEmpty()) {
                    dialog.dismiss();
                    // The dialog is dismissed before the next activity starts, so it does not stay
                    // open when the user comes back.
                    Intent intent = new Intent(ResizeVideoPreviewActivity.this, ProgressActivity.class);
                    intent.putExtra("file_name",
                            fileNameEdit.getText().toString());
                    intent.putExtra("file_path",
                            videoInfo.getVideopath());
                    intent.putExtra("video_duration",videoInfo.getDuration());
                    // The target size is read from the bars at the moment of the press, while the
                    // original size is the one decoded in initViews.
                    intent.putExtra("height", getHeight());
                    intent.putExtra("width", getWidth());
                    intent.putExtra("origional_height", originalHeight);
                    intent.putExtra("origional_width", originalWidth);
                    intent.putExtra(IntentKeys.ORIGIN_SOURCE,originSource);
                    startActivity(intent);
                } else {
                    // The error text is made visible before AppUtils marks the field.
                    errorMessageText.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(fileNameEdit, errorMessageText);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player is released before the banner is destroyed; the second release call after
        // onBackPressed does nothing.
        releasePlayer();
        super.onDestroy();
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
        if (exoPlayer != null) {
            // Only pauses. onResume does not touch the player, so playback stays paused until the
            // user starts it again.
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // Only the banner is resumed here.
            adView.resume();
        }
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        // The ad is stored, so the next resize press shows it instead of the dialog.
        interstitialAd = ad;

        if (interstitialAd != null) {
            setAdListener(interstitialAd);
        }
    }

    public void setAdListener(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        // Both callbacks clear interstitialAd, so the next resize press opens the dialog directly.
        // They then show the dialog after a delay.
        ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                showDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                interstitialAd = null;
                showDialogDelayed();
            }
        });
    }
}
