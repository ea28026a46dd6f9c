/* Stand-in for ExoPlayer's DefaultBandwidthMeter. */
package com.google.android.exoplayer2.upstream;

/**
 * Unlike ExoPlayer's class, this stub measures no transfers and gives no bitrate estimate.
 */
public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    public DefaultBandwidthMeter() {
    }
}
