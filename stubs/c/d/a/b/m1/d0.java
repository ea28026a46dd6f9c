/* Stand-in for ExoPlayer's TrackGroupArray (short name m1.d0). */
package c.d.a.b.m1;

public class d0 {
}
