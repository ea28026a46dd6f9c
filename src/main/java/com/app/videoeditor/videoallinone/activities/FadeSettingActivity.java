/*
 * Lets the user pick a fade start and end on a range seekbar spanning the video while ExoPlayer
 * previews it. After that the user names the output, and the path, name, duration, both points and
 * the FADE type are sent to ProgressActivity. onCreate reads the "video" VideoInfo, then runs
 * initViews, initPlayer, setupListeners and showSaveDialog in that order. The seekbar's range
 * needs videoInfo, the seekbar listeners need the player, and the adjust button needs the built
 * dialog. Moving a pin only seeks the preview; the final-value callback alone stores
 * fadeStartPoint and fadeEndPoint, and the adjust button requires both to be nonzero. A held
 * interstitial is shown first, and its callbacks then open the dialog after a one-second delay.
 */
package com.app.videoeditor.videoallinone.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.RangeFinalValueListener;
import com.app.videoeditor.videoallinone.listeners.RangePointChangeListener;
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
import com.app.videoeditor.videoallinone.view.VideoAllInOneRangeSeekbar;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdView;

public class FadeSettingActivity extends AppCompatActivity implements AdLoadListener {

    private VideoInfo videoInfo;
    private VideoAllInOneRangeSeekbar rangeSeekbar;
    RelativeLayout adjustButton;

    private VideoAllInOneTextView minValueText, maxValueText;
    /**
     * Carries the play state across releasePlayer and initPlayer. It is applied to each new
     * player.
     */
    private boolean playWhenReady;

    private AudioManager audioManager;

    private ImageView backArrow;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;

    Dialog saveDialog;

    /**
     * Chosen fade points, in seekbar units. These values go straight to player.seekTo, which takes
     * milliseconds, and are divided by 1000 for the labels. Zero means not chosen yet, so a pin
     * left at 0 counts as unset.
     */
    long fadeStartPoint = 0,fadeEndPoint = 0;

    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * One shared instance, so that abandonAudioFocus in releasePlayer matches the listener passed
     * to requestAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();

    /**
     * Builds the dialog once in onCreate without showing it. adjustButton and
     * showSaveDialogDelayed both show this same instance.
     */
    private void showSaveDialog() {
        saveDialog = new Dialog(this, R.style.Dialog);
        saveDialog.setContentView(R.layout.save_file_new_dialog);
        // Stretches the dialog window to full width, with height fitted to its content.
        saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final VideoAllInOneEditText fileNameEdit = (VideoAllInOneEditText) saveDialog.findViewById(R.id.file_name);
        TextView okButton = (VideoAllInOneTextView) saveDialog.findViewById(R.id.ok_btn);
        VideoAllInOneTextView cancelButton = (VideoAllInOneTextView) saveDialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView message = (VideoAllInOneTextView) saveDialog.findViewById(R.id.error_message_text);

        // Prefills a name built from the video title. Any failure, such as a null videoInfo,
        // leaves the field empty.
        try {
            fileNameEdit.setText(AppUtils.getDefaultFileName(videoInfo.getVideotitle()));
        } catch (Exception e) {
        }

        ImageView imageView = (ImageView) saveDialog.findViewById(R.id.convert_image);
        imageView.setImageResource(R.drawable.ic_fade_effect);
        ImageView closeButton = (ImageView) saveDialog.findViewById(R.id.cancel_image);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name keeps the dialog open and shows the error text. Any non-empty
                // text, even spaces only, is accepted and sent on.
                if (!fileNameEdit.getText().toString().isEmpty()) {
                    saveDialog.dismiss();

                    Intent intent = new Intent(FadeSettingActivity.this, ProgressActivity.class);
                    intent.putExtra("file_path", videoInfo.getVideopath());
                    intent.putExtra("file_name", fileNameEdit.getText().toString());
                    intent.putExtra("video_duration", videoInfo.getDuration());
                    // Sends the points stored by the final-value callback, not the live pin
                    // positions.
                    intent.putExtra("fade_start_point", fadeStartPoint);
                    intent.putExtra("fade_end_point", fadeEndPoint);
                    intent.putExtra(IntentKeys.FUNCTIONALITY_TYPE, IntentKeys.FADE);
                    startActivity(intent);
                } else {
                    message.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(fileNameEdit, message);

                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initViews() {

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Starting value. releasePlayer later overwrites it with player.getPlayWhenReady(), and audio focus loss
        // sets it to false.
        playWhenReady = true;

        // The bandwidth meter is also passed as the factory's transfer listener.
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"),
                (TransferListener) bandwidthMeter);

        adjustButton = (RelativeLayout) findViewById(R.id.adjust_btn);
        minValueText = (VideoAllInOneTextView) findViewById(R.id.min_value);
        maxValueText = (VideoAllInOneTextView) findViewById(R.id.max_value);
        rangeSeekbar = (VideoAllInOneRangeSeekbar) findViewById(R.id.ranageseekbar);
        backArrow = (ImageView) findViewById(R.id.back_arrow);

        // The seekbar spans 0 to the video duration, or 0 to 100 when no VideoInfo arrived.
        rangeSeekbar.setMinValue(0);
        if (videoInfo != null) {
            rangeSeekbar.setMaxValue(videoInfo.getDuration());
        } else {
            rangeSeekbar.setMaxValue(100);
        }
        setupAds();
    }

    private void initPlayer() {

        // Guards against building a second player; releasePlayer nulls the field so a later call
        // can build again.
        if (player == null) {
            // Any exception here, such as a null videoInfo, is dropped and leaves the player at
            // whatever point it reached, possibly null.
            try {
                audioManager.requestAudioFocus(audioFocusListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request transient focus.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
                playerView.requestFocus();

                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
                player.addListener(new PlayerEventListener());

                playerView.setPlayer(player);
                // playWhenReady is true on first start, so the preview begins playing once
                // prepared.
                player.setPlayWhenReady(playWhenReady);

                // The stored video path is parsed as a Uri and read through dataSourceFactory.
                ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoInfo.getVideopath()),
                        dataSourceFactory, new DefaultExtractorsFactory(),
                        null, null);
                player.prepare(videoSource);
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoInfo.getVideopath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                extractor.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void setupAds() {
        adContainer = (FrameLayout) findViewById(R.id.addlayout);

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

    private void setupListeners() {

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rangeSeekbar.setOnRangePointChangeListener(new RangePointChangeListener() {
            @Override
            public void onRangePointChanged(Number leftPinValue, Number rightPinValue) {

                // These casts require the seekbar to report Long values. Any other Number type
                // throws ClassCastException.
                long minValueTemp = (long) leftPinValue;
                long maxValueTemp = (long) rightPinValue;

                minValueText.setText(AppUtils.formatTime(FadeSettingActivity.this, minValueTemp / 1000));
                maxValueText.setText(AppUtils.formatTime(FadeSettingActivity.this, maxValueTemp / 1000));

                // Calls player.seekTo with the left pin whenever it differs from the last stored start.
                if (FadeSettingActivity.this.fadeStartPoint != minValueTemp) {
                    player.seekTo(minValueTemp);
                }
                // Seeks to the right pin only after a final value has stored fadeEndPoint. For
                // example, with fadeStartPoint 2000 and fadeEndPoint 9000, moving the pins to 2000
                // and 8000 seeks only to 8000. Before any final value, moving the right pin just
                // updates its label.
                if (fadeEndPoint != 0) {
                    if (fadeEndPoint != maxValueTemp) {
                        player.seekTo(maxValueTemp);
                    }
                }
            }
        });


        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new RangeFinalValueListener() {
            @Override
            public void onFinalValue(Number minValue, Number maxValue) {
                // The only place the fade points are stored, when the user lets go of a pin.
                fadeStartPoint = (long) minValue;
                fadeEndPoint = (long) maxValue;
            }
        });

        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start point is checked before the end point, so a user missing both sees
                // only the start warning.
                if (FadeSettingActivity.this.fadeStartPoint == 0) {
                    AppUtils.showMessage(FadeSettingActivity.this, getResources().getString(R.string.min_fade_point_warning));
                } else if (FadeSettingActivity.this.fadeEndPoint == 0) {
                    AppUtils.showMessage(FadeSettingActivity.this, getResources().getString(R.string.max_fade_point_warning));
                } else {
                    if (FadeSettingActivity.this.player != null) {
                        // Pauses the preview before an ad or the dialog takes over.
                        player.setPlayWhenReady(false);
                    }
                    VideoAllInOneApplication.incrementButtonClickCount(FadeSettingActivity.this);
                    // The held ad is shown instead of the dialog; its callbacks show the dialog
                    // later.
                    if (FadeSettingActivity.this.interstitialAd != null) {
                        VideoAllInOneApplication.showInterstitialAd(FadeSettingActivity.this,
                                FadeSettingActivity.this.interstitialAd);
                    } else {
                        // Without a held ad, the dialog shows at once. With one,
                        // showSaveDialogDelayed shows it from the ad listener.
                        saveDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Saves player.getPlayWhenReady() into playWhenReady, then releases the player. Nulling the field lets
     * initPlayer build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            // Passes the same listener that requested focus.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Shows the save dialog one second after the ad listener fires.
     */
    private void showSaveDialogDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips showing the dialog if the activity is finishing or destroyed during the
                // one-second delay, because its window may be gone.
                if (!isFinishing() && !isDestroyed())
                    saveDialog.show();
            }
        }, 1000);
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        // Called back by loadInterstitialAd. A null ad leaves the adjust button opening the dialog
        // directly.
        this.interstitialAd = interstitialAd;

        if (interstitialAd != null) {
            setAdCallbacks(this.interstitialAd);
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the player before leaving, so playback and audio focus stop at once.
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fade_setting);

        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        if (getIntent().getExtras() != null) {
            // With no extras videoInfo stays null. The seekbar then spans 0 to 100, and
            // initPlayer's catch absorbs the failure.
            videoInfo = getIntent().getParcelableExtra("video");
        }

        initViews();
        initPlayer();
        setupListeners();
        showSaveDialog();
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy. releasePlayer does nothing if back
        // navigation already released it.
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
        if (player != null) {
            // Only pauses and keeps the player. onResume does not restart playback.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void setAdCallbacks(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {

        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Clears the held ad so the next adjust click shows the dialog directly.
                FadeSettingActivity.this.interstitialAd = null;

                showSaveDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                FadeSettingActivity.this.interstitialAd = null;

                showSaveDialogDelayed();
            }
        });
    }

    class PlayerEventListener implements Player.EventListener {

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady,
                      int playbackState) {
            // Requests transient focus again each time playback is requested, such as after a
            // focus loss paused it.
            if (playWhenReady) {
                audioManager.requestAudioFocus(audioFocusListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request transient focus.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // playback ended
            if (playbackState == Player.STATE_ENDED) {
                // At the end of the video, rewinds to the start and pauses, so the next play
                // starts from 0.
                player.seekTo(0);
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }
    }

    /**
     * Both loss cases pause the player and clear playWhenReady, so a rebuilt player also starts
     * paused. Focus gains and ducking do nothing, so playback never resumes by itself.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (player != null)
                    {
                        player.setPlayWhenReady(false);
                        playWhenReady = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player != null)
                    {
                        player.setPlayWhenReady(false);
                        playWhenReady = false;
                    }
                    break;
            }
        }
    }
}
