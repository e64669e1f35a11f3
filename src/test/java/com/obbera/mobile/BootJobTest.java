/*
 * Checks later starts of a signed-in app: each test signs a number in, then relaunches from the
 * launcher entry so the splash's bootstrap request runs before MainActivity opens.
 * Backend.answerNext forces the status of the next bootstrap answer, and Backend.publish sets the
 * version the server offers. Stored values are read through RegistrationJobTest's shared helpers.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.app.Dialog;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.db.ServiceDatabase;

import backend.Backend;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static com.obbera.mobile.RegistrationJobTest.BOOTSTRAP;
import static com.obbera.mobile.RegistrationJobTest.catalogue;
import static com.obbera.mobile.RegistrationJobTest.prefs;
import static com.obbera.mobile.RegistrationJobTest.timedOut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A later start boots through the splash (InitializeTask) into MainActivity; the server's answers at boot. */
@RunWith(RobolectricTestRunner.class)
public class BootJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }
    /**
     * Puts back the published version, since a newer one left over would put an update prompt in
     * front of later tests' starts.
     */
    @After public void unpublish() { Backend.publish("1.0.46", false); }

    /** A later start from the launcher, with the next bootstrap answer forced when code > 0. */
    static Activity start(int code) {
        // Zero keeps the server's own answer; start(401), for example, makes the next bootstrap
        // request come back with 401.
        if (code > 0) Backend.answerNext(BOOTSTRAP, code);
        return Host.launch(Tutorial.class, null);
    }

    static void assertShows(Activity a, Class<?> cls, String text) {
        assertTrue(Host.screen(a), cls.isInstance(a) && Host.screen(a).contains(text));
    }

    @Test
    public void splashStoresCatalogueAndOpensMain() {
        assertTrue(Host.signIn("963900001100", a -> {}) instanceof MainActivity);
        ServiceDatabase services = new ServiceDatabase(RuntimeEnvironment.getApplication());
        services.open();
        // Emptying the stored channels before the relaunch means the names found afterwards were
        // written by this start's splash.
        services.deleteAllServices();
        services.close();
        assertTrue(catalogue().toString(), !catalogue().contains("Orient News"));

        Activity a = start(0);
        assertTrue(Host.screen(a), a instanceof MainActivity);
        assertTrue(catalogue().toString(), catalogue().containsAll(List.of("Orient News", "Sport One", "Channels")));
        // The default is the empty string, so this passes only if the boot wrote "0" under
        // is_update.
        assertEquals("0", prefs().getString("is_update", ""));
    }

    @Test
    public void bootAnswersGiveTheirDialogs() {
        Host.signIn("963900001101", a -> {});

        Host.device(false);
        assertShows(start(0), SplashScreenActivity.class, "Not connected");
        Host.device(true);
        assertShows(start(203), SplashScreenActivity.class, "Not enough data bundle");
        // timedOut lowers the app's timeout to 500 ms for this start only, so the forced 105
        // answer ends in the connection-failure dialog without a long wait.
        assertShows(timedOut(() -> start(105)), SplashScreenActivity.class, "Connection failure");
        assertShows(start(500), SplashScreenActivity.class, "Server issue");
        // Retry asks again, and the server now answers
        assertTrue(Host.screen(Host.top()), Host.tap(R.id.retry) instanceof MainActivity);

        // 401: the token is no longer valid; the user is sent back to registration with the number blanked
        assertShows(start(401), SplashScreenActivity.class, "Unauthorized access");
        // The token is already blanked while the dialog is up: the null default shows the key was
        // written with an empty value, not removed.
        assertEquals("", prefs().getString("auth", null));
        assertShows(Host.tap(R.id.confirmed), RegistrationActivity.class, "Register");
        assertEquals("", prefs().getString("phonenumb", null));
    }

    @Test
    public void newerVersionOffersUpdateThenDownloadsAndInstallsIt() throws Exception {
        Host.signIn("963900001102", a -> {});
        Backend.publish("1.0.47", false);
        assertShows(start(0), SplashScreenActivity.class, "[A new version is available.] [Update] [Skip]");
        assertTrue(Host.screen(Host.top()), Host.tapText("Skip") instanceof MainActivity);

        // a pull to refresh tells the app the version and its APK: the next start's "Update available" installs it
        HomeJobTest.pull();
        assertEquals("1.0.47", prefs().getString(AppConfig.mobileVersionKey, null));
        start(0);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // This start shows two dialogs together. The second to last shown is taken as the update
        // prompt and the last as the optional one, so the check depends on the order they were
        // opened.
        Dialog prompt = shown.get(shown.size() - 2), optional = shown.get(shown.size() - 1);
        assertTrue(prompt.isShowing() && optional.isShowing());
        Host.withText(prompt.getWindow().getDecorView(), "Update").performClick();
        Host.settle();
        // The download is named from "iptv" and the version, e.g. iptv1.0.47.apk, in the app's
        // download directory.
        File apk = new File(AppUtils.getDownloadDirectory(), "iptv1.0.47.apk");
        assertEquals("application/vnd.android.package-archive", Host.outside.getType());
        assertEquals(apk, new File(Host.outside.getData().getPath()));
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/backend/media/obbera.apk")), Files.readAllBytes(apk.toPath()));
        // the optional dialog's Update opens the store, outside the app
        optional.findViewById(R.id.confirmed).performClick();
        Host.settle();
        assertEquals(AppConfig.playStoreUrl, Host.outside.getDataString());

        // Published as mandatory, the same prompt comes back but shows only Update.
        Backend.publish("1.0.48", true);
        assertShows(start(0), SplashScreenActivity.class, "[A new version is available.] [Update]");
        assertFalse(Host.screen(Host.top()), Host.screen(Host.top()).contains("[Skip]"));
    }
}
