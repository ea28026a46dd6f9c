/*
 * Checks the argument arrays that FfmpegCommands builds for each edit, with no device or ffmpeg
 * involved. Most checks join an array with spaces and look for a fragment. Exact positions matter
 * only where a test indexes element 4, as the rotate, effect and crop checks do. Times go in as
 * milliseconds and come out as seconds with three decimals; factors come out with two.
 */
package com.app.videoeditor.videoallinone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The rules that turn a screen's values into ffmpeg arguments.
 */
public class FfmpegCommandsTest {

    /**
     * An argument that itself contains spaces would read as several here, so fragments are matched
     * on the joined line only.
     */
    private static String line(String[] command) {
        return String.join(" ", command);
    }

    @Test
    public void rangesBecomeAStartAndALengthInSeconds() {
        // 1500 to 3750 ms gives -ss 1.500 and a length of 3750 - 1500 = 2250 ms, written -t 2.250.
        assertTrue(line(FfmpegCommands.getCutCommand("in.mp4", 1500, 3750, "out.mp4")).startsWith("-y -ss 1.500 -t 2.250 -i in.mp4"));
        // 999 ms is written 0.999, with the leading zero. The -vn option leaves the video out of
        // the audio file.
        assertTrue(line(FfmpegCommands.getAudioCommand("in.mp4", 0, 999, "out.mp3")).contains("-ss 0.000 -t 0.999 -i in.mp4 -vn"));
        // The extract command is given a length, not an end.
        assertTrue(line(FfmpegCommands.getExtractFrameCommand("in.mp4", 5000, 7000, "f%03d.jpg")).contains("-ss 5.000 -t 7.000"));
        // The frame rate goes in as text and appears unchanged as fps=5. Width and height become
        // scale=160:120.
        assertTrue(line(FfmpegCommands.getGifCommand("in.mp4", 1000, 3000, 160, 120, "5", "o.gif"))
                .contains("-ss 1.000 -t 2.000 -i in.mp4 -vf fps=5,scale=160:120"));
        // Omit keeps what lies outside 1.000 to 2.500 s by testing the time t with between().
        assertTrue(line(FfmpegCommands.getOmitCommand("in.mp4", 1000, 2500, "o.mp4")).contains("not(between(t,1.000,2.500))"));
        // One input feeds two outputs. The first keeps the first 2.000 s, and the second starts at
        // that point.
        assertEquals("-y -i in.mp4 -t 2.000 a.mp4 -ss 2.000 b.mp4", line(FfmpegCommands.getSplitCommand("in.mp4", 2000, "a.mp4", "b.mp4")));
        // Fading in up to the start point and out from the end point to the end.
        assertTrue(line(FfmpegCommands.getFadeCommand("in.mp4", 1000, 3000, 4000, "o.mp4"))
                .contains("fade=t=in:st=0:d=1.000,fade=t=out:st=3.000:d=1.000"));
    }

    @Test
    public void factorsStartNeutralAndStayInDecimalDigits() {
        // Under an Arabic default locale, the commands must still print the digits and decimal
        // point shown. The old default is restored in finally, so other tests keep theirs even
        // when an assertion fails.
        Locale original = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            // Untouched bars send 0, which leaves the picture as it is.
            assertTrue(line(FfmpegCommands.getAdjustCommand("a.jpg", "b.jpg", 0, 0, 0, 0))
                    .contains("eq=contrast=1.00:brightness=0.00:saturation=1.00:gamma=1.00"));
            // Here 50 gives contrast 1.50, 100 gives saturation 2.00 and 20 gives gamma 1.20. The
            // brightness 0.37 is written as given.
            assertTrue(line(FfmpegCommands.getAdjustCommand("a.jpg", "b.jpg", 50, 0.37f, 100, 20))
                    .contains("eq=contrast=1.50:brightness=0.37:saturation=2.00:gamma=1.20"));
            // Speed 2 divides each timestamp by 2.00 and sets the audio tempo to 2.00, while the
            // pitch factor 0.50 goes in separately.
            String speed = line(FfmpegCommands.getSpeedCommand("in.mp4", 0, 4000, 2f, 0.5f, "o.mp4"));
            assertTrue(speed.contains("setpts=PTS/2.00") && speed.contains("rubberband=tempo=2.00:pitch=0.50"));
            assertTrue(line(FfmpegCommands.getVolumeCommand("in.mp4", 1.5f, "o.mp4")).contains("volume=1.50"));
            assertTrue(line(FfmpegCommands.getColorOverlayCommand("a.jpg", "b.jpg", "#FF8000", 0.4)).contains("c=#FF8000@0.40"));
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void anglesTurnByQuartersEitherWay() {
        // Each quarter turn has a positive and a negative spelling. 90 and -270 turn clockwise,
        // 180 and -180 flip both ways, and 270 and -90 turn counter-clockwise. The angle is the
        // failure message, for example "90.0".
        String[] expected = {"transpose=clock", "hflip,vflip", "transpose=cclock"};
        float[][] angles = {{90, -270}, {180, -180}, {270, -90}};
        for (int i = 0; i < 3; i++) {
            for (float angle : angles[i]) {
                assertEquals(angle + "", expected[i], FfmpegCommands.getRotateCommand("in.mp4", angle, "o.mp4")[4]);
            }
        }
    }

    @Test
    public void thirteenEffectsEachOwnAndCropEven() {
        HashSet<String> filters = new HashSet<>();
        // Positions 0 to 12 must give 13 different filters, so two positions sharing one filter
        // would show up as a smaller set. Position 0 is plain greyscale.
        for (int position = 0; position < 13; position++) {
            filters.add(FfmpegCommands.blackWhiteImageCommand("a.jpg", "b.jpg", position)[4]);
        }
        assertEquals(13, filters.size());
        assertEquals("hue=s=0", FfmpegCommands.blackWhiteImageCommand("a.jpg", "b.jpg", 0)[4]);
        // Odd sizes are rounded down to even, so 151x99 becomes 150:98, while the offsets 7 and 9
        // are kept as given.
        assertEquals("crop=150:98:7:9", FfmpegCommands.getCropCommand("in.mp4", 151, 99, 7, 9, "o.mp4")[4]);
    }

    @Test
    public void joinTakesEveryClipAndTheFirstSound() {
        // Three clips in 2_top_1_bottom: the first two are placed side by side, and the third is
        // padded to double width, centred by iw/2 and stacked below. Only the first clip's audio
        // is mapped, and the "?" lets a first clip without sound pass.
        List<String> join = Arrays.asList(FfmpegCommands.getJoinCommand(new String[]{"a.mp4", "b.mp4", "c.mp4"},
                "2_top_1_bottom", "o.mp4"));
        assertEquals(Arrays.asList("-y", "-i", "a.mp4", "-i", "b.mp4", "-i", "c.mp4", "-filter_complex",
                "[0:v][1:v]hstack[t];[2:v]pad=iw*2:ih:iw/2:0[b];[t][b]vstack[v]", "-map", "[v]", "-map", "0:a?", "o.mp4"), join);
    }
}
