/*
 * Checks the catalogue DAOs the way the bootstrap and the screens use them: services, bundles,
 * their prices and links, the live playlist and the home menu. Each test writes a small set of
 * rows built by Rows, then asserts what the list, paging, search, lookup and delete calls return.
 * Above all it checks which rows a call includes or leaves out. Rows marked fromSearch, and rows
 * of the other service type, act as controls that must not appear.
 */
package com.obbera.db;

import static com.obbera.db.Rows.bundle;
import static com.obbera.db.Rows.bundlePrice;
import static com.obbera.db.Rows.ctx;
import static com.obbera.db.Rows.service;
import static com.obbera.db.Rows.servicePrice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.Credentials;
import com.obbera.model.MenuItem2;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The catalogue as the bootstrap stores it and as the lists, details and search screens read it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueDaoTest {

    /**
     * Keeps the order of the given list, so asserts that compare against a List also check the
     * order the DAO returned.
     */
    private static List<String> ids(List<Service2> list) {
        List<String> out = new ArrayList<>();
        for (Service2 s : list) out.add(s.id);
        return out;
    }

    @Test
    public void searchRowsStayOutOfTheListAndReloadsReplaceRows() {
        ServiceDatabase db = new ServiceDatabase(ctx());
        db.open();
        // Empties the services table first so that the counts below cover only the four rows saved
        // here.
        db.deleteAllServices();
        Service2 news = service("s1", "Daily News", "live", "0", "locked");
        db.saveService(news);
        db.saveService(service("s2", "Arts", "live", "0", "unlocked"));
        Service2 found = service("s3", "Sport News", "live", "0", "locked");
        found.fromSearch = "1"; // stored on demand by a search, not by the catalogue load
        db.saveService(found);
        db.saveService(service("v1", "Film One", "vod", "1", "locked"));
        // A missing id gives null rather than an empty Service2.
        assertNull(db.getServiceById("missing"));

        // unpaged list: catalogue rows only
        assertEquals(List.of("s1", "s2"), ids(db.getLiveServices("", "")));

        // a reload replaces the row (REPLACE on the id key)
        news.status = "unlocked";
        db.saveService(news);
        assertEquals("unlocked", db.getServiceById("s1").status);
        // Still two rows, so saving s1 again did not add a second copy.
        assertEquals(2, db.getLiveServices("", "").size());

        // Drops the live rows only: the paged live list comes back empty, while the VOD paged call
        // still finds the one VOD row, v1.
        db.deleteLiveServices();
        assertEquals(0, db.getLiveServices("10", "0").size());
        assertEquals(1, db.getVodServicesByPage("", "", "1").size());
        db.close();
    }

    @Test
    public void bundlesTheirServicesAndPrices() {
        BundleDao bundles = new BundleDao(ctx());
        BundlePriceDao bundlePrices = new BundlePriceDao(ctx());
        ServiceDatabase services = new ServiceDatabase(ctx());
        ServicePricesDao servicePrices = new ServicePricesDao(ctx());
        BundleServiceDao links = new BundleServiceDao(ctx());
        bundles.open();
        bundlePrices.open();
        services.open();
        servicePrices.open();
        links.open();

        bundles.saveBundle(bundle("b1", "Family Pack", "locked"));
        bundles.saveBundle(bundle("b2", "Sports Pack", "locked"));
        Bundle2 searched = bundle("b3", "Kids Pack", "locked");
        searched.fromSearch = "1";
        bundles.saveBundle(searched);
        bundlePrices.saveBundlePrice(bundlePrice("b1", "500", "0"));
        bundlePrices.saveBundlePrice(bundlePrice("b1", "50", "1"));
        bundlePrices.saveBundlePrice(bundlePrice("b2", "700", "0"));
        services.saveService(service("s1", "Daily News", "live", "0", "locked"));
        services.saveService(service("s2", "Arts", "live", "0", "locked"));
        services.saveService(service("v1", "Film One", "vod", "1", "locked"));
        servicePrices.savePrice(servicePrice("s1", "30", "0"));
        servicePrices.savePrice(servicePrice("s1", "3", "1"));
        servicePrices.savePrice(servicePrice("v1", "90", "0"));
        String[][] pairs = {{"b1", "s1"}, {"b1", "s2"}, {"b2", "s2"}};
        for (String[] p : pairs) {
            Credentials rel = new Credentials();
            rel.value = p[0];
            rel.key = p[1];
            links.saveBundleService(rel);
        }

        assertEquals("Family Pack", bundles.getBundle("b1").name);
        assertNull(bundles.getBundle("zz"));
        // The unpaged call leaves out b3, which was stored by a search.
        assertEquals(2, bundles.getBundlesPaged("", "").size());
        // With a page of one at offset one the row returned is b3, so the paged call, unlike the
        // unpaged one, includes the search row.
        assertEquals("b3", bundles.getBundlesPaged("1", "1").get(0).id); // Family, Kids, Sports
        // The lowercase query matches "Sports Pack", so the name search ignores case.
        assertEquals(1, bundles.searchBundlesByName("sport").size());

        List<String> inB1 = ids(services.getServicesByBundle("b1"));
        // Sorted, because the order this join returns is not what is being asserted.
        inB1.sort(null);
        assertEquals(List.of("s1", "s2"), inB1);
        // s2 is linked to both b1 and b2, so both bundles come back.
        ArrayList<Bundle2> ofS2 = bundles.getBundlesByService("s2");
        assertEquals(2, ofS2.size());
        assertNotNull(links.getBundleService("b2", "s2"));
        assertNull(links.getBundleService("b2", "s1"));

        // Plan model 0 and plan model 1 prices are read by separate calls. b1 has 500 under model
        // 0 and 50 under model 1, and each call returns only its own model.
        List<BundlePrice> plan0 = bundlePrices.getPlanModel0Prices("b1");
        assertEquals(1, plan0.size());
        assertEquals("500", plan0.get(0).balance);
        // 3600 is the disconnect time every bundlePrice row is built with in Rows.
        assertEquals("3600", plan0.get(0).disconnectTime);
        assertEquals("50", bundlePrices.getPlanModel1Prices("b1").get(0).balance);
        List<ServicePrice> s1plan0 = servicePrices.getServicePricesPlan0("s1");
        assertEquals(1, s1plan0.size());
        assertEquals("30", s1plan0.get(0).balance);
        assertEquals("3", servicePrices.getServicePricesPlan1("s1").get(0).balance);

        // the live refresh drops the prices of live services only
        servicePrices.deleteLivePrices();
        // s1 is live, so its prices are gone; v1 is VOD and keeps its one price.
        assertEquals(0, servicePrices.getServicePricesPlan0("s1").size());
        assertEquals(1, servicePrices.getServicePricesPlan0("v1").size());
        // Removes b1's prices only, so b2's single model 0 price stays.
        bundlePrices.deleteBundlePricesByBundle("b1");
        assertEquals(0, bundlePrices.getPlanModel0Prices("b1").size());
        assertEquals(1, bundlePrices.getPlanModel0Prices("b2").size());

        links.close();
        servicePrices.close();
        services.close();
        bundlePrices.close();
        bundles.close();
    }

    @Test
    public void playlistAndHomeMenu() {
        PlaylistDao playlist = new PlaylistDao(ctx());
        playlist.open();
        // Cleared first so the list holds only the two entries saved below.
        playlist.deleteAllPlaylist();
        // Zeta/s2 is saved before Alpha/s1, so getting s1 back first shows the list is not
        // returned in insertion order.
        String[][] channels = {{"s2", "Zeta TV"}, {"s1", "Alpha TV"}};
        for (String[] c : channels) {
            PlaylistItem pl = new PlaylistItem();
            pl.serviceId = c[0];
            pl.name = c[1];
            pl.url = "http://127.0.0.1/live/" + c[0] + ".m3u8";
            pl.logo = "";
            playlist.savePlaylistEntry(pl);
        }
        ArrayList<PlaylistItem> list = playlist.getPlaylist();
        assertEquals(2, list.size());
        assertEquals("s1", list.get(0).serviceId);
        assertEquals("Alpha TV", list.get(0).name);
        assertEquals("http://127.0.0.1/live/s1.m3u8", list.get(0).url);
        playlist.close();

        MenuDao menu = new MenuDao(ctx());
        menu.open();
        // the bootstrap clears and reloads the menu on every start
        for (int round = 0; round < 2; round++) {
            // Without this clear the second round would add its four items again, and the count
            // below would not be three.
            menu.clearMenus();
            // Each item is id, name and order. The expected result order 2, 5, 1 follows the order
            // values 1, 2, 3.
            String[][] items = {{"1", "Home", "3"}, {"2", "Live", "1"}, {"5", "VOD", "2"}, {"7", "Hidden", "0"}};
            for (String[] it : items) {
                MenuItem2 mn = new MenuItem2();
                mn.menuId = it[0];
                mn.name = it[1];
                mn.logo = "";
                mn.order = it[2];
                mn.imageUrl = "http://127.0.0.1/menu" + it[0] + ".png";
                mn.tabColor = "ff0000";
                menu.insertMenu(mn);
            }
        }
        ArrayList<MenuItem2> menus = menu.getMenus();
        assertEquals(3, menus.size()); // id 7 is not a home tab
        assertEquals("2", menus.get(0).menuId);
        assertEquals("5", menus.get(1).menuId);
        assertEquals("1", menus.get(2).menuId);
        // The image URL and the tab colour are read back along with the item.
        assertEquals("http://127.0.0.1/menu2.png", menus.get(0).imageUrl);
        assertEquals("ff0000", menus.get(0).tabColor);
        menu.close();
    }
}
