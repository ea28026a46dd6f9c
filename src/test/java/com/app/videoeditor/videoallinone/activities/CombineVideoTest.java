/*
 * Runs every combine layout end to end. Four one-second solid-colour clips are put in the fake
 * media store. For each layout, the tile is opened from FramePickerActivity, each slot is filled
 * by picking a clip in JoinVideoActivity, and the combined file is saved and rendered. The
 * output's size is then checked, and the pixel in the middle of each slot must have the colour of
 * the clip placed there. The picker activity and the store's list are shared by all the layouts in
 * this one test.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;

import com.app.videoeditor.videoallinone.FakeMediaStore;
import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.TestVideos;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.utils.AppUtils;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CombineVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each tile, the size of its video from 160x120 clips, and the middle of each clip in it. */
    private static final Object[][] LAYOUTS = {
            {R.id.horizontal_linear, "320,120", new int[]{80, 60, 240, 60}},
            {R.id.vertical_linear, "160,240", new int[]{80, 60, 80, 180}},
            {R.id.three_linear, "480,120", new int[]{80, 60, 240, 60, 400, 60}},
            {R.id.three_linear_1, "320,240", new int[]{80, 60, 240, 60, 160, 180}},
            {R.id.fifth_linear, "320,240", new int[]{80, 120, 240, 60, 240, 180}},
            {R.id.sixth_linear, "320,240", new int[]{80, 60, 80, 180, 240, 120}},
            {R.id.four_linear, "320,240", new int[]{80, 60, 240, 60, 80, 180, 240, 180}},
            {R.id.four_linear1, "640,120", new int[]{80, 60, 240, 60, 400, 60, 560, 60}},
            {R.id.four_linear2, "480,240", new int[]{240, 60, 80, 180, 240, 180, 400, 180}},
            {R.id.four_linear3, "480,240", new int[]{80, 60, 240, 60, 400, 60, 240, 180}},
            {R.id.four_linear4, "320,360", new int[]{80, 180, 240, 60, 240, 180, 240, 300}},
            {R.id.four_linear5, "320,360", new int[]{80, 60, 80, 180, 80, 300, 240, 180}}};
    /**
     * COLOURS[i] is the RGB expected for the ffmpeg colour named NAMES[i]; clip i is made with
     * that name, so slot i should show COLOURS[i].
     */
    private static final int[] COLOURS = {Color.RED, Color.rgb(0, 128, 0), Color.BLUE, Color.YELLOW};
    private static final String[] NAMES = {"red", "green", "blue", "yellow"};

    @Test
    public void eachTileCombinesPickedClipsInItsLayout() throws Exception {
        // The store must be registered before JoinVideoActivity queries it; the videos are then
        // added in NAMES order, so list row i has colour i.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        for (String name : NAMES) {
            FakeMediaStore.VIDEOS.add(TestVideos.make(folder.getRoot(), name, "color=c=" + name + ":size=160x120", 1));
        }
        FramePickerActivity picker = Robolectric.setupActivity(FramePickerActivity.class);
        for (Object[] layout : LAYOUTS) {
            picker.findViewById((Integer) layout[0]).performClick();
            // The tile's click only records the intent it started; open builds the preview from
            // that intent.
            JoinVideoPreview preview = Ui.open(shadowOf(picker).getNextStartedActivity());
            int[] middles = (int[]) layout[2];
            for (int clip = 0; clip < middles.length / 2; clip++) {
                preview.findViewById(R.id.add_video).performClick();
                ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
                JoinVideoActivity videos = Ui.open(pick.intent);
                ListView list = videos.findViewById(R.id.video_list);
                // Slot clip gets list row clip, so the slots are filled red, green, blue and
                // yellow in order.
                list.performItemClick(list.getChildAt(clip), clip, clip);
                // The pick's result is handed back to the preview by hand because the two
                // activities are built separately.
                shadowOf(preview).receiveResult(pick.intent, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
            }
            preview.findViewById(R.id.combine_video).performClick();
            Intent edit = Ui.saveAs(preview, "layout" + layout[0]);
            Ui.open(edit);
            // The file is found by the name the save dialog put in the edit intent, "layout"
            // followed by the tile's id.
            File output = new File(AppUtils.getToolFolder(AppUtils.COMBINE_VIDEO), edit.getStringExtra("file_name") + ".mp4");
            assertEquals(edit.getStringExtra("video_type"), layout[1], TestVideos.probe(output.getPath(), "v:0", "stream=width,height"));
            // A frame at 0.5 s, half way through the one-second clips.
            Bitmap frame = TestVideos.frame(output.getPath(), 0.5);
            for (int clip = 0; clip < middles.length / 2; clip++) {
                int pixel = frame.getPixel(middles[2 * clip], middles[2 * clip + 1]);
                // Shifts of 16, 8 and 0 pick red, green and blue; each channel must be within 40
                // of the clip's colour, allowing for encoding loss.
                for (int channel = 16; channel >= 0; channel -= 8) {
                    assertEquals(edit.getStringExtra("video_type") + " clip " + clip,
                            (COLOURS[clip] >> channel) & 0xFF, (pixel >> channel) & 0xFF, 40);
                }
            }
        }
    }
}
