/*
 * Drives the shop detail pages end to end through Host. main() signs a number in, then the tests
 * tap rows, buttons and menu items and check what Host.screen reports, the local databases and the
 * balance Backend holds. The backend starts once per class; device() resets connectivity and
 * permissions and registers the Contacts provider before each test. A contact pick sets
 * Contacts.number and then delivers an ACTION_PICK result to the top activity, so the provider
 * answers the app's lookup with that number. Each test signs in its own number.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import backend.Backend;
import host.Host;

import com.obbera.db.BundleDao;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.VideoDao;
import com.obbera.model.PlaylistItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel's page, a bundle's page, a VOD service's page and a video's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Once per class; Host.backend also returns early once started.
     */
    @BeforeClass public static void backend() { Host.backend(); }

    @Before public void device() {
        Host.device(true);
        // Registered under ContactsContract.AUTHORITY so the app's contact queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test public void channelPage() {
        String me = "963900003010", friend = "963900003011";
        main(me);
        Activity page = Host.tapText("Sport One");
        assertTrue(page instanceof ShopServicesDetailsActivity);
        // screen() wraps each visible text in brackets, hence the bracketed price.
        assertShows("[100 SYP]");
        // Watch stays hidden while the channel is locked.
        assertEquals(View.GONE, page.findViewById(R.id.watch).getVisibility());
        Host.tap(R.id.buy_btn);
        assertShows("Balance: 500 SYP");
        // The account starts at 0, as the later balances show: credit 200, a 100 gift leaves 100,
        // a 100 purchase leaves 0. So this buy fails and status stays locked.
        pick(R.id.priceslist, "Balance: 100 SYP");
        assertShows(text(R.string.not_enough_balance));
        assertEquals("locked", service("2").status);

        menu(R.id.fav_white);
        assertEquals("1", service("2").isFav);

        Backend.credit(me, 200);
        Host.tap(R.id.send_as_gift_subscription);
        pick(R.id.priceslist, "Balance: 100 SYP");
        picked("+963 900-003-019");
        Host.tap(R.id.pick_contact);
        picked("+963 900-003-011");
        // Picking twice still leaves one gift dialog, and the field shows the last pick as plain
        // digits.
        assertEquals(1, giftDialogs());
        assertEquals(friend, ((TextView) Host.find(R.id.phonenumber)).getText().toString());
        // One digit short of the friend's number, so sending shows not_operator_number.
        Host.type(R.id.phonenumber, "96390000301");
        Host.tap(R.id.send);
        assertShows(text(R.string.not_operator_number));
        Host.tap(R.id.send_as_gift_subscription);
        pick(R.id.priceslist, "Balance: 100 SYP");
        picked("+963 900-003-011");
        Host.tap(R.id.send);
        assertShows(text(R.string.gift_sent_successfully));
        assertEquals(100, Backend.balance(me));

        Host.tap(R.id.buy_btn);
        pick(R.id.priceslist, "Balance: 100 SYP");
        // A successful purchase goes straight to the player for service 2, unlocks it locally and
        // adds it to the playlist.
        assertTrue(Host.top() instanceof VideoPlayerEXOWatchNow);
        assertEquals("2", Host.top().getIntent().getStringExtra("serviceid"));
        assertEquals("unlocked", service("2").status);
        assertTrue(playlistHas("2"));
        assertEquals(0, Backend.balance(me));
        back();
        // Back on the page the purchase swaps buy for watch.
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.watch).getVisibility());
        assertEquals(View.GONE, Host.top().findViewById(R.id.buy_btn).getVisibility());
        back();
        assertTrue(Host.top() instanceof MainActivity);
        // lockOf returns null when no row shows the text, which would throw NullPointerException
        // here.
        assertEquals(View.INVISIBLE, lockOf(Host.top().getWindow().getDecorView(), "Sport One").getVisibility());
    }

    @Test public void bundlePage() {
        String me = "963900003020";
        main(me);
        // The two spaces are part of the tab's text; matching uses contentEquals, so it must be
        // exact.
        Host.tapText("  Bundles  ");
        Host.tapText("Sports and Kids");
        assertTrue(Host.top() instanceof ShopBundlesDetailsActivity);
        assertShows("Sport One");
        assertShows("Kids Land");
        assertEquals(View.GONE, Host.find(R.id.watchall).getVisibility());
        pick(R.id.listView1, "Kids Land");
        assertShows("Balance: 150 SYP");
        // No credit yet, so the 40 SYP option fails and bundle 2 stays locked.
        pick(R.id.priceslist, "Balance: 40 SYP");
        assertShows(text(R.string.not_enough_balance));
        assertEquals("locked", bundle("2").status);
        Host.tap(R.id.send_as_gift_subscription);
        pick(R.id.priceslist, "Balance: 40 SYP");
        picked("0900003021");
        Host.tap(R.id.pick_contact);
        picked("0900003022");
        assertEquals(1, giftDialogs());
        // Cancels the gift dialog after the picks, so no gift is sent and the balance stays 0.
        Host.tap(R.id.cancel);

        // Credits exactly the 40 SYP price, leaving 0 after the purchase.
        Backend.credit(me, 40);
        pick(R.id.listView1, "Kids Land");
        pick(R.id.priceslist, "Balance: 40 SYP");
        assertEquals("unlocked", bundle("2").status);
        // Buying bundle 2 unlocks both of its services and puts both in the playlist.
        assertEquals("unlocked", service("2").status);
        assertEquals("unlocked", service("3").status);
        assertTrue(playlistHas("2") && playlistHas("3"));
        assertEquals(0, Backend.balance(me));
        assertTrue(Host.top() instanceof VideoPlayerEXOWatchNow);
        back();
        assertEquals(View.VISIBLE, Host.find(R.id.watchall).getVisibility());
        assertEquals(View.GONE, Host.find(R.id.rechargebutton).getVisibility());
    }

    @Test public void vodServiceAndVideoPages() {
        String me = "963900003030";
        main(me);
        Host.tapText("  Movies  ");
        Host.tapText("Cinema Premium");
        assertTrue(Host.top() instanceof DisplayVODServiceDetails);
        // The service page lists video keys such as city_lights; the video page shows titles.
        assertShows("city_lights");
        pick(R.id.videos_list, "night_train");
        assertTrue(Host.top() instanceof ShopVODDetailsActivity);
        assertShows("Night Train");
        assertShows("City Lights");
        assertEquals(View.GONE, Host.find(R.id.watchmovie).getVisibility());
        assertTrue(Host.find(R.id.send_as_gift).isShown());

        Host.tap(R.id.watchtrailer);
        assertTrue(Host.top() instanceof VideoPlayerEXOActivity);
        // The trailer plays video 112, not the purchased video 111.
        assertEquals("112", Host.top().getIntent().getStringExtra("videoid"));
        back();

        Host.tap(R.id.buy_btn);
        Host.tap(R.id.confirmed);
        assertShows(text(R.string.not_enough_balance));
        assertEquals("locked", video("111").status);
        Backend.credit(me, 100);
        Host.tap(R.id.buy_btn);
        Host.tap(R.id.confirmed);
        assertTrue(Host.top() instanceof VideoPlayerEXOActivity);
        assertEquals("111", Host.top().getIntent().getStringExtra("videoid"));
        assertEquals("unlocked", video("111").status);
        // 100 credited minus 50 leaves 50, which the gift of City Lights later spends to 0.
        assertEquals(50, Backend.balance(me));
        back();
        assertEquals(View.VISIBLE, Host.find(R.id.watchmovie).getVisibility());
        assertEquals(View.GONE, Host.find(R.id.buy_btn).getVisibility());

        menu(R.id.fav_white);
        assertEquals("1", video("111").isFav);

        pick(R.id.may_also_like, "City Lights");
        assertEquals("113", Host.top().getIntent().getStringExtra("videoid"));
        // The trailer button is hidden for this video.
        assertEquals(View.GONE, Host.find(R.id.watchtrailer).getVisibility());
        Host.tap(R.id.send_as_gift);
        Host.tap(R.id.confirmed);
        picked("0900003031");
        Host.tap(R.id.send);
        assertShows(text(R.string.gift_sent_successfully));
        assertEquals(0, Backend.balance(me));

        pick(R.id.may_also_like, "Last Ferry");   // 36 hours: whole days, then hours
        Host.tap(R.id.buy_btn);
        assertShows("[Duration: one-time access for 1 days 12 hours]");
        Host.tap(R.id.cancel);
        Host.tap(R.id.send_as_gift);
        // The gift dialog shows the same duration text as the buy dialog.
        assertShows("[Duration: one-time access for 1 days 12 hours]");
    }

    // ---- what a user does, and what the app stored ----

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Resolves the app's string resource so asserts compare against the displayed message.
     */
    static String text(int id) { return app().getString(id); }

    /**
     * Sign-in ignores each intermediate screen, waits up to 15 s for MainActivity, then settles
     * once more so the returned activity is idle.
     */
    static Activity main(String phone) {
        Host.signIn(phone, a -> {});
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity));
        return Host.settle();
    }

    static Activity open(Class<? extends Activity> screen, String key, String value) {
        return Host.launch(screen, new Intent(app(), screen).putExtra(key, value));
    }

    static void assertShows(String text) {
        String screen = Host.screen(Host.top());
        // The full screen text is the failure message, so a failed match shows what was on screen.
        assertTrue(screen, screen.contains(text));
    }

    /** Taps the row of a list (on the screen or its dialog) that shows this text. */
    static Activity pick(int list, String text) {
        // Host.find looks in an open dialog first, so this also reaches price lists shown in
        // dialogs.
        AbsListView l = (AbsListView) Host.find(list);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Builds a fresh row view from the adapter rather than the one on screen, and clicks
            // with it at position i.
            View v = l.getAdapter().getView(i, null, l);
            if (has(v, text)) {
                l.performItemClick(v, i, l.getAdapter().getItemId(i));
                return Host.settle();
            }
        }
        // Fails with the current screen's text when no row matches.
        throw new AssertionError("no row " + text + " on " + Host.screen(Host.top()));
    }

    static boolean has(View v, String text) {
        // Exact text match, depth first through the view tree.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The gift dialogs open on the screen. */
    static int giftDialogs() {
        int n = 0;
        // Counts dialogs still showing that contain a pick_contact button; closed dialogs stay in
        // ShadowDialog's list, so isShowing is checked.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.pick_contact) != null) n++;
        return n;
    }

    /** The lock icon of the list row that shows this text. */
    static View lockOf(View v, String text) {
        // Only groups that contain the text are searched.
        if (!(v instanceof ViewGroup) || !has(v, text)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = lockOf(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        // Reached by the innermost group holding the text; if it has no lockedimage, the null goes
        // up and an enclosing group returns its own first lockedimage, which may belong to another
        // row.
        return v.findViewById(R.id.lockedimage);
    }

    static Activity menu(int id) {
        // Clicks the menu item on the top activity through its shadow, then settles.
        shadowOf(Host.top()).clickMenuItem(id);
        return Host.settle();
    }

    static Activity back() {
        // Calls onBackPressed directly; settle then finishes the activity and resumes the one
        // below.
        Host.top().onBackPressed();
        return Host.settle();
    }

    /** The contacts app hands back the contact the user picked. */
    static Activity picked(String number) {
        // Set before the result is delivered, so the provider query the result triggers returns
        // this number.
        Contacts.number = number;
        shadowOf(Host.top()).receiveResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        return Host.settle();
    }

    /** The phone's contacts, with the one contact the user picks. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared between the test thread and the provider; null until picked() sets it.
         */
        static String number;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets one row, Phone.NUMBER and DISPLAY_NAME "Friend", whatever
            // projection or selection was asked.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            c.addRow(new Object[]{number, "Friend"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static com.obbera.model.Service2 service(String id) {
        ServiceDatabase d = new ServiceDatabase(app());
        d.open();
        // try/finally closes the database even when the lookup throws.
        try { return d.getServiceById(id); } finally { d.close(); }
    }

    static com.obbera.model.Bundle2 bundle(String id) {
        BundleDao d = new BundleDao(app());
        d.open();
        try { return d.getBundle(id); } finally { d.close(); }
    }

    static com.obbera.model.Video video(String id) {
        VideoDao d = new VideoDao(app());
        d.open();
        try { return d.getVideoById(id); } finally { d.close(); }
    }

    static boolean playlistHas(String serviceId) {
        PlaylistDao d = new PlaylistDao(app());
        d.open();
        try {
            // Linear scan; a PlaylistItem with a null serviceId would throw NullPointerException.
            for (PlaylistItem p : d.getPlaylist()) if (p.serviceId.equals(serviceId)) return true;
            return false;
        } finally { d.close(); }
    }
}
