/*
 * Static helpers that every screen reaches through the Application class. One private
 * SharedPreferences file holds the language index and a running button-click count, and
 * applyLocale turns the index into a Locale. The ad helpers load, hold and show one interstitial
 * at a time in a static field. showInterstitialAd clears that field before showing, so
 * getInterstitialAd never hands out an ad that has been shown. The class also opens and shares the
 * app's store page and makes folders.
 */
package com.app.videoeditor.videoallinone.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.listeners.AdLoadListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.Locale;

/**
 * The app's Application, with the helpers that every screen shares: preferences, language, ads,
 * rating and sharing.
 */
public class VideoAllInOneApplication extends Application {

    /** The languages of "selected_lang" 0 to 9, in the order of the settings screen. */
    public static final String[] LANGUAGES = {"en", "de", "es", "fr", "in", "it", "ja", "ko", "tr", "ar"};
    /** An interstitial may be loaded on every third button click. */
    private static final int CLICKS_PER_INTERSTITIAL = 3;
    private static final String INTERSTITIAL_AD_UNIT = "interstitial";
    private static InterstitialAd interstitialAd;

    public static SharedPreferences getPreferences(Context context) {
        // One file name for the whole app, so any Context reaches the same values.
        return context.getSharedPreferences("video_all_in_one", Context.MODE_PRIVATE);
    }

    /** Applies the saved language to the activity's resources; call it before setContentView. */
    public static void applyLocale(Activity activity) {
        // selected_lang defaults to 0, "en"; a stored index past 9 throws
        // ArrayIndexOutOfBoundsException.
        Locale locale = new Locale(LANGUAGES[getPreferences(activity).getInt("selected_lang", 0)]);
        // Also sets the JVM default, so formatting without an explicit locale follows the choice.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes only this activity's resources, so each activity calls it before inflating its
        // views.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** Ads show only while the device is online. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean shouldLoadAdForButtonClicks(Context context) {
        // True when the stored count is 0, 3, 6 and so on; the count is read as it is, so whether
        // callers check before or after incrementing decides which click qualifies.
        return getPreferences(context).getInt("button_click_count", 0) % CLICKS_PER_INTERSTITIAL == 0;
    }

    public static void incrementButtonClickCount(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // apply updates the in-memory value at once and writes to disk later, so the next read
        // already sees the new count.
        prefs.edit().putInt("button_click_count", prefs.getInt("button_click_count", 0) + 1).apply();
    }

    public static AdView createBannerAd(Context context) {
        return new AdView(context);
    }

    /** The listener gets the loaded interstitial, or null when none could be loaded. */
    public static void loadInterstitialAd(Context context, final AdLoadListener listener) {
        // The listener gets exactly one call per load: the ad, or null on failure.
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept so that a later screen can show, through getInterstitialAd, an ad loaded
                // earlier.
                interstitialAd = ad;
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                listener.onAdLoaded(null);
            }
        });
    }

    /** The interstitial loaded last, or null. */
    public static InterstitialAd getInterstitialAd(Context context) {
        return interstitialAd;
    }

    public static void showInterstitialAd(Activity activity, InterstitialAd ad) {
        // Cleared before showing so that the same ad is not handed out twice.
        interstitialAd = null;
        ad.show(activity);
    }

    public static void rateApp(Activity activity) {
        // Opens the app's store page in whatever app handles the web link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a space, and then the store link.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + storeLink(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    private static String storeLink(Context context) {
        // Built from the package name, so it always points at the installed app's own listing.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void createFolder(String path) {
        // mkdirs also makes any missing parents; its result is ignored, so an existing folder and
        // a failed one look the same to callers.
        new File(path).mkdirs();
    }
}
