/*
 * Robolectric tests that start ProgressActivity on a resize job and check how it ends. The first
 * presses back while the job runs and confirms the dialog; the screen must then finish and delete
 * the partly written output. The second starts from a missing source; the screen must then show
 * the failure message and leave no output file.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.TestVideos;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The extras ask for a 30-second source to be scaled to 1280 by 960, started from the home
     * screen.
     */
    private Intent resize(String source, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ProgressActivity.class)
                .putExtra("file_path", source).putExtra("file_name", name).putExtra("video_duration", 30000)
                .putExtra("width", 1280).putExtra("height", 960).putExtra(IntentKeys.ORIGIN_SOURCE, IntentKeys.HOME);
    }

    @Test
    public void backDuringAnEditAsksThenCancelsAndRemovesThePartialFile() throws Exception {
        // A 30-second 640 by 480 clip, long enough that the resize is still running when back is
        // pressed.
        VideoInfo video = TestVideos.make(folder.getRoot(), "long", "testsrc=size=640x480", 30);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, resize(video.videopath, "stopped"))
                .setup().get();
        File output = new File(AppUtils.getToolFolder(AppUtils.RESIZE), "stopped.mp4");
        // Polls at most 100 times, 20 ms apart (about 2 s), until the output file appears, so back
        // is pressed after writing has begun.
        for (int i = 0; i < 100 && !output.exists(); i++) {
            Thread.sleep(20);
        }
        progress.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back only asks; the activity must keep running until the positive button is pressed.
        assertFalse(progress.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for ffmpeg to stop before checking that the partial file is gone.
        TestVideos.awaitFfmpeg();
        assertTrue(progress.isFinishing());
        assertFalse(output.exists());
    }

    @Test
    public void aFailedEditSaysSoAndLeavesNoFile() throws Exception {
        // missing.mp4 is never created, so the job fails.
        ProgressActivity progress = Ui.open(resize(new File(folder.getRoot(), "missing.mp4").getPath(), "failed"));
        assertEquals(progress.getString(R.string.process_failed),
                ((TextView) progress.findViewById(R.id.message_text)).getText().toString());
        assertFalse(new File(AppUtils.getToolFolder(AppUtils.RESIZE), "failed.mp4").exists());
    }
}
