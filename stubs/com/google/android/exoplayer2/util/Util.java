/* Stand-in for ExoPlayer's Util: builds a user-agent string. */
package com.google.android.exoplayer2.util;

import android.content.Context;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // This stub uses the package name, whereas ExoPlayer adds the app version, Android release
        // and library version.
        return applicationName + "/" + context.getPackageName();
    }
}
