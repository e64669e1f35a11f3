/*
 * Tests the settings and device screens from two sides. The app's UI is driven through Host. A
 * second device talks straight to the backend's HTTP API through post, server and status. server
 * requires HTTP 200 and parses the JSON body, while status returns only the code, which shows
 * whether another session's auth is still accepted. otherPhone registers and activates a device
 * using the SMS code the backend records for that number. The JVM's default locale is captured per
 * test instance and put back after each test.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import backend.Backend;
import host.Host;

import com.obbera.classes.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static com.obbera.mobile.AccountJobsTest.signIn;
import static com.obbera.mobile.RegistrationJobTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and devices (link, list, release), and the faults of their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDevicesJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    /**
     * JUnit 4 builds a new instance for each test method, so this holds the locale that was in
     * effect before that test.
     */
    final Locale locale = Locale.getDefault();
    @Before public void device() { Host.device(true); }
    @After public void locale() { Locale.setDefault(locale); }   // the language test changes the JVM's

    @Test public void settingsAreSavedAndSentToTheServer() throws Exception {
        // AccountJobsTest.signIn returns the main activity; it is kept to read its screen later.
        Activity main = signIn("963900006010");
        openSettings();
        Switch notifications = (Switch) Host.find(R.id.notification_switch);
        assertTrue(notifications.isChecked());

        notifications.performClick();   // a switch takes the tap without a click listener
        Host.settle();
        // Off is stored as "0" in prefs and read back from the server as the same value.
        assertEquals("0", prefs().getString(AppConfig.notificationPrefKey, ""));
        assertEquals("0", server("aplitv_getSetUserSettings", "auth", auth()).getString("notification_flag"));

        // Offline, the tap reverts: the switch stays off and the main screen shows the
        // not-connected notice.
        Host.device(false);   // offline, the switch does not move
        notifications.performClick();
        Host.settle();
        assertFalse(notifications.isChecked());
        assertTrue(Host.screen(main), Host.screen(main).contains("[" + getString(R.string.not_connected) + "]"));
        Host.device(true);

        Host.tap(R.id.language);
        // Picking French restarts the app: the returned MainActivity is a new instance, with the
        // fr locale stored and applied.
        Activity restarted = Host.tapText(getString(R.string.french));
        assertTrue(restarted instanceof MainActivity);
        assertNotEquals(main, restarted);
        assertEquals("fr", prefs().getString(AppConfig.languagesKey, ""));
        assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
        // The server update can land after the restart, so the check polls; settings gives null
        // while a request fails, which keeps waitFor trying.
        assertTrue(Host.waitFor(() -> "fr".equals(settings("language"))));
    }

    @Test public void linkThisDeviceWithTheCodeAnotherDeviceShows() throws Exception {
        signIn("963900006020");
        // The other device belongs to a different number, and its activation answer carries the
        // code it would show.
        String otherCode = otherPhone("963900006021", "tablet-21").getString("link_code");
        openSettings();
        Host.tap(R.id.mydevices);
        Activity link = Host.tap(R.id.linkadevice);
        String ownCode = prefs().getString("link_code", "");
        // This device's own code comes from prefs and must be non-empty and shown on the link
        // screen.
        assertTrue(Host.screen(link), ownCode.length() > 0 && Host.screen(link).contains("[Code: " + ownCode + "]"));

        link.findViewById(R.id.share).performClick();   // share: a chooser with the code as the text
        Intent chooser = shadowOf(link).peekNextStartedActivity();
        // peekNextStartedActivity leaves the intent queued; the chooser wraps the share intent
        // under EXTRA_INTENT, and that intent's text must be exactly the code.
        assertEquals(ownCode, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Host.settle();

        Host.tap(R.id.confirm);   // empty code: refused on the screen
        // Prefixing with "" turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(getString(R.string.required_field), "" + ((EditText) Host.find(R.id.code)).getError());
        Host.type(R.id.code, "1");   // wrong code: the server refuses it, the field is cleared
        Host.tap(R.id.confirm);
        assertTrue(Host.top() instanceof LinkDeviceActivity);
        assertTrue(Host.screen(link), Host.screen(link).contains("[" + getString(R.string.wrong_code) + "]"));
        assertEquals("", ((EditText) Host.find(R.id.code)).getText().toString());
        // After a wrong code the screen stays open and this device keeps its own number.
        assertEquals("963900006020", prefs().getString("msisdn", ""));

        Host.type(R.id.code, otherCode);
        Host.tap(R.id.confirm);
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity));
        // With the other device's code, this device moves to that number, and the server then
        // lists two owned devices for it.
        assertEquals("963900006021", prefs().getString("msisdn", ""));
        assertEquals(2, server("aplitv_getConnectedDevices", "auth", auth()).getJSONObject("msg").getJSONArray("owned_devices").length());
    }

    @Test public void deviceListFollowsTheServerAndReleasingThisDeviceLogsOut() throws Exception {
        signIn("963900006030");
        // Same number this time, so the other device joins this account's device list.
        String otherAuth = otherPhone("963900006030", "tablet-30").getString("auth");
        openSettings();
        Host.tap(R.id.mydevices);
        Activity list = Host.tap(R.id.mydevicess);
        // The other phone's row is labelled by OS, version label and "9", the device_osversion
        // that otherPhone sends.
        Activity release = open(list, "Android " + getString(R.string.version) + " 9");   // the other phone, from the server
        Host.tap(R.id.release_button);
        assertEquals(View.VISIBLE, release.findViewById(R.id.verification_code_step).getVisibility());
        Host.type(R.id.code, "x");   // wrong confirmation code: the device stays
        Host.tap(R.id.confirmation_button);
        // With a wrong code the warning label changes text, and the other device's auth still
        // answers 200.
        assertNotEquals(getString(R.string.confirmation_code_text), "" + ((TextView) release.findViewById(R.id.label_warning)).getText());
        assertEquals(200, status("aplitv_getConnectedDevices", "auth", otherAuth));
        // smsFor returns the verification code the backend sent to that number.
        Host.type(R.id.code, Backend.smsFor("963900006030"));
        Host.tap(R.id.confirmation_button);
        assertTrue(Host.screen(release), Host.screen(release).contains(getString(R.string.release_success)));
        // Confirming returns to the very same list activity, checked by identity, which now has
        // one row.
        assertTrue(Host.tap(R.id.confirmed) == list);
        assertEquals(1, ((ListView) list.findViewById(R.id.list_devices)).getAdapter().getCount());
        // The released device's auth is now refused with 401.
        assertEquals(401, status("aplitv_getConnectedDevices", "auth", otherAuth));

        Activity mine = open(list, getString(R.string.Current_device));   // this device, under its own id
        String id = Settings.Secure.getString(mine.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The current device's row shows the platform ANDROID_ID as its id.
        assertTrue(Host.screen(mine), id != null && Host.screen(mine).contains("[" + id + "]"));
        Host.tap(R.id.release_button);
        Host.type(R.id.code, Backend.smsFor("963900006030"));
        Host.tap(R.id.confirmation_button);
        // Releasing this device logs it out: the language screen opens, auth is cleared and the
        // tutorial flag is "1".
        assertTrue(Host.tap(R.id.confirmed) instanceof LanguageActivity);
        assertEquals("", auth());
        assertEquals("1", prefs().getString(AppConfig.tutorialFlagKey, ""));
    }

    @Test public void aReleasedSessionIsSentBackToRegistration() throws Exception {
        signIn("963900006040");
        String otherAuth = otherPhone("963900006040", "tablet-40").getString("auth");
        JSONObject devices = server("aplitv_getConnectedDevices", "auth", otherAuth).getJSONObject("msg");
        // The first owned device is taken to be this one because it registered first; seen from
        // the other auth it is not the active device.
        JSONObject mine = devices.getJSONArray("owned_devices").getJSONObject(0);   // registered first: this one
        assertEquals("0", mine.getString("active_device"));
        // The release runs as two calls, first with no code and then with the SMS code, the same
        // two steps the release screen takes.
        server("aplitv_releaseUserDevice", "auth", otherAuth, "device_id", mine.getString("device_id"));
        server("aplitv_releaseUserDevice", "auth", otherAuth, "device_id", mine.getString("device_id"), "verification_code", Backend.smsFor("963900006040"));

        openSettings();   // the settings load answers 401
        assertTrue(Host.screen(Host.top()), Host.screen(Host.top()).contains(getString(R.string.unauthorized_access)));
        assertTrue(Host.tap(R.id.confirmed) instanceof RegistrationActivity);
        // The default "x" makes a missing key fail, so the phone number must be stored as an empty
        // string.
        assertEquals("", prefs().getString("phonenumb", "x"));
    }

    // ---- the user's side ----

    /** Opens the drawer with the toolbar's button and taps Settings. */
    static void openSettings() {
        // The toolbar's navigation button is its first ImageButton in depth-first order.
        navigationButton(Host.top().findViewById(R.id.toolbar)).performClick();
        Host.settle();
        Host.tapText(getString(R.string.settings));
    }

    /**
     * Returns the view itself if it is an ImageButton, otherwise searches children depth first;
     * null when there is none, including leaf views that are not groups.
     */
    static View navigationButton(View v) {
        if (v instanceof ImageButton) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = navigationButton(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    /** Taps the row of the devices list that shows this text. */
    static Activity open(Activity list, String text) {
        ListView rows = list.findViewById(R.id.list_devices);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so rows that are off screen
            // are found too; the item id passed is the position.
            View row = rows.getAdapter().getView(i, null, rows);
            if (text.contentEquals(((TextView) row.findViewById(R.id.device_id)).getText())) {
                rows.performItemClick(row, i, i);
                return Host.settle();
            }
        }
        // The error message includes the list screen's text to show which rows were there.
        throw new AssertionError("no device " + text + " on " + Host.screen(list));
    }

    static String getString(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    static String auth() { return prefs().getString("auth", ""); }

    static String settings(String key) {
        try {
            // Any failure, whether a non-200 status, an I/O error or a missing key, becomes null
            // for callers that poll.
            return server("aplitv_getSetUserSettings", "auth", auth()).getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- another phone of the operator's users: the same API, over HTTP ----

    /** Registers and activates another device of that phone number; returns the activation answer. */
    static JSONObject otherPhone(String phone, String deviceId) throws Exception {
        // The first bootstrap call, with device fields and imei equal to the id, returns an auth;
        // the second, with that auth and the SMS code, activates the device.
        String auth = server("aplitv_bootstrap", "username", phone, "device_id", deviceId, "imei", deviceId,
                "device_type", "Mobile", "device_os", "Android", "device_osversion", "9").getString("auth");
        return server("aplitv_bootstrap", "auth", auth, "verification_code", Backend.smsFor(phone));
    }

    static JSONObject server(String endpoint, String... form) throws Exception {
        HttpURLConnection c = post(endpoint, form);
        // A non-200 answer fails the test before any body is read.
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static int status(String endpoint, String... form) throws Exception {
        return post(endpoint, form).getResponseCode();
    }

    static HttpURLConnection post(String endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds alternating names and values; only values are URL-encoded, e.g. ("auth","a
        // b","x","1") gives "auth=a+b&x=1". An odd count throws.
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        // The system property is used exactly as given, so it must end with a slash for the path
        // to join correctly.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("obbera.camHostUrl") + "crudAPI_mobile/" + endpoint + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the stream finishes the body; the request is answered when the response code is
        // read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
