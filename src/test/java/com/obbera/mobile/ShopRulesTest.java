/*
 * Checks purchase rules on the shop pages using ShopJobsTest's static helpers: a VOD subscription
 * paid from balance, and a gift or purchase that the server refuses. Before each test the device
 * goes online and the Contacts class is registered as the content provider for the platform
 * contacts authority. The first test checks unlock state in the database and on both pages; the
 * second chains gifts and a purchase against answers set on the backend.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.view.View;

import backend.Backend;
import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.obbera.mobile.ShopJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules jobs 6-8 rest on: lock status after a purchase, the server's refusals, 401 back to registration. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
    @BeforeClass public static void backend() { Host.backend(); }

    @Before public void device() {
        Host.device(true);
        // Robolectric resets providers between tests, so the registration is repeated before each
        // one.
        Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
    }

    /** A VOD subscription unlocks the service and every video of it, in the database and on both pages. */
    @Test public void subscriptionUnlocksTheServiceAndItsVideos() {
        String me = "963900003040";
        main(me);
        open(DisplayVODServiceDetails.class, "serviceid", "31");
        // Before the purchase, the second episode's lock is visible on the service page.
        assertEquals(View.VISIBLE, lockOf(decor(), "golden_sands_2").getVisibility());
        pick(R.id.videos_list, "golden_sands_1");
        // The first episode's page offers no single-video purchase, only the service subscription.
        assertEquals(View.GONE, Host.find(R.id.buy_btn).getVisibility());
        Backend.credit(me, 200);
        Host.tap(R.id.buy_btn_service);
        pick(R.id.priceslist, "Balance: 200 SYP");
        // Paying for the service unlocks it and both of its videos in the database.
        assertEquals("unlocked", service("31").status);
        assertEquals("unlocked", video("311").status);
        assertEquals("unlocked", video("312").status);
        // The purchase opens the series player; the first back returns to the video page with its
        // watch button, and the second returns to the service page.
        assertTrue(Host.top() instanceof VideoPlayerEXOWatchSeries);
        back();
        assertEquals(View.VISIBLE, Host.find(R.id.watchmovie).getVisibility());
        back();
        assertTrue(Host.top() instanceof DisplayVODServiceDetails);
        // An unlocked row hides its lock as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, lockOf(decor(), "golden_sands_2").getVisibility());
    }

    /** 409 for a gift the friend already owns, 406 for a number not of the operator, 401 sends the user to registration. */
    @Test public void refusals() {
        String me = "963900003050";
        main(me);
        open(ShopServicesDetailsActivity.class, "serviceid", "2");
        Backend.credit(me, 100);
        gift("+963 900 003 051");
        assertShows(text(R.string.gift_sent_successfully));
        gift("+963 900 003 051");
        assertShows(text(R.string.gift_already_owened));
        // After 100 is credited the balance ends at 0: the accepted gift used it all, and the
        // refused one added no charge.
        assertEquals(0, Backend.balance(me));

        Backend.answerNext("aplitv_processneworder", 406);
        gift("+963 900 003 052");
        assertShows(text(R.string.not_operator_number));

        Backend.answerNext("aplitv_processneworder", 401);
        Host.tap(R.id.buy_btn);
        pick(R.id.priceslist, "Balance: 100 SYP");
        assertShows(text(R.string.unauthorized_access));
        Activity a = Host.tap(R.id.confirmed);
        assertTrue(Host.screen(a), a instanceof RegistrationActivity);
        // The purchase refused with 401 leaves the service locked.
        assertEquals("locked", service("2").status);
    }

    static View decor() {
        // The decor view is the root that lockOf searches for a row's lock.
        return Host.top().getWindow().getDecorView();
    }

    static void gift(String contact) {
        // Gift order: open gift, pick the price row, select the contact, send.
        Host.tap(R.id.send_as_gift_subscription);
        pick(R.id.priceslist, "Balance: 100 SYP");
        picked(contact);
        Host.tap(R.id.send);
    }
}
