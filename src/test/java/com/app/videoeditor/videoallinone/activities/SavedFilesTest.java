/*
 * Robolectric tests of the saved-creations screens: the tool grid, each tool's list of saved
 * files, and opening or deleting an item, plus the path taken when storage permission is refused.
 * Saved files are made by running the real tools (a cut through ProgressActivity and a frame
 * extraction through CutPreviewActivity). Their output goes into the app's tool folders, not the
 * temporary folder. Expected counts are therefore read from disk, or the folder is cleared first.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aToolsSavedFilesOpenAndADeleteLeavesTheList() throws Exception {
        // With these permissions granted, tapping a tool opens its list instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoInfo video = TestVideos.make(folder.getRoot(), "clip");
        File cuts = new File(AppUtils.getToolFolder(AppUtils.CUT));
        for (String name : new String[]{"saved_a", "saved_b"}) {
            // Two cuts, each from 1000 to 2000 ms, saved as saved_a and saved_b.
            Ui.open(new Intent(RuntimeEnvironment.getApplication(), ProgressActivity.class).putExtra("file_path", video.videopath)
                    .putExtra("file_name", name).putExtra("min_range", 1000L).putExtra("max_range", 2000L)
                    .putExtra(IntentKeys.ACTION, IntentKeys.ACTION_CUT));
        }
        // Counted from disk rather than assumed to be 2, because the cut folder is shared beyond
        // this test.
        int saved = cuts.list().length;
        SaveCreationGridActivity grid = Robolectric.setupActivity(SaveCreationGridActivity.class);
        // The grid position tapped is the tool constant itself, so AppUtils.CUT doubles as the row
        // index.
        Ui.tapItem(grid.findViewById(R.id.savefilerecycler), AppUtils.CUT);
        SavedCreationActivity creations = Ui.open(shadowOf(grid).getNextStartedActivity());
        RecyclerView files = creations.findViewById(R.id.save_recycler);
        assertEquals(saved, files.getAdapter().getItemCount());
        Ui.tapItem(files, 0);
        Intent open = shadowOf(creations).getNextStartedActivity();
        // The string "true" under this key marks an open that came from the saved list.
        assertEquals("true", open.getStringExtra("frome_save_file_fragment"));
        FramePreviewActivity preview = Ui.open(open);
        Ui.awaitListing();
        preview.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_text).performClick();
        // One delete must remove one file from disk and one row from the list still open
        // underneath.
        assertEquals(saved - 1, cuts.list().length);
        assertEquals(saved - 1, files.getAdapter().getItemCount());
    }

    @Test
    public void extractionsOfFramesAreListedAndOpenTheirFrames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // only this test's extraction: other tests' ones, emptied by their deletes, go first
        File[] others = new File(AppUtils.extractFramePath).listFiles();
        // listFiles returns null when the directory does not exist, so that case is treated as
        // empty.
        for (File other : others == null ? new File[0] : others) {
            // Frames are deleted first because File.delete does not remove a directory that still
            // has files in it.
            for (File frame : other.listFiles()) {
                frame.delete();
            }
            other.delete();
        }
        VideoInfo video = TestVideos.make(folder.getRoot(), "clip");
        CutPreviewActivity cut = Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_EXTRACT_FRAME);
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.25f, 0.25f);
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.3f, 0.3f);
        cut.findViewById(R.id.cut_now_layout).performClick();
        TestVideos.awaitFfmpeg();
        SaveCreationGridActivity grid = Robolectric.setupActivity(SaveCreationGridActivity.class);
        Ui.tapItem(grid.findViewById(R.id.savefilerecycler), AppUtils.EXTRACT_FRAME);
        SavedCreationActivity creations = Ui.open(shadowOf(grid).getNextStartedActivity());
        RecyclerView saved = creations.findViewById(R.id.save_recycler);
        // Exactly one, since the folder was emptied before this extraction.
        assertEquals(1, saved.getAdapter().getItemCount());
        // Each row is an ImageView, and the thumbnail must already be a loaded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) Ui.item(saved, 0)).getDrawable()).getBitmap());
        Ui.tapItem(saved, 0);
        ExtractedFrameActivity frames = Ui.open(shadowOf(creations).getNextStartedActivity());
        Ui.awaitListing();
        String extraction = frames.getIntent().getStringExtra("save_file_path");
        RecyclerView frameGrid = frames.findViewById(R.id.frame_recycle);
        assertTrue(new File(extraction).list().length >= 2);
        assertEquals(new File(extraction).list().length, frameGrid.getAdapter().getItemCount());
        Ui.tapItem(frameGrid, 0);
        // Tapping a frame passes the extraction folder on as "save_path".
        assertEquals(extraction, shadowOf(frames).getNextStartedActivity().getStringExtra("save_path"));
    }

    @Test
    public void aRefusedPermissionSaysWhyThenOpensTheAppsSettings() {
        SaveCreationGridActivity grid = Robolectric.setupActivity(SaveCreationGridActivity.class);
        // No permission has been granted here, so the tap requests permissions instead of opening
        // the list.
        Ui.tapItem(grid.findViewById(R.id.savefilerecycler), AppUtils.CUT);
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        // Builds a result that denies every requested permission, matching the request's length.
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        grid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.storage_permission_alert),
                ((TextView) why.findViewById(android.R.id.message)).getText().toString());
        // Empties the queue so that the only started activity read below is the settings screen.
        shadowOf(grid).clearNextStartedActivities();
        why.dismiss();
        // The dismiss handling runs on the main looper, so the looper is idled before the settings
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(grid).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen must open on this app's own package details.
        assertEquals("package:com.app.videoeditor.videoallinone", settings.getDataString());
    }
}
