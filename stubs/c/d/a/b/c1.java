/* Stand-in for ExoPlayer's Timeline (short name c1). */
package c.d.a.b;

public class c1 {
}
