/* Stand-in for ExoPlayer's DefaultExtractorsFactory (short name j1.f_2). */
package c.d.a.b.j1;

public class f_2 {
    public f_2() {
    }
}
