/* Stand-in for Google Mobile Ads' FullScreenContentCallback: told when a full-screen ad closes or fails. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
