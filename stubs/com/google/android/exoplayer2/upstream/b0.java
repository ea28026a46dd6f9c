/* Stand-in for ExoPlayer's TransferListener (short name upstream.b0). */
package com.google.android.exoplayer2.upstream;

public interface b0 {
}
