/* Stand-in for ExoPlayer's DefaultLoadControl (short name y). */
package c.d.a.b;

public class y {
    public y() {
    }
}
