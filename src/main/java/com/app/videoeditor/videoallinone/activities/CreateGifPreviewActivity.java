/*
 * Lets the user pick a time range, an output width and height, and a frame rate for turning one
 * video into a GIF, while the video plays in an ExoPlayer preview. The chosen settings are then
 * handed to ProgressActivity. onCreate reads the output folder and VideoInfo from the intent, then
 * initViews fills the controls from the video's first frame and frame rate, initPlayer starts
 * playback, and setListeners wires the controls; each step uses fields set by the one before. The
 * create button either shows a loaded interstitial ad, whose dismissal or failure re-runs
 * validation a second later, or validates at once. Valid input pauses playback and opens a save
 * dialog that launches the GIF job, while the player, audio focus and banner follow the activity's
 * lifecycle.
 */
package com.app.videoeditor.videoallinone.activities;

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

import java.io.IOException;

/**
 * Implements AdLoadListener and passes itself to loadInterstitialAd, so onAdLoaded receives the
 * interstitial for this screen.
 */
public class CreateGifPreviewActivity extends AppCompatActivity implements AdLoadListener
{

    // Create GIF button
    private RelativeLayout createGifButton;

    // For Player View
    private SimpleExoPlayerView playerView;

    // For Seek Bars
    private SeekBar widthSeekBar, heightSeekBar;

    // For audio focus
    private AudioManager audioManager;

    /**
     * One shared listener instance: the same object is given to requestAudioFocus and
     * abandonAudioFocus, which Android matches by reference.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();

    // For Ad View
    private AdView adView;

    // For Ad Layout
    private FrameLayout adLayout;

    //Player
    private SimpleExoPlayer player;

    // For Data Source
    private BandwidthMeter bandwidthMeter;

    /**
     * Built in initViews with the bandwidth meter as its transfer listener; initPlayer reads it,
     * so initViews must run first.
     */
    private  DataSource.Factory dataSourceFactory;

    private VideoAllInOneRangeSeekbar rangeSeekbar;

    private VideoAllInOneEditText frameRateEdit;

    private VideoInfo videoInfo;

    /**
     * Whether playback should run once the player is ready: set true in initViews, cleared on
     * audio focus loss, and copied back from the player in releasePlayer before release.
     */
    private boolean playWhenReady;

    private VideoAllInOneTextView maxValueText;

    private VideoAllInOneTextView minValueText;

    private String outputFolder;

    private ImageView backArrow;

    private String resolution;

    /**
     * Holds the resolution split on "x", e.g. "1280x720" gives width "1280" at index 0 and height
     * "720" at index 1.
     */
    private String[] resolutionParts;

    private VideoAllInOneTextView widthText,heightText;

    /**
     * Non-null only between onAdLoaded and the ad's dismissal or show failure; the create button
     * checks it to choose between showing the ad and validating directly.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    /**
     * Starting sizes, replaced by the first frame's size when that frame can be read.
     */
    private int videoWidth=400, videoHeight=400;

    /**
     * Range ends from the range seekbar's final-value listener, 0 until the user finishes a drag;
     * validation treats both still being 0 as no range chosen, and both go to ProgressActivity as
     * extras.
     */
    private int minValue, maxValue;

    private VideoAllInOneTextView toolbarTitle;

    /**
     * on Create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_create_gif_preview);

        // The interstitial is requested only when online and when the app's click-count rule
        // allows it; otherwise interstitialAd stays null and the create button validates directly.
        if (VideoAllInOneApplication.isNetworkConnected(this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(this))
        {
            VideoAllInOneApplication.loadInterstitialAd(this, this);
        }

        // Extras are read before initViews and initPlayer because both read videoInfo's path.
        if (getIntent().getExtras() != null)
        {
            outputFolder = this.getIntent().getStringExtra(IntentKeys.OUTPUT_FOLDER);
            videoInfo = getIntent().getParcelableExtra("video");
        }

        // initViews creates audioManager and dataSourceFactory, which initPlayer uses, and finds
        // the views that setListeners wires, so these three calls must stay in this order.
        initViews();
        initPlayer();

        setListeners();

    }


    /**
     * Initialize all the views
     */
    private void initViews()
    {

        playWhenReady=true;

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        bandwidthMeter = new DefaultBandwidthMeter();

        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        maxValueText = (VideoAllInOneTextView) findViewById(R.id.max_value);

        minValueText = (VideoAllInOneTextView) findViewById(R.id.min_value);

        backArrow = (ImageView) findViewById(R.id.back_arrow);

        //create gif button
        createGifButton = (RelativeLayout) findViewById(R.id.create_gif);

        // Seek bars for width and height
        widthSeekBar = (SeekBar) findViewById(R.id.seekbar_1);

        heightSeekBar = (SeekBar) findViewById(R.id.seekbar_2);

        widthText = (VideoAllInOneTextView) findViewById(R.id.widthtext);

        heightText = (VideoAllInOneTextView) findViewById(R.id.heighttext);

        rangeSeekbar = (VideoAllInOneRangeSeekbar) findViewById(R.id.ranageseekbar);

        frameRateEdit = (VideoAllInOneEditText) findViewById(R.id.frame_edittext);

        toolbarTitle = (VideoAllInOneTextView) findViewById(R.id.toolbar_title);

        toolbarTitle.setText(getResources().getString(R.string.create_gif));

        try
        {
            // Pre-fills the field with the source frame rate; any failure is swallowed and leaves
            // the field empty, which validateAndStart later reports as a frame rate error.
            frameRateEdit.setText(""+AppUtils.getFrameRate(videoInfo.videopath));

        }catch (Exception e){}

        // The range runs from 0 to the video's duration, in the units that setListeners passes to
        // seekTo and divides by 1000 for display, i.e. milliseconds.
        rangeSeekbar.setMinValue(0.0f);
        if (videoInfo!=null)
            rangeSeekbar.setMaxValue(videoInfo.duration);


        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try
        {

            // The first frame's bitmap gives the video's pixel size; if the path cannot be read or
            // no frame comes back, the exception is swallowed and resolution stays null, which
            // selects the zero fallback below.
            mediaMetadataRetriever.setDataSource(videoInfo.getVideopath());
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            videoHeight = bitmap.getHeight();
            videoWidth = bitmap.getWidth();
            resolution = videoWidth+"x"+videoHeight;

        }catch (Exception e){}
        // Sits outside the try, so the retriever is released whether or not reading the frame
        // succeeded.
        AppUtils.release(mediaMetadataRetriever);


        if (resolution!=null)
        {

            resolutionParts = resolution.split("x");

            if (resolutionParts!=null)
            {
                // Each seekbar's max and starting progress equal the source size, so the user can
                // only shrink the GIF; a 1280x720 video starts at 1280 and 720.
                widthText.setText(resolutionParts[0]);
                heightText.setText(resolutionParts[1]);

                widthSeekBar.setMax(Integer.parseInt(resolutionParts[0]));
                heightSeekBar.setMax(Integer.parseInt(resolutionParts[1]));

                widthSeekBar.setProgress(Integer.parseInt(resolutionParts[0]));
                heightSeekBar.setProgress(Integer.parseInt(resolutionParts[1]));
            }
            else
            {
                widthText.setText(0+"");
                heightText.setText(0+"");

                widthSeekBar.setMax(100);
                heightSeekBar.setMax(100);

                widthSeekBar.setProgress(0);
                heightSeekBar.setProgress(0);
            }

        }
        else
        {
            // Without a readable frame both sizes show 0 on a 0 to 100 scale, so the aspect-ratio
            // math in the seekbar listeners works on two equal maxima.
            widthText.setText(0+"");
            heightText.setText(0+"");

            widthSeekBar.setMax(100);
            heightSeekBar.setMax(100);

            widthSeekBar.setProgress(0);
            heightSeekBar.setProgress(0);
        }

        initAds();
    }

    /**
     * Give this player an specific media items
     */
    private void initPlayer()
    {

        // Builds the player only when none exists, so a second call while it is alive does
        // nothing; releasePlayer nulls the field, which allows a rebuild.
        if (player == null)
        {

            // Transient focus is requested before playback starts; AudioFocusListener pauses the
            // player if focus is later lost.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            playerView.requestFocus();

            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(),new DefaultLoadControl());


            player.addListener(new PlayerEventListener());

            playerView.setPlayer(player);

            // Set before prepare, so playback begins as soon as the source is buffered, using the
            // flag set in initViews.
            player.setPlayWhenReady(playWhenReady);

            // The file path is parsed as a Uri and read through dataSourceFactory; the two nulls
            // mean no event handler or listener is attached to the source.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoInfo.getVideopath())
                    , dataSourceFactory
                    , new DefaultExtractorsFactory()
                    , null
                    , null);


            player.prepare(mediaSource);


            // The extractor is opened on the same path and released at once; an IOException is
            // only printed, so initPlayer continues either way.
            MediaExtractor mediaExtractor = new MediaExtractor();

            try
            {
                mediaExtractor.setDataSource(videoInfo.getVideopath());

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            mediaExtractor.release();

        }
    }


    /**
     * Init Ads
     */
    private void initAds()
    {

        adLayout = (FrameLayout) findViewById(R.id.addlayout);

        // Load Ads if network is available
        if(VideoAllInOneApplication.isNetworkConnected(this))
        {
            // createBannerAd may return null, in which case the whole ad container is hidden
            // rather than left empty.
            adView = VideoAllInOneApplication.createBannerAd(this);

            if (adView != null)
            {
                // Remove any existing views and set the banner ad
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
            else
            {
                // Hide ad unit
                findViewById(R.id.add_linear).setVisibility(View.GONE);

            }

        }
        else
        {
            // Hide ad unit
            findViewById(R.id.add_linear).setVisibility(View.GONE);

        }

    }




    /**
     * Setting all the listeners
     */
    private void setListeners()
    {
        // The back arrow goes through onBackPressed, so the player is released the same way as on
        // a hardware back press.
        backArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        rangeSeekbar.setOnRangePointChangeListener(new RangePointChangeListener()
        {
            @Override
            public void onRangePointChanged(Number minPoint, Number maxPoint)
            {
                // Values arrive in milliseconds; dividing by 1000 gives whole seconds for the
                // labels, so a minimum of 12500 passes 12 to formatTime.
                long minVal = (long)minPoint;

                long maxVal = (long)maxPoint;


                minValueText.setText(AppUtils.formatTime(CreateGifPreviewActivity.this,minVal/1000));

                maxValueText.setText(AppUtils.formatTime(CreateGifPreviewActivity.this,maxVal/1000));

                // Seeks only when the start differs from the last final minimum, so the preview
                // follows the left handle while it moves.
                if (minValue!= minVal)
                {
                    if (player!=null)
                    {
                        player.seekTo(minVal);
                    }

                }

                // The end is previewed only once a final maximum has been recorded; before the
                // first completed drag maxValue is 0 and only the start is sought. If both ends
                // changed, the later seek to the end wins.
                if (maxValue!= 0 && maxValue!=maxVal)
                {
                    if (player!=null)
                    {
                        player.seekTo(maxVal);
                    }
                }

            }
        });



        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new RangeFinalValueListener()
        {
            @Override
            public void onFinalValue(Number minValue, Number maxValue)
            {
                // Stores the handle positions as ints when a drag ends; these are the values
                // validateAndStart checks and the intent extras carry.
                CreateGifPreviewActivity.this.minValue = minValue.intValue();

                CreateGifPreviewActivity.this.maxValue = maxValue.intValue();
            }
        });

        createGifButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click is counted before the choice below, so the app's ad rule sees every
                // press.
                VideoAllInOneApplication.incrementButtonClickCount(CreateGifPreviewActivity.this);

                // With a loaded ad, validation waits for the ad's dismissal or failure callback;
                // without one it runs at once.
                if (interstitialAd != null) {
                    VideoAllInOneApplication.showInterstitialAd(CreateGifPreviewActivity.this, interstitialAd);

                }
                else {

                    validateAndStart();

                }


            }
        });


        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags are handled; the setProgress call below fires the other
                // seekbar's listener with fromUser false, which keeps the two from updating each
                // other in a loop.
                if (fromUser)
                {
                    int width = widthSeekBar.getProgress();

                    // Keeps the aspect ratio: both maxima are doubled, so the factor cancels. For
                    // a 1280x720 source, dragging width to 640 gives 640*1440/2560 = 360; integer
                    // division drops any remainder.
                    int height = width*getHeightMax()/getWidthMax();

                    heightSeekBar.setProgress(height);

                    // Labels are read back from the seekbars after setting, so they show the value
                    // each seekbar holds after clamping to its max.
                    widthText.setText(""+widthSeekBar.getProgress());

                    heightText.setText(""+heightSeekBar.getProgress());

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    int height = heightSeekBar.getProgress();

                    // Same ratio in the other direction: height 360 on a 1280x720 source gives
                    // 360*2560/1440 = 640.
                    int width = height*getWidthMax()/getHeightMax();

                    widthSeekBar.setProgress(width);

                    widthText.setText(""+widthSeekBar.getProgress());

                    heightText.setText(""+heightSeekBar.getProgress());

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

    }


    /**
     * Checks run in order and the first failure shows a message and stops: no range, empty frame
     * rate, zero frame rate, then an upper limit. With a known source rate that rate is the limit,
     * e.g. for a 30 fps source 40 is refused with "1 to 30" while 24 proceeds. Only a passing
     * value reaches requestSave.
     */
    private void validateAndStart()
    {
        String frameRate = frameRateEdit.getText().toString();

        if (minValue==0 && maxValue==0)
        {
            AppUtils.showMessage(CreateGifPreviewActivity.this,getResources().getString(R.string.select_range_error));
        }
        else if (frameRate.isEmpty())
        {
            AppUtils.showMessage(CreateGifPreviewActivity.this,getResources().getString(R.string.frame_per_second_error));
        }
        else if (Integer.parseInt(frameRate)==0)
        {
            AppUtils.showMessage(CreateGifPreviewActivity.this,getResources().getString(R.string.frame_per_second_error));
        }
        else if (AppUtils.getFrameRate(videoInfo.videopath)!=0)
        {

            // The source rate is read from the file again here and in the message, once per call.
            if (Integer.parseInt(frameRate)>AppUtils.getFrameRate(videoInfo.videopath))
            {
                AppUtils.showMessage(CreateGifPreviewActivity.this,getResources().getString(R.string.allowed_range)+" 1 "+getResources().getString(R.string.to)+" "+  AppUtils.getFrameRate(videoInfo.videopath)  );
            }
            else
            {
                requestSave(frameRate);
            }

        }
        else
        {
            // With no known source rate, 25 is the ceiling, so 25 passes and 26 shows the "1 to
            // 25" message.
            if (Integer.parseInt(frameRate)<=25)
            {
                requestSave(frameRate);
            }
            else
            {
                AppUtils.showMessage(CreateGifPreviewActivity.this,getResources().getString(R.string.allowed_range)+" 1"+" "+getResources().getString(R.string.to)+" "+25 );
            }
        }

    }

    /**
     * Pauses playback and shows the save dialog
     */
    private void requestSave(String frameRate)
    {

        // Pauses before the dialog so the preview does not keep playing behind it; the player is
        // kept, so closing the dialog leaves it paused.
        if (player!=null)
            player.setPlayWhenReady(false);

        showSaveDialog(frameRate);
    }

    /**
     * Release the player
     */
    private void releasePlayer()
    {

        // Acts only when a player exists, so calls from both onBackPressed and onDestroy release
        // it and abandon focus once.
        if (player != null)
        {
            // The play flag is saved before release, so a player rebuilt by initPlayer would start
            // in the same state.
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Player event listener
     */
    class PlayerEventListener implements Player.EventListener
    {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
        {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            // Each time playback is set to run, focus is requested again, since AudioFocusListener
            // may have paused the player after a loss.
            if (playWhenReady)
            {
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // At the end the player rewinds to the start and stays paused, so pressing play
            // replays from 0.
            if (playbackState == Player.STATE_ENDED) {
                player.seekTo(0);
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }
    }

    /**
     * Audio Focus Listener
     */
    class AudioFocusListener implements  AudioManager.OnAudioFocusChangeListener
    {
        @Override
        public void onAudioFocusChange(int focusChanged)
        {
            // Both temporary and permanent loss pause playback and clear the saved flag; regaining
            // focus does not restart it.
            if (focusChanged == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                    focusChanged == AudioManager.AUDIOFOCUS_LOSS)
            {
                if (player != null)
                {
                    player.setPlayWhenReady(false);
                    playWhenReady = false;
                }
            }
        }
    }


    /**
     * Returns twice the seekbar max; the seekbar listeners divide one of these by the other, so
     * only their ratio matters.
     */
    public int getHeightMax()
    {
        return heightSeekBar.getMax()*2;
    }


    public int getWidthMax()
    {
        return widthSeekBar.getMax()*2;
    }



    /**
     * Both the dismiss and the show-failure paths clear the stored ad, so the next create press
     * validates directly, and then run validation after a delay.
     */
    public void setFullScreenCallback(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd)
    {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {


            /* set interstitialAd to null */
                CreateGifPreviewActivity.this.interstitialAd = null;

                scheduleValidation();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError)
            {
                 /* set interstitialAd to null */
                CreateGifPreviewActivity.this.interstitialAd = null;

                scheduleValidation();
            }

        });
    }

    private void scheduleValidation()
    {
        // Runs the check one second later on the looper of the thread that built the Handler, and
        // skips it if the activity is finishing or destroyed by then.
        new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isFinishing() && !isDestroyed())
                            validateAndStart();
                    }
                },
                1000);
    }


    /**
     * Offers a file name prefilled from the video title; OK with an empty name shows the field
     * error and keeps the dialog open, otherwise it closes and starts ProgressActivity with the
     * chosen settings.
     */
    public void showSaveDialog(final String frameRate)
    {
        final Dialog dialog=new Dialog(this,R.style.Dialog);
        dialog.setContentView(R.layout.save_file_new_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final VideoAllInOneEditText text = (VideoAllInOneEditText) dialog.findViewById(R.id.file_name);
        TextView okButton = (VideoAllInOneTextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (VideoAllInOneTextView) dialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorText = (VideoAllInOneTextView) dialog.findViewById(R.id.error_message_text);

        text.setText(AppUtils.getDefaultFileName(videoInfo.getVideotitle()));

        ImageView convertImage = (ImageView) dialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_gif);

        ImageView cancelImage = (ImageView) dialog.findViewById(R.id.cancel_image);

        cancelImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!text.getText().toString().isEmpty())
                {
                    dialog.dismiss();

                    Intent intent = new Intent(CreateGifPreviewActivity.this, ProgressActivity.class);

                    intent.putExtra("file_name",text.getText().toString());
                    intent.putExtra("file_path",videoInfo.getVideopath());
                    intent.putExtra("video_duration",videoInfo.getDuration());
                    // Sizes come from the seekbars' current progress, the range ends from the
                    // final-value fields, and the frame rate stays the validated string.
                    intent.putExtra("height", heightSeekBar.getProgress());
                    intent.putExtra("width", widthSeekBar.getProgress());
                    intent.putExtra("max_value",maxValue);
                    intent.putExtra("min_value",minValue);
                    intent.putExtra("frame_per_rate",frameRate);
                    intent.putExtra(IntentKeys.OUTPUT_FOLDER, outputFolder);
                    // This activity is not finished here before ProgressActivity starts.
                    startActivity(intent);
                }
                else
                {
                    errorText.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(text,errorText);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the loaded ad and, when it is non-null, attaches the callback that resumes validation
     * after it closes.
     */
    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd)
    {
        /* assigned interstitialAd */
        this.interstitialAd = interstitialAd;

        /* Set Fullscreen Callback */
        if (interstitialAd != null) {
            setFullScreenCallback(interstitialAd);
        }
    }

    /**
     * Closing all things and returning to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
        // The player is released before the default back handling runs; a later releasePlayer from
        // onDestroy does nothing because player is then null.
        releasePlayer();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy()
    {
        releasePlayer();
        super.onDestroy();

        // The banner is destroyed only after the player release and the superclass teardown.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onPause()
    {
        // Playback is paused but the player is kept; onResume resumes only the banner, so the user
        // must press play to continue.
        super.onPause();
        if (adView != null)
            adView.pause();

        if (player!=null)
            player.setPlayWhenReady(false);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
