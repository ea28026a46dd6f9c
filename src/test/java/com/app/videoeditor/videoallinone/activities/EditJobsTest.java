/*
 * Each test opens one edit screen with a registered clip, sets its controls through Ui's touches
 * and taps, and confirms the save dialog. It then opens the edit intent that the dialog started
 * and runs it to the end. The results are checked with ffprobe and with frames decoded by ffmpeg:
 * durations, sizes, formats, codecs, sound level and pixel colours, each within a tolerance for
 * encoding. The run helper ties the edit intent to its output file, and colour reduces a frame to
 * two numbers for the look checks.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.TestVideos;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.VideoTest;
import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.app.videoeditor.videoallinone.utils.AppUtils;
import com.app.videoeditor.videoallinone.utils.IntentKeys;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Each edit run as a user runs it: the screen opened with a real video, its controls set, its
 * button tapped, a name given in the save dialog, and ProgressActivity's file looked at.
 */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest extends VideoTest {

    /** Runs the edit that the save dialog started and returns its file in the tool's folder. */
    private File run(Intent edit, int tool, String extension) throws Exception {
        // Opening the edit intent waits for its ffmpeg runs, so the file is complete when it is
        // checked.
        ProgressActivity progress = Ui.open(edit);
        // The output name comes from the "file_name" extra that the save dialog put in the intent,
        // inside the given tool's folder.
        File output = new File(AppUtils.getToolFolder(tool), edit.getStringExtra("file_name") + "." + extension);
        assertTrue(output.getPath(), output.length() > 0);
        // The progress screen's message must name the output path.
        assertTrue(((TextView) progress.findViewById(R.id.message_text)).getText().toString().contains(output.getPath()));
        return output;
    }

    private static double duration(File file) throws Exception {
        return TestVideos.duration(file.getPath());
    }

    private static String size(File file) throws Exception {
        return TestVideos.probe(file.getPath(), "v:0", "stream=width,height");
    }

    /** The mean of red minus blue, and the mean brightness, of a frame. */
    private static double[] colour(Bitmap frame) {
        double redness = 0, brightness = 0;
        for (int x = 0; x < frame.getWidth(); x += 4) {
            for (int y = 0; y < frame.getHeight(); y += 4) {
                int c = frame.getPixel(x, y);
                redness += Color.red(c) - Color.blue(c);
                brightness += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        // Every fourth pixel in both directions is sampled; for 320x240 that is 80 * 60 = 4800
        // pixels, the n used here. Brightness is the mean of r + g + b divided by three, so it
        // runs from 0 to 255.
        int n = (frame.getWidth() / 4) * (frame.getHeight() / 4);
        return new double[]{redness / n, brightness / n / 3};
    }

    @Test
    public void cutKeepsTheChosenRange() throws Exception {
        CutPreviewActivity cut = Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_CUT);
        // Each slide begins and ends at the same spot, so it acts as a tap that brings a thumb
        // there. At 25% and 75% of a 4 s clip the range is about 1000 to 3000 ms, hence 2000
        // within 300.
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.25f, 0.25f);
        Ui.slide(cut.findViewById(R.id.ranageseekbar), 0.75f, 0.75f);
        cut.findViewById(R.id.cut_now_layout).performClick();
        Intent edit = Ui.saveAs(cut, "cut_part");
        long length = edit.getLongExtra("max_range", 0) - edit.getLongExtra("min_range", 0);
        assertEquals(2000, length, 300);
        File output = run(edit, AppUtils.CUT, "mp4");
        // The output must last as long as the range the intent carries, within 0.15 s.
        assertEquals(length / 1000.0, duration(output), 0.15);
    }

    @Test
    public void omitDropsTheChosenRange() throws Exception {
        CutPreviewActivity omit = Ui.open(CutPreviewActivity.class, video, IntentKeys.ACTION, IntentKeys.ACTION_OMIT);
        Ui.slide(omit.findViewById(R.id.ranageseekbar), 0.25f, 0.25f);
        Ui.slide(omit.findViewById(R.id.ranageseekbar), 0.75f, 0.75f);
        omit.findViewById(R.id.cut_now_layout).performClick();
        Intent edit = Ui.saveAs(omit, "omitted");
        long dropped = edit.getLongExtra("max_range", 0) - edit.getLongExtra("min_range", 0);
        // Omitting leaves the 4 s clip minus the dropped range, e.g. 4 - 2 = 2 s.
        assertEquals(4 - dropped / 1000.0, duration(run(edit, AppUtils.OMIT, "mp4")), 0.25);
    }

    @Test
    public void convertWritesEachContainer() throws Exception {
        ConvertPreviewActivity convert = Ui.open(ConvertPreviewActivity.class, video, IntentKeys.EXTRA_TYPE, IntentKeys.TYPE_CONVERT);
        RecyclerView formats = convert.findViewById(R.id.output_format_recycle);
        assertFalse("the source's own format", formats.findViewHolderForAdapterPosition(0).itemView.isEnabled());
        // ffprobe's csv output quotes format names that contain commas, so the last two expected
        // names include the quotes.
        String[] names = {"avi", "flv", "\"matroska,webm\"", "\"mov,mp4,m4a,3gp,3g2,mj2\""};
        for (int i = 1; i < 5; i++) {
            Ui.tapItem(formats, i);
            convert.findViewById(R.id.cut_now_layout).performClick();
            Intent edit = Ui.saveAs(convert, "converted" + i);
            // The file extension comes from the "output_format" extra, so each format's file is
            // found by its own extension.
            File output = run(edit, AppUtils.CONVERT, edit.getStringExtra("output_format"));
            assertEquals(names[i - 1], TestVideos.probe(output.getPath(), "v:0", "format=format_name"));
        }
        // mp4 from a mov source
        video = new VideoInfo(new File(AppUtils.getToolFolder(AppUtils.CONVERT), "converted4.mov").getPath(), "mov", 4000);
        // The mov written by the fourth conversion becomes the source. With mov as the source's
        // own format, position 0 can be tapped to get mp4 again, which is checked by its isom
        // major brand.
        convert = Ui.open(ConvertPreviewActivity.class, video, IntentKeys.EXTRA_TYPE, IntentKeys.TYPE_CONVERT);
        Ui.tapItem(convert.findViewById(R.id.output_format_recycle), 0);
        convert.findViewById(R.id.cut_now_layout).performClick();
        File mp4 = run(Ui.saveAs(convert, "converted0"), AppUtils.CONVERT, "mp4");
        assertEquals("isom", TestVideos.probe(mp4.getPath(), "v:0", "format_tags=major_brand"));
    }

    @Test
    public void videoToAudioWritesEachFormatOfTheRange() throws Exception {
        ConvertPreviewActivity audio = Ui.open(ConvertPreviewActivity.class, video, IntentKeys.EXTRA_TYPE, IntentKeys.TYPE_VIDEO_TO_AUDIO);
        Ui.slide(audio.findViewById(R.id.ranageseekbar), 0.5f, 0.5f);
        // Positions 0 to 4 give these codecs, and the last two both write AAC. The single slide,
        // from the middle to the middle, brings one thumb there, so the range is half the clip.
        String[] codecs = {"mp3", "pcm_s16le", "flac", "aac", "aac"};
        for (int i = 0; i < 5; i++) {
            Ui.tapItem(audio.findViewById(R.id.output_format_recycle), i);
            audio.findViewById(R.id.cut_now_layout).performClick();
            Intent edit = Ui.saveAs(audio, "sound" + i);
            File output = run(edit, AppUtils.VIDEO_TO_AUDIO, edit.getStringExtra("output_format"));
            assertEquals(codecs[i], TestVideos.probe(output.getPath(), "a:0", "stream=codec_name"));
            // An empty probe of "v" means the file has no video stream at all.
            assertEquals("", TestVideos.probe(output.getPath(), "v", "stream=codec_name"));
            // The duration must match the "video_duration" extra that the save dialog wrote.
            assertEquals(edit.getIntExtra("video_duration", 0) / 1000.0, duration(output), 0.15);
        }
    }

    @Test
    public void gifHasTheChosenSizeAndRange() throws Exception {
        CreateGifPreviewActivity gif = Ui.open(CreateGifPreviewActivity.class, video,
                IntentKeys.OUTPUT_FOLDER, AppUtils.getToolFolder(AppUtils.GIF));
        Ui.slide(gif.findViewById(R.id.ranageseekbar), 0.5f, 0.5f);
        // Sliding seekbar_1 from its end to half way sets the GIF to about half the 320 pixel
        // width, hence 160 within 8.
        Ui.slide(gif.findViewById(R.id.seekbar_1), 1f, 0.5f);
        ((EditText) gif.findViewById(R.id.frame_edittext)).setText("5");
        gif.findViewById(R.id.create_gif).performClick();
        Intent edit = Ui.saveAs(gif, "moving");
        File output = run(edit, AppUtils.GIF, "gif");
        // The GIF's size must equal the width and height extras, and its length must equal the
        // range given by the min_value and max_value extras.
        assertEquals(edit.getIntExtra("width", 0) + "," + edit.getIntExtra("height", 0), size(output));
        assertEquals(160, edit.getIntExtra("width", 0), 8);
        assertEquals((edit.getIntExtra("max_value", 0) - edit.getIntExtra("min_value", 0)) / 1000.0, duration(output), 0.25);
    }

    @Test
    public void fadeStartsAndEndsDark() throws Exception {
        FadeSettingActivity fade = Ui.open(FadeSettingActivity.class, video);
        Ui.slide(fade.findViewById(R.id.ranageseekbar), 0.25f, 0.25f);
        Ui.slide(fade.findViewById(R.id.ranageseekbar), 0.75f, 0.75f);
        fade.findViewById(R.id.adjust_btn).performClick();
        File output = run(Ui.saveAs(fade, "faded"), AppUtils.FADE, "mp4");
        // Brightness below 25 at 0 s and at 3.9 s, and above 60 at 2 s, shows the picture fades in
        // from dark and out to dark with the middle shown in full.
        assertTrue(colour(TestVideos.frame(output.getPath(), 0))[1] < 25);
        assertTrue(colour(TestVideos.frame(output.getPath(), 2))[1] > 60);
        assertTrue(colour(TestVideos.frame(output.getPath(), 3.9))[1] < 25);
    }

    @Test
    public void splitWritesTwoPartsThatMakeTheVideo() throws Exception {
        SplitVideoPreviewActivity split = Ui.open(SplitVideoPreviewActivity.class, video,
                IntentKeys.OPERATION_TYPE, IntentKeys.SPLIT_OPERATION);
        // The slide moves the split point from the middle to a quarter, about 1 s into the 4 s
        // clip.
        Ui.slide(split.findViewById(R.id.ranageseekbar), 0.5f, 0.25f);
        split.findViewById(R.id.split_now_btn).performClick();
        Intent edit = Ui.saveAs(split, "first");
        Ui.open(edit);
        // The first part takes the name typed in the dialog; the second part's name is read from
        // the "file_name_2" extra.
        File first = new File(AppUtils.getToolFolder(AppUtils.SPLIT), "first.mp4");
        File second = new File(AppUtils.getToolFolder(AppUtils.SPLIT), edit.getStringExtra("file_name_2") + ".mp4");
        assertEquals(edit.getIntExtra("split_duration", 0) / 1000.0, duration(first), 0.15);
        // Together the parts must make up the 4 s source within 0.25 s.
        assertEquals(4.0, duration(first) + duration(second), 0.25);
    }

    @Test
    public void speedPlaysTheRangeFasterOrSlowerInPictureAndSound() throws Exception {
        // the seek bar's ends: 2x and 0.5x
        for (float end : new float[]{1f, 0f}) {
            SplitVideoPreviewActivity speed = Ui.open(SplitVideoPreviewActivity.class, video,
                    IntentKeys.OPERATION_TYPE, IntentKeys.SPEED_OPERATION);
            // The thumbs move from the ends to 22.2% and 77.8% of the bar, which leaves a range
            // around the middle of the clip.
            Ui.slide(speed.findViewById(R.id.speed_rangeseekbar), 0f, 0.222f);
            Ui.slide(speed.findViewById(R.id.speed_rangeseekbar), 1f, 0.778f);
            Ui.slide(speed.findViewById(R.id.speedseekbar), 0.33f, end);
            speed.findViewById(R.id.split_now_btn).performClick();
            Intent edit = Ui.saveAs(speed, "speed" + end);
            assertEquals(end == 1f ? 2.0f : 0.5f, edit.getFloatExtra("speed", 0), 0.01f);
            // The expected length is the range in seconds divided by the speed: a 2 s range at 2x
            // gives 1 s, and at 0.5x gives 4 s.
            double expected = (edit.getIntExtra("max_value", 0) - edit.getIntExtra("min_value", 0))
                    / 1000.0 / edit.getFloatExtra("speed", 0);
            File output = run(edit, AppUtils.SPEED, "mp4");
            // within one frame of the 10 frames a second clip, picture and sound alike
            for (String stream : new String[]{"v:0", "a:0"}) {
                assertEquals(stream, expected, Double.parseDouble(TestVideos.probe(output.getPath(), stream, "stream=duration")), 0.1);
            }
        }
    }

    @Test
    public void volumeMakesTheSoundLouder() throws Exception {
        SplitVideoPreviewActivity volume = Ui.open(SplitVideoPreviewActivity.class, video,
                IntentKeys.OPERATION_TYPE, IntentKeys.VOLUME_OPERATION);
        // Sliding from a third of the bar to its end must raise the output's RMS level to the
        // source's level plus 6 dB, within 1 dB.
        Ui.slide(volume.findViewById(R.id.speedseekbar), 0.33f, 1f);
        volume.findViewById(R.id.split_now_btn).performClick();
        File output = run(Ui.saveAs(volume, "louder"), AppUtils.VOLUME, "mp4");
        // twice the amplitude is 6 dB more
        assertEquals(TestVideos.audioLevel(video.videopath) + 6, TestVideos.audioLevel(output.getPath()), 1);
    }

    @Test
    public void resizeScalesToTheChosenSize() throws Exception {
        ResizeVideoPreviewActivity resize = Ui.open(ResizeVideoPreviewActivity.class, video, IntentKeys.ORIGIN_SOURCE, IntentKeys.HOME);
        // a width equal to the height before it still takes the height along: 240 wide is 180 high
        Ui.slide(resize.findViewById(R.id.seekbar_1), 1f, 0.75f);
        assertEquals("240x180", ((TextView) resize.findViewById(R.id.widthtext)).getText() + "x"
                + ((TextView) resize.findViewById(R.id.heighttext)).getText());
        // Half way along the bar gives a width of about 160, and the encoded file must have
        // exactly the width and height extras.
        Ui.slide(resize.findViewById(R.id.seekbar_1), 0.75f, 0.5f);
        resize.findViewById(R.id.split_now_btn).performClick();
        Intent edit = Ui.saveAs(resize, "smaller");
        assertEquals(160, edit.getIntExtra("width", 0), 4);
        assertEquals(edit.getIntExtra("width", 0) + "," + edit.getIntExtra("height", 0),
                size(run(edit, AppUtils.RESIZE, "mp4")));
    }

    @Test
    public void rotateTurnsByEachQuarterEitherWay() throws Exception {
        // A red corner at the top left of a blue picture shows where the top left went.
        video = TestVideos.make(folder.getRoot(), "corner", "color=c=blue:size=320x240,drawbox=w=80:h=60:c=red:t=fill", 1);
        // Where the red corner lands after n clockwise quarter turns, as x and y fractions: index
        // 0 is top left, 1 top right, 2 bottom right and 3 bottom left.
        int[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int turns : new int[]{1, 2, 3, -1, -2, -3}) {
            RotateVideoPreviewActivity rotate = Ui.open(RotateVideoPreviewActivity.class, video, IntentKeys.SOURCE_SCREEN, IntentKeys.HOME);
            for (int i = 0; i < Math.abs(turns); i++) {
                // Negative counts tap rotate_left and positive counts tap rotate_right.
                rotate.findViewById(turns > 0 ? R.id.rotate_right : R.id.rotate_left).performClick();
            }
            rotate.findViewById(R.id.mute_btn).performClick();
            File output = run(Ui.saveAs(rotate, "turned" + turns), AppUtils.ROTATE, "mp4");
            Bitmap frame = TestVideos.frame(output.getPath(), 0);
            // An odd number of quarter turns swaps the width and height.
            assertEquals(turns % 2 == 0 ? "320,240" : "240,320", size(output));
            // (turns + 4) % 4 maps left turns onto the equal right turns: -1 gives 3 and -3 gives
            // 1.
            int[] corner = corners[(turns + 4) % 4];
            // The sample sits 5 pixels in from the chosen corner: for {1, 0} on a 240x320 frame it
            // is (235, 5).
            int red = frame.getPixel(corner[0] * (frame.getWidth() - 10) + 5, corner[1] * (frame.getHeight() - 10) + 5);
            assertTrue("turns " + turns, Color.red(red) > 150 && Color.blue(red) < 100);
        }
    }

    @Test
    public void cropKeepsTheChosenRectangle() throws Exception {
        CropSettingActivity crop = Ui.open(CropSettingActivity.class, video);
        // Dragging from a quarter to three quarters of the image selects a rectangle of about half
        // the 320 pixel width.
        Ui.drag(crop.findViewById(R.id.album_image), 0.25f, 0.25f, 0.75f, 0.75f);
        crop.findViewById(R.id.cut_now_layout).performClick();
        Intent edit = Ui.saveAs(crop, "cropped");
        int width = edit.getIntExtra("output_width", 0), height = edit.getIntExtra("output_height", 0);
        assertEquals(160, width, 20);
        // Odd dimensions are expected to be rounded down to even in the file: 161x121 gives
        // 160,120.
        assertEquals((width - width % 2) + "," + (height - height % 2), size(run(edit, AppUtils.CROP, "mp4")));
    }

    @Test
    public void adjustBrightensTheVideo() throws Exception {
        AdjustPreviewActivity adjust = Ui.open(AdjustPreviewActivity.class, video);
        // The brightness tool is selected first so that its seek bar is the one the slide moves.
        adjust.findViewById(R.id.brightness_linear).performClick();
        Ui.slide(adjust.findViewById(R.id.brightness_seekbar), 0f, 0.5f);
        adjust.findViewById(R.id.adjust_btn).performClick();
        File output = run(Ui.saveAs(adjust, "brighter"), AppUtils.ADJUST, "mp4");
        // The output's frame at 1 s must be at least 40 brighter than the source's frame at the
        // same time.
        assertTrue(colour(TestVideos.frame(output.getPath(), 1))[1]
                > colour(TestVideos.frame(video.videopath, 1))[1] + 40);
    }

    @Test
    public void blackAndWhiteWritesEachEffect() throws Exception {
        BlackAndWhiteActivity blackWhite = Ui.open(BlackAndWhiteActivity.class, video);
        HashSet<String> looks = new HashSet<>();
        for (int position = 0; position < 13; position++) {
            Ui.tapItem(blackWhite.findViewById(R.id.frame_recyceler), position);
            // Tapping an effect starts a preview ffmpeg run, which must end before the done item
            // is clicked.
            TestVideos.awaitFfmpeg();
            shadowOf(blackWhite).clickMenuItem(R.id.action_done);
            File output = run(Ui.saveAs(blackWhite, "effect" + position), AppUtils.BLACK_WHITE, "mp4");
            Bitmap frame = TestVideos.frame(output.getPath(), 1);
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            // Whole pixel arrays are kept as strings, so 13 distinct entries proves that every
            // effect wrote a different picture.
            looks.add(Arrays.toString(pixels));
            if (position == 0) {
                // The first effect must have red and blue equal on average within 3, as a grey
                // picture has.
                assertEquals(0, colour(frame)[0], 3);
            }
        }
        assertEquals(13, looks.size());
    }

    @Test
    public void blurBackgroundFillsASquare() throws Exception {
        BlurBackPreviewActivity blur = Ui.open(BlurBackPreviewActivity.class, video);
        blur.findViewById(R.id.blur_btn).performClick();
        // The 320x240 source must come out as a 320x320 square.
        assertEquals("320,320", size(run(Ui.saveAs(blur, "blurred"), AppUtils.BLUR_BACKGROUND, "mp4")));
        // an interstitial closed, then the screen left before the save dialog was due: none shows
        Dialog last = ShadowDialog.getLatestDialog();
        // This InterstitialAd calls the dismissal callback from show itself, so the code that runs
        // after an ad goes ahead without any ad screen.
        blur.onAdLoaded(new InterstitialAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        blur.findViewById(R.id.blur_btn).performClick();
        blur.findViewById(R.id.back_arrow).performClick();
        // A second of main-looper time passes so that any delayed dialog would have appeared; the
        // latest dialog must still be the one from before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backgroundShowsAroundTheVideo() throws Exception {
        BackgroundPreviewActivity background = Ui.open(BackgroundPreviewActivity.class, video);
        // Item 2 of the background list is picked, and its image file's path arrives in the
        // "image_path" extra.
        Ui.tapItem(background.findViewById(R.id.background_recyceler), 2);
        shadowOf(background).clickMenuItem(R.id.action_done);
        Intent edit = Ui.saveAs(background, "framed");
        File output = run(edit, AppUtils.BACKGROUND, "mp4");
        assertEquals("320,320", size(output));
        int expected = BitmapFactory.decodeFile(edit.getStringExtra("image_path")).getPixel(0, 0);
        // The output frame's pixel at (2, 2) must match the chosen image's top-left pixel in red
        // and blue within 12.
        int corner = TestVideos.frame(output.getPath(), 1).getPixel(2, 2);
        assertEquals(Color.red(expected), Color.red(corner), 12);
        assertEquals(Color.blue(expected), Color.blue(corner), 12);
    }

    @Test
    public void colourOverlayMixesTheColourAtItsOpacityInPreviewAndVideo() throws Exception {
        VideoInfo grey = TestVideos.make(folder.getRoot(), "grey", "color=c=0x606060:size=320x240", 2);
        OverlayPreviewActivity overlay = Ui.open(OverlayPreviewActivity.class, grey);
        // colour's position, opacity in %, and the mix of that colour with #606060
        int[][] cases = {{0, 50, 175, 48, 48}, {4, 80, 19, 19, 223}};
        // Worked mixes: 50% of 255 plus 50% of 0x60 (96) is 175.5, and 50% of 0 plus 48 is 48. At
        // 80%, the blue is 0.8 * 255 + 0.2 * 96 = 223.2 and the other channels are 0.2 * 96 =
        // 19.2.
        for (int[] mix : cases) {
            ((SeekBar) overlay.findViewById(R.id.opacityseekbar)).setProgress(mix[1]);
            Ui.tapItem(overlay.findViewById(R.id.effect_recycler), mix[0]);
            TestVideos.awaitFfmpeg();
            // The preview image is read after the preview ffmpeg run and before saving, so the
            // same mix is checked in both the preview and the video.
            Bitmap preview = ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
            shadowOf(overlay).clickMenuItem(R.id.action_done);
            Intent edit = Ui.saveAs(overlay, "tinted" + mix[0]);
            // For colour overlays, the save dialog must start VideoEffectProgressActivity.
            assertEquals(VideoEffectProgressActivity.class.getName(), edit.getComponent().getClassName());
            Bitmap saved = TestVideos.frame(run(edit, AppUtils.COLOR_OVERLAY, "mp4").getPath(), 1);
            // The centre pixel, (160, 120), of both the preview and the saved frame must match the
            // expected mix within 30 per channel.
            for (int c : new int[]{preview.getPixel(160, 120), saved.getPixel(160, 120)}) {
                assertEquals(mix[2], Color.red(c), 30);
                assertEquals(mix[3], Color.green(c), 30);
                assertEquals(mix[4], Color.blue(c), 30);
            }
        }
    }
}
