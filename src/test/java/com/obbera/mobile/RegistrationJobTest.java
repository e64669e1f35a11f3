/*
 * Walks a new number through registration and SMS activation and checks each refusal forced on the
 * server. The static helpers here (the bootstrap endpoint name, the preferences, the stored
 * catalogue, timedOut) are shared with the other job tests. The setup marks the walkthrough done
 * with English chosen, so launches land on registration with English messages.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obbera.classes.AppConfig;
import com.obbera.db.MenuDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.model.MenuItem2;
import com.obbera.model.Service2;

import backend.Backend;
import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register a phone number and activate it with the SMS code; the server's refusals at both steps. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {
    /**
     * This is the endpoint whose next answer the tests force; registration, activation and the
     * splash's boot are all forced through this one name.
     */
    static final String BOOTSTRAP = "aplitv_bootstrap";

    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() {
        Host.device(true);
        prefs().edit().putString(AppConfig.tutorialFlagKey, "1").putString(AppConfig.languagesKey, "en").commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    }

    /** The live channels and menu rows stored in the app's database. */
    static List<String> catalogue() {
        List<String> names = new ArrayList<>();
        ServiceDatabase services = new ServiceDatabase(RuntimeEnvironment.getApplication());
        services.open();
        for (Service2 s : services.getLiveServices("", "")) names.add(s.name);
        services.close();
        MenuDao menus = new MenuDao(RuntimeEnvironment.getApplication());
        menus.open();
        for (MenuItem2 m : menus.getMenus()) names.add(m.name);
        menus.close();
        return names;
    }

    /** The registration screen with this number typed and sent (the next answer forced when code > 0). */
    static Activity register(String phone, int code) {
        Host.launch(RegistrationActivity.class, null);
        Host.type(R.id.phonenumber, phone);
        // The answer is forced after typing and before the tap, so it lands on the register
        // request itself.
        if (code > 0) Backend.answerNext(BOOTSTRAP, code);
        return Host.tap(R.id.register);
    }

    /** The activation code typed and sent (the next answer forced when code > 0). */
    static Activity activate(String sms, int code) {
        Host.type(R.id.activationcode, sms);
        if (code > 0) Backend.answerNext(BOOTSTRAP, code);
        return Host.tap(R.id.confirm);
    }

    /**
     * Lowers the app-wide timeout to 500 ms for the call and puts the old value back in finally,
     * so a failing call does not leave later tests with the short timeout.
     */
    static Activity timedOut(java.util.function.Supplier<Activity> call) {
        int timeout = AppConfig.timeoutMillis;
        AppConfig.timeoutMillis = 500;
        try {
            return call.get();
        } finally {
            AppConfig.timeoutMillis = timeout;
        }
    }

    /**
     * Returns the field's error text, or null when there is none, which String.valueOf turns into
     * "null" in the messages below.
     */
    static CharSequence error(int id) {
        return ((TextView) Host.find(id)).getError();
    }

    @Test
    public void wrongNumberAndEmptyCodeRefusedRightCodeOpensMainWithCatalogue() {
        Activity a = Host.launch(Tutorial.class, null);
        assertTrue(Host.screen(a), a instanceof RegistrationActivity);
        // Eleven digits are refused before any request: no SMS is recorded for this number, while
        // the twelve-digit number below is sent.
        Host.type(R.id.phonenumber, "96390000100");
        Host.tap(R.id.register);
        assertEquals("Invalid number", String.valueOf(error(R.id.phonenumber)));
        assertNull(Backend.smsFor("96390000100"));

        Host.type(R.id.phonenumber, "963900001001");
        Host.tap(R.id.register);
        assertEquals(View.VISIBLE, Host.find(R.id.confirm).getVisibility());
        Host.tap(R.id.confirm);
        assertEquals("Required field", String.valueOf(error(R.id.activationcode)));
        // The empty code is refused before anything is stored.
        assertTrue(catalogue().isEmpty());

        a = activate(Backend.smsFor("963900001001"), 0);
        assertTrue(Host.screen(a), a instanceof MainActivity);
        assertEquals("963900001001", prefs().getString("phonenumb", ""));
        assertTrue(catalogue().toString(), catalogue().containsAll(List.of("Orient News", "Sport One", "Channels", "Bundles")));
    }

    @Test
    public void registrationRefusals() {
        Activity a = timedOut(() -> register("963900001002", 105));
        assertTrue(Host.screen(a), Host.screen(a).contains("Connection failure"));
        a = register("963900001002", 401);
        assertTrue(Host.screen(a), Host.screen(a).contains("Unauthorized access"));
        a = register("963900001002", 500);
        assertTrue(Host.screen(a), Host.screen(a).contains("Server issue"));
        a = register("963900001002", 417);
        assertTrue(Host.screen(a), Host.screen(a).contains("Registration failed"));
        // After these refusals the register button is still shown and no number is stored, so the
        // user can try again.
        assertEquals(View.VISIBLE, Host.find(R.id.register).getVisibility());
        assertFalse(prefs().contains("phonenumb"));
        // 203: the app starts over from the splash, which (no number stored) sends the user back to registration
        Activity before = Host.launch(RegistrationActivity.class, null);
        Host.type(R.id.phonenumber, "963900001002");
        Backend.answerNext(BOOTSTRAP, 203);
        a = Host.tap(R.id.register);
        // The old screen is destroyed and a new registration screen opens, showing the app went
        // through the splash rather than staying put.
        assertTrue(Host.screen(a), before.isDestroyed() && a instanceof RegistrationActivity && a != before);
        assertNull(Backend.smsFor("963900001002"));
    }

    @Test
    public void activationRefusals() {
        register("963900001003", 0);
        // Picks a code that cannot match: "1111" if the real SMS code is "0000", otherwise "0000".
        Activity a = activate("0000".equals(Backend.smsFor("963900001003")) ? "1111" : "0000", 0);
        assertTrue(Host.screen(a), Host.screen(a).contains("Wrong code"));
        // A wrong code clears the field for the next try.
        assertEquals("", ((TextView) Host.find(R.id.activationcode)).getText().toString());
        a = timedOut(() -> activate(Backend.smsFor("963900001003"), 105));
        assertTrue(Host.screen(a), Host.screen(a).contains("Connection failure"));
        a = activate(Backend.smsFor("963900001003"), 500);
        assertTrue(Host.screen(a), Host.screen(a).contains("Server issue"));
        a = activate(Backend.smsFor("963900001003"), 417);
        assertTrue(Host.screen(a), Host.screen(a).contains("Activation failed"));
        assertEquals(View.VISIBLE, Host.find(R.id.register).getVisibility());
        assertFalse(prefs().contains("phonenumb"));
        assertTrue(catalogue().isEmpty());
        // 203: the app starts over from the splash, whose bootstrap the server refuses for a number not activated
        register("963900001003", 0);
        a = activate(Backend.smsFor("963900001003"), 203);
        assertTrue(Host.screen(a), a instanceof SplashScreenActivity && Host.screen(a).contains("Unauthorized access"));

        // an unknown token (401): back to registration with the number blanked
        register("963900001003", 0);
        // A stored token the server does not know makes the otherwise correct activation come back
        // with 401.
        prefs().edit().putString("auth", "stale").commit();
        a = activate(Backend.smsFor("963900001003"), 0);
        assertTrue(Host.screen(a), Host.screen(a).contains("Unauthorized access"));
        a = Host.tap(R.id.confirmed);
        assertTrue(Host.screen(a), a instanceof RegistrationActivity);
        // The stored number is blanked, not removed, since the null default would show otherwise.
        assertEquals("", prefs().getString("phonenumb", null));
        assertEquals(View.VISIBLE, Host.find(R.id.register).getVisibility());
        // Nothing reaches the catalogue through any of these refusals.
        assertTrue(catalogue().isEmpty());
    }
}
