package com.app.videoeditor.videoallinone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.arthenica.mobileffmpeg.FFmpeg;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test videos made with ffmpeg, and the waits for the app's own ffmpeg runs.
 */
public final class TestVideos {

    private TestVideos() {
    }

    /** Runs ffmpeg (or ffprobe, when args[0] is "ffprobe") and returns what it printed on stdout. */
    public static String run(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        if (!args[0].equals("ffprobe")) {
            command.add("ffmpeg");
        }
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        if (process.waitFor() != 0) {
            throw new AssertionError("failed: " + command);
        }
        return out;
    }

    /** ffprobe's value of one entry (e.g. "stream=width,height" or "format=duration"), comma-separated. */
    public static String probe(String path, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", path);
    }

    /** A video of the size and length with a tone, registered as a device's decoder would report it. */
    public static VideoInfo make(File dir, String name, int width, int height, int seconds) throws Exception {
        dir.mkdirs();
        File video = new File(dir, name + ".mp4");
        run("-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", video.getPath());
        register(video.getPath(), seconds * 1000);
        return new VideoInfo(video.getPath(), name, seconds * 1000);
    }

    public static VideoInfo make(File dir, String name) throws Exception {
        return make(dir, name, 320, 240, 4);
    }

    /** Registers a frame, the size and the duration of a video for MediaMetadataRetriever and ThumbnailUtils. */
    public static void register(String path, int durationMs) throws Exception {
        File frame = new File(path + ".png");
        run("-y", "-i", path, "-frames:v", "1", frame.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        frame.delete();
        ShadowMediaMetadataRetriever.addFrame(path, 1, bitmap);
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500L, bitmap);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + bitmap.getWidth());
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + bitmap.getHeight());
    }

    /** Waits until the app's ffmpeg runs have ended, then delivers their callbacks. */
    public static void awaitFfmpeg() throws InterruptedException {
        for (int i = 0; i < 1200 && !FFmpeg.listExecutions().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
