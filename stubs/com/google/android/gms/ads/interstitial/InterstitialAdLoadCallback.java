/* Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: told whether an interstitial loaded. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    /**
     * This stub takes AdError, whereas the SDK passes a LoadAdError here.
     */
    public void onAdFailedToLoad(AdError error) {
    }
}
