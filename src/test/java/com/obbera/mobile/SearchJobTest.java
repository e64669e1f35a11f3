/*
 * Drives the search screen end to end on a Robolectric device against the test backend. openSearch
 * signs in, waits for MainActivity and opens search from its menu. search taps a category tab and
 * then submits a query through the SearchView, and shows matches bracketed text fragments against
 * the top activity's rendered screen. tapRow and assertOpens click a result row, check which
 * activity comes up and what it shows, then finish it and expect SearchActivity back on top. One
 * test walks every category and a VOD service's own search; the other feeds the search calls fixed
 * status codes.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import backend.Backend;
import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search per category from MainActivity and a VOD service's videos from its page; a result opens its page or player. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    /**
     * Runs once for the whole class, so both tests share one backend and its state.
     */
    @BeforeClass public static void backend() { Host.backend(); }

    /**
     * Runs before each test, so every test starts with the device online.
     */
    @Before public void device() { Host.device(true); }

    @Test
    public void resultsPerCategoryOpenTheirPageOrPlayer() {
        openSearch("963900002020");
        search("Channels", "zzz");
        // An empty result shows only the notice, with no category count header.
        assertTrue(shows("[No result found for 'zzz']"));
        search("Channels", "sport");
        assertTrue(shows("[Channels (1)] [Sport One] [Football and tennis live]"));
        // shows uses contains, so "[100" matches any text that starts with 100 right after the
        // name.
        assertOpens("Sport One", ShopServicesDetailsActivity.class, "[Sport One] [100");
        search("Bundles", "kids");
        assertTrue(shows("[Bundles (1)] [Sports and Kids]"));
        assertOpens("Sports and Kids", ShopBundlesDetailsActivity.class, "[Sport One] [Football and tennis live] [Kids Land]");
        search("Clips", "clip");
        assertTrue(shows("[Clip Box] [Free music clips] [Clip Plus]"));
        search("Plays", "stage");
        assertTrue(shows("[Plays (2)] [Open Stage] [Free plays] [Royal Theatre]"));
        search("Movies", "road");
        assertTrue(shows("[Movies (1)] [Desert Road] [A road movie]"));
        // An empty fragment is contained in any screen, so here only the opened activity's class
        // is checked.
        assertOpens("Desert Road", VideoPlayerEXOActivity.class, "");
        search("Videos", "inn");
        assertTrue(shows("[Videos (2)] [Golden Sands, episode 1] [Beginnings] [The Inn] [A comedy]"));
        assertOpens("The Inn", ShopVODDetailsActivity.class, "[The Inn]");
        // No category is tapped, so the Videos tab stays selected; the zero header is expected
        // with no space before the count.
        query("zzz");
        assertTrue(shows("[Videos(0)] [No result found for 'zzz']"));

        search("Series", "gold");
        assertTrue(shows("[Series (1)] [Golden Sands] [Premium series]"));
        // tapRow returns the settled top activity, here the series page and not a player.
        Activity page = tapRow("Golden Sands");
        assertEquals(DisplayVODServiceDetails.class, page.getClass());
        // Taps the page's menu item with id 1; after settling, a search screen opens whose results
        // come from this series.
        shadowOf(page).clickMenuItem(1);
        Host.settle();
        query("storm");
        assertTrue(shows("SearchActivity: [Search] [Videos (1)] [Golden Sands, episode 2] [Storm]"));
        assertOpens("Golden Sands, episode 2", ShopVODDetailsActivity.class, "[Golden Sands, episode 2]");
    }

    /** What the search screen does with the server's 500 (a notice), a timeout (105: not connected), 203 (the splash) and 401 (registration). */
    @Test
    public void serverAnswers() {
        openSearch("963900002021");
        Host.tapText("Bundles");
        // The next call to this endpoint answers 500, and later calls answer normally again.
        Backend.answerNext("aplitv_searchavailablebundles", 500);
        query("kids");
        // The count header shows 0 and a dialog carries the notice; OK dismisses it and search
        // stays open.
        assertTrue(shows("[Bundles (0)] | dialog: [Server issue] [Please try again later.]"));
        Host.tapText("OK");
        Backend.answerNext("aplitv_searchavailablebundles", 105);
        // The query runs inside RegistrationJobTest.timedOut; the lambda returns null because it
        // has no value to give back.
        RegistrationJobTest.timedOut(() -> { query("sports"); return null; });
        assertTrue(shows("dialog: [Not connected]"));
        Host.tapText("OK");
        Host.tapText("Channels");
        // Status 203 takes the user off the search screen; only MainActivity on top is checked.
        Backend.answerNext("aplitv_searchavailableservices", 203);
        query("sport");
        assertTrue(Host.top() instanceof MainActivity);

        // Search is reopened from the main menu before the 401 case.
        shadowOf(Host.top()).clickMenuItem(MainActivity.MENU_SEARCH_SCREEN);
        Host.settle();
        Host.tapText("Videos");
        Backend.answerNext("aplitv_searchallavailablevideos", 401);
        query("road");
        assertTrue(shows("dialog: [Failed] [Unauthorized access. Please register again.]"));
        // OK on the unauthorized dialog must bring up RegistrationActivity.
        assertTrue(Host.tapText("OK") instanceof RegistrationActivity);
    }

    static void openSearch(String phone) {
        // The sign-in callback does nothing; the wait that follows blocks until the main screen is
        // on top.
        Host.signIn(phone, a -> {});
        Host.waitFor(() -> Host.top() instanceof MainActivity);
        shadowOf(Host.top()).clickMenuItem(MainActivity.MENU_SEARCH_SCREEN);
        // Fails at once unless search is on top, because query casts Host.top() to SearchActivity.
        assertTrue(Host.settle() instanceof SearchActivity);
    }

    static boolean shows(String texts) {
        // Matching is a plain substring check, so fragments must be adjacent and in the order the
        // screen renders them.
        return Host.screen(Host.top()).contains(texts);
    }

    static void query(String text) {
        ((SearchActivity) Host.top()).searchView.setQuery(text, true);
        Host.settle();
    }

    static void search(String category, String text) {
        Host.tapText(category);
        query(text);
    }

    /** Taps the result row showing that text. */
    static Activity tapRow(String text) {
        View v = Host.withText(Host.top().getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        ListView list = (ListView) v.getParent();
        int position = list.getPositionForView(v);
        // performItemClick calls the list's item click listener with the row, its position and the
        // adapter's id, as a real tap would.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return Host.settle();
    }

    static void assertOpens(String row, Class<? extends Activity> page, String texts) {
        Activity a = tapRow(row);
        assertEquals(page, a.getClass());
        // The assertion message is the full screen text, so a failure shows what was rendered.
        assertTrue(Host.screen(a), shows(texts));
        // Finishing the page and settling must leave SearchActivity on top, so the next search can
        // cast it.
        a.finish();
        assertTrue(Host.settle() instanceof SearchActivity);
    }
}
