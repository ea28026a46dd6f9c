/* Stand-in for ExoPlayer's ExoPlaybackException (short name b0): a playback error. */
package c.d.a.b;

public class b0 {
}
