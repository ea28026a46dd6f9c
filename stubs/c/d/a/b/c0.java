/* Stand-in for ExoPlayer's ExoPlayerFactory (short name c0): makes a new player. */
package c.d.a.b;

import android.content.Context;

public class c0 {
    public static b1 e(Context context, c.d.a.b.o1.c_2 trackSelector, y loadControl) {
        return new b1();
    }
}
