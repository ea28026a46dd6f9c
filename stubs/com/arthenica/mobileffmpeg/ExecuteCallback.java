/* Stand-in for mobile-ffmpeg's ExecuteCallback: told the end of one ffmpeg run. */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
