/*
 * Previews a video chosen for a split, speed or volume change, lets the user pick the values while
 * an ExoPlayer plays it, then asks for output file names and hands everything to ProgressActivity.
 * The mode comes from the intent's operation type: setupViews adapts the layout to it, and every
 * click handler branches on it again. The listeners move the player, by seeking or by changing
 * playback parameters or volume, and store the chosen values in fields. The action button reads
 * those fields, checks them, pauses the preview and may show an interstitial before the save
 * dialog. Audio focus is taken while playing and given up together with the player on back or
 * destroy.
 */
package com.app.videoeditor.videoallinone.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.google.android.exoplayer2.Timeline;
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

import java.io.IOException;

/**
 * Implements AdLoadListener so the application's interstitial loader can return the ad through
 * onAdLoaded, which places it between the action button and the save dialog.
 */
public class SplitVideoPreviewActivity extends AppCompatActivity implements AdLoadListener {

    LinearLayout rangeSelectLayout;
    VideoAllInOneTextView pitchText;
    /**
     * Mode key from the launching intent, compared against the IntentKeys split, speed and volume
     * constants; a value that matches none leaves the default layout, and the action button then
     * does nothing.
     */
    String operationType;
    VideoAllInOneTextView maxValueText;
    VideoAllInOneTextView minValueText;
    VideoAllInOneTextView selectRangeText;
    VideoAllInOneTextView speedText;
    VideoAllInOneTextView buttonText;
    VideoAllInOneTextView minSpeedText;
    VideoAllInOneTextView maxSpeedText;
    SeekBar splitSeekBar;
    LinearLayout pitchLayout;
    VideoAllInOneTextView toolbarTitle;
    SeekBar speedSeekBar;
    SeekBar pitchSeekBar;
    VideoAllInOneRangeSeekbar speedRangeSeekbar;
    ImageView backArrow;
    RelativeLayout splitNowButton;
    /**
     * Video passed as the "video" parcelable; its duration is in milliseconds, as the division by
     * 1000 before formatTime shows, and its path feeds both the player and ProgressActivity.
     */
    VideoInfo videoInfo;
    /**
     * Cut position in milliseconds, copied from splitSeekBar progress; it stays 0 until the bar
     * moves, and the action button rejects 0.
     */
    int splitPoint = 0;
    AdView adView;
    Dialog saveDialog;
    FrameLayout adContainer;
    /**
     * Created with the activity so the same instance goes to requestAudioFocus and
     * abandonAudioFocus, which match the request by this listener object.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    /**
     * The player's play intent: true from setupViews, false after a focus loss, and read back from
     * the player in releasePlayer.
     */
    private boolean playWhenReady;
    private SimpleExoPlayerView playerView;
    private AudioManager audioManager;
    /**
     * Playback speed in speed mode, but the volume factor in volume mode; both come from
     * getSeekBarValue, and the default of 1 matches the initial labels.
     */
    private float speed = 1f;
    private float pitch = 1f;
    /**
     * Last settled thumb values of speedRangeSeekbar in ms; a rangeMaxValue of 0 means no value
     * has settled yet, and onRangePointChanged then skips the max seek.
     */
    long rangeMinValue = 0;
    long rangeMaxValue = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_split_preview);

        // Load interstitial ad only if it's enabled for button clicks
        if (VideoAllInOneApplication.isNetworkConnected(this) &&
            VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // Extras are read first because setupViews and initPlayer both use operationType and
        // videoInfo.
        if (getIntent().getExtras() != null) {
            operationType = getIntent().getStringExtra(IntentKeys.OPERATION_TYPE);
            videoInfo = getIntent().getParcelableExtra("video");
        }

        // Order matters: setupViews creates audioManager and dataSourceFactory, which initPlayer
        // needs, and binds the views that setListeners attaches to.
        setupViews();
        initPlayer();
        setListeners();

    }

    @SuppressLint("WrongConstant")
    private void setupViews() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playWhenReady = true;
        // The bandwidth meter is passed to the data source factory as its transfer listener, so
        // reads made through that factory are reported to the meter.
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        maxValueText = findViewById(R.id.max_value);
        pitchSeekBar = findViewById(R.id.pitchseekbar);
        pitchLayout = findViewById(R.id.pitch_linear);
        pitchText = findViewById(R.id.pitch_text);
        minValueText = findViewById(R.id.min_value);
        maxSpeedText = findViewById(R.id.max_value_speed);
        minSpeedText = findViewById(R.id.min_value_speed);
        buttonText = findViewById(R.id.button_text);
        splitSeekBar = findViewById(R.id.ranageseekbar);
        speedSeekBar = findViewById(R.id.speedseekbar);
        speedRangeSeekbar = findViewById(R.id.speed_rangeseekbar);
        backArrow = findViewById(R.id.back_arrow);
        selectRangeText = findViewById(R.id.select_range);
        speedText = findViewById(R.id.speed_text);
        rangeSelectLayout = findViewById(R.id.range_select_linear);
        splitNowButton = findViewById(R.id.split_now_btn);
        toolbarTitle = findViewById(R.id.toolbar_title);

        speedRangeSeekbar.setMinValue(0f);

        // Inside a try so that a null videoInfo leaves the range bar's max and the max label at
        // their defaults instead of failing setup.
        try {
            speedRangeSeekbar.setMaxValue(videoInfo.duration);
            // The label gets whole seconds, e.g. a duration of 95000 ms is passed to formatTime as
            // 95.
            maxValueText.setText(AppUtils.formatTime(this, videoInfo.getDuration() / 1000));

        } catch (Exception e) {
        }


        if (operationType != null) {
            // Split mode: the plain seekbar picks one cut point, and its max is set to the
            // duration in ms so that progress equals a position in ms; the speed bar and speed
            // label are hidden.
            if (operationType.equals(IntentKeys.SPLIT_OPERATION)) {
                toolbarTitle.setText(getResources().getString(R.string.split));
                buttonText.setText(getResources().getString(R.string.split));
                speedText.setVisibility(View.GONE);
                selectRangeText.setText(getResources().getString(R.string.select_range));
                maxValueText.setVisibility(View.VISIBLE);
                minValueText.setVisibility(View.VISIBLE);
                splitSeekBar.setMax(videoInfo.duration);
                speedSeekBar.setVisibility(View.GONE);

            } else if (operationType.equals(IntentKeys.SPEED_OPERATION)) {
                toolbarTitle.setText(getResources().getString(R.string.speed));
                rangeSelectLayout.setVisibility(View.VISIBLE);
                buttonText.setText(getResources().getString(R.string.speed));
                selectRangeText.setText(getResources().getString(R.string.only_spped));
                splitSeekBar.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                speedText.setText("1x");
                maxValueText.setVisibility(View.GONE);
                minValueText.setVisibility(View.GONE);
                pitchLayout.setVisibility(View.GONE);
            } else if (operationType.equals(IntentKeys.VOLUME_OPERATION)) {
                toolbarTitle.setText(getResources().getString(R.string.volume));
                buttonText.setText(getResources().getString(R.string.volume));
                selectRangeText.setText(getResources().getString(R.string.volume));
                splitSeekBar.setVisibility(View.GONE);
                speedSeekBar.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                speedText.setText("1.0");
                maxValueText.setVisibility(View.GONE);
                minValueText.setVisibility(View.GONE);
            }
        }

        // Setup ad container
        setupAdBanner();
    }

    /**
     * Builds the player once, and the null check stops a second call from creating another
     * instance. Any exception, such as a null videoInfo, is swallowed and leaves player null,
     * which the seekbar handlers, the lifecycle methods and showAdAndProceed check for.
     */
    private void initPlayer() {
        try {
            if (player == null) {
                // Transient focus is requested before playback starts, and AudioFocusListener
                // pauses the player if focus is lost.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                playerView = findViewById(R.id.player_view);
                playerView.requestFocus();

                player =
                        ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
                player.addListener(new PlayerEventListener());
                playerView.setPlayer(player);
                // playWhenReady was set true in setupViews, so playback starts as soon as prepare
                // has buffered enough.
                player.setPlayWhenReady(playWhenReady);
                // The path string is parsed as a Uri for the extractor source; the two trailing
                // nulls give no event handler and no listener for load events.
                ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoInfo.getVideopath()), dataSourceFactory, new DefaultExtractorsFactory(), null, null);

                player.prepare(mediaSource);

                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoInfo.getVideopath());
                } catch (IOException e) {
                }
                extractor.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts a banner into adContainer when the device is online and the application returns one;
     * otherwise it hides the whole add_linear section so no empty space is left. removeAllViews
     * keeps a repeat call from stacking a second banner.
     */
    private void setupAdBanner() {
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
     * Wires every control to the player and to the fields that the action button and save dialog
     * read later.
     */
    private void setListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        speedRangeSeekbar.setOnRangeSeekbarFinalValueListener(new RangeFinalValueListener() {
            @Override
            public void onFinalValue(Number minValue, Number maxValue) {
                // The last settled thumb positions are kept for comparison in onRangePointChanged.
                rangeMinValue = (long) minValue;
                rangeMaxValue = (long) maxValue;
            }
        });
        // Live thumb movement updates both time labels and seeks the preview to whichever thumb
        // moved, found by comparing against the last settled values. Example: with 2000 to 8000
        // settled, dragging the max thumb to 7000 leaves min equal, so only seekTo(7000) runs; if
        // both thumbs differ, the max seek runs last and wins.
        speedRangeSeekbar.setOnRangePointChangeListener(new RangePointChangeListener() {
            @Override
            public void onRangePointChanged(Number minValue, Number maxValue) {

                long minrangeValue = (long) minValue;
                long maxrangeValue = (long) maxValue;

                minSpeedText.setText(AppUtils.formatTime(SplitVideoPreviewActivity.this, minrangeValue / 1000));
                maxSpeedText.setText(AppUtils.formatTime(SplitVideoPreviewActivity.this, maxrangeValue / 1000));

                if(rangeMinValue!=minrangeValue){
                    if(player!=null)
                    player.seekTo(minrangeValue);
                }
                // rangeMaxValue is 0 until the first final value arrives, so before any drag has
                // settled only the min thumb can move the preview.
                if(rangeMaxValue!=0 && rangeMaxValue!=maxrangeValue){
                    if(player!=null)
                    player.seekTo(maxrangeValue);
                }

            }
        });
        // Pitch is applied live together with the current speed, since PlaybackParameters always
        // carries both values.
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = getSeekBarValue(pitchSeekBar);
                pitchText.setText("" + value);
                pitch = value;
                applyPlaybackParameters(speed, pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    float value = getSeekBarValue(speedSeekBar);
                    // In volume mode the speed field holds the volume factor, which reaches playback
                    // when the drag ends. The try block also absorbs a null operationType.
                    if (operationType.matches(IntentKeys.SPEED_OPERATION)) {
                        speedText.setText(value + "x");
                        speed = value;
                        applyPlaybackParameters(speed, pitch);
                    } else if (operationType.matches(IntentKeys.VOLUME_OPERATION)) {
                        speedText.setText("" + value);
                        speed = value;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is pushed to the player only when the drag ends, as the same 0.5-based
                // factor that the saved video gets.
                if (operationType.matches(IntentKeys.VOLUME_OPERATION)) {
                    if(player!=null)
                    player.setVolume(getSeekBarValue(seekBar));
                }
            }
        });
        splitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a position in ms because the bar's max is the duration; e.g.
                // progress 15000 stores splitPoint 15000, seeks the preview there and passes 15
                // seconds to formatTime for minValueText.
                splitPoint = progress;
                if(player!=null)
                player.seekTo(progress);
                minValueText.setText(AppUtils.formatTime(SplitVideoPreviewActivity.this, progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Checks the chosen value for the current mode; showAdAndProceed then pauses the preview
        // and leads on to the save dialog.
        splitNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationType.matches(IntentKeys.SPLIT_OPERATION)) {
                    // splitPoint is the cut point in milliseconds. A cut at 0 or at the full
                    // duration would leave one of the two output files empty, so both are
                    // rejected.
                    if (splitPoint == 0) {
                        AppUtils.showMessage(SplitVideoPreviewActivity.this, getResources().getString(R.string.output_split_value_error));
                    } else if (splitPoint == videoInfo.getDuration()) {
                        AppUtils.showMessage(SplitVideoPreviewActivity.this, getResources().getString(R.string.error_omit_end));
                    } else {
                        showAdAndProceed();
                    }

                } else if (operationType.matches(IntentKeys.SPEED_OPERATION)) {
                    if (speed == 0) {
                        AppUtils.showMessage(SplitVideoPreviewActivity.this, getResources().getString(R.string.output_speed_value_error));
                    } else {
                        showAdAndProceed();
                    }

                } else if (operationType.matches(IntentKeys.VOLUME_OPERATION)) {
                    // Volume has no check here; any factor from the seekbar is accepted.
                    showAdAndProceed();
                }
            }
        });
    }

    /**
     * Sets speed and pitch in one call; it does nothing when the player failed to build or has
     * been released.
     */
    private void applyPlaybackParameters(float speed, float pitch) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    /**
     * Reacts only to transient or permanent loss, by pausing and clearing playWhenReady; focus
     * gains are ignored, so playback does not resume by itself when a transient loss ends.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    playWhenReady = false;
                }
            }

        }

    }

    /**
     * Keeps the player's last play intent, releases the player, nulls the field so later calls see
     * no player, and gives up audio focus with the same listener instance used to request it. It
     * runs from both onBackPressed and onDestroy, and the null check makes the second run do
     * nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            audioManager.abandonAudioFocus(audioFocusListener);

        }
    }

    @Override
    public void onBackPressed() {
        // The player is released before the activity finishes, so audio stops at once instead of
        // waiting for onDestroy.
        releasePlayer();
        super.onBackPressed();
    }

    /**
     * Only onPlayerStateChanged does work; the other callbacks are empty implementations required
     * by the interface.
     */
    class PlayerEventListener implements Player.EventListener {

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playWhenReady) {
                // Focus is requested again each time playback is wanted, since it may have been
                // lost after the first request in initPlayer.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // At the end the preview rewinds to 0 and pauses, so pressing play starts it over
            // instead of leaving it stuck at the end.
            if (playbackState == Player.STATE_ENDED) {
                player.seekTo(0);
                player.setPlayWhenReady(false);
            }


        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }
    }

    /**
     * Pauses both the banner and the preview; onResume resumes only the banner, so the video stays
     * paused until the user starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        if (player != null) {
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

    /**
     * The player is released before super.onDestroy and the banner is destroyed after it;
     * releasePlayer does nothing if onBackPressed already ran it.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Builds a new full-width dialog on each call, fills in default names from the video title and
     * hooks up the buttons; the OK handler checks the names for the current mode and starts
     * ProgressActivity with that mode's extras. Only split mode shows the second name field.
     */
    public void showSaveDialog() {
        saveDialog = new Dialog(this, R.style.Dialog);
        saveDialog.setContentView(R.layout.save_file_new_dialog);
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        VideoAllInOneEditText fileNameEdit = saveDialog.findViewById(R.id.file_name);
        VideoAllInOneEditText fileName2Edit = saveDialog.findViewById(R.id.file_name_2);
        TextView okButton = (VideoAllInOneTextView) saveDialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (VideoAllInOneTextView) saveDialog.findViewById(R.id.cancel_btn);
        VideoAllInOneTextView errorText = saveDialog.findViewById(R.id.error_message_text);
        VideoAllInOneTextView errorText2 = saveDialog.findViewById(R.id.error_message_text2);
        LinearLayout secondFilenameLayout = saveDialog.findViewById(R.id.second_filename_layout);

        ImageView convertImage = saveDialog.findViewById(R.id.convert_image);
        ImageView cancelImage = saveDialog.findViewById(R.id.cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
        if (operationType.matches(IntentKeys.SPLIT_OPERATION)) {
            convertImage.setImageResource(R.drawable.ic_split);
            secondFilenameLayout.setVisibility(View.VISIBLE);
        } else if (operationType.matches(IntentKeys.SPEED_OPERATION)) {
            convertImage.setImageResource(R.drawable.ic_speed);
            secondFilenameLayout.setVisibility(View.GONE);
        } else if (operationType.matches(IntentKeys.VOLUME_OPERATION)) {
            convertImage.setImageResource(R.drawable.ic_volume);
            secondFilenameLayout.setVisibility(View.GONE);
        }
        fileNameEdit.setText(AppUtils.getDefaultFileName(videoInfo.getVideotitle()));
        // The second name is built from the title plus _2, so the two split outputs get different
        // defaults.
        fileName2Edit.setText(AppUtils.getDefaultFileName(videoInfo.getVideotitle() + "_2"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Split needs both names; the first empty one gets its error shown and the dialog
                // stays open.
                if (operationType.matches(IntentKeys.SPLIT_OPERATION)) {
                    if (fileNameEdit.getText().toString().isEmpty()) {
                        errorText.setVisibility(View.VISIBLE);
                        AppUtils.showFieldError(fileNameEdit, errorText);
                    } else if (fileName2Edit.getText().toString().isEmpty()) {
                        errorText2.setVisibility(View.VISIBLE);
                        AppUtils.showFieldError(fileName2Edit, errorText2);
                    } else {
                        saveDialog.dismiss();
                        Intent intent = new Intent(SplitVideoPreviewActivity.this, ProgressActivity.class);
                        intent.putExtra("file_path", videoInfo.getVideopath());
                        intent.putExtra("video_duration", videoInfo.getDuration());
                        // split_duration is the cut point in ms taken from splitSeekBar.
                        intent.putExtra("split_duration", splitPoint);
                        intent.putExtra("file_name_1", fileNameEdit.getText().toString());
                        intent.putExtra("file_name_2", fileName2Edit.getText().toString());
                        intent.putExtra(IntentKeys.OPERATION_TYPE, operationType);
                        startActivity(intent);
                    }
                } else if (operationType.matches(IntentKeys.SPEED_OPERATION)) {
                    if (fileNameEdit.getText().toString().isEmpty()) {
                        errorText.setVisibility(View.VISIBLE);
                        AppUtils.showFieldError(fileNameEdit, errorText);
                    } else {
                        saveDialog.dismiss();
                        Intent intent = new Intent(SplitVideoPreviewActivity.this, ProgressActivity.class);

                        intent.putExtra("file_name", fileNameEdit.getText().toString());
                        intent.putExtra("file_path", videoInfo.getVideopath());
                        intent.putExtra("video_duration", videoInfo.getDuration());
                        // The range thumbs are in ms and are sent as ints, together with the speed
                        // and pitch used in the preview.
                        intent.putExtra("min_value", speedRangeSeekbar.getSelectedMinValue().intValue());
                        intent.putExtra("max_value", speedRangeSeekbar.getSelectedMaxValue().intValue());
                        intent.putExtra("speed", speed);
                        intent.putExtra("pitch", pitch);
                        intent.putExtra(IntentKeys.OPERATION_TYPE, operationType);
                        startActivity(intent);
                    }
                } else if (operationType.matches(IntentKeys.VOLUME_OPERATION)) {
                    if (fileNameEdit.getText().toString().isEmpty()) {
                        errorText.setVisibility(View.VISIBLE);
                        AppUtils.showFieldError(fileNameEdit, errorText);
                    } else {
                        saveDialog.dismiss();
                        Intent intent = new Intent(SplitVideoPreviewActivity.this, ProgressActivity.class);

                        intent.putExtra("file_name", fileNameEdit.getText().toString());
                        intent.putExtra("file_path", videoInfo.getVideopath());
                        intent.putExtra("video_duration", videoInfo.getDuration());
                        // The volume factor is sent under "volume" but read from the speed field,
                        // which volume mode uses to hold it.
                        intent.putExtra("volume", speed);
                        intent.putExtra(IntentKeys.OPERATION_TYPE, operationType);

                        startActivity(intent);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
        saveDialog.show();
    }

    /**
     * Maps progress to a factor with an offset of 50: (progress + 50) / 100, so progress 0 gives
     * 0.5, 50 gives 1.0 and 150 gives 2.0. The sum is an int, and the float cast before the
     * division keeps it from truncating.
     */
    public float getSeekBarValue(SeekBar seekBar) {
        int dif = 50;
        int percent = (seekBar.getProgress() + dif);
        return (float) percent / 100;
    }

    /**
     * Callback from the ad load started in onCreate; it stores the ad so showAdAndProceed can show
     * it, and attaches the dismissal callbacks only to a non-null ad.
     */
    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        if (interstitialAd != null) {
            setAdListener(interstitialAd);
        }
    }

    /**
     * The dismissed path and the failed-to-show path both clear the stored ad so it is not shown
     * twice, then move on to the save dialog after the delay.
     */
    public void setAdListener(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                SplitVideoPreviewActivity.this.interstitialAd = null;
                showSaveDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                SplitVideoPreviewActivity.this.interstitialAd = null;
                showSaveDialogDelayed();
            }
        });
    }

    /**
     * Shows the save dialog after a one second delay.
     */
    private void showSaveDialogDelayed() {
        // The Handler uses the calling thread's looper; the finishing and destroyed checks stop
        // the dialog from being attached to a window that went away during the one second wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    showSaveDialog();
            }
        }, 1000);
    }

    /**
     * Pauses the preview so it does not play under the ad or dialog, counts the click in the
     * application, and shows the stored interstitial if one has loaded; the ad callbacks then open
     * the dialog. Without an ad, the dialog opens at once.
     */
    public void showAdAndProceed() {

        if (player != null) {
            player.setPlayWhenReady(false);
        }
        VideoAllInOneApplication.incrementButtonClickCount(this);
        if (interstitialAd != null) {

            VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
        } else {
            showSaveDialog();
        }
    }


}
