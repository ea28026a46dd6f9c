/*
 * Previews one video passed in the launching intent and lets the user pick a time range on a
 * two-thumb seekbar. The user then cuts, omits or extracts frames from that range, depending on
 * the action extra. The seekbar's final-value listener stores the range in minRange and maxRange.
 * The action button checks that range, may show an interstitial, and then runs continueAfterAd.
 * For cut and omit, continueAfterAd opens the save dialog, which starts ProgressActivity with the
 * range. For frame extraction, it runs FFmpeg into a fresh folder kept in outputPath, which the
 * back handler and the result dialog read later. onCreate must read the extras before initViews,
 * and it must call showSaveDialog before the button can be used, because continueAfterAd shows the
 * dialog that showSaveDialog builds.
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
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFmpegExecution;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CutPreviewActivity extends AppCompatActivity  implements AdLoadListener {

    private RelativeLayout cutNowLayout;
    /**
     * Action key from the intent, compared against the IntentKeys constants. When it is null, the
     * try blocks in initViews swallow the resulting exception.
     */
    private String action;
    private VideoAllInOneTextView actionText,titleText;
    private VideoAllInOneRangeSeekbar rangeSeekbar;
    private VideoAllInOneTextView maxValueText,minValueText;
    private ImageView backArrow;
    private VideoInfo videoItem;

    private SimpleExoPlayerView playerView;
    private boolean playWhenReady;
    /**
     * Null means no live player. releasePlayer restores that state and initPlayer builds a player
     * only from it.
     */
    private SimpleExoPlayer player;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private Dialog saveDialog;
    private RelativeLayout progressLayout;
    private AudioManager audioManager;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Holds a loaded interstitial that has not been shown yet. Both ad callbacks clear it, so a
     * later button press goes straight on without an ad.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();

    /**
     * Last committed range from the seekbar, in the units player.seekTo takes (milliseconds). Both
     * stay 0 until the user first lets go of a thumb.
     */
    private long minRange=0,maxRange=0;
    /**
     * Set by extractFrames to the folder the frames go into. onBackPressed and the saved-frames
     * dialog read it.
     */
    private String outputPath="";

    /**
     * Copies the player's getPlayWhenReady() value into playWhenReady before release, so a rebuilt player gets
     * the same flag. Nulling the field lets initPlayer build anew and makes every other player
     * null check skip.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            // Gives up the transient focus that initPlayer requested, and only when a player
            // actually existed.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Shared by the async FFmpeg failure code and the synchronous exception path. Either way, the
     * spinner is hidden before the message appears.
     */
    private void showExtractFailure() {
        progressLayout.setVisibility(View.GONE);
        AppUtils.showMessage(CutPreviewActivity.this, getResources().getString(R.string.fail_message_extract_frame));
    }

    /**
     * Pauses playback first so the video is not heard under the ad. When an ad is pending, the
     * continuation moves to the full-screen callback in setAdCallback; otherwise it runs right
     * away.
     */
    private void showAdAndProceed() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        VideoAllInOneApplication.incrementButtonClickCount(CutPreviewActivity.this);
        if (interstitialAd != null) {
            VideoAllInOneApplication.showInterstitialAd(CutPreviewActivity.this, interstitialAd);
            return;
        }
        continueAfterAd();
    }

    /**
     * Runs one second after the ad closes. It skips the step if the activity has started finishing
     * in the meantime, because continueAfterAd touches views and dialogs.
     */
    private void proceedAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    continueAfterAd();
            }
        }, 1000L);
    }

    /**
     * Returns at once and reports later through the callback. Success shows the saved dialog.
     * RETURN_CODE_CANCEL, which FFmpeg.cancel in the cancel dialog leads to, only hides the
     * spinner. Any other code shows the failure message.
     */
    private void runFfmpeg(String[] commandParams) {
        try {
            FFmpeg.executeAsync(commandParams, new ExecuteCallback() {
                @Override
                public void apply(long id, int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        progressLayout.setVisibility(View.GONE);
                        try {
                            // Any exception thrown while building the dialog is swallowed here, so
                            // the callback never throws.
                            showExtractSavedDialog();
                        } catch (Exception ignored) {}
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        showExtractFailure();
                    }
                }
            });
        } catch (Exception exception) {
            showExtractFailure();
        }
    }

    @SuppressLint("WrongConstant")
    private void initViews() {

        // Must be set before initPlayer, which requests audio focus through it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playWhenReady = true;

        bandwidthMeter = new DefaultBandwidthMeter();
        // The factory is kept in a field because initPlayer builds the media source from it.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener)bandwidthMeter);
        actionText=findViewById(R.id.button_text);
        maxValueText=findViewById(R.id.max_value);
        minValueText=findViewById(R.id.min_value);
        rangeSeekbar=findViewById(R.id.ranageseekbar);
        backArrow=findViewById(R.id.back_arrow);
        cutNowLayout=findViewById(R.id.cut_now_layout);
        progressLayout=findViewById(R.id.progresslayout);
        titleText=findViewById(R.id.toolbar_title);
        // The seekbar spans 0 to the video duration. Without a video it falls back to 0..100 so
        // the bar still has a range.
        rangeSeekbar.setMinValue(0.0F);
        if(videoItem!=null)
            rangeSeekbar.setMaxValue(videoItem.duration);
        else
            rangeSeekbar.setMaxValue(100.0F);
        try {
            // With a 90000 ms duration this formats 90 seconds. A null videoItem throws, and the
            // catch leaves the label as it was.
            maxValueText.setText(AppUtils.formatTime(this,videoItem.duration/1000L));
        }catch (Exception ignored){}

        try {
            // An unknown action leaves the title and button text unchanged, and a null action
            // lands in the catch.
            if(action.equals(IntentKeys.ACTION_CUT)) {
                titleText.setText(getResources().getString(R.string.cut));
                actionText.setText(getResources().getString(R.string.cut));
            }
            else if(action.equals(IntentKeys.ACTION_OMIT)) {
                titleText.setText(getResources().getString(R.string.omit));
                actionText.setText(getResources().getString(R.string.omit));
                // Omit recolors the bar, so the highlighted part reads as the piece being removed.
                rangeSeekbar.setBarColor(getResources().getColor(R.color.colorPrimary));
                rangeSeekbar.setBarHighlightColor(getResources().getColor(R.color.seekbar_clr));
            }
            else if(action.equals(IntentKeys.ACTION_EXTRACT_FRAME)) {
                titleText.setText(getResources().getString(R.string.extract_frame));
                // Makes sure the parent folder exists before extractFrames creates a subfolder
                // inside it.
                VideoAllInOneApplication.createFolder(AppUtils.extractFramePath);
                actionText.setText(getResources().getString(R.string.extract_frame));
            }
        }catch (Exception ignored){}
        setupAds();
    }

    private void initPlayer() {
        try {
            // Builds the player only once; a second call while a player is live does nothing.
            if (player == null) {

                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                playerView = findViewById(R.id.player_view);
                playerView.requestFocus();

                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());

                PlayerStateListener playerStateListener=new PlayerStateListener();
                player.addListener(playerStateListener);

                playerView.setPlayer(player);
                // Uses true from initViews, or the value releasePlayer saved from the previous
                // player.
                player.setPlayWhenReady(playWhenReady);
                if (videoItem != null) {
                        // With no video the player is built but never prepared, so the view stays
                        // empty.
                        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoItem.getVideopath()),dataSourceFactory, new DefaultExtractorsFactory(), null, null);
                        player.prepare(mediaSource);
                }

                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoItem.getVideopath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                extractor.release();

            }
        }catch (Exception ignored){
        }
    }

    /**
     * A banner is added only when there is a network connection and creation returns an ad.
     * Otherwise the whole add_linear wrapper is hidden so it takes no space.
     */
    private void setupAds() {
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

    private void setListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rangeSeekbar.setOnRangePointChangeListener(new RangePointChangeListener() {
            @Override
            public void onRangePointChanged(Number minValue, Number maxValue) {
                // These casts unbox through Long, so the seekbar must report Long values; any
                // other Number subtype would throw ClassCastException.
                long min = (long) minValue;
                long max = (long) maxValue;

                // Values are divided by 1000 for display, e.g. 75000 ms shows as 75 seconds.
                minValueText.setText(AppUtils.formatTime(CutPreviewActivity.this,min/1000));
                maxValueText.setText(AppUtils.formatTime(CutPreviewActivity.this,max/1000));

                // Comparing with the committed values tells which thumb is moving. Say
                // 10000..50000 is committed and the right thumb is dragged to 40000: min still
                // equals minRange, so only max seeks, to 40000. Before any release both committed
                // values are 0. A first drag of the right thumb then seeks nowhere, because min
                // equals 0 and maxRange is 0.
                if(minRange!=min && player!=null){
                    player.seekTo(min);
                }
                if(maxRange != 0 && maxRange!=max){
                    if(player!=null)
                        player.seekTo(max);
                }
            }
        });


        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new RangeFinalValueListener() {
            @Override
            public void onFinalValue(Number minValue, Number maxValue) {
                // Committed only when a thumb is released. The button and dialogs read these
                // fields, not the live drag values.
                minRange = (long) minValue;
                maxRange = (long) maxValue;
            }
        });

        cutNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(action.matches(IntentKeys.ACTION_OMIT)){
                    // Omit needs something kept on both sides. A range starting at 0, which
                    // includes never touching the bar, or ending exactly at the duration (e.g.
                    // 60000 of 60000), is rejected.
                    if(minRange==0)
                        AppUtils.showMessage(CutPreviewActivity.this,getResources().getString(R.string.error_omit_start));
                    else if(maxRange==videoItem.getDuration())
                        AppUtils.showMessage(CutPreviewActivity.this,getResources().getString(R.string.error_omit_end));
                    else
                        showAdAndProceed();
                } else {
                    // Any other action only needs at least one committed thumb move, so 0..20000
                    // passes once maxRange is 20000.
                    if(maxRange==0 && minRange==0)
                        AppUtils.showMessage(CutPreviewActivity.this,getResources().getString(R.string.select_range_error));
                    else
                        showAdAndProceed();
                }
            }
        });

    }

    /**
     * Called directly or, after an interstitial, from proceedAfterDelay. Frame extraction shows
     * the spinner and starts FFmpeg. Cut and omit reuse the dialog that showSaveDialog built in
     * onCreate.
     */
    public void continueAfterAd() {

        if(action.matches(IntentKeys.ACTION_EXTRACT_FRAME)){
            progressLayout.setVisibility(View.VISIBLE);
            extractFrames();
        }else {
            saveDialog.show();
        }
    }

    public void setAdCallback(com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {
        // Dismissal and failure to show are handled the same way: the ad is dropped and the flow
        // continues after the delay, so a broken ad never blocks the action.
        interstitial.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                proceedAfterDelay();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                interstitialAd = null;
                proceedAfterDelay();
            }
        });
    }

    /**
     * Only onPlayerStateChanged reacts. Every state report with playWhenReady true asks for focus again, not
     * only when the player is first built.
     */
    class PlayerStateListener implements Player.EventListener{

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if(playWhenReady){
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            if (playbackState == Player.STATE_ENDED) {
                // At the end of the clip the player rewinds and pauses, so the next play starts at
                // 0 and does not replay by itself.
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
        public void onRepeatModeChanged(int repeatMode) {

        }
    }

    /**
     * Confirmation shown by onBackPressed while FFmpeg is running. It reuses the permission_alert
     * layout with yes/no labels. The close image and "no" only dismiss the dialog.
     */
    public void showCancelSaveDialog(String name,final File path) {

        final Dialog dialog = new Dialog(CutPreviewActivity.this, R.style.Dialog);
        dialog.setContentView(R.layout.permission_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView alertMessage=(VideoAllInOneTextView) dialog.findViewById(R.id.message_text);
        TextView rateText=(VideoAllInOneTextView) dialog.findViewById(R.id.ok_text);
        TextView cancelText=(VideoAllInOneTextView) dialog.findViewById(R.id.cancel_text);
        rateText.setText(getResources().getString(R.string.yes));
        cancelText.setText(getResources().getString(R.string.no));

        ImageView cancelImage=dialog.findViewById(R.id.cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelText.setVisibility(View.VISIBLE);
        alertMessage.setText(name);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling makes the runFfmpeg callback get RETURN_CODE_CANCEL, which hides the
                // spinner. The frames already written are then deleted before the folder itself,
                // and the activity finishes.
                FFmpeg.cancel();
                if(path!=null)
                    if(path.exists()) {
                        // a folder of extracted frames goes with the frames already in it
                        File[] frames = path.listFiles();
                        if (frames != null)
                            for (File frame : frames)
                                frame.delete();
                        path.delete();
                    }
                finish();
            }
        });

        dialog.show();

    }

    /**
     * Picks a folder name not yet used under the extract path. If "clip" exists it tries
     * "clip(1)", then "clip(2)", and so on.
     */
    public void extractFrames() {
        File folder = new File(AppUtils.extractFramePath);
        int count = 0;
        File outputFolder = new File(folder, videoItem.getVideotitle());
        while (outputFolder.exists()) {
            count++;
            outputFolder = new File(folder, videoItem.getVideotitle() + "(" + count + ")");
        }
        outputFolder.mkdir();
        outputPath = outputFolder.getAbsolutePath();
        // %03d is FFmpeg's image-sequence pattern, giving extract_frame001.jpg,
        // extract_frame002.jpg, and so on in that folder.
        File outputFile = new File(outputFolder, "extract_frame" + "%03d" + ".jpg");
        // Passes start and length, not start and end. A committed 10000..25000 becomes start 10000
        // and length 15000.
        runFfmpeg(com.app.videoeditor.videoallinone.utils.FfmpegCommands.getExtractFrameCommand(videoItem.videopath, minRange, maxRange - minRange, outputFile.getAbsolutePath()));
    }

    /**
     * Built once in onCreate and shown again on each press. The ok listener reads minRange and
     * maxRange when clicked, so it always sends the latest committed range.
     */
    public void showSaveDialog() {

        saveDialog = new Dialog(CutPreviewActivity.this, R.style.Dialog);
        saveDialog.setContentView(R.layout.save_file_new_dialog);
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        final VideoAllInOneEditText fileName=(VideoAllInOneEditText) saveDialog.findViewById(R.id.file_name);
        TextView ok=(VideoAllInOneTextView)saveDialog.findViewById(R.id.ok_btn);
        TextView cancel=(VideoAllInOneTextView)saveDialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorMessageText=(VideoAllInOneTextView)saveDialog.findViewById(R.id.error_message_text);
        // Pre-fills a name derived from the video title, so the user can confirm without typing.
        fileName.setText(AppUtils.getDefaultFileName(videoItem.getVideotitle()));

        ImageView convertView=(ImageView) saveDialog.findViewById(R.id.convert_image);

        if(action.matches(IntentKeys.ACTION_CUT)){
            convertView.setImageResource(R.drawable.ic_cut);
        }else if(action.matches(IntentKeys.ACTION_OMIT)){
            convertView.setImageResource(R.drawable.ic_omitvideo);
        }else if(action.matches(IntentKeys.ACTION_EXTRACT_FRAME)){
            convertView.setImageResource(R.drawable.ic_extractframe);
        }


        ImageView cancelImage=saveDialog.findViewById(R.id.cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open and shows the field error. A non-empty name
                // starts ProgressActivity with the name, range, source path, duration and action;
                // this activity stays open underneath.
                if(!fileName.getText().toString().isEmpty()){
                    saveDialog.dismiss();
                    Intent intent=new Intent(CutPreviewActivity.this, ProgressActivity.class);
                    intent.putExtra("file_name",fileName.getText().toString());
                    intent.putExtra("min_range",minRange);
                    intent.putExtra("max_range",maxRange);
                    intent.putExtra("file_path",videoItem.getVideopath());
                    intent.putExtra("video_duration",videoItem.getDuration());
                    intent.putExtra(IntentKeys.ACTION,action);
                    startActivity(intent);

                }
                else{
                    errorMessageText.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(fileName,errorMessageText);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Shown after a successful extraction. OK opens ExtractedFrameActivity on the folder in
     * outputPath.
     */
    public void showExtractSavedDialog() {

        final Dialog dialog = new Dialog(CutPreviewActivity.this, R.style.Dialog);
        dialog.setContentView(R.layout.permission_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView alertMessage=(VideoAllInOneTextView) dialog.findViewById(R.id.message_text);
        TextView rateText=(VideoAllInOneTextView) dialog.findViewById(R.id.ok_text);
        TextView cancelText=(VideoAllInOneTextView) dialog.findViewById(R.id.cancel_text);
        rateText.setText(getResources().getString(R.string.ok));
        cancelText.setText(getResources().getString(R.string.cancel));

        cancelText.setVisibility(View.VISIBLE);
        alertMessage.setText(getResources().getString(R.string.file_save_extract_frame));


        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If outputPath is empty the click does nothing and the dialog stays open.
                if(!outputPath.isEmpty()){
                    dialog.dismiss();
                    Intent intent=new Intent(CutPreviewActivity.this, ExtractedFrameActivity.class);
                    intent.putExtra("save_file_path",outputPath);
                    intent.putExtra(IntentKeys.ACTION,action);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_cut_preview);
        // The interstitial is requested only when online and when the click-count rule allows it.
        // The result arrives later through onAdLoaded.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this)) {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }
        // Both fields stay null when the intent has no extras, and initViews and initPlayer guard
        // against or swallow that.
        if (getIntent().getExtras() != null) {
            action = getIntent().getStringExtra(IntentKeys.ACTION);
            videoItem = getIntent().getParcelableExtra("video");
        }
        initViews();
        initPlayer();
        setListeners();
        showSaveDialog();
    }

    @Override
    public void onBackPressed() {
        try {
            // While any FFmpeg execution is listed, back asks whether to cancel instead of
            // leaving. If the list is empty or null, or listing throws, the player is released and
            // the activity closes normally.
            List<FFmpegExecution> executions = FFmpeg.listExecutions();
            if (executions == null || executions.size() == 0) {
                releasePlayer();
                super.onBackPressed();
            } else {
                showCancelSaveDialog(getResources().getString(R.string.cancel_process_alert), new File(outputPath));
            }
        } catch (Exception ignored) {
            releasePlayer();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the banner is destroyed, which also gives up audio focus.
        releasePlayer();
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused but the player is kept. onResume does not restart it, so the user
        // presses play again.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null)
            adView.resume();
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        // Null is accepted and simply leaves no ad pending. The full-screen callback is attached
        // only to a real ad.
        if (interstitialAd != null) {
            setAdCallback(interstitialAd);
        }
    }

    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Both losses pause playback and clear the field. Regaining focus is ignored, and
                // other values such as ducking hit no case, so playback never resumes by itself.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playWhenReady = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    }
}
