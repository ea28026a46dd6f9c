/* Stand-in for Google Mobile Ads' InterstitialAd: loading never fills, so no ad is ever shown. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    public abstract void setFullScreenContentCallback(FullScreenContentCallback cb);

    public abstract void show(Activity activity);

    public static void load(Context context, String adUnitId, InterstitialAdLoadCallback callback) {
        // This stub always fails before returning, whereas the SDK answers later and may deliver
        // an ad.
        callback.onAdFailedToLoad(new AdError(3, "No fill.", "com.google.android.gms.ads"));
    }
}
