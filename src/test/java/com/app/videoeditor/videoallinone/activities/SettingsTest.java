/*
 * Exercises the settings screens: picking a language, the rate, share and contributor rows, and
 * the string resources that the language list relies on. The language test follows the whole path.
 * It goes from AppSettingActivity to LanguageSettingActivity, through the stored choice and the
 * restart intent, to HomeActivity and a fresh settings screen, checking German text at each end.
 * The last test reads strings.xml files by relative path, so it depends on the working directory
 * being the module root.
 */
package com.app.videoeditor.videoallinone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.Ui;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    @Test
    public void aPickedLanguageShowsOnEveryScreen() throws Exception {
        AppSettingActivity settings = Robolectric.setupActivity(AppSettingActivity.class);
        assertEquals("English", text(settings, R.id.language_txt));
        settings.findViewById(R.id.setting_layout).performClick();
        LanguageSettingActivity languages = Ui.open(shadowOf(settings).getNextStartedActivity());
        ListView list = languages.findViewById(R.id.language_list);
        // The list must show these names in this order, each in its own language. The row position
        // is what gets stored, so reordering this list changes every saved choice.
        String[] names = {"English", "Deutsch", "Español", "Français", "Bahasa Indonesia", "Italiano", "日本語", "한국어", "Türkçe", "العربية"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getItemAtPosition(i));
        }
        // Row 1 is Deutsch. Picking it must save 1 under selected_lang and start a restart intent
        // with FLAG_ACTIVITY_CLEAR_TASK set. The mask ignores any other flags on that intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, VideoAllInOneApplication.getPreferences(languages).getInt("selected_lang", 0));
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // German text is looked up through a context made for the German locale. It must differ
        // from the English "Settings", or the later comparisons could not tell the two languages
        // apart.
        Configuration german = new Configuration();
        german.setLocale(Locale.GERMAN);
        String germanSetting = languages.createConfigurationContext(german).getString(R.string.setting);
        assertNotEquals("Settings", germanSetting);
        // The home screen opened from the restart intent must already give the German text for
        // cut.
        HomeActivity home = Ui.open(restart);
        assertEquals(languages.createConfigurationContext(german).getString(R.string.cut), home.getString(R.string.cut));
        // a configuration change that the screen takes in place, in the device's own language
        Configuration device = new Configuration(home.getResources().getConfiguration());
        device.setLocale(Locale.ENGLISH);
        home.getResources().updateConfiguration(device, null);
        // After the configuration is switched to English and delivered to onConfigurationChanged,
        // cut must still read in German. The stored choice therefore wins over a device change.
        home.onConfigurationChanged(device);
        assertEquals(languages.createConfigurationContext(german).getString(R.string.cut), home.getString(R.string.cut));
        // A new settings screen reads the stored choice back. Its language row must name Deutsch,
        // and its toolbar must show the German setting string found earlier.
        settings = Robolectric.setupActivity(AppSettingActivity.class);
        assertEquals("Deutsch", text(settings, R.id.language_txt));
        assertEquals(germanSetting, text(settings, R.id.toolbar_title));
    }

    @Test
    public void rowsAndMenuRateShareAndShowContributors() {
        AppSettingActivity settings = Robolectric.setupActivity(AppSettingActivity.class);
        settings.findViewById(R.id.rate_app).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_rate);
        // The row and the menu item each start a view intent, so two intents are taken from the
        // queue in order, and both must carry the same store address.
        for (int i = 0; i < 2; i++) {
            Intent rate = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.app.videoeditor.videoallinone", rate.getDataString());
        }
        settings.findViewById(R.id.share_app).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_share);
        // Share goes through a chooser. The started intent carries the ACTION_SEND intent in
        // EXTRA_INTENT, and that inner intent is what both the row and the menu item must produce.
        for (int i = 0; i < 2; i++) {
            Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
        }
        settings.findViewById(R.id.contributor_linear).performClick();
        assertEquals(ContributorActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> names(File strings) throws Exception {
        List<String> names = new ArrayList<>();
        // Collects string names in file order and skips a name directly followed by
        // translatable="false". For example, <string name="cut"> yields cut. A translatable
        // attribute placed elsewhere, or different spacing or quoting, would not match this
        // pattern.
        Matcher matcher = Pattern.compile("<string name=\"(\\w+)\"(?! translatable=\"false\")").matcher(Files.readString(strings.toPath()));
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    @Test
    public void everyLanguageHasEveryString() throws Exception {
        // Every language in LANGUAGES other than en needs a values-<code>/strings.xml with the
        // same translatable names in the same order. The list comparison fails on a missing, extra
        // or reordered name, and the language code becomes the failure message.
        List<String> english = names(new File("src/main/res/values/strings.xml"));
        for (String language : VideoAllInOneApplication.LANGUAGES) {
            if (!language.equals("en")) {
                assertEquals(language, english, names(new File("src/main/res/values-" + language + "/strings.xml")));
            }
        }
    }
}
