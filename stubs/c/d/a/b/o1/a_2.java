/* Stand-in for ExoPlayer's AdaptiveTrackSelection (short name o1.a_2), with its Factory d_2. */
package c.d.a.b.o1;

public class a_2 {
    public static class d_2 {
        public d_2(com.google.android.exoplayer2.upstream.g_2 bandwidthMeter) {
        }
    }
}
