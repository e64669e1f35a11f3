package com.obbera.mobile;

import android.app.Activity;

import com.obbera.db.ServiceDatabase;

import backend.Backend;
import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.obbera.mobile.RegistrationJobTest.BOOTSTRAP;
import static com.obbera.mobile.RegistrationJobTest.catalogue;
import static com.obbera.mobile.RegistrationJobTest.prefs;
import static com.obbera.mobile.RegistrationJobTest.timedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: a later start boots through the splash (InitializeTask) into MainActivity; the server's answers at boot. */
@RunWith(RobolectricTestRunner.class)
public class BootJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    /** A later start from the launcher, with the next bootstrap answer forced when code > 0. */
    static Activity start(int code) {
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
        services.deleteAllServices();
        services.close();
        assertTrue(catalogue().toString(), !catalogue().contains("Orient News"));

        Activity a = start(0);
        assertTrue(Host.screen(a), a instanceof MainActivity);
        assertTrue(catalogue().toString(), catalogue().containsAll(List.of("Orient News", "Sport One", "Channels")));
        assertEquals("0", prefs().getString("is_update", ""));
    }

    @Test
    public void bootAnswersGiveTheirDialogs() {
        Host.signIn("963900001101", a -> {});

        Host.device(false);
        assertShows(start(0), SplashScreenActivity.class, "Not connected");
        Host.device(true);
        assertShows(start(203), SplashScreenActivity.class, "Not enough data bundle");
        assertShows(timedOut(() -> start(105)), SplashScreenActivity.class, "Connection failure");
        assertShows(start(500), SplashScreenActivity.class, "Server issue");
        // Retry asks again, and the server now answers
        assertTrue(Host.screen(Host.top()), Host.tap(R.id.retry) instanceof MainActivity);

        // 401: the token is no longer valid; the user is sent back to registration with the number blanked
        assertShows(start(401), SplashScreenActivity.class, "Unauthorized access");
        assertEquals("", prefs().getString("auth", null));
        assertShows(Host.tap(R.id.confirmed), RegistrationActivity.class, "Register");
        assertEquals("", prefs().getString("phonenumb", null));
    }
}
