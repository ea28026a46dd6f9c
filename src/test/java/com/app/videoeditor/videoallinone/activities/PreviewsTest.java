/*
 * Robolectric tests for screens whose previews come from their own ffmpeg runs: frame extraction
 * followed by browsing, sharing and deleting the frames, and then the crop, adjust,
 * black-and-white, blur and overlay previews. Each test opens a screen on the inherited video clip
 * and acts on it with clicks, taps or slides. It waits with TestVideos.awaitFfmpeg, then checks
 * the bitmap shown in an ImageView or counts files on disk. Tests that need an unreadable or
 * missing input swap the inherited video for a clip made in the inherited folder.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.TestVideos;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.VideoTest;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.app.videoeditor.videoallinone.utils.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The screens that run ffmpeg themselves: extracted frames, the crop frame and the effect previews.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewsTest extends VideoTest {

    /**
     * Pulls the bitmap out of an ImageView; if the view holds a drawable that is not a
     * BitmapDrawable, the cast throws and the test fails.
     */
    private static Bitmap shown(Activity screen, int image) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(image)).getDrawable()).getBitmap();
    }

    @Test
    public void extractedFramesAreListedPagedSharedAndDeleted() throws Exception {
        // ACTION_EXTRACT_FRAME makes the cut screen extract frames instead of cutting.
        CutPreviewActivity cut = Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_EXTRACT_FRAME);
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.25f, 0.25f);
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.3f, 0.3f);
        cut.findViewById(R.id.cut_now_layout).performClick();
        TestVideos.awaitFfmpeg();
        // Confirming the finished dialog is what starts ExtractedFrameActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_text).performClick();
        ExtractedFrameActivity frames = Ui.open(shadowOf(cut).getNextStartedActivity());
        Ui.awaitListing();
        // This local name hides the inherited folder field, which is why the broken clip below is
        // built from this.folder.
        String folder = frames.getIntent().getStringExtra("save_file_path");
        int count = new File(folder).list().length;
        // At least two frames, numbered from extract_frame001.jpg.
        assertTrue(count >= 2 && new File(folder, "extract_frame001.jpg").exists());
        RecyclerView grid = frames.findViewById(R.id.frame_recycle);
        // The grid must list exactly the files on disk.
        assertEquals(count, grid.getAdapter().getItemCount());

        Ui.tapItem(grid, 0);
        FramePreviewActivity preview = Ui.open(shadowOf(frames).getNextStartedActivity());
        Ui.awaitListing();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(count, pager.getAdapter().getCount());
        preview.findViewById(R.id.share_layout).performClick();
        // The started intent wraps the ACTION_SEND intent under EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A content scheme means the frame is shared through a content URI, not a file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Deletes every frame one at a time; with 3 frames, disk, grid and pager must go to 2,
        // then 1, then 0 together, including the grid of the ExtractedFrameActivity that is still
        // open underneath.
        for (int left = count - 1; left >= 0; left--) {
            preview.findViewById(R.id.delete_layout).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            ask.findViewById(R.id.ok_text).performClick();
            assertEquals(left, new File(folder).list().length);
            assertEquals(left, grid.getAdapter().getItemCount());
            assertEquals(left, pager.getAdapter().getCount());
        }
        // Both screens must switch to their empty view once the last frame is gone.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.VISIBLE, frames.findViewById(R.id.no_data_layout).getVisibility());

        // A file that ffmpeg cannot read
        video = new VideoInfo(new File(this.folder.getRoot(), "broken.mp4").getPath(), "broken", 4000);
        // An empty file, which ffmpeg cannot decode, so extraction must end with the failure
        // toast.
        new File(video.videopath).createNewFile();
        cut = Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_EXTRACT_FRAME);
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.5f, 0.5f);
        cut.findViewById(R.id.cut_now_layout).performClick();
        TestVideos.awaitFfmpeg();
        assertEquals(cut.getString(R.string.fail_message_extract_frame), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropShowsFfmpegsFrameWhenNoneCanBeRead() throws Exception {
        File unread = new File(folder.getRoot(), "unread.mp4");
        // A copy written under a new path and never registered, unlike the inherited clip.
        TestVideos.run("-y", "-i", video.videopath, unread.getPath());
        video = new VideoInfo(unread.getPath(), "unread", 4000);
        CropSettingActivity crop = Ui.open(CropSettingActivity.class, video);
        Bitmap frame = shown(crop, R.id.album_image);
        // The screen must still show a 320 by 240 frame, and its progress layout must already be
        // hidden when open returns.
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());
        assertEquals(View.GONE, crop.findViewById(R.id.progresslayout).getVisibility());
    }

    @Test
    public void adjustPreviewFollowsTheSettings() throws Exception {
        AdjustPreviewActivity adjust = Ui.open(AdjustPreviewActivity.class, video);
        adjust.findViewById(R.id.brightness_linear).performClick();
        // Dims brightness and confirms, keeps that preview, then raises brightness and confirms
        // again; sameAs compares pixels, so the two previews must differ.
        Ui.slide(adjust.findViewById(R.id.brightness_seekbar), 0f, 0.2f);
        adjust.findViewById(R.id.confirm_setting).performClick();
        TestVideos.awaitFfmpeg();
        Bitmap dim = shown(adjust, R.id.preview_image);
        Ui.slide(adjust.findViewById(R.id.brightness_seekbar), 0.2f, 0.8f);
        adjust.findViewById(R.id.confirm_setting).performClick();
        TestVideos.awaitFfmpeg();
        assertFalse(dim.sameAs(shown(adjust, R.id.preview_image)));
    }

    @Test
    public void blackAndWhitePreviewFollowsTheEffect() throws Exception {
        BlackAndWhiteActivity blackWhite = Ui.open(BlackAndWhiteActivity.class, video);
        Bitmap plain = shown(blackWhite, R.id.preview_image);
        // Tapping effect 2 must change the preview from the one shown on open.
        Ui.tapItem(blackWhite.findViewById(R.id.frame_recyceler), 2);
        TestVideos.awaitFfmpeg();
        assertFalse(plain.sameAs(shown(blackWhite, R.id.preview_image)));

        // The file is never created, so the screen must show its no-preview view.
        video = new VideoInfo(new File(folder.getRoot(), "none.mp4").getPath(), "none", 4000);
        blackWhite = Ui.open(BlackAndWhiteActivity.class, video);
        assertEquals(View.VISIBLE, blackWhite.findViewById(R.id.no_preview_relative).getVisibility());
    }

    @Test
    public void blurPreviewIsTheFrameOverItsBlurredSquare() throws Exception {
        Bitmap blurred = shown(Ui.open(BlurBackPreviewActivity.class, video), R.id.preview_image);
        // Only the squareness of the blurred output is checked, not its size.
        assertEquals(blurred.getWidth(), blurred.getHeight());
    }

    @Test
    public void overlayPreviewFollowsColourAndOpacity() throws Exception {
        OverlayPreviewActivity overlay = Ui.open(OverlayPreviewActivity.class, video);
        // Picks overlay colour 0, then raises opacity with a slide; the pixel at (100, 100) must
        // change, and must change again when colour 4 is chosen.
        Ui.tapItem(overlay.findViewById(R.id.effect_recycler), 0);
        TestVideos.awaitFfmpeg();
        Bitmap half = shown(overlay, R.id.preview_image);
        Ui.slide(overlay.findViewById(R.id.opacityseekbar), 0.5f, 0.9f);
        TestVideos.awaitFfmpeg();
        Bitmap strong = shown(overlay, R.id.preview_image);
        assertNotEquals(half.getPixel(100, 100), strong.getPixel(100, 100));
        Ui.tapItem(overlay.findViewById(R.id.effect_recycler), 4);
        TestVideos.awaitFfmpeg();
        assertNotEquals(strong.getPixel(100, 100), shown(overlay, R.id.preview_image).getPixel(100, 100));
    }
}
