/* Stand-in for ExoPlayer's Player interface (short name s0), with its event listener a_2. */
package c.d.a.b;

public interface s0 {
    interface a_2 {
        default void i(boolean b) {
        }

        default void g(boolean playWhenReady, int playbackState) {
        }

        default void c(p0 parameters) {
        }

        default void s(b0 error) {
        }

        default void F(c.d.a.b.m1.d0 trackGroups, c.d.a.b.o1.h selections) {
        }

        default void u0(int i) {
        }

        default void t() {
        }

        default void I(boolean b) {
        }

        default void q(int state) {
        }

        default void Q(boolean b) {
        }

        default void d(int i) {
        }

        default void u(c1 timeline, int reason) {
        }

        default void r(c1 timeline, Object manifest, int reason) {
        }
    }
}
