/*
 * Checks the two pages reached from the About screen. openAbout signs up a set-up user, starts the
 * app, goes to Settings from the drawer and then to About, asserting the activity type at each
 * step. Each test clicks one About button and checks what the next activity shows: visible texts
 * for the info page, and WebView load data for the policy page.
 */
package com.dralara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** About (SettingsAboutActivity): the info page and the privacy policy page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void infoShowsTheAppText() throws Exception {
        Activity about = openAbout();
        about.findViewById(R.id.info_btn).performClick();
        Activity info = app.follow();

        assertTrue(info instanceof SettingsAboutInfoActivity);
        // Collects the texts visible under the decor view, so the check covers only text that is
        // displayed.
        List<String> texts = AppDriver.visibleTexts(info.getWindow().getDecorView());
        assertTrue(texts.contains(info.getString(R.string.en_settingsAboutInfoTopTitle)));
        assertTrue(texts.contains(info.getString(R.string.en_settingsAboutInfoMainTxt)));
        assertTrue(texts.contains(info.getString(R.string.en_settingsAboutInfoMainTxt2)));
    }

    @Test
    public void privacyPolicyPageLoadsThePolicy() throws Exception {
        Activity about = openAbout();
        about.findViewById(R.id.privacy_policy_btn).performClick();
        Activity policy = app.follow();

        assertTrue(policy instanceof SettingsAboutPrivacyPolicyActivity);
        WebView page = policy.findViewById(R.id.privacy_policy_main_txt);
        // getLastLoadData holds the arguments of the last loadData call on the WebView. If the
        // page never called loadData it returns null, and this line throws.
        String loaded = shadowOf(page).getLastLoadData().data;
        // contains rather than equals lets the policy string sit inside other HTML; the loaded
        // data is the failure message.
        assertTrue(loaded, loaded.contains(policy.getString(R.string.privacy_policy_string)));
        assertEquals("text/html", shadowOf(page).getLastLoadData().mimeType);
    }

    /** A set-up user starts the app and opens Settings, then About, from the drawer. */
    private Activity openAbout() throws Exception {
        AppDriver.signUpAndSetUp("ann@example.com", "Ann Able", "ann");
        app.start();
        Activity settings = app.drawer(R.id.nav_setting);
        settings.findViewById(R.id.about_btn).performClick();
        Activity about = app.follow();
        assertTrue(about instanceof SettingsAboutActivity);
        return about;
    }
}
