/*
 * Robolectric tests that drive JoinVideoPreview through its add, combine and remove buttons,
 * handing clips in as the picker's result instead of running a real picker. Each test opens the
 * screen with a layout type. It adds clips through the add helper, then checks the latest toast
 * text and the recycler's item count. A one-second reference clip is made in a fresh temporary
 * folder before every test, and every other clip is compared against it.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.TestVideos;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.models.VideoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * JoinVideoPreview's own rules: how many clips a layout takes, and which clips go together.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinVideoPreviewTest {

    /**
     * The folder is created anew for each test and deleted after it, so clips written by one test
     * are never seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoInfo small;

    @Before
    public void makeClip() throws Exception {
        // A one-second 160 by 120 clip from ffmpeg's test source; it is the first clip in every
        // test, so later clips are judged against its extension and frame size.
        small = TestVideos.make(folder.getRoot(), "small", "testsrc=size=160x120", 1);
    }

    private JoinVideoPreview open(String type) throws Exception {
        // The "video_type" extra picks the layout; the tests use "2vertical", "2horizontal", "3"
        // and "4".
        return Ui.open(new Intent(RuntimeEnvironment.getApplication(), JoinVideoPreview.class).putExtra("video_type", type));
    }

    /** Taps add video and picks the clip; returns whether the picker was opened at all. */
    private boolean add(JoinVideoPreview preview, VideoInfo video) {
        preview.findViewById(R.id.add_video).performClick();
        // When the screen refuses an add, for example because the layout is already full, no
        // activity for result is started, pick is null and no result is delivered.
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        if (pick != null) {
            // Removes the same picker start from the plain started-activity queue as well, so a
            // later getNextStartedActivity in the test does not return it.
            shadowOf(preview).getNextStartedActivity();
            // Sends the clip back under the "video" extra with RESULT_OK; the cast selects the
            // Parcelable overload of putExtra.
            shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video", (Parcelable) video));
        }
        return pick != null;
    }

    private void assertMessage(Activity screen, int message) {
        // Only the most recent toast is compared, so each check must follow the action that should
        // raise it.
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private int clips(JoinVideoPreview preview) {
        return ((RecyclerView) preview.findViewById(R.id.video_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void eachLayoutTakesItsNumberOfClips() throws Exception {
        // Parallel arrays indexed by i: layout i holds i + 2 clips, so "2vertical" takes 2 and "4"
        // takes 4.
        String[] types = {"2vertical", "3", "4"};
        int[] tooFew = {R.string.min_video_error_join, R.string.required_alert_3, R.string.required_alert_4};
        int[] tooMany = {R.string.video_alert_2, R.string.video_alert_3, R.string.video_alert_4};
        for (int i = 0; i < types.length; i++) {
            JoinVideoPreview preview = open(types[i]);
            // Adds i + 1 clips, one short of a full layout, so combine must fail with the too-few
            // message and open no dialog.
            for (int clip = 0; clip < i + 1; clip++) {
                add(preview, small);
            }
            preview.findViewById(R.id.combine_video).performClick();
            assertMessage(preview, tooFew[i]);
            assertNull(ShadowDialog.getLatestDialog());
            // This add fills the layout; the next one must not open the picker and must show the
            // too-many message instead.
            add(preview, small);
            assertEquals(false, add(preview, small));
            assertMessage(preview, tooMany[i]);
            // For "3" (i = 1): two clips first, one more fills it, and 3 = i + 2 remain after the
            // refused fourth.
            assertEquals(i + 2, clips(preview));
        }
    }

    @Test
    public void aClipMustMatchTheFirstInExtensionAndFrameSize() throws Exception {
        // The four-clip layout, so capacity never explains the rejections below.
        JoinVideoPreview preview = open("4");
        add(preview, small);
        File mkv = new File(folder.getRoot(), "other.mkv");
        // The same content remuxed into an .mkv, so it differs from the first clip only in
        // extension.
        TestVideos.run("-y", "-i", small.videopath, mkv.getPath());
        TestVideos.register(mkv.getPath(), 1000);
        add(preview, new VideoInfo(mkv.getPath(), "other", 1000));
        assertMessage(preview, R.string.formate_not_match);
        // Matches the first clip in everything checked except frame size, 320 by 240 against 160
        // by 120.
        add(preview, TestVideos.make(folder.getRoot(), "large", "testsrc=size=320x240", 1));
        assertMessage(preview, R.string.resolution_alert);
        File unread = new File(folder.getRoot(), "unread.mp4");
        // Unlike the mkv, this copy is never passed to register before it is offered.
        TestVideos.run("-y", "-i", small.videopath, unread.getPath());
        add(preview, new VideoInfo(unread.getPath(), "unread", 1000));
        assertMessage(preview, R.string.resolution_error);
        // All three offered clips were rejected, so only the first one remains.
        assertEquals(1, clips(preview));
    }

    @Test
    public void aRemovedClipLeavesTheList() throws Exception {
        JoinVideoPreview preview = open("2horizontal");
        add(preview, small);
        add(preview, small);
        RecyclerView list = preview.findViewById(R.id.video_recycler);
        // The second item is removed first, so index 0 still points at a row for the next removal.
        Ui.item(list, 1).findViewById(R.id.remove_video).performClick();
        assertEquals(1, clips(preview));
        Ui.item(list, 0).findViewById(R.id.remove_video).performClick();
        assertEquals(0, clips(preview));
        // Once the list is empty, the added-clips label must be hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.added_text).getVisibility());
    }
}
