/* Stand-in for mobile-ffmpeg's Statistics: the time reached, read from an ffmpeg progress line. */
package com.arthenica.mobileffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps only the time, while mobile-ffmpeg also reports frames, size, bitrate and speed.
 */
public class Statistics {
    static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    private final int time;

    Statistics(Matcher m) {
        int seconds = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                + Integer.parseInt(m.group(3));
        time = seconds * 1000 + Integer.parseInt((m.group(4) + "00").substring(0, 3));
    }

    public int getTime() {
        return time;
    }
}
