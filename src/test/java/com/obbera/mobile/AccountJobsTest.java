/*
 * Drives the app's drawer sections for favourites, profile and feedback under Robolectric against
 * a test backend, and checks both the screens and the server state they leave. Host finds and taps
 * views, waits, and reports the top activity's text, where view texts appear in square brackets.
 * Backend credits balances, creates prepaid cards, reads back what reached it, and makes the next
 * call to a named endpoint answer with a given status. The backend is set up once for the class
 * and its state carries between tests, so each test signs in with its own phone number.
 */
package com.obbera.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;

import backend.Backend;

import com.obbera.classes.AppConfig;

import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/** Favourites, profile and feedback, reached through MainActivity's drawer, and their server answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @BeforeClass public static void backend() { Host.backend(); }
    /**
     * Runs before each test, while the backend above is set up once per class.
     */
    @Before public void device() { Host.device(true); }

    static String shows() { return Host.screen(Host.top()); }

    static void await(String text) {
        // The failure message includes the whole screen text, which shows what was on screen when
        // the wait ran out.
        assertTrue("no \"" + text + "\" on " + shows(), Host.waitFor(() -> shows().contains(text)));
    }

    static MainActivity signIn(String phone) {
        Host.signIn(phone, a -> {});
        assertTrue(shows(), Host.waitFor(() -> Host.top() instanceof MainActivity));
        return (MainActivity) Host.top();
    }

    /** Opens the drawer with the toolbar's menu button and taps the section's row. */
    static void section(String name) {
        ViewGroup toolbar = (ViewGroup) Host.find(R.id.toolbar);
        // Clicks every ImageButton on the toolbar, which opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        View row = Host.withText(Host.find(R.id.drawerList), name);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        Host.settle();
    }

    /** From Home: the channel's page, buy its first plan with the balance the test credited, back to Home. */
    static void buySportOne(String phone) {
        Backend.credit(phone, 500);
        Host.tapText("Sport One");
        await("[Buy]");
        Host.tap(R.id.buy_btn);
        ListView plans = (ListView) Host.find(R.id.priceslist);
        // Picks the first plan. Waiting for a balance of 400 after the credit of 500 shows the
        // plan was charged.
        plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
        assertTrue(Host.waitFor(() -> Backend.balance(phone) == 400));
        // Backs out of however many screens the purchase opened, until Home is on top.
        while (!(Host.top() instanceof MainActivity)) {
            Host.top().onBackPressed();
            Host.settle();
        }
    }

    @Test
    public void favouritesAddedOnTheChannelPageAreListedAndRemovedOnTheServer() {
        signIn("963900005101");
        Host.tapText("Sport One");
        await("[Buy]");
        // Adds the channel to favourites from its page menu.
        shadowOf(Host.top()).clickMenuItem(R.id.fav_white);
        Host.settle();
        Host.top().onBackPressed();
        Host.settle();

        section("Favorites");
        await("[Sport One]");
        Host.rotate(); // turning the phone keeps the section
        await("[Sport One]");
        View row = ((ListView) Host.find(R.id.favorite_listview)).getChildAt(0);
        row.findViewById(R.id.remove).performClick();
        await("[No content]");
        assertFalse(shows(), shows().contains("Sport One"));
        // Reopening the section reloads the list, so seeing No content again shows the removal
        // reached the server.
        section("Favorites");
        await("[No content]");
    }

    @Test
    public void profileListsOwnedContentTogglesRenewUploadsPictureRechargesAndShowsTheLog() throws Exception {
        String phone = "963900005102";
        MainActivity main = signIn(phone);
        buySportOne(phone);
        // Restored in finally, so the other tests run in the default mode even if this one fails.
        AppConfig.statusActive = "0"; // the prepaid mode, where the profile shows balance, expiry and recharge
        try {
            section("Profile");
            await("[Balance: 400]");
            ExpandableListView owned = (ExpandableListView) Host.find(R.id.expandableListView1);
            MainActivity.searchView.setQuery("sport", false); // a search lists the owned rows it finds, expanded
            Host.settle();
            // Scrolls to the last row so the expanded child rows are laid out and their text
            // shows.
            owned.setSelection(owned.getCount() - 1);
            await("[Sport One] [Expires within");
            Switch renew = (Switch) Host.find(R.id.switch1);
            // Auto-renew starts off for the plan just bought.
            assertFalse(renew.isChecked());
            renew.performClick();
            Host.settle();
            section("Profile");
            owned = (ExpandableListView) Host.find(R.id.expandableListView1);
            // The fresh profile list starts collapsed, so group 0 is expanded to reach the switch.
            owned.expandGroup(0);
            owned.setSelection(owned.getCount() - 1);
            await("[Sport One]");
            assertTrue("auto-renew as the server keeps it", ((Switch) Host.find(R.id.switch1)).isChecked());
            Backend.answerNext("aplitv_toggleorderrenew", 204); // no body: the header switch still tells of the failure
            ((Switch) Host.find(R.id.switch2)).performClick();
            await("[Auto renewal] [Could not change auto renewal.");
            Host.tap(R.id.confirmed);

            // the image loader's disk cache makes this folder on a device; under Robolectric it was set up once, for an earlier test's storage
            new File(Environment.getExternalStorageDirectory(), AppConfig.appName).mkdirs();
            Host.tap(R.id.profile_image);
            Host.tapText("Remove picture");
            byte[] picture;
            // Reads the stored profile picture straight from the media host named by a system
            // property.
            try (InputStream in = new URL(System.getProperty("obbera.camHostUrl") + "media/profiles/" + phone).openStream()) {
                picture = in.readAllBytes();
            }
            assertEquals("a JPEG reached the server", (byte) 0xFF, picture[0]);

            // A prepaid card worth 300, with code 5102.
            Backend.createPrepaidCard("5102", 300);
            Host.tap(R.id.rechargebutton);
            // Types 5103, one digit off, so the server refuses it and the balance stays 400.
            for (int digit : new int[] {R.id.num5, R.id.num1, R.id.num0, R.id.num3}) Host.tap(digit);
            Host.tap(R.id.num_submit);
            await("[Wrong code]");
            assertEquals(400, Backend.balance(phone));
            Host.tap(R.id.confirmed);
            // Deletes the last digit and types 2, making 5102. The recharge then succeeds, and 400
            // + 300 gives 700.
            Host.tap(R.id.num_delete);
            Host.tap(R.id.num2);
            Host.tap(R.id.num_submit);
            assertTrue(Host.waitFor(() -> Host.top() == main));
            await("[Balance: 700]");

            Host.tap(R.id.loghistory);
            await("LogHistoryActivity: [History] [Sport One]");
            assertTrue(shows(), shows().contains("[Service]"));
            HomeJobTest.pull();
            // Makes the second refresh fail with 500. The dialog it raises is closed below, and
            // the rows from the first refresh must still be there.
            Backend.answerNext("aplitv_getusertransactionlogs", 500);
            HomeJobTest.pull(); // a failed refresh keeps the rows listed: a tap still opens the page
            Host.tap(R.id.confirmed);
            ListView log = (ListView) Host.find(R.id.history_listview);
            log.performItemClick(log.getChildAt(0), 0, 0);
            Host.settle();
            Host.tap(R.id.send_as_gift_subscription);
            assertEquals("each plan once after a refresh", 2, ((ListView) Host.find(R.id.priceslist)).getCount());
        } finally {
            AppConfig.statusActive = "1";
        }
    }

    @Test
    public void feedbackRefusedWhenEmptyReachesTheServerThenHome() {
        String phone = "963900005103";
        signIn(phone);
        section("Feedback");
        // Submitting with nothing filled in is refused with a dialog.
        Host.tap(R.id.submit);
        await("[Please fill in the fields.]");
        Host.tap(R.id.confirmed);
        Host.find(R.id.like).performClick();
        Host.type(R.id.feedback_title, "Clear picture");
        Host.tap(R.id.submit);
        await("[Feedback sent]");
        // Picks this test's feedback out of everything the backend received. The like tap gives
        // rating "1", and the title is sent as the feedback text.
        Map<String, Object> sent = Backend.feedback().stream().filter(f -> phone.equals(f.get("username"))).findFirst().get();
        assertEquals("1", sent.get("rating"));
        assertEquals("Clear picture", sent.get("feedback"));
        Host.tap(R.id.confirmed);
        // Closing the sent dialog returns to Home.
        await("MainActivity: [Home] [Channels]");
    }

    @Test
    public void serverAnswersOnTheseScreens() {
        signIn("963900005104");
        section("Feedback");
        Host.type(R.id.feedback_title, "Late");
        // The next save answers 500, which the screen shows as a server issue.
        Backend.answerNext("aplitv_saveuserfeedback", 500);
        Host.tap(R.id.submit);
        await("[Server issue]");
        Host.tap(R.id.confirmed);

        section("Profile");
        Host.tap(R.id.loghistory); // no orders: 204
        await("[No content]");
        Host.tap(R.id.confirmed);
        assertTrue(shows(), Host.waitFor(() -> Host.top() instanceof MainActivity));

        // A 401 on favourites shows the unauthorized message, and closing it sends the user to
        // registration.
        Backend.answerNext("aplitv_getuserfavorites", 401);
        section("Favorites");
        await("[Unauthorized access. Please register again.]");
        Host.tap(R.id.confirmed);
        assertTrue(shows(), Host.waitFor(() -> Host.top() instanceof RegistrationActivity));
    }
}
