/* Stand-in for ExoPlayer's TrackSelectionArray (short name o1.h). */
package c.d.a.b.o1;

public class h {
}
