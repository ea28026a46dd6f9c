/* Stand-in for ExoPlayer's DefaultDataSourceFactory (short name upstream.r). */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class r implements l.a_2 {
    public r(Context context, String userAgent, b0 listener) {
    }
}
