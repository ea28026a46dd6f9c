/* Stand-in for ExoPlayer's listener defaults companion (short name r0): each does nothing. */
package c.d.a.b;

public class r0 {
    public static void a(s0.a_2 l, boolean b) {
    }

    public static void d(s0.a_2 l, int i) {
    }

    public static void f(s0.a_2 l, int state) {
    }

    public static void h(s0.a_2 l) {
    }

    public static void i(s0.a_2 l, boolean b) {
    }

    public static void j(s0.a_2 l, c1 timeline, int reason) {
    }

    public static void k(s0.a_2 l, c1 timeline, Object manifest, int reason) {
    }
}
