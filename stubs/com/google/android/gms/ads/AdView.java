/* Stand-in for Google Mobile Ads' AdView: a banner view that never shows an ad, so it takes no room. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * These are no-ops, whereas the SDK's AdView destroys, pauses or resumes its ad.
     */
    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
