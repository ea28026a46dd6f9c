/* Stand-in for ExoPlayer's Util (short name p1.h0): builds a user-agent string. */
package c.d.a.b.p1;

import android.content.Context;

public class h0 {
    public static String N(Context context, String applicationName) {
        return applicationName + "/" + context.getPackageName();
    }
}
