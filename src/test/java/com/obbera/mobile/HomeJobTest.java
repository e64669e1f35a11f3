/*
 * Exercises Home's lists by touching them as a user would. Helpers find the visible list or
 * refresh layout in the top activity's views, scroll it to its end to trigger load more, drag it
 * down to refresh, and type into MainActivity's static search view. Backend.answerNext forces the
 * status of single requests, so refusals during load more and refresh are checked in the same
 * signed-in session as the normal pages.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.Backend;
import com.obbera.db.ServiceDatabase;
import host.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's tabs from the menu rows, their rows, load more at the end, pull to refresh, the search box filter. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    @BeforeClass public static void backend() { Host.backend(); }

    @Before public void device() { Host.device(true); }

    @Test
    public void tabsShowTheirRowsLoadMoreRefreshAndFilter() {
        Activity main = signIn("963900002010");
        // This is one substring check over the screen dump, so these texts must appear side by
        // side in this order, not just somewhere on the screen.
        assertTrue(shows("[Channels] [Bundles] [Movies] [Clips] [Series] [Plays] [Orient News] [Free news channel] [Sport One]"));
        assertFalse(shows("[Kids Land]"));
        search("ne");
        scrollToEnd(); // the end of the results loads no page of the whole list
        assertFalse(shows("[Kids Land]"));
        search("");
        scrollToEnd();
        assertTrue(shows("[Sport One] [Football and tennis live] [Kids Land]"));
        ServiceDatabase db = new ServiceDatabase(main);
        db.open();
        // Three live channels are stored after the load more, so the page brought in by scrolling
        // is written to the database as well as shown.
        assertEquals(3, db.getLiveServices("", "").size());
        db.close();

        // Setting the query without submitting still filters the rows, here down to the one match.
        MainActivity.searchView.setQuery("kid", false);
        Host.settle();
        assertTrue(shows("[Kids Land]"));
        assertFalse(shows("[Sport One]"));
        MainActivity.searchView.setQuery("", false);
        Host.settle();
        assertTrue(shows("[Orient News] [Free news channel] [Sport One] [Football and tennis live] [Kids Land]"));

        // offline, a pull only says so; online it reloads the first page of the catalogue
        Host.device(false);
        pull();
        assertTrue(shows("dialog: [Not connected]"));
        Host.tapText("OK");
        Host.device(true);
        // After the reload only the first page is shown again, which is why Kids Land, brought in
        // by load more, is gone.
        pull();
        assertTrue(shows("[Orient News] [Free news channel] [Sport One] [Football and tennis live]"));
        assertFalse(shows("[Kids Land]"));

        // The tab labels carry two spaces on each side, so the text must be matched with them.
        Host.tapText("  Bundles  ");
        assertTrue(shows("[Starter] [Free starter bundle] [Sports and Kids] [Two live channels]"));
        search("s");
        scrollToEnd();
        assertFalse(shows("[Cinema and Series]"));
        search("");
        scrollToEnd();
        assertTrue(shows("[Sports and Kids] [Two live channels] [Cinema and Series]"));
        // A second scroll to the end asks for the next page of bundles.
        scrollToEnd();
        assertTrue(shows("[Music Pack] [Exclusive music clips] [Theatre Pack]"));
        MainActivity.searchView.setQuery("cinema", false);
        Host.settle();
        assertTrue(shows("[Plays] [Cinema and Series]"));
        Host.tapText("  Movies  ");
        assertTrue(shows("[Plays] [Free Movies] [Classic films] [Cinema Premium]"));
        Host.tapText("  Clips  ");
        assertTrue(shows("[Plays] [Clip Box] [Free music clips] [Clip Plus]"));
        Host.tapText("  Series  ");
        assertTrue(shows("[Plays] [Old Town] [Free drama series] [Golden Sands]"));
        Host.tapText("  Plays  ");
        assertTrue(shows("[Plays] [Open Stage] [Free plays] [Royal Theatre]"));

        // a server that answers too late: the pull gives up at the timeout and says the app is not connected
        Backend.answerNext(RegistrationJobTest.BOOTSTRAP, 105);
        long asked = System.currentTimeMillis();
        RegistrationJobTest.timedOut(() -> { pull(); return null; });
        // The timeout is lowered to 500 ms inside timedOut, so the pull must give up well under
        // two seconds.
        assertTrue(System.currentTimeMillis() - asked < 2000);
        assertTrue(shows("dialog: [Not connected]"));
    }

    /**
     * Load more sends the number of rows shown as the offset, stops on 204 until a refresh starts over; 500 leaves
     * the rows with a notice; 401 sends the user back to registration.
     */
    @Test
    public void loadMoreOffsetsAndAnswers() {
        signIn("963900002011");
        scrollToEnd();
        scrollToEnd();
        pull();
        scrollToEnd();
        assertTrue(shows("[Plays] [Orient News] [Free news channel] [Sport One] [Football and tennis live] [Kids Land] [Cartoons all day]"));
        // Kids Land appearing twice would mean load more after the refresh kept the old offset
        // instead of starting over.
        assertFalse(Host.screen(Host.top()).matches(".*Kids Land.*Kids Land.*"));

        Host.tapText("  Bundles  ");
        Backend.answerNext("aplitv_loadmorebundles", 500);
        scrollToEnd();
        assertTrue(shows("[Plays] [Starter] [Free starter bundle] [Sports and Kids] [Two live channels] | dialog: [Server issue] [Please try again later.]"));
        Host.tapText("OK");

        Host.tapText("  Movies  ");
        Backend.answerNext("aplitv_loadmoreservices", 401);
        scrollToEnd();
        assertTrue(shows("dialog: [Failed] [Unauthorized access. Please register again.]"));
        assertTrue(Host.tapText("OK") instanceof RegistrationActivity);
    }

    /**
     * Returns once home shows its first channel, so callers start from a loaded list.
     */
    static Activity signIn(String phone) {
        Host.signIn(phone, a -> {});
        Host.waitFor(() -> shows("[Orient News]"));
        return Host.top();
    }

    static boolean shows(String texts) {
        return Host.screen(Host.top()).contains(texts);
    }

    /**
     * Searches depth first for the first visible view of the type. A hidden view's whole subtree
     * is skipped, so views inside hidden containers are never returned, and null comes back when
     * none is visible.
     */
    static <T extends View> T shown(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = shown(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Types in the search box; the list starts again from its top. */
    static void search(String query) {
        MainActivity.searchView.setQuery(query, false);
        Host.settle();
        shown(Host.top().getWindow().getDecorView(), RecyclerView.class).scrollTo(0, 0);
    }

    static void scrollToEnd() {
        // 100000 px overshoots the content, so the list lands at its end.
        shown(Host.top().getWindow().getDecorView(), RecyclerView.class).scrollTo(0, 100000);
        Host.settle();
    }

    /** A finger drags the list down from its top. */
    static void pull() {
        SwipeRefreshLayout s = shown(Host.top().getWindow().getDecorView(), SwipeRefreshLayout.class);
        // The list is put at its top first, since SwipeRefreshLayout starts a refresh only when
        // its child cannot scroll further up.
        s.getChildAt(0).scrollTo(0, 0);
        long t = SystemClock.uptimeMillis();
        // Down at y=10, a move to y=600 50 ms later and up at 60 ms: a 590 px downward drag at
        // x=100.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 600, 0));
        Host.settle();
        // The refresh indicator must be off once the work settles, whether the reload succeeded or
        // ended in a dialog.
        assertFalse(s.isRefreshing());
    }
}
