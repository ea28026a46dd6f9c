/* Stand-in for ExoPlayer's BandwidthMeter (short name upstream.g_2). */
package com.google.android.exoplayer2.upstream;

public interface g_2 {
}
