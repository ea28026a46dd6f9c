/*
 * Builds the home grid from the TOOLS table and turns a tap into a screen launch. A tile's adapter
 * position is its row index in TOOLS. onItemSelected parses that index and either opens the screen
 * at once or opens JoinVideoActivity with the index as the request code. onActivityResult reads
 * the index back from the request code, finds the same row, and forwards the picked video together
 * with that row's extra.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.adapters.ToolGridAdapter;
import com.app.videoeditor.videoallinone.listeners.ItemSelectListener;
import com.app.videoeditor.videoallinone.models.ToolItem;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;

import java.util.ArrayList;

/**
 * The grid of tools. A tool that edits one video first lets the user pick it in
 * JoinVideoActivity, then opens its screen with the "video" extra and the extra that names the
 * edit.
 */
public class HomeActivity extends BaseChangeLangActivity implements ItemSelectListener {

    /** Each tile: its name, icon, screen, and the extra key and value that the screen reads. */
    private static final Object[][] TOOLS = {
            {R.string.cut, R.drawable.ic_cut, CutPreviewActivity.class, IntentKeys.ACTION, IntentKeys.ACTION_CUT},
            {R.string.convert, R.drawable.ic_convert, ConvertPreviewActivity.class, IntentKeys.EXTRA_TYPE, IntentKeys.TYPE_CONVERT},
            {R.string.omit, R.drawable.ic_omitvideo, CutPreviewActivity.class, IntentKeys.ACTION, IntentKeys.ACTION_OMIT},
            {R.string.split, R.drawable.ic_split, SplitVideoPreviewActivity.class, IntentKeys.OPERATION_TYPE, IntentKeys.SPLIT_OPERATION},
            {R.string.speed, R.drawable.ic_speed, SplitVideoPreviewActivity.class, IntentKeys.OPERATION_TYPE, IntentKeys.SPEED_OPERATION},
            {R.string.video_to_audio, R.drawable.ic_videotoaudio, ConvertPreviewActivity.class, IntentKeys.EXTRA_TYPE, IntentKeys.TYPE_VIDEO_TO_AUDIO},
            {R.string.extract_frame, R.drawable.ic_extractframe, CutPreviewActivity.class, IntentKeys.ACTION, IntentKeys.ACTION_EXTRACT_FRAME},
            {R.string.resize, R.drawable.ic_resize, ResizeVideoPreviewActivity.class, IntentKeys.ORIGIN_SOURCE, IntentKeys.HOME},
            {R.string.create_gif, R.drawable.ic_gif, CreateGifPreviewActivity.class, IntentKeys.OUTPUT_FOLDER, AppUtils.getToolFolder(AppUtils.GIF)},
            {R.string.rotate_video, R.drawable.ic_rotate, RotateVideoPreviewActivity.class, IntentKeys.SOURCE_SCREEN, IntentKeys.HOME},
            {R.string.black_white, R.drawable.ic_blackwhite, BlackAndWhiteActivity.class, null, null},
            {R.string.volume, R.drawable.ic_volume, SplitVideoPreviewActivity.class, IntentKeys.OPERATION_TYPE, IntentKeys.VOLUME_OPERATION},
            {R.string.crop_video, R.drawable.ic_videocrop, CropSettingActivity.class, null, null},
            {R.string.color_overlay, R.drawable.ic_effectcolor, OverlayPreviewActivity.class, null, null},
            {R.string.blur_back, R.drawable.ic_blur_mirror, BlurBackPreviewActivity.class, null, null},
            {R.string.background, R.drawable.ic_video_back, BackgroundPreviewActivity.class, null, null},
            {R.string.adjust_video, R.drawable.ic_adjust_video, AdjustPreviewActivity.class, null, null},
            {R.string.fade_in_out, R.drawable.ic_fade_effect, FadeSettingActivity.class, null, null},
            // The last three open without a video.
            {R.string.combine_video, R.drawable.ic_joinvideo, FramePickerActivity.class},
            {R.string.save_file, R.drawable.ic_save_file, SaveCreationGridActivity.class},
            {R.string.setting, R.drawable.ic_setting, AppSettingActivity.class}};
    /**
     * 18 of the 21 rows take a video. Every row below this index needs five entries, because
     * onActivityResult reads tool[3] and tool[4]. The three-entry rows must stay last, where only
     * tool[2] is read.
     */
    private static final int VIDEO_TOOLS = TOOLS.length - 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ArrayList<ToolItem> tools = new ArrayList<>();
        for (Object[] tool : TOOLS) {
            // Tiles are added in table order, so each adapter position stays equal to the row
            // index that the tap handlers use.
            tools.add(new ToolItem(getString((Integer) tool[0]), (Integer) tool[1]));
        }
        ToolGridAdapter adapter = new ToolGridAdapter(this, tools);
        adapter.setItemSelectListener(this);
        RecyclerView recycler = findViewById(R.id.tool_recycler);
        // Three columns, so the 21 tiles fill seven rows.
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(String value) {
        // ToolGridAdapter sends the position as a String, so it is parsed back into the row index
        // here.
        int position = Integer.parseInt(value);
        if (position < VIDEO_TOOLS) {
            // The row index travels as the request code; for example, the speed tile at row 4
            // comes back with requestCode 4.
            startActivityForResult(new Intent(this, JoinVideoActivity.class), position);
        } else {
            // Rows 18 to 20 open their screen directly, with no extras.
            startActivity(new Intent(this, (Class<?>) TOOLS[position][2]));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a request code outside the video rows, does nothing.
        if (resultCode == RESULT_OK && requestCode < VIDEO_TOOLS) {
            Object[] tool = TOOLS[requestCode];
            Intent intent = new Intent(this, (Class<?>) tool[2]);
            // data is not null here, because JoinVideoActivity returns RESULT_OK only together
            // with an intent that holds the video under this key.
            intent.putExtra("video", (Parcelable) data.getParcelableExtra("video"));
            // Rows with a null key pass only the video. For row 4 the intent also gains
            // OPERATION_TYPE set to SPEED_OPERATION and opens SplitVideoPreviewActivity.
            if (tool[3] != null) {
                intent.putExtra((String) tool[3], (String) tool[4]);
            }
            startActivity(intent);
        }
    }
}
