/* Stand-in for mobile-ffmpeg's Config: holds the one global statistics callback. */
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile StatisticsCallback statisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback cb) {
        statisticsCallback = cb;
    }
}
