/*
 * A single callback that loadInterstitialAd calls once per load, on success and on failure alike.
 */
package com.app.videoeditor.videoallinone.listeners;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Told when an interstitial has loaded; null when none could be loaded.
 */
public interface AdLoadListener {
    void onAdLoaded(InterstitialAd ad);
}
