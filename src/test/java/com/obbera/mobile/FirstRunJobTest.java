/*
 * Checks the first-run path from the launcher entry: the walkthrough pages lead to the language
 * screen, and later launches skip straight to whichever step is still undone. Picking a language
 * is checked through the stored preference, the default locale, the resources' configuration and
 * the serif font. The registration screen's error text is then checked as well.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.EditText;

import com.obbera.classes.AppConfig;

import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run (walkthrough, then language) and picking the language, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    /**
     * Reads the family name Robolectric recorded for the serif typeface; comparing it with the
     * AppConfig font paths shows which font the app put in its place.
     */
    static String serifFont() {
        return ((ShadowLegacyTypeface) shadowOf(Typeface.SERIF)).getFontDescription().getFamilyName();
    }

    @Test
    public void walkthroughThenLanguageAndLaterStartsSkipBoth() {
        // the application started whole: fonts, image loader (its onCreate logs any failure)
        assertTrue(ShadowLog.getLogsForTag("Configuration Exception").isEmpty());
        assertEquals(AppConfig.blackFontPath, serifFont());
        assertTrue(MainActivity.imageLoader.isInited());

        Activity a = Host.launch(Tutorial.class, null);
        // The first page counts as one and each Next adds one, so four pages means three taps
        // before Next disappears.
        int pages = 1;
        while (Host.screen(a).contains("[Next]")) {
            a = Host.tapText("Next");
            pages++;
        }
        assertTrue(a instanceof MaterialTutorialActivity);
        assertEquals(4, pages);
        assertTrue(Host.screen(a = Host.tapText("Done")), a instanceof LanguageActivity);

        // a later start before a language was picked: straight to the language screen
        assertTrue(Host.launch(Tutorial.class, null) instanceof LanguageActivity);
        assertTrue(Host.tap(R.id.french) instanceof RegistrationActivity);
        Host.tap(R.id.register);   // the number "963" alone: refused in the picked language
        assertEquals("Numéro non valide", "" + ((EditText) Host.find(R.id.phonenumber)).getError());
        // and once it is picked: straight to registration
        assertTrue(Host.launch(Tutorial.class, null) instanceof RegistrationActivity);
    }

    @Test
    public void languageSetsLocaleAndFontThenRegistration() {
        // The walkthrough is marked as done, so the launch opens the language screen directly.
        RegistrationJobTest.prefs().edit().putString(AppConfig.tutorialFlagKey, "1").commit();
        Activity a = Host.launch(Tutorial.class, null);
        assertTrue(a instanceof LanguageActivity);
        a = Host.tap(R.id.arabic);
        assertTrue(Host.screen(a), a instanceof RegistrationActivity);
        assertEquals("ar", RegistrationJobTest.prefs().getString(AppConfig.languagesKey, ""));
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", a.getResources().getConfiguration().locale.getLanguage());
        // Arabic switches the serif font to the Andalus path, where the first test finds the black
        // font path at startup.
        assertEquals(AppConfig.andalusFontPath, serifFont());
        Host.tap(R.id.register);
        assertEquals("رقم غير صالح", "" + ((EditText) Host.find(R.id.phonenumber)).getError());
    }
}
