/* Stand-in for ExoPlayer's DefaultBandwidthMeter (short name upstream.p). */
package com.google.android.exoplayer2.upstream;

public class p implements g_2, b0 {
    public p() {
    }
}
