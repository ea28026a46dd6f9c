/*
 * Previews a video passed in the "video" extra with ExoPlayer and lets the user pick an output
 * format and, for any type other than convert, a time range before starting ProgressActivity.
 * onCreate reads the extras, then initViews builds the format grid and range seekbar, initPlayer
 * starts playback and setListeners wires the controls; convertType and video must be set first
 * because those steps read them. The action button either shows a loaded interstitial, whose
 * dismissal or failure schedules the save dialog, or opens the save dialog at once. The dialog
 * collects a file name and sends path, format and duration or range to ProgressActivity.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.adapters.FormatAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.ItemSelectListener;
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

import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneRangeSeekbar;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ConvertPreviewActivity extends AppCompatActivity implements ItemSelectListener, AdLoadListener {

  private ImageView backArrow;
  private AudioManager audioManager;
  private SimpleExoPlayer player;
  private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();
  private SimpleExoPlayerView playerView;
  private VideoAllInOneRangeSeekbar rangeSeekbar;
  private boolean playWhenReady;
  private RecyclerView formatRecycler;
  private BandwidthMeter bandwidthMeter;
  private DataSource.Factory dataSourceFactory;
  private LinearLayout rangeSelectLayout;
  private VideoInfo video;
  private VideoAllInOneTextView toolbarTitle;
  private VideoAllInOneTextView formatTypeText;
  private AdView adView;
  private FrameLayout adLayout;
  private RelativeLayout cutNowLayout;
  private VideoAllInOneTextView minValueText;
  private VideoAllInOneTextView maxValueText;
  private VideoAllInOneTextView buttonText;
  /**
   * Range ends from the last final-value callback, in milliseconds; they let onRangePointChanged
   * seek only when an end actually moved.
   */
  private long lastMinValue = 0;
  private long lastMaxValue = 0;
  private FormatAdapter formatAdapter;
  /**
   * Empty until a format is picked; the action button refuses to go on while it is empty.
   */
  private String outputFormat="";
  /**
   * TYPE_CONVERT selects video formats and hides the range; any other value takes the
   * video-to-audio path, including "" when the intent has no extras.
   */
  private String convertType;
  /**
   * Set by onAdLoaded and cleared once the ad is dismissed or fails to show, so a shown ad is not
   * reused.
   */
  private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

  /**
   * Called by FormatAdapter; the value becomes the output_format extra in showSaveDialog.
   */
  @Override public void onItemSelected(String format) {
    outputFormat = format;
  }

  /**
   * Waits one second after the interstitial closes and skips the dialog if the activity is
   * finishing or destroyed by then, since a dialog cannot be shown on a window that is going away.
   */
  private void scheduleSaveDialog(){
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing() && !isDestroyed())
          showSaveDialog();
      }
    }, 1000);
  }

  // Pauses playback when audio focus is lost.
  class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {
      // A ducking loss is ignored. The flag is cleared so a player built later by initPlayer gets false.
      if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
        if (ConvertPreviewActivity.this.player != null) {
          ConvertPreviewActivity.this.player.setPlayWhenReady(false);
          ConvertPreviewActivity.this.playWhenReady = false;
        }
      }
    }
  }

  private void initViews() {
    this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    this.playWhenReady = true;
    // The same meter is passed as transfer listener to the data source factory that initPlayer
    // uses for the media source.
    this.bandwidthMeter = new DefaultBandwidthMeter();
    this.dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"),
        (TransferListener) this.bandwidthMeter);
    this.cutNowLayout = findViewById(R.id.cut_now_layout);
    this.buttonText = findViewById(R.id.button_text);
    this.backArrow = findViewById(R.id.back_arrow);
    this.formatRecycler = findViewById(R.id.output_format_recycle);
    this.formatTypeText = findViewById(R.id.formate_type);
    rangeSeekbar = findViewById(R.id.ranageseekbar);
    maxValueText = findViewById(R.id.max_value);
    minValueText = findViewById(R.id.min_value);
    toolbarTitle = findViewById(R.id.toolbar_title);
    rangeSelectLayout = findViewById(R.id.range_select_linear);
    // video is null when the intent carried no "video" extra; the seekbar max and setupFormatList
    // are wrapped in try blocks that absorb that case.
    if (video != null) {
      formatTypeText.setText(AppUtils.getFileExtension(video.getVideopath()));
    }
    setupFormatList();
    // Convert mode hides the range row because the whole file is converted; other types show it so
    // a span can be cut.
    if (convertType.matches(IntentKeys.TYPE_CONVERT)) {
      buttonText.setText(getResources().getString(R.string.convert));
      rangeSelectLayout.setVisibility(View.GONE);
      toolbarTitle.setText(getResources().getString(R.string.convert));
    }
    else {
      toolbarTitle.setText(getResources().getString(R.string.video_to_audio));
      buttonText.setText(getResources().getString(R.string.video_to_audio));
      rangeSelectLayout.setVisibility(View.VISIBLE);
    }

    // The seekbar spans 0 to video.duration; with a null video the exception is swallowed and no
    // max is set.
    rangeSeekbar.setMinValue(0);
    try {
      rangeSeekbar.setMaxValue(video.duration);
    }catch (Exception e){

    }

    if (video != null)
      maxValueText.setText(AppUtils.formatTime(this, video.duration/1000));
    loadAd();
  }

  /**
   * A player is built only while player is null, so the first time and after releasePlayer. Any
   * setup exception shows that no preview is available and may leave player null, which is why
   * later uses check it.
   */
  private void initPlayer() {
    if (player == null) {
      try {
          audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
              AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
          playerView = findViewById(R.id.player_view);
          playerView.requestFocus();
          player = ExoPlayerFactory.newSimpleInstance(
              this,
              new DefaultTrackSelector(),
              new DefaultLoadControl()
          );
          PlayerEventListener playerEventListener = new PlayerEventListener();
          player.addListener(playerEventListener);
          playerView.setPlayer(player);
          // Uses the saved flag: true on first start, otherwise the value kept by releasePlayer or
          // cleared by AudioFocusListener.
          player.setPlayWhenReady(playWhenReady);
          ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(video.getVideopath()),
              dataSourceFactory, new DefaultExtractorsFactory(), null, null);
          player.prepare(mediaSource);
          // The extractor is opened on the same path and released at once; a failure there is only
          // printed and does not stop the preview.
          MediaExtractor extractor = new MediaExtractor();
          try {
            extractor.setDataSource(video.getVideopath());
          } catch (Exception e) {
            e.printStackTrace();
          }
          extractor.release();
      } catch (Exception e) {
        AppUtils.showMessage(this, getResources().getString(R.string.video_preview_alert));
      }
    }
  }

  private void loadAd(){
    adLayout = findViewById(R.id.addlayout);
    if (VideoAllInOneApplication.isNetworkConnected(this)){
      adView = VideoAllInOneApplication.createBannerAd(this);

      if (adView != null) {
        adLayout.removeAllViews();
        adLayout.addView(adView);
      }else {
        findViewById(R.id.add_linear).setVisibility(View.GONE);
      }
    }else {
      findViewById(R.id.add_linear).setVisibility(View.GONE);
    }
  }

  private void setListeners(){
    rangeSeekbar.setOnRangePointChangeListener(new RangePointChangeListener() {
      // Runs while a thumb is dragged. The casts expect Long values from the seekbar; any
      // exception is dropped.
      @Override public void onRangePointChanged(Number minValue, Number maxValue) {
        try {
          long min_val = (long) minValue;
          long max_val =  (long) maxValue;

          minValueText.setText(AppUtils.formatTime(ConvertPreviewActivity.this, min_val / 1000));
          maxValueText.setText(AppUtils.formatTime(ConvertPreviewActivity.this, max_val / 1000));
          // Seeks to the start thumb only when it differs from the last resting start, so the
          // preview jumps to the new start point.
          if (lastMinValue != min_val) {
            if (player != null) {

              player.seekTo(min_val);
            }
          }

          // lastMaxValue is 0 until the first drag ends, so the end thumb seeks nothing before
          // that; e.g. moving it from a resting 30000 to 25000 later seeks to 25000.
          if (lastMaxValue != 0 && lastMaxValue != max_val) {
            if (player != null) {
              player.seekTo(max_val);
            }
          }
        } catch (Exception e) {
        }

      }
    });

    rangeSeekbar.setOnRangeSeekbarFinalValueListener(new RangeFinalValueListener() {
      @Override public void onFinalValue(Number minValue, Number maxValue) {
        // Records where the thumbs came to rest, used above to tell which end moved.
        lastMinValue = (long) minValue;
        lastMaxValue = (long) maxValue;
      }
    });

    backArrow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    cutNowLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Until a format is chosen, the button only shows an error.
        if (!outputFormat.isEmpty()){
          if (player != null) {
            player.setPlayWhenReady(false);
          }

          // The click count rises before deciding, whether or not an interstitial is ready.
          VideoAllInOneApplication.incrementButtonClickCount(ConvertPreviewActivity.this);

          // With a loaded interstitial the dialog waits for its callback from setAdCallback;
          // otherwise it opens now.
          if (interstitialAd != null){
            VideoAllInOneApplication.showInterstitialAd(ConvertPreviewActivity.this, interstitialAd);
          }else {
            showSaveDialog();
          }

        }else {
          AppUtils.showMessage(ConvertPreviewActivity.this, getResources().getString(R.string.output_format_error));
        }

      }
    });
  }

  class PlayerEventListener implements Player.EventListener {
    public void onTracksChanged(TrackGroupArray trackGroups,
        TrackSelectionArray trackSelections) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Focus is asked for again whenever playback is set to play, so resuming after a focus loss
     * regains it.
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      if (playWhenReady) {
        ConvertPreviewActivity.this.audioManager.requestAudioFocus(ConvertPreviewActivity.this.audioFocusListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
      }
      // Only the ended state leads to this reset.
      if (Player.STATE_ENDED == playbackState) {
        player.seekTo(0);
        ConvertPreviewActivity.this.player.setPlayWhenReady(false);
      }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }
  }

  private void releasePlayer() {
    if (player != null) {
      // getPlayWhenReady() is copied into playWhenReady before release. player is set to null so
      // initPlayer builds a new one.
      playWhenReady = player.getPlayWhenReady();
      player.release();
      player = null;
      audioManager.abandonAudioFocus(audioFocusListener);
    }
  }

  public void setAdCallback(com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {
    // Both outcomes drop the reference and schedule the save dialog, so the user reaches it
    // whether or not the ad appeared.
    interstitial.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        interstitialAd = null;
        scheduleSaveDialog();
      }

      @Override
      public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
        interstitialAd = null;
        scheduleSaveDialog();
      }
    });
  }

  /**
   * A null ad leaves interstitialAd null, so the action button falls back to opening the dialog
   * directly.
   */
  @Override public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
    interstitialAd = ad;
    if (ad != null){
      setAdCallback(ad);
    }
  }

  /**
   * Convert mode offers video containers, other types audio formats, in a three-column grid. The
   * source file's extension goes to FormatAdapter; a null video throws there and the catch leaves
   * the grid without an adapter.
   */
  public void setupFormatList(){
    try {
      ArrayList<String> strings = new ArrayList<>();
      if (convertType.matches(IntentKeys.TYPE_CONVERT)) {
        strings.add("mp4");
        strings.add("avi");
        strings.add("flv");
        strings.add("mkv");
        strings.add("mov");
      } else {
        strings.add("mp3");
        strings.add("wav");
        strings.add("flac");
        strings.add("m4a");
        strings.add("aac");
      }

      GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
      this.formatRecycler.setLayoutManager(gridLayoutManager);
      this.formatRecycler.setHasFixedSize(true);
      this.formatAdapter = new FormatAdapter(strings, this,
          AppUtils.getFileExtension(video.getVideopath()));
      this.formatAdapter.setOnFormatSelectListener(this);
      this.formatRecycler.setAdapter(this.formatAdapter);
    }catch (Exception e){

    }

  }

  @Override public void onBackPressed() {
    // Releases the player before leaving so playback stops and audio focus is given back.
    releasePlayer();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_convert_preview);
    // The interstitial is requested only when online and shouldLoadAdForButtonClicks agrees; the
    // result arrives in onAdLoaded.
    if (VideoAllInOneApplication.isNetworkConnected(this)) {
      if (VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
        VideoAllInOneApplication.loadInterstitialAd(this, this);
      }
    }
    if (getIntent().getExtras() != null) {
      convertType = getIntent().getStringExtra(IntentKeys.EXTRA_TYPE);
      video = getIntent().getParcelableExtra("video");
    }
    else {
      // An empty string keeps the later matches and equals calls from failing on null; it takes
      // the video-to-audio branch.
      convertType = "";
    }
    initViews();
    initPlayer();
    setListeners();
  }

  @Override
  protected void onDestroy() {
    // The player goes first; releasePlayer also abandons audio focus.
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
    // Only pauses; onResume does not restart playback, so the preview stays paused until the user
    // plays it.
    if (player != null) {
      player.setPlayWhenReady(false);
    }

  }

  @Override
  public void onResume() {
    // Any exception from super.onResume or the ad resume is swallowed.
    try {
      super.onResume();
      if (adView != null) {
        adView.resume();
      }
    }catch (Exception e){

    }

  }

  public void showSaveDialog() {
    final Dialog dialog = new Dialog(this, R.style.Dialog);
    dialog.setContentView(R.layout.save_file_new_dialog);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    final VideoAllInOneEditText fileNameText = dialog.findViewById(R.id.file_name);
    final TextView okButton = dialog.findViewById(R.id.ok_btn);
    final TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
    final VideoAllInOneTextView errorMessageText = dialog.findViewById(R.id.error_message_text);
    // The name field is prefilled from the video title through getDefaultFileName.
    fileNameText.setText(AppUtils.getDefaultFileName(video.getVideotitle()));
    ImageView convertImage = dialog.findViewById(R.id.convert_image);
    if (this.convertType.equals(IntentKeys.TYPE_CONVERT)) {
      convertImage.setImageResource(R.drawable.ic_convert);
    }
    else {
      convertImage.setImageResource(R.drawable.ic_videotoaudio);
    }
    ImageView cancelImage = dialog.findViewById(R.id.cancel_image);
    cancelImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // An empty name keeps the dialog open and marks the field through showFieldError.
        if (!fileNameText.getText().toString().isEmpty()) {
          dialog.dismiss();
          if (convertType.equals(IntentKeys.TYPE_CONVERT)) {
            Intent intent = new Intent(ConvertPreviewActivity.this, ProgressActivity.class);
            intent.putExtra("file_name", fileNameText.getText().toString());
            intent.putExtra("file_path", video.getVideopath());
            intent.putExtra("output_format", outputFormat);
            // Convert mode sends the full video duration.
            intent.putExtra("video_duration", video.getDuration());
            intent.putExtra(IntentKeys.EXTRA_TYPE, convertType);
            startActivity(intent);
          }
          else {
            Intent intent = new Intent(ConvertPreviewActivity.this, ProgressActivity.class);
            intent.putExtra("file_name", fileNameText.getText().toString());
            intent.putExtra("file_path", video.getVideopath());
            intent.putExtra("output_format", outputFormat);
            // Video-to-audio sends the selected span as duration, e.g. a range of 5000 to 20000
            // gives 15000, plus both ends as ints.
            intent.putExtra("video_duration",
                rangeSeekbar.getSelectedMaxValue().intValue() - rangeSeekbar.getSelectedMinValue().intValue());
            intent.putExtra("min_value", rangeSeekbar.getSelectedMinValue().intValue());
            intent.putExtra("max_value", rangeSeekbar.getSelectedMaxValue().intValue());
            intent.putExtra(IntentKeys.EXTRA_TYPE, convertType);
            startActivity(intent);
          }
          return;
        }

        errorMessageText.setVisibility(View.VISIBLE);
        AppUtils.showFieldError(fileNameText,errorMessageText);
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    dialog.show();
  }
}
