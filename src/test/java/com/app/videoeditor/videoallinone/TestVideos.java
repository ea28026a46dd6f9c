/*
 * Makes real media files by running the ffmpeg and ffprobe command-line tools in child processes,
 * and inspects the app's outputs with the same tools. make writes a clip, and register then feeds
 * a frame and metadata from it into Robolectric's MediaMetadataRetriever and MediaExtractor
 * shadows, so the app under test can read the clip as it would on a device. awaitFfmpeg covers the
 * app's side: it waits for the app's own mobile-ffmpeg runs and then delivers their main-thread
 * callbacks.
 */
package com.app.videoeditor.videoallinone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.app.videoeditor.videoallinone.models.VideoInfo;
import com.arthenica.mobileffmpeg.FFmpeg;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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
        // A leading "ffprobe" names the tool itself; any other first argument is taken as an
        // ffmpeg argument, and the program name is put in front.
        if (!args[0].equals("ffprobe")) {
            command.add("ffmpeg");
        }
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Stdout is read to its end before waitFor, so a child that prints a lot cannot stall on a
        // full pipe. Stderr is discarded, so a failure shows only the command in the
        // AssertionError.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        if (process.waitFor() != 0) {
            throw new AssertionError("failed: " + command);
        }
        return out;
    }

    /** ffprobe's values of the entries (e.g. "stream=width,height") of the streams (e.g. "v:0"), comma-separated. */
    public static String probe(String path, String streams, String entries) throws Exception {
        // csv=p=0 prints bare values without the section name, e.g. "320,240" for
        // stream=width,height, or an empty string when no stream matches.
        return run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entries, "-of", "csv=p=0", path);
    }

    public static double duration(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    /** The sound's overall RMS level in dB. */
    public static double audioLevel(String path) throws Exception {
        // reset=0 makes astats accumulate over the whole stream, so the tag printed with the last
        // frame is the level of all of it; that is why only the last whitespace-separated value is
        // parsed.
        String[] levels = run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "amovie=" + path + ",astats=metadata=1:reset=0",
                "-show_entries", "frame_tags=lavfi.astats.Overall.RMS_level", "-of", "csv=p=0").split("\\s+");
        return Double.parseDouble(levels[levels.length - 1]);
    }

    /** The video's frame at a time, decoded. */
    public static Bitmap frame(String path, double seconds) throws Exception {
        File frame = new File(path + ".png");
        // -ss before -i seeks the input. A single frame is written as a PNG beside the video and
        // deleted once it has been decoded.
        run("-y", "-ss", "" + seconds, "-i", path, "-frames:v", "1", frame.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        frame.delete();
        return bitmap;
    }

    /**
     * A video of the seconds with a tone, its picture made by an ffmpeg source and its filters
     * (e.g. "testsrc=size=320x240"), registered as a device's decoder would report it.
     */
    public static VideoInfo make(File dir, String name, String picture, int seconds) throws Exception {
        dir.mkdirs();
        File video = new File(dir, name + ".mp4");
        // Appends the rate and duration to the first filter only, meaning the text up to the first
        // comma: "color=c=blue:size=320x240,drawbox=..." becomes
        // "color=c=blue:size=320x240:rate=10:duration=1,drawbox=...". The 10 frames a second
        // matches the frame rate that register reports.
        String source = picture.replaceFirst("^([^,]*)", "$1:rate=10:duration=" + seconds);
        // A sine source of the same length supplies the sound, and -shortest ends the file with
        // the shorter of the two inputs.
        run("-y", "-f", "lavfi", "-i", source, "-f", "lavfi", "-i",
                "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", video.getPath());
        register(video.getPath(), seconds * 1000);
        return new VideoInfo(video.getPath(), name, seconds * 1000);
    }

    public static VideoInfo make(File dir, String name) throws Exception {
        return make(dir, name, "testsrc=size=320x240", 4);
    }

    /**
     * Registers a frame, the size and the duration of a video for MediaMetadataRetriever and
     * ThumbnailUtils, and its video track at 10 frames a second for MediaExtractor.
     */
    public static void register(String path, int durationMs) throws Exception {
        // Takes the first frame with ffmpeg, so the file must already exist; the frame's size
        // supplies the width and height reported below.
        Bitmap bitmap = frame(path, 0);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", bitmap.getWidth(), bitmap.getHeight());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        // The track carries only the format and no sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        ShadowMediaMetadataRetriever.addFrame(path, 1, bitmap);
        // Frame times are in microseconds: one frame at 1 and one at the middle, durationMs * 1000
        // / 2, e.g. 2,000,000 for a 4000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500L, bitmap);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + bitmap.getWidth());
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + bitmap.getHeight());
    }

    /** Waits until the app's ffmpeg runs have ended, then delivers their callbacks. */
    public static void awaitFfmpeg() throws InterruptedException {
        // Polls every 50 ms for at most 1200 rounds, about 60 seconds, and then carries on even if
        // runs remain.
        for (int i = 0; i < 1200 && !FFmpeg.listExecutions().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The short pause and the main looper idle let callbacks posted at the end of a run be
        // delivered before the test looks at the screen.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
