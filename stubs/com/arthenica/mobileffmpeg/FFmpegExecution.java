/* Stand-in for mobile-ffmpeg's FFmpegExecution: one running ffmpeg program. */
package com.arthenica.mobileffmpeg;

public class FFmpegExecution {
    final long id;
    final String command;
    Process process;
    boolean cancelled;

    FFmpegExecution(long id, String command) {
        this.id = id;
        this.command = command;
    }
}
