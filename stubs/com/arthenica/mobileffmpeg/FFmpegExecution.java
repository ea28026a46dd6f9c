/* Stand-in for mobile-ffmpeg's FFmpegExecution: one running ffmpeg program. */
package com.arthenica.mobileffmpeg;

/**
 * Has no public getters, unlike mobile-ffmpeg's class, which exposes the execution id and command.
 */
public class FFmpegExecution {
    final long id;
    Process process;
    boolean cancelled;

    FFmpegExecution(long id) {
        this.id = id;
    }
}
