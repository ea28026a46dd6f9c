/*
 * Lists the files of one folder, named by the "save_path" extra, on a background task and pages
 * through them in a ViewPager, starting at the "position" extra. The share and delete buttons act
 * on the current page; a delete asks for confirmation, removes the file through
 * AppUtils.deleteFile, and then removes the same index from the screen that opened this one, from
 * imagesList and from the adapter. imagesList is shared by the load task, the adapter and the
 * click handlers, and stays null until the task has run. A banner ad follows the activity's pause,
 * resume and destroy calls.
 */
package com.app.videoeditor.videoallinone.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.app.videoeditor.videoallinone.adapters.FramePagerAdapter;
import com.app.videoeditor.videoallinone.fragment.SaveFileFragment;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.Constants;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FramePreviewActivity extends AppCompatActivity {

    private ViewPager pager;
    private FramePagerAdapter pagerAdapter;
    private LinearLayout mainContentLayout, noDataLayout;
    /**
     * Null until ImageLoadTask fills it; its indexes are the pager positions, and a delete removes
     * the same index here and in the opening screen's list.
     */
    private ArrayList<String> imagesList;
    private RelativeLayout shareLayout, deleteLayout, leftArrow, rightArrow;

    private ImageView back_arrow;
    /**
     * Folder to list, taken from the "save_path" extra in onCreate.
     */
    private String SAVE_PATH;
    private FrameLayout addLayout;
    private AdView admobView;

    /**
     * "false" removes a deleted frame from ExtractedFrameActivity and "true" from
     * SaveFileFragment; any other string skips that step. It keeps "" when the intent has no
     * extras.
     */
    private String frome_save_file_fragment = "";
    /**
     * Page shown first, from the "position" extra, or 0 when that extra is missing.
     */
    private int positionGetFromFragment;

    // Collects every file of the save folder except the .nomedia marker
    private ArrayList<String> getImagesListFromSdcard() {
        ArrayList<String> finalImagesList = new ArrayList<>();
        File downloadDirectory = new File(SAVE_PATH);
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list here, and Java does not guarantee any order for the entries.
        File[] list = downloadDirectory.listFiles();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // For example, a folder holding a.jpg, .nomedia and one subfolder gives a list
                // with only the path of a.jpg, since subfolders fail isFile and the marker is
                // matched by name.
                if (list[i].isFile() && !list[i].getName().equalsIgnoreCase(".nomedia")) {
                    finalImagesList.add(list[i].getAbsolutePath());
                }
            }
        }

        return finalImagesList;
    }

    private void loadImages() {
        // The "" argument is passed through but doInBackground does not read it.
        new ImageLoadTask().execute("");
    }

    private void initViews() {
        rightArrow = findViewById(R.id.right_arrow);
        back_arrow = findViewById(R.id.back_arrow);
        leftArrow = findViewById(R.id.left_arrow);
        noDataLayout = findViewById(R.id.no_data_layout);
        mainContentLayout = findViewById(R.id.main_content_layout);
        pager = findViewById(R.id.pager);
        deleteLayout = findViewById(R.id.delete_layout);
        shareLayout = findViewById(R.id.share_layout);

        VideoAllInOneTextView ti_title = (VideoAllInOneTextView) findViewById(R.id.title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initAdLayout();
    }

    private void initAdLayout() {
        addLayout = (FrameLayout) findViewById(R.id.addlayout);

        if (VideoAllInOneApplication.isNetworkConnected(this)) {
            admobView = VideoAllInOneApplication.createBannerAd(
                    this);

            if (admobView != null) {
                addLayout.removeAllViews();
                addLayout.addView(admobView);

            } else {
                findViewById(R.id.add_linear).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.add_linear).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Shares whichever file the pager is showing at the moment of the tap.
        shareLayout.setOnClickListener(view -> AppUtils.shareFile(FramePreviewActivity.this, imagesList
                .get(pager.getCurrentItem())));
        deleteLayout
                .setOnClickListener(view -> {
                    final String filePath = imagesList.get(pager.getCurrentItem());
                    // Keeps the text after the last "/": "/x/frames/frame_3.png" becomes
                    // "frame_3.png", which is shown in the confirm dialog.
                    int lastIndex = filePath.lastIndexOf("/");
                    String nameOfVideo = filePath.substring(lastIndex + 1);

                    showDeleteDialog(nameOfVideo, pager.getCurrentItem());
                });

        back_arrow.setOnClickListener(v -> onBackPressed());
        // ViewPager limits setCurrentItem to the adapter's range, so at the first or last page the
        // arrows leave the page as it is.
        rightArrow.setOnClickListener(view -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        leftArrow.setOnClickListener(view -> pager.setCurrentItem(pager.getCurrentItem() - 1));
    }

    private void setupPager() {
        pagerAdapter = new FramePagerAdapter(FramePreviewActivity.this, imagesList);
        pager.setAdapter(pagerAdapter);
        // The start page is set only after the adapter is attached, because ViewPager ignores
        // setCurrentItem while it has no adapter.
        pager.setCurrentItem(positionGetFromFragment);
    }

    private void showDeleteDialog(String fileName, int pos) {
        final Dialog dialog_main = new Dialog(this, R.style.Dialog);
        dialog_main.setContentView(R.layout.permission_alert);
        // Touching outside does not close it; only the cancel image, the cancel text or the delete
        // text do.
        dialog_main.setCanceledOnTouchOutside(false);
        RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Widens the dialog window to the full screen width, with height fitting its content.
        dialog_main.getWindow().setLayout(layout_param.width, layout_param.height);
        VideoAllInOneTextView txt_message = (VideoAllInOneTextView) dialog_main.findViewById(R.id.message_text);
        VideoAllInOneTextView ok_text = (VideoAllInOneTextView) dialog_main.findViewById(R.id.ok_text);
        ok_text.setText(getResources().getString(R.string.delete));
        VideoAllInOneTextView exit_text = (VideoAllInOneTextView) dialog_main.findViewById(R.id.cancel_text);
        ImageView cancel_image = (ImageView) dialog_main.findViewById(R.id.cancel_image);

        cancel_image.setOnClickListener(view -> dialog_main.dismiss());
        exit_text.setVisibility(View.VISIBLE);
        txt_message.setText(getResources().getString(R.string.sure_to_delete) + " " + fileName + " ?");

        exit_text.setOnClickListener(view -> dialog_main.dismiss());

        ok_text.setOnClickListener(view -> {

            // The dialog closes before the delete runs, so it is gone whatever the result.
            dialog_main.dismiss();
            try {
                // pos is the page that was current when the dialog opened, and nothing below runs
                // unless deleteFile reports success.
                if (AppUtils.deleteFile(FramePreviewActivity.this, imagesList.get(pos))) {
                    // Also drop the frame from the screen this preview was opened from
                    if (frome_save_file_fragment.matches("false")) {
                        ExtractedFrameActivity.removeFrame(pos);
                    } else if (frome_save_file_fragment.matches("true")) {
                        SaveFileFragment.removeFrame(pos);
                    }

                    // remove(int) drops the entry at index pos, not an equal object; the opening
                    // screen's list is updated with the same index just above.
                    imagesList.remove(pos);
                    pagerAdapter.updateList(imagesList);
                    // For example, deleting the only file leaves size 0, which hides the pager
                    // area and shows the no-data layout.
                    if (imagesList.size() != 0) {
                        mainContentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                    } else {
                        mainContentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }

        });
        dialog_main.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_frame_preview);
        // Without extras, SAVE_PATH stays null and the other fields keep their defaults.
        if (getIntent().getExtras() != null) {
            SAVE_PATH = getIntent().getStringExtra("save_path");
            positionGetFromFragment = getIntent().getIntExtra("position", 0);
            getIntent().getStringExtra(Constants.EXTRA_FROM);
            frome_save_file_fragment = getIntent().getStringExtra("frome_save_file_fragment");
        }
        // Views are found first, then listeners are attached to them, and only then does loading
        // start; the pager gets its adapter when the load finishes.
        initViews();
        setListeners();
        loadImages();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobView != null) {
            admobView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_rate) {
            VideoAllInOneApplication.rateApp(this);
            return true;
        } else if (id == R.id.action_share) {
            VideoAllInOneApplication.shareApp(this);
            return true;
        } else if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (admobView != null) {
            admobView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobView != null) {
            admobView.resume();
        }
    }

    private class ImageLoadTask extends AsyncTask<String, Void, String> {
        ImageLoadTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the returned string is not used by onPostExecute, which
            // reads imagesList instead.
            imagesList = getImagesListFromSdcard();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (imagesList != null) {
                // The pager gets an adapter only when at least one file was found; with none, it
                // stays without an adapter and the no-data layout is shown.
                if (imagesList.size() != 0) {
                    setupPager();
                    mainContentLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);

                } else {
                    mainContentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mainContentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
