/* Stand-in for ExoPlayer's DataSource, with its Factory. */
package com.google.android.exoplayer2.upstream;

public class DataSource {
    public interface Factory {
    }
}
