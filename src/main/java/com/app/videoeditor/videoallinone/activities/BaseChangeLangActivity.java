/*
 * Applies the language saved in the app preferences to the activity's resources and to the JVM
 * default locale when the activity is created, so subclasses get localized resources. The chosen
 * locale is remembered and applied again in onConfigurationChanged, so a system configuration
 * change does not switch the app back to the device language.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;

import java.util.Locale;

public class BaseChangeLangActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private Locale appLocale;

    /**
     * Builds a new, empty Configuration that carries only the locale and records the locale in
     * appLocale for later reapplication.
     */
    private void setLocale(String lang) {
        Locale localeName = new Locale(lang);
        appLocale = localeName;
        Locale.setDefault(localeName);
        Configuration config = new Configuration();
        config.locale = localeName;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Maps the stored index 0 to 9 onto a language code, and a missing key reads as 0, which gives
     * English. Any other value leaves the locale alone and appLocale null, which turns off the
     * reapplication in onConfigurationChanged.
     */
    private void applySavedLanguage() {
        prefs = VideoAllInOneApplication.getPreferences(this);
        // Set app's locale based on the selected language
        if (prefs.getInt("selected_lang", 0) == 0) {
            setLocale("en");
        } else if (prefs.getInt("selected_lang", 0) == 1) {
            setLocale("de");
        } else if (prefs.getInt("selected_lang", 0) == 2) {
            setLocale("es");
        } else if (prefs.getInt("selected_lang", 0) == 3) {
            setLocale("fr");
        } else if (prefs.getInt("selected_lang", 0) == 4) {
            setLocale("in");
        } else if (prefs.getInt("selected_lang", 0) == 5) {
            setLocale("it");
        } else if (prefs.getInt("selected_lang", 0) == 6) {
            setLocale("ja");
        } else if (prefs.getInt("selected_lang", 0) == 7) {
            setLocale("ko");
        } else if (prefs.getInt("selected_lang", 0) == 8) {
            setLocale("tr");
        } else if (prefs.getInt("selected_lang", 0) == 9) {
            setLocale("ar");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved locale replaces the incoming one before the base context's resources are
        // updated.
        if (appLocale != null) {
            newConfig.locale = appLocale;
            Locale.setDefault(appLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().
                    getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so any subclass that inflates its layout after calling super
        // gets strings in the chosen language.
        applySavedLanguage();
    }
}
