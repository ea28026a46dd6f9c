/*
 * Builds ffmpeg argument arrays for each edit. Every array starts with -y, so an existing output
 * file is overwritten without a prompt. Millisecond times go through seconds() into decimal
 * seconds. One-input edits share filter(), which wraps a single -vf chain. Layout names from
 * Constants map to filter graphs in JOIN_LAYOUTS, which getJoinCommand looks up.
 */
package com.app.videoeditor.videoallinone.utils;

import java.util.Locale;

/**
 * The ffmpeg argument arrays of every edit. Times come in milliseconds. A command that filters one
 * input works on an image as well as on a video; the output's extension picks the format.
 */
public class FfmpegCommands {

    /** The 13 black and white effects; position 0 is the plain one shown first. */
    private static final String[] BLACK_WHITE_FILTERS = {
            "hue=s=0",
            "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131",
            "hue=s=0,negate",
            "hue=s=0,eq=contrast=2",
            "hue=s=0,eq=contrast=0.6",
            "hue=s=0,eq=brightness=0.2",
            "hue=s=0,eq=brightness=-0.2",
            "hue=s=0,vignette",
            "hue=s=0,noise=alls=30",
            "edgedetect",
            "hue=s=0,unsharp=5:5:2",
            "hue=s=0,gblur=sigma=3",
            "hue=s=0,eq=contrast=8"};

    /** Clips of one size, laid out by the combine screen's video_type. */
    private static final String[][] JOIN_LAYOUTS = {
            {"2horizontal", "[0:v][1:v]hstack"},
            {"2vertical", "[0:v][1:v]vstack"},
            {"3", "[0:v][1:v][2:v]hstack=inputs=3"},
            {"2_top_1_bottom", "[0:v][1:v]hstack[t];[2:v]pad=iw*2:ih:iw/2:0[b];[t][b]vstack"},
            {"1_left_2_right", "[1:v][2:v]vstack[r];[0:v]pad=iw:ih*2:0:ih/2[l];[l][r]hstack"},
            {"2_left_1_right", "[0:v][1:v]vstack[l];[2:v]pad=iw:ih*2:0:ih/2[r];[l][r]hstack"},
            {"4", "[0:v][1:v]hstack[t];[2:v][3:v]hstack[b];[t][b]vstack"},
            {Constants.VIDEO_TYPE_FOUR_1, "[0:v][1:v][2:v][3:v]hstack=inputs=4"},
            {Constants.VIDEO_TYPE_FOUR_2, "[1:v][2:v][3:v]hstack=inputs=3[b];[0:v]pad=iw*3:ih:iw:0[t];[t][b]vstack"},
            {Constants.VIDEO_TYPE_FOUR_3, "[0:v][1:v][2:v]hstack=inputs=3[t];[3:v]pad=iw*3:ih:iw:0[b];[t][b]vstack"},
            {Constants.VIDEO_TYPE_FOUR_4, "[1:v][2:v][3:v]vstack=inputs=3[r];[0:v]pad=iw:ih*3:0:ih[l];[l][r]hstack"},
            {Constants.VIDEO_TYPE_FOUR_5, "[0:v][1:v][2:v]vstack=inputs=3[l];[3:v]pad=iw:ih*3:0:ih[r];[l][r]hstack"}};

    private static String seconds(long ms) {
        // Locale.US keeps the decimal separator a dot, which ffmpeg needs, e.g. 1500 gives "1.500"
        // and 125 gives "0.125".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private static String[] filter(String in, String out, String videoFilter) {
        // Only the video passes through the chain; other streams get ffmpeg's default handling for
        // out's format.
        return new String[]{"-y", "-i", in, "-vf", videoFilter, out};
    }

    /** The input over a blurred square copy of itself. */
    public static String[] blurImageCommand(String in, String out) {
        // split makes two copies of the input. One is scaled to a square of the longer side and
        // box-blurred as the background; the other is overlaid, centred, at its own size. A
        // 1280x720 input thus gives a 1280x1280 output with the picture in the middle.
        return new String[]{"-y", "-i", in, "-filter_complex",
                "[0:v]split[a][b];[a]scale='max(iw,ih)':'max(iw,ih)',boxblur=20[bg];[bg][b]overlay=(W-w)/2:(H-h)/2",
                out};
    }

    public static String[] blackWhiteImageCommand(String in, String out, int position) {
        // The position must be 0 to 12; anything else throws ArrayIndexOutOfBoundsException.
        return filter(in, out, BLACK_WHITE_FILTERS[position]);
    }

    /**
     * Each value is the screen's seek bar value, 0 when untouched: brightness adds itself (0 to 1),
     * contrast, saturation and gamma multiply by 1 plus a hundredth of themselves.
     */
    public static String[] getAdjustCommand(String in, String out, float contrast, float brightness,
                                           float saturation, float gamma) {
        // For example, contrast 50, brightness 0.3, saturation -20 and gamma 0 give contrast=1.50,
        // brightness=0.30, saturation=0.80 and gamma=1.00; all zeros leave the picture unchanged.
        return filter(in, out, String.format(Locale.US, "eq=contrast=%.2f:brightness=%.2f:saturation=%.2f:gamma=%.2f",
                1 + contrast / 100, brightness, 1 + saturation / 100, 1 + gamma / 100));
    }

    /**
     * The input under a colour "#RRGGBB" of the given opacity, 0 to 1, laid on at full chroma
     * resolution: on 4:2:0 drawbox blends each shared chroma sample more than once.
     */
    public static String[] getColorOverlayCommand(String in, String out, String color, double opacity) {
        return filter(in, out, String.format(Locale.US, "format=yuv444p,drawbox=t=fill:c=%s@%.2f,format=yuv420p", color, opacity));
    }

    /** Every frame of lengthMs from startMs on, numbered by the pattern (e.g. frame%03d.jpg). */
    public static String[] getExtractFrameCommand(String path, long startMs, long lengthMs, String outPattern) {
        // With -ss and -t before -i, ffmpeg seeks in the input and reads only that span; -q:v 2
        // asks for high JPEG quality on the 2 to 31 scale, where lower is better.
        return new String[]{"-y", "-ss", seconds(startMs), "-t", seconds(lengthMs), "-i", path, "-q:v", "2", outPattern};
    }

    /** The part from startMs to endMs. */
    public static String[] getCutCommand(String in, long startMs, long endMs, String out) {
        // The length, not the end, goes to -t, e.g. 5000 to 12000 gives -ss 5.000 -t 7.000; with
        // no codec options the part is re-encoded.
        return new String[]{"-y", "-ss", seconds(startMs), "-t", seconds(endMs - startMs), "-i", in, out};
    }

    /** The sound of the part from startMs to endMs, in the format of out's extension. */
    public static String[] getAudioCommand(String in, long startMs, long endMs, String out) {
        // -vn drops the picture, so only the sound is written.
        return new String[]{"-y", "-ss", seconds(startMs), "-t", seconds(endMs - startMs), "-i", in, "-vn", out};
    }

    /** The whole video in the container of out's extension. */
    public static String[] getConvertCommand(String in, String out) {
        // ffmpeg picks the container and its default codecs from out's extension.
        return new String[]{"-y", "-i", in, out};
    }

    /** The video without the part from startMs to endMs. */
    public static String[] getOmitCommand(String in, long startMs, long endMs, String out) {
        // The expression is single-quoted so that its commas are not read as filter separators,
        // e.g. 2000 to 4000 keeps the frames whose t lies outside 2.000 to 4.000.
        String keep = String.format(Locale.US, "'not(between(t,%s,%s))'", seconds(startMs), seconds(endMs));
        // setpts and asetpts renumber the kept frames and samples so the gap closes instead of
        // leaving a pause; both streams use the same expression, so they stay in sync.
        return new String[]{"-y", "-i", in, "-vf", "select=" + keep + ",setpts=N/FRAME_RATE/TB",
                "-af", "aselect=" + keep + ",asetpts=N/SR/TB", out};
    }

    /** The part from startMs to endMs as a GIF of the given size and frame rate. */
    public static String[] getGifCommand(String in, long startMs, long endMs, int width, int height,
                                         String frameRate, String out) {
        // The frame rate string is inserted as given, and -loop 0 makes the GIF repeat endlessly.
        return new String[]{"-y", "-ss", seconds(startMs), "-t", seconds(endMs - startMs), "-i", in,
                "-vf", "fps=" + frameRate + ",scale=" + width + ":" + height, "-loop", "0", out};
    }

    /** Fades in until fadeInEndMs and out from fadeOutStartMs to the end. */
    public static String[] getFadeCommand(String in, long fadeInEndMs, long fadeOutStartMs, long durationMs,
                                          String out) {
        // The fade-in starts at 0 and lasts fadeInEndMs. The fade-out runs from its start to the
        // end, e.g. durationMs 10000 with fadeOutStartMs 8000 gives st=8.000:d=2.000.
        String fadeIn = "st=0:d=" + seconds(fadeInEndMs);
        String fadeOut = "st=" + seconds(fadeOutStartMs) + ":d=" + seconds(durationMs - fadeOutStartMs);
        // The same timing strings drive the video fade and the audio afade, so picture and sound
        // fade together.
        return new String[]{"-y", "-i", in, "-vf", "fade=t=in:" + fadeIn + ",fade=t=out:" + fadeOut,
                "-af", "afade=t=in:" + fadeIn + ",afade=t=out:" + fadeOut, out};
    }

    /** The part before pointMs into out1 and the rest into out2. */
    public static String[] getSplitCommand(String in, long pointMs, String out1, String out2) {
        // Two outputs come from one read. Options apply to the next output only, so out1 holds 0
        // to pointMs. The -ss after -i makes out2 decode up to the point and start there, which is
        // slower but exact.
        return new String[]{"-y", "-i", in, "-t", seconds(pointMs), out1, "-ss", seconds(pointMs), out2};
    }

    /**
     * The part from startMs to endMs, played speed times as fast, its sound pitch times as high. The
     * fps filter resamples the faster or slower frames to the source's rate, and the output is cut
     * at the range's length over speed, as its last frame would otherwise run past it.
     */
    public static String[] getSpeedCommand(String in, long startMs, long endMs, float speed, float pitch,
                                           String out) {
        // For example, speed 2 over 0 to 10000 gives setpts=PTS/2.00 and a final -t 5.000;
        // rubberband needs an ffmpeg build that includes librubberband.
        return new String[]{"-y", "-ss", seconds(startMs), "-t", seconds(endMs - startMs), "-i", in,
                "-vf", String.format(Locale.US, "setpts=PTS/%.2f,fps=source_fps", speed),
                "-af", String.format(Locale.US, "rubberband=tempo=%.2f:pitch=%.2f", speed, pitch),
                "-t", seconds((long) ((endMs - startMs) / speed)), out};
    }

    public static String[] getVolumeCommand(String in, float volume, String out) {
        // -c:v copy keeps the picture as it is, and only the sound passes through the filter, e.g.
        // 1.5 gives volume=1.50.
        return new String[]{"-y", "-i", in, "-c:v", "copy", "-af", String.format(Locale.US, "volume=%.2f", volume), out};
    }

    public static String[] getResizeCommand(String in, int width, int height, String out) {
        // Width and height are used as given, with no aspect correction.
        return filter(in, out, "scale=" + width + ":" + height);
    }

    /** Turned clockwise by a multiple of 90 degrees; negative degrees turn anticlockwise. */
    public static String[] getRotateCommand(String in, float degrees, String out) {
        // Casts to int, then wraps negatives into 0 to 3. For example, -90 gives (-1 % 4 + 4) % 4
        // = 3, anticlockwise, and 450 gives 1. Degrees that are not a multiple of 90 are truncated
        // toward zero, so 100 acts as 90.
        int quarters = (((int) degrees / 90) % 4 + 4) % 4;
        // "null" is ffmpeg's pass-through filter, and hflip followed by vflip is a half turn.
        String[] turns = {"null", "transpose=clock", "hflip,vflip", "transpose=cclock"};
        return filter(in, out, turns[quarters]);
    }

    /** The rectangle at left, top, its size cut down to even numbers as the H.264 encoder needs. */
    public static String[] getCropCommand(String in, int width, int height, int left, int top, String out) {
        // For example, 301x199 at 10,20 gives crop=300:198:10:20.
        return filter(in, out, "crop=" + (width - width % 2) + ":" + (height - height % 2) + ":" + left + ":" + top);
    }

    /** The video in the middle of the image, scaled to a square as large as the video's longer side. */
    public static String[] getBackgroundCommand(String video, String image, String out) {
        // -loop 1 repeats the still image as a stream, shortest=1 ends the output with the video,
        // and 0:a? keeps the video's sound if it has any.
        return new String[]{"-y", "-i", video, "-loop", "1", "-i", image, "-filter_complex",
                "[1:v][0:v]scale2ref='max(iw,ih)':'max(iw,ih)'[bg][v];"
                        + "[bg][v]overlay=(W-w)/2:(H-h)/2:shortest=1[out]", "-map", "[out]", "-map", "0:a?", out};
    }

    /** The clips laid out as the combine screen's type says, with the first clip's sound. */
    public static String[] getJoinCommand(String[] clips, String type, String out) {
        String layout = null;
        // Looks up the type in JOIN_LAYOUTS. hstack and vstack need equal heights or widths, so
        // the odd clip is padded to two or three times its size. In "2_top_1_bottom", for example,
        // the third clip is padded to twice its width and centred below the pair.
        for (String[] entry : JOIN_LAYOUTS) {
            if (entry[0].equals(type)) {
                layout = entry[1];
            }
        }
        // Makes room for "-y", an "-i" and a path per clip, and the seven-entry tail: 2n + 8
        // slots, so three clips give 14.
        String[] command = new String[clips.length * 2 + 8];
        command[0] = "-y";
        for (int i = 0; i < clips.length; i++) {
            command[1 + 2 * i] = "-i";
            command[2 + 2 * i] = clips[i];
        }
        int next = 1 + 2 * clips.length;
        // [v] labels the layout's final output so that -map can pick it; 0:a? takes the first
        // clip's sound only if it has one.
        String[] tail = {"-filter_complex", layout + "[v]", "-map", "[v]", "-map", "0:a?", out};
        System.arraycopy(tail, 0, command, next, tail.length);
        return command;
    }
}
