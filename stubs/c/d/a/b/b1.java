/* Stand-in for ExoPlayer's SimpleExoPlayer (short name b1): plays nothing but keeps its state. */
package c.d.a.b;

import java.util.ArrayList;
import java.util.List;

public class b1 implements s0 {
    private final List<s0.a_2> listeners = new ArrayList<s0.a_2>();
    private boolean playWhenReady;
    private long position;
    private int state = 1;
    private p0 parameters;
    private float volume = 1f;

    public boolean l() {
        return playWhenReady;
    }

    public void C0() {
        listeners.clear();
        state = 1;
    }

    public void d(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        for (s0.a_2 listener : new ArrayList<s0.a_2>(listeners)) {
            listener.g(playWhenReady, state);
        }
    }

    public void Y(long positionMs) {
        position = positionMs;
    }

    public void y(s0.a_2 listener) {
        listeners.add(listener);
    }

    public void A0(c.d.a.b.m1.p source) {
        state = 3;
        for (s0.a_2 listener : new ArrayList<s0.a_2>(listeners)) {
            listener.g(playWhenReady, state);
        }
    }

    public void F0(p0 parameters) {
        this.parameters = parameters;
    }

    public void J0(float volume) {
        this.volume = volume;
    }
}
