/*
 * Checks the profile's owned-content lists, which join the ownedcontent rows with the bundle,
 * service and video tables. Before each test the catalogue and six owned rows are stored. Each
 * list row is then an Object[] holding the catalogue object first and its OwnedContent second. The
 * tests assert which owned rows show up in which list and what the name filters keep. They also
 * check that the renew flag written through OwnedContentDao is seen by the joined service lists.
 */
package com.obbera.db;

import static com.obbera.db.Rows.bundle;
import static com.obbera.db.Rows.ctx;
import static com.obbera.db.Rows.owned;
import static com.obbera.db.Rows.service;
import static com.obbera.db.Rows.video;
import static org.junit.Assert.assertEquals;


import com.obbera.model.Bundle2;
import com.obbera.model.OwnedContent;
import com.obbera.model.Service2;
import com.obbera.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The profile's owned-content lists: the joins of bundles, services and videos with ownedcontent. */
@RunWith(RobolectricTestRunner.class)
public class OwnedContentDaoTest {

    /**
     * Runs before each test, so both tests see the same catalogue and owned rows.
     */
    @Before
    public void storeProfile() {
        BundleDao bundles = new BundleDao(ctx());
        ServiceDatabase services = new ServiceDatabase(ctx());
        VideoDao videos = new VideoDao(ctx());
        OwnedContentDao owned = new OwnedContentDao(ctx());
        bundles.open();
        services.open();
        videos.open();
        owned.open();
        bundles.saveBundle(bundle("b1", "Family Pack", "unlocked"));
        services.saveService(service("s1", "Daily News", "live", "0", "unlocked"));
        services.saveService(service("s2", "Arts", "live", "0", "unlocked"));
        services.saveService(service("v1", "Film Club", "vod", "1", "unlocked"));
        // f1 is free and p1 is pay-per-view. Both are given owned rows below, yet the VOD owned
        // list must still leave them out.
        Service2 free = service("f1", "Free Films", "vod", "1", "unlocked");
        free.isFree = "1";
        services.saveService(free);
        Service2 ppv = service("p1", "Box Office", "vod", "1", "locked"); // its videos are sold one by one
        ppv.isPpv = "1";
        services.saveService(ppv);
        // Only m1 is unlocked, and only movie-one has an owned row, which is matched by the
        // video's name.
        videos.saveVideo(video("m1", "movie-one", "p1", "unlocked"));
        videos.saveVideo(video("m2", "movie-two", "p1", "locked"));

        // Cleared before inserting so the table holds just these six rows; the five null-object
        // orders counted in the second test rely on it.
        owned.clearOwnedContents();
        owned.insertOwnedContent(owned("b1", "null", "null", "bundle", "o1"));
        owned.insertOwnedContent(owned("null", "s1", "null", "service", "o2"));
        owned.insertOwnedContent(owned("b1", "s2", "null", "service", "o1")); // came with the bundle
        owned.insertOwnedContent(owned("null", "v1", "null", "service", "o3"));
        owned.insertOwnedContent(owned("null", "f1", "null", "service", "o5"));
        owned.insertOwnedContent(owned("null", "p1", "movie-one", "video", "o4"));
        owned.close();
        videos.close();
        services.close();
        bundles.close();
    }

    /**
     * Returns the id of the first element of each row, whichever of the three catalogue types it
     * is. Video is the fallback cast.
     */
    private static List<String> firstIds(List<Object[]> rows) {
        List<String> out = new ArrayList<>();
        for (Object[] r : rows) {
            Object o = r[0];
            out.add(o instanceof Service2 ? ((Service2) o).id : o instanceof Bundle2 ? ((Bundle2) o).id : ((Video) o).videoId);
        }
        return out;
    }

    @Test
    public void ownedListsJoinTheCatalogue() {
        BundleDao bundles = new BundleDao(ctx());
        ServiceDatabase services = new ServiceDatabase(ctx());
        VideoDao videos = new VideoDao(ctx());
        bundles.open();
        services.open();
        videos.open();

        ArrayList<Object[]> ownedBundles = bundles.getOwnedBundles();
        // Compared as a set, so the count and order of b1 rows do not matter. Both owned rows with
        // bundleId b1 carry order o1, which keeps the row-0 order check below stable.
        assertEquals(Set.of("b1"), new HashSet<>(firstIds(ownedBundles)));
        assertEquals("Family Pack", ((Bundle2) ownedBundles.get(0)[0]).name);
        OwnedContent bundleOrder = (OwnedContent) ownedBundles.get(0)[1];
        assertEquals("o1", bundleOrder.orderId);
        // 7200 and "1" are the disconnect fields every owned row is built with in Rows.
        assertEquals("7200", bundleOrder.disconnectTime);
        assertEquals("1", bundleOrder.isDisconnect);

        // services that came with a catalogue bundle are listed under the bundle, not here
        ArrayList<Object[]> live = services.getLiveOwnedContent();
        assertEquals(List.of("s1"), firstIds(live));
        OwnedContent liveOrder = (OwnedContent) live.get(0)[1];
        assertEquals("o2", liveOrder.orderId);
        assertEquals("2030-01-01 00:00:00", liveOrder.expires);
        assertEquals("7200", liveOrder.disconnectTime);
        // free and pay-per-view VOD services are not owned content
        assertEquals(List.of("v1"), firstIds(services.getVodOwnedContent()));

        // m1 is listed through the owned row whose object name is movie-one; m2 has no such row.
        ArrayList<Object[]> ownedVideos = videos.getOwnedVideos();
        assertEquals(List.of("m1"), firstIds(ownedVideos));
        assertEquals("movie-one title", ((Video) ownedVideos.get(0)[0]).title);
        assertEquals("o4", ((OwnedContent) ownedVideos.get(0)[1]).orderId);

        // the profile's search box: the same lists filtered by name
        assertEquals(List.of("s1"), firstIds(services.getLiveOwnedContent("daily")));
        // Arts matches by name, but s2 came with the bundle, so the filtered list stays empty just
        // as the unfiltered one leaves s2 out.
        assertEquals(List.of(), firstIds(services.getLiveOwnedContent("arts")));
        assertEquals(List.of("v1"), firstIds(services.getVodOwnedContent("club")));
        assertEquals(Set.of("b1"), new HashSet<>(firstIds(bundles.searchOwnedBundlesByName("family"))));
        assertEquals(List.of(), firstIds(bundles.searchOwnedBundlesByName("sport")));
        // The uppercase query still finds movie-one, so the video search ignores case.
        assertEquals(List.of("m1"), firstIds(videos.searchOwnedVideos("ONE")));

        videos.close();
        services.close();
        bundles.close();
    }

    @Test
    public void renewSwitchAndOrdersWithoutObject() {
        OwnedContentDao owned = new OwnedContentDao(ctx());
        owned.open();
        OwnedContent change = new OwnedContent();
        change.orderId = "o2";
        change.isRenew = "0";
        // Only the order id and the new flag are set; the update is keyed on order o2.
        owned.updateRenewStatus(change);

        List<String> orders = new ArrayList<>();
        // Every owned row except the video one (object movie-one) has the object name "null". That
        // gives five orders, with o1 twice, and they are sorted because their order is not what is
        // being asserted.
        for (OwnedContent o : owned.getNullObjectOwnedContents()) orders.add(o.orderId);
        orders.sort(null);
        assertEquals(List.of("o1", "o1", "o2", "o3", "o5"), orders);
        owned.close();

        ServiceDatabase services = new ServiceDatabase(ctx());
        services.open();
        // s1's order o2 now reads 0, while v1's order o3 keeps the 1 it was built with.
        assertEquals("0", ((OwnedContent) services.getLiveOwnedContent().get(0)[1]).isRenew);
        assertEquals("1", ((OwnedContent) services.getVodOwnedContent().get(0)[1]).isRenew);
        services.close();
    }
}
