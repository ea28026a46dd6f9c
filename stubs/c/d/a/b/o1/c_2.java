/* Stand-in for ExoPlayer's DefaultTrackSelector (short name o1.c_2). */
package c.d.a.b.o1;

public class c_2 {
    public c_2() {
    }

    public c_2(a_2.d_2 factory) {
    }
}
