/*
 * Lets the user pick the videos for a combine job, checks each new video against the first one
 * picked, and then passes the list, a file name and the layout type to ProgressActivity. Tapping
 * add opens JoinVideoActivity for a result. onActivityResult checks the extension and frame
 * resolution of the returned video and appends it to selectedVideos. onVideoRemoved deletes
 * entries from that same list, and the list is handed to VideoListAdapter. The combine button
 * checks the video count for the layout type, then goes through showAdThenSave. That method either
 * shows a loaded interstitial, whose callback opens the name dialog a second later, or opens the
 * dialog at once. The name dialog then leads to startCombine, and the banner ad follows the
 * activity's pause, resume and destroy calls.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.adapters.VideoListAdapter;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.app.videoeditor.videoallinone.listeners.VideoActionListener;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneEditText;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

public class JoinVideoPreview extends AppCompatActivity implements VideoActionListener, AdLoadListener {

    /**
     * Ordered list of picked videos. Index 0 is the reference for every format and resolution
     * check, so removing it changes what later additions are compared against.
     */
    private ArrayList<VideoInfo> selectedVideos = new ArrayList<>();
    private Bundle extras;
    /**
     * Layout key from the "video_type" extra. It decides the minimum count in the combine handler
     * and the maximum count in the add handler, and it is forwarded unchanged to ProgressActivity.
     */
    private String videoType;
    private RecyclerView videoRecycler;
    private VideoAllInOneTextView toolbarTitle;
    private VideoAllInOneTextView addedText;
    private ImageView backArrow;
    private LinearLayout addVideo;
    private RelativeLayout cancelLayout, combineVideo;
    /**
     * Tags the JoinVideoActivity launch. onActivityResult compares against this field through
     * this.requestCode, because its own parameter has the same name.
     */
    private int requestCode = 741;
    private VideoListAdapter adapter;
    private AdView adView;
    FrameLayout addLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combine_video_preview);
        // The interstitial is requested at startup so it may be ready by the time combine is
        // tapped. The banner depends only on isNetworkConnected, but the interstitial also needs
        // shouldLoadAdForButtonClicks.
        if (VideoAllInOneApplication.isNetworkConnected(JoinVideoPreview.this) && VideoAllInOneApplication.shouldLoadAdForButtonClicks(JoinVideoPreview.this)) {
            VideoAllInOneApplication.loadInterstitialAd(JoinVideoPreview.this, JoinVideoPreview.this);
        }
        // Extras are read before initViews, and videoType stays null if the intent carries no
        // extras.
        extras = getIntent().getExtras();
        if (extras != null) {
            videoType = extras.getString("video_type");
        }
        // setupRecycler and setClickListeners use views that initViews assigns, so this order is
        // required.
        initViews();
        setupRecycler();
        setClickListeners();

    }

    private void initViews() {
        videoRecycler = findViewById(R.id.video_recycler);
        toolbarTitle = findViewById(R.id.toolbar_title);
        addedText = findViewById(R.id.added_text);
        backArrow = findViewById(R.id.back_arrow);
        addVideo = findViewById(R.id.add_video);
        cancelLayout = findViewById(R.id.cancel_layout);
        combineVideo = findViewById(R.id.combine_video);
        toolbarTitle.setText(getResources().getString(R.string.combine_video));

        setupAdView();

    }

    /**
     * here we are adding the adView to the activity
     */
    private void setupAdView() {
        addLayout = findViewById(R.id.addlayout);
        // The banner needs only a network connection. If there is none, or createBannerAd returns
        // null, the whole ad row add_linear is hidden instead of being left empty.
        if (VideoAllInOneApplication.isNetworkConnected(JoinVideoPreview.this)) {
            adView = VideoAllInOneApplication.createBannerAd(this);
            if (adView != null) {
                // Clears the container first so it holds only this banner.
                addLayout.removeAllViews();
                addLayout.addView(adView);
            } else {
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }

    }

    /**
     * here we are setting the click listeners
     */
    private void setClickListeners() {
        combineVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four-video group: "4" plus the five FOUR_VIDEO_LAYOUT keys need at least 4
                // videos. The three-video group needs 3, "2horizontal" and "2vertical" need 2, and
                // any other type makes the tap do nothing. For example, "2_top_1_bottom" with 2
                // videos shows required_alert_3.
                if (videoType.equals("4") || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_1) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_2) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_3) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_4) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_5)) {
                    if (selectedVideos.size() < 4) {
                        AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.required_alert_4));
                    } else {
                        showAdThenSave();
                    }
                } else if (videoType.equals("3") || videoType.equals("2_top_1_bottom") || videoType.equals("1_left_2_right") || videoType.equals("2_left_1_right")) {
                    if (selectedVideos.size() < 3) {
                        AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.required_alert_3));
                    } else {
                        showAdThenSave();
                    }
                } else {
                    if (videoType.equals("2horizontal")) {
                        if (selectedVideos.size() < 2) {
                            AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.min_video_error_join));
                        } else {
                            showAdThenSave();
                        }
                    } else if (videoType.equals("2vertical")) {
                        if (selectedVideos.size() < 2) {
                            AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.min_video_error_join));
                        } else {
                            showAdThenSave();
                        }
                    }

                }
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        addVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same groups as the combine handler, but blocks adding once the list
                // reaches the group's count, so the maximum equals the minimum. For example,
                // "2vertical" with 2 videos shows video_alert_2 instead of opening the picker.
                if (videoType.equals("4") || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_1) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_2) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_3) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_4) || videoType.equals(IntentKeys.FOUR_VIDEO_LAYOUT_5)) {
                    if (selectedVideos.size() >= 4) {
                        AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.video_alert_4));
                    } else {
                        Intent intent = new Intent(JoinVideoPreview.this, JoinVideoActivity.class);
                        startActivityForResult(intent, requestCode);
                    }
                } else if (videoType.equals("3") || videoType.equals("2_top_1_bottom") || videoType.equals("1_left_2_right") || videoType.equals("2_left_1_right")) {
                    if (selectedVideos.size() >= 3) {
                        AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.video_alert_3));
                    } else {
                        Intent intent = new Intent(JoinVideoPreview.this, JoinVideoActivity.class);
                        startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (videoType.equals("2horizontal")) {
                        if (selectedVideos.size() >= 2) {
                            AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.video_alert_2));
                        } else {
                            Intent intent = new Intent(JoinVideoPreview.this, JoinVideoActivity.class);
                            startActivityForResult(intent, requestCode);
                        }
                    } else if (videoType.equals("2vertical")) {
                        if (selectedVideos.size() >= 2) {
                            AppUtils.showMessage(JoinVideoPreview.this, getResources().getString(R.string.video_alert_2));
                        } else {
                            Intent intent = new Intent(JoinVideoPreview.this, JoinVideoActivity.class);
                            startActivityForResult(intent, requestCode);
                        }
                    }

                }
            }
        });
    }

    /**
     * Check whether the given video has the same format as the first selected video
     *
     * @param videoPath,video path
     * @return True is same format otherwise false
     */
    private boolean isSameFormat(String videoPath) {
        // An empty list returns true, so nothing blocks the first video. Otherwise it compares the
        // strings from AppUtils.getFileExtension with exact String.equals.
        if (selectedVideos.size() != 0) {
            VideoInfo videoInfo = selectedVideos.get(0);
            String path1 = videoInfo.videopath;
            String ext1 = AppUtils.getFileExtension(path1);
            String ext2 = AppUtils.getFileExtension(videoPath);

            if (ext1.equals(ext2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Setup recyclerview with  video which we will be selecting for combine video
     */
    public void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(JoinVideoPreview.this);
        videoRecycler.setLayoutManager(layoutManager);
        // setHasFixedSize(true) lets the RecyclerView skip relayout of its own size when the
        // adapter contents change.
        videoRecycler.setHasFixedSize(true);
        // The adapter gets the same selectedVideos instance and reports removals back through
        // setVideoActionListener to onVideoRemoved.
        adapter = new VideoListAdapter(selectedVideos, JoinVideoPreview.this, IntentKeys.JOIN_VIDEO);
        adapter.setVideoActionListener(JoinVideoPreview.this);
        videoRecycler.setAdapter(adapter);
    }

    /**
     * SHow alert dialog to get the title for the save file
     */
    private void showSaveFileDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(JoinVideoPreview.this, R.style.Dialog);
        dialog.setContentView(R.layout.save_file_new_dialog);

        // The width and height are set after setContentView so the dialog spans the screen width
        // and wraps its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // set the custom dialog components - text, image and button
        final VideoAllInOneEditText text = dialog.findViewById(R.id.file_name);
        VideoAllInOneTextView ok = dialog.findViewById(R.id.ok_btn);
        VideoAllInOneTextView cancel_btn = dialog.findViewById(R.id.cancel_btn);
        final VideoAllInOneTextView errorMsg = dialog.findViewById(R.id.error_message_text);
        // Prefills a default name built from the app name, so the user can accept it without
        // typing.
        text.setText(AppUtils.getDefaultFileName(getResources().getString(R.string.app_name)));
        ImageView convertImage = (ImageView) dialog.findViewById(R.id.convert_image);
        convertImage.setImageResource(R.drawable.ic_joinvideo);
        ImageView cancelView = dialog.findViewById(R.id.cancel_image);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = text.getText().toString();
                // Only an empty string is rejected, so a name made only of spaces passes. On
                // rejection the dialog stays open and shows the field error.
                if (!title.isEmpty()) {
                    dialog.dismiss();
                    // The dialog is dismissed before ProgressActivity starts, so it does not stay
                    // on this screen behind it.
                    startCombine(title);
                } else {
                    errorMsg.setVisibility(View.VISIBLE);
                    AppUtils.showFieldError(text, errorMsg);
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Holds the interstitial set by onAdLoaded. The full-screen callbacks set it back to null, and
     * while it is null showAdThenSave opens the save dialog directly.
     */
    private InterstitialAd interstitialAd;


    /**
     * After showing the ad do the dialog
     */
    private void showAdThenSave() {
        // Counted on every combine tap that passes the count check, whether or not an ad is then
        // shown.
        VideoAllInOneApplication.incrementButtonClickCount(JoinVideoPreview.this);

        if (interstitialAd != null) {
            // The save dialog is not opened here. The FullScreenContentCallback opens it after the
            // ad is dismissed or fails to show.
            VideoAllInOneApplication.showInterstitialAd(this, interstitialAd);
        } else {
            showSaveFileDialog();
        }
    }

    /**
     * Get the resolution of the video from the width and height of its first frame
     *
     * @param videoInfo,VideoInfo object
     * @return Resoultion of the video, or null if it could not be read
     */
    private String getVideoResolution(VideoInfo videoInfo) {
        // Returns a "widthxheight" string such as "1280x720" taken from a decoded frame. If
        // setDataSource throws, or getFrameAtTime returns null so that getHeight throws, the catch
        // leaves the result null.
        String resolution = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoInfo.getVideopath());
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            resolution = width + "x" + height;
        } catch (Exception e) {

        }
        // Called after the try/catch, so the retriever is released whether or not reading the
        // frame failed.
        AppUtils.release(mediaMetadataRetriever);
        return resolution;
    }

    /**
     * Start the combine video adn move to the progress/Preview screen
     *
     * @param title ,Name of the combine video
     */
    private void startCombine(String title) {
        // The whole selectedVideos list, the typed title, the layout type and the JOIN_VIDEO
        // screen type are passed on. This activity itself is not finished.
        Intent intent = new Intent(JoinVideoPreview.this, ProgressActivity.class);
        intent.putExtra("selected_video_list", selectedVideos);
        intent.putExtra("file_name", title);
        intent.putExtra("video_type", videoType);
        intent.putExtra(IntentKeys.SCREEN_TYPE, IntentKeys.JOIN_VIDEO);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only for RESULT_OK with the matching code. data is then read without
        // a null check.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {

            VideoInfo videoInfo = data.getParcelableExtra("video");
            if (videoInfo != null) {
                // The first video is accepted without checks and becomes the reference for all
                // later ones.
                if (selectedVideos.size() == 0) {
                    selectedVideos.add(videoInfo);
                } else {
                    if (isSameFormat(videoInfo.videopath)) {
                        // The first video's resolution is decoded again on every addition instead
                        // of being stored.
                        String firstResolution = getVideoResolution(selectedVideos.get(0));
                        String newResolution = getVideoResolution(videoInfo);
                        // If either resolution cannot be read, the video is rejected with
                        // resolution_error. For example, a first video of 1280x720 and a new mp4
                        // of 1920x1080 with a matching extension gives resolution_alert, and
                        // nothing is added.
                        if (firstResolution != null && newResolution != null) {
                            if (firstResolution.equals(newResolution)) {
                                selectedVideos.add(videoInfo);
                            } else {
                                AppUtils.showMessage(this, getResources().getString(R.string.resolution_alert));
                            }
                        } else {
                            AppUtils.showMessage(this, getResources().getString(R.string.resolution_error));
                        }
                    } else {
                        AppUtils.showMessage(this, getResources().getString(R.string.formate_not_match));
                    }
                }

                // After a rejection the list keeps its old size, so this refresh also runs for
                // rejected additions whenever earlier videos exist.
                if (selectedVideos.size() > 0) {
                    adapter.updateVideos(selectedVideos, JoinVideoPreview.this);
                    addedText.setVisibility(View.VISIBLE);
                } else {
                    addedText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onVideoRemoved(int pos) {
        try {
            // Removes by adapter position. Any exception, such as a position outside the list, is
            // swallowed and leaves the list and views as they were.
            selectedVideos.remove(pos);
            if (selectedVideos.size() > 0) {
                adapter.updateVideos(selectedVideos, JoinVideoPreview.this);
                addedText.setVisibility(View.VISIBLE);
            } else {
                addedText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources once the activity is destroyed.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        // Restarts the banner when the activity returns to the foreground.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        // Stores the delivered ad and attaches the callback. Without the callback, closing the ad
        // would never open the save dialog.
        interstitialAd = ad;
        if (interstitialAd != null) {
            setInterstitialCallback(interstitialAd);
        }
    }

    public void setInterstitialCallback(InterstitialAd interstitialAd) {
        // Both outcomes clear the stored ad and open the save dialog. A tap therefore reaches the
        // dialog whether the ad is shown or fails to show.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                JoinVideoPreview.this.interstitialAd = null;
                showSaveDialogDelayed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show
                JoinVideoPreview.this.interstitialAd = null;
                showSaveDialogDelayed();
            }
        });
    }

    private void showSaveDialogDelayed() {
        // Waits 1000 ms after the ad closes. The no-argument Handler posts to the looper of the
        // thread that creates it, which is the thread delivering the ad callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog if the activity is finishing or destroyed by the end of the
                // delay, because showing a dialog on such an activity can fail.
                if (!isFinishing() && !isDestroyed())
                    showSaveFileDialog();
            }
        }, 1000);
    }

}
