/* Stand-in for ExoPlayer's DataSource (short name upstream.l), with its Factory a_2. */
package com.google.android.exoplayer2.upstream;

public class l {
    public interface a_2 {
    }
}
