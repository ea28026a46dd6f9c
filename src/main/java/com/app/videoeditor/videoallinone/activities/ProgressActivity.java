/*
 * Picks the edit from the launching intent's extras, builds the ffmpeg argument list for it, and
 * runs it asynchronously while a statistics callback turns output time into a percentage. Every
 * output path is made through output(), which records the file. The finish handler can then list
 * those files on success or delete them on failure, and a confirmed back press deletes them after
 * cancelling. length starts as the source duration, and buildCommand may replace it with the span
 * that the chosen edit writes. The running flag decides whether back leaves at once or asks first.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.Constants;
import com.app.videoeditor.videoallinone.utils.FfmpegCommands;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs the edit that the calling screen asks for with ffmpeg and shows its progress: the output's
 * time against the length it will have. At the end it names the saved files, or says that the
 * edit failed. Back during a run asks first, then cancels and removes the partial files.
 */
public class ProgressActivity extends AppCompatActivity {

    /** The keys whose value names the edit; the first one present counts. */
    private static final String[] JOB_KEYS = {IntentKeys.ACTION, IntentKeys.EXTRA_TYPE,
            IntentKeys.FUNCTIONALITY_TYPE, IntentKeys.OPERATION_TYPE, IntentKeys.KEY_TYPE, IntentKeys.KEY_OPERATION,
            Constants.EFFECT_TYPE, IntentKeys.ACTION_TYPE, IntentKeys.SCREEN_TYPE, "effect_name"};

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView messageText;
    /**
     * Every file that output() has named, in call order; the split edit adds two.
     */
    private final ArrayList<File> outputs = new ArrayList<>();
    /** Milliseconds of output that the edit will write. */
    private long length;
    /**
     * True from the start of the run until onFinished, and it gates the cancel dialog in
     * onBackPressed.
     */
    private boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        messageText = findViewById(R.id.message_text);
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        // Read as an int extra, 0 when absent. A length of 0 keeps the bar at 0 until the end.
        length = getIntent().getIntExtra("video_duration", 0);
        // Built before the callback and the run start, so any length set by the chosen edit is the
        // one the percentages use.
        String[] command = buildCommand(getIntent());
        // Percent is output time over length, capped at 100: a time of 5000 against a length of
        // 20000 gives 25.
        Config.enableStatisticsCallback(statistics ->
                showProgress(length > 0 ? (int) Math.min(100, statistics.getTime() * 100L / length) : 0));
        // Set before the run starts, so from now on a back press asks first.
        running = true;
        FFmpeg.executeAsync(command, (executionId, returnCode) -> onFinished(returnCode));
    }

    /**
     * Returns the first non-null String extra among JOB_KEYS. If none is set, it falls back on
     * which extra is present. It always returns a non-null name, so the switch in buildCommand
     * never gets null.
     */
    private String jobOf(Intent in) {
        for (String key : JOB_KEYS) {
            if (in.getStringExtra(key) != null) {
                return in.getStringExtra(key);
            }
        }
        return in.hasExtra(IntentKeys.OUTPUT_FOLDER) ? "gif" : in.hasExtra(IntentKeys.ORIGIN_SOURCE) ? "resize" : "rotate";
    }

    /**
     * Creates the folder if needed, records the file for later listing or deletion, and returns
     * its absolute path.
     */
    private String output(String folder, String name, String extension) {
        new File(folder).mkdirs();
        File file = new File(folder, name + "." + extension);
        outputs.add(file);
        return file.getAbsolutePath();
    }

    private String output(int tool, String name, String extension) {
        return output(AppUtils.getToolFolder(tool), name, extension);
    }

    private String[] buildCommand(Intent in) {
        // video_path wins over file_path when both are given.
        String source = in.hasExtra("video_path") ? in.getStringExtra("video_path") : in.getStringExtra("file_path");
        String name = in.getStringExtra("file_name");
        int min = in.getIntExtra("min_value", 0);
        int max = in.getIntExtra("max_value", 0);
        long minRange = in.getLongExtra("min_range", 0);
        long maxRange = in.getLongExtra("max_range", 0);
        switch (jobOf(in)) {
            case IntentKeys.ACTION_CUT:
                // The output is the chosen span: from 2000 to 7000 gives a length of 5000.
                length = maxRange - minRange;
                return FfmpegCommands.getCutCommand(source, minRange, maxRange, output(AppUtils.CUT, name, "mp4"));
            case IntentKeys.ACTION_OMIT:
                // The removed span comes off the source duration: 20000 minus (7000 - 2000) leaves
                // 15000.
                length -= maxRange - minRange;
                return FfmpegCommands.getOmitCommand(source, minRange, maxRange, output(AppUtils.OMIT, name, "mp4"));
            case IntentKeys.TYPE_CONVERT:
                return FfmpegCommands.getConvertCommand(source,
                        output(AppUtils.CONVERT, name, in.getStringExtra("output_format")));
            case IntentKeys.TYPE_VIDEO_TO_AUDIO:
                return FfmpegCommands.getAudioCommand(source, min, max,
                        output(AppUtils.VIDEO_TO_AUDIO, name, in.getStringExtra("output_format")));
            case "gif":
                // Integer difference of the range ends; for example, 1000 to 4000 gives 3000.
                length = max - min;
                return FfmpegCommands.getGifCommand(source, min, max, in.getIntExtra("width", 0),
                        in.getIntExtra("height", 0), in.getStringExtra("frame_per_rate"),
                        output(in.getStringExtra(IntentKeys.OUTPUT_FOLDER), name, "gif"));
            // Length is passed as read from video_duration, since this case does not change it.
            case IntentKeys.FADE:
                return FfmpegCommands.getFadeCommand(source, in.getLongExtra("fade_start_point", 0),
                        in.getLongExtra("fade_end_point", 0), length, output(AppUtils.FADE, name, "mp4"));
            case IntentKeys.SPLIT_OPERATION:
                // Two outputs, named by file_name_1 and file_name_2, both go in the split folder
                // and both are listed at the end.
                return FfmpegCommands.getSplitCommand(source, in.getIntExtra("split_duration", 0),
                        output(AppUtils.SPLIT, in.getStringExtra("file_name_1"), "mp4"),
                        output(AppUtils.SPLIT, in.getStringExtra("file_name_2"), "mp4"));
            case IntentKeys.SPEED_OPERATION:
                float speed = in.getFloatExtra("speed", 1);
                // The span shrinks by the speed factor: 10000 at speed 2.0 gives 5000, and the
                // default of 1 leaves it unchanged.
                length = (long) ((max - min) / speed);
                return FfmpegCommands.getSpeedCommand(source, min, max, speed, in.getFloatExtra("pitch", 1),
                        output(AppUtils.SPEED, name, "mp4"));
            case IntentKeys.VOLUME_OPERATION:
                return FfmpegCommands.getVolumeCommand(source, in.getFloatExtra("volume", 1),
                        output(AppUtils.VOLUME, name, "mp4"));
            case "resize":
                return FfmpegCommands.getResizeCommand(source, in.getIntExtra("width", 0),
                        in.getIntExtra("height", 0), output(AppUtils.RESIZE, name, "mp4"));
            case "rotate":
                return FfmpegCommands.getRotateCommand(source, in.getFloatExtra("rotate_format", 0),
                        output(AppUtils.ROTATE, name, "mp4"));
            case IntentKeys.TYPE_CROP:
                return FfmpegCommands.getCropCommand(source, in.getIntExtra("output_width", 0),
                        in.getIntExtra("output_height", 0), in.getIntExtra("left_point", 0),
                        in.getIntExtra("right_point", 0), output(AppUtils.CROP, name, "mp4"));
            case IntentKeys.OPERATION_ADJUST:
                return FfmpegCommands.getAdjustCommand(source, output(AppUtils.ADJUST, name, "mp4"),
                        in.getFloatExtra("video_contrast", 0), in.getFloatExtra("video_brightness", 0),
                        in.getFloatExtra("video_saturation", 0), in.getFloatExtra("video_gamma", 0));
            case Constants.BLACK_WHITE:
                return FfmpegCommands.blackWhiteImageCommand(source, output(AppUtils.BLACK_WHITE, name, "mp4"),
                        in.getIntExtra("applied_effect_position", 0));
            case Constants.BLUR_BACKGROUND:
                return FfmpegCommands.blurImageCommand(source, output(AppUtils.BLUR_BACKGROUND, name, "mp4"));
            case IntentKeys.ACTION_BACKGROUND:
                return FfmpegCommands.getBackgroundCommand(source, in.getStringExtra("image_path"),
                        output(AppUtils.BACKGROUND, name, "mp4"));
            case IntentKeys.JOIN_VIDEO:
                @SuppressWarnings("unchecked")
                ArrayList<VideoInfo> videos = (ArrayList<VideoInfo>) in.getSerializableExtra("selected_video_list");
                String[] clips = new String[videos.size()];
                for (int i = 0; i < clips.length; i++) {
                    clips[i] = videos.get(i).getVideopath();
                    // length ends as the largest of video_duration and the clip durations.
                    length = Math.max(length, videos.get(i).getDuration());
                }
                return FfmpegCommands.getJoinCommand(clips, in.getStringExtra("video_type"),
                        output(AppUtils.COMBINE_VIDEO, name, "mp4"));
            default:
                // "overlay", the colour overlay of VideoEffectProgressActivity.
                return FfmpegCommands.getColorOverlayCommand(source, output(AppUtils.COLOR_OVERLAY, name, "mp4"),
                        in.getStringExtra("color"), in.getDoubleExtra("opacity", 0));
        }
    }

    /**
     * Sets the bar and its percent label together.
     */
    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    /**
     * Success shows 100% and the saved paths, one per line. A cancel changes nothing here, because
     * the dialog has already deleted the files and finished. Any other code deletes the partial
     * files and shows the failure text.
     */
    private void onFinished(int returnCode) {
        running = false;
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            showProgress(100);
            StringBuilder saved = new StringBuilder(getString(R.string.file_saved_at));
            for (File file : outputs) {
                saved.append('\n').append(file.getAbsolutePath());
            }
            messageText.setText(saved);
        } else if (returnCode != Config.RETURN_CODE_CANCEL) {
            deleteOutputs();
            messageText.setText(R.string.process_failed);
        }
    }

    /**
     * Each recorded file is tried once, and the result of delete is not checked.
     */
    private void deleteOutputs() {
        for (File file : outputs) {
            file.delete();
        }
    }

    /**
     * After the run, back behaves normally. During the run a dialog asks, and No lets the run go
     * on.
     */
    @Override
    public void onBackPressed() {
        if (!running) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.cancel_process_alert)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Cancel comes before deletion, so ffmpeg stops writing to the files first.
                    FFmpeg.cancel();
                    deleteOutputs();
                    finish();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
