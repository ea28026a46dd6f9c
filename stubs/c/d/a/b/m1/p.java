/* Stand-in for ExoPlayer's ExtractorMediaSource (short name m1.p): the media to play, by its uri. */
package c.d.a.b.m1;

import android.net.Uri;
import android.os.Handler;

public class p {
    final Uri uri;

    public p(Uri uri, com.google.android.exoplayer2.upstream.l.a_2 factory, c.d.a.b.j1.f_2 extractors,
             Handler handler, Object listener) {
        this.uri = uri;
    }
}
