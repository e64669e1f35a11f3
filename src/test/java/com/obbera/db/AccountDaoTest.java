/*
 * Checks under Robolectric that the bundle, service, bundle-service link, video and notification
 * DAOs write purchase and push state and read it back. The first test fills a small catalogue,
 * runs the lock and unlock calls a purchase makes, and asserts which rows changed and which did
 * not. The second saves push-style notifications and checks their order, the cap on the list and
 * which ones get marked read. Each test opens its DAOs before use and closes them at the end, in
 * reverse order.
 */
package com.obbera.db;

import static com.obbera.db.Rows.bundle;
import static com.obbera.db.Rows.ctx;
import static com.obbera.db.Rows.service;
import static com.obbera.db.Rows.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.obbera.model.NotificationItem;
import com.obbera.model.Service2;
import com.obbera.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** What purchases and pushes write and read back. */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    @Test
    public void lockStatusFollowsPurchases() {
        BundleDao bundles = new BundleDao(ctx());
        ServiceDatabase services = new ServiceDatabase(ctx());
        BundleServiceDao links = new BundleServiceDao(ctx());
        VideoDao videos = new VideoDao(ctx());
        bundles.open();
        services.open();
        links.open();
        videos.open();
        // Only s1 and s2 are linked to b1 below. s3 stays outside the bundle, so its unchanged
        // status shows the unlock reaches only linked services.
        bundles.saveBundle(bundle("b1", "Family Pack", "locked"));
        for (String id : new String[]{"s1", "s2", "s3"})
            services.saveService(service(id, "Channel " + id, "live", "0", "locked"));
        services.saveService(service("v1", "Film Club", "vod", "1", "locked"));
        for (String id : new String[]{"s1", "s2"}) {
            com.obbera.model.Credentials rel = new com.obbera.model.Credentials();
            rel.value = "b1";
            rel.key = id;
            links.saveBundleService(rel);
        }
        // All three videos belong to v1 and start locked, which the random-suggestion counts
        // further down depend on.
        for (String id : new String[]{"m1", "m2", "m3"})
            videos.saveVideo(video(id, "movie-" + id, "v1", "locked"));

        // a bundle purchase unlocks the bundle and the services linked to it, and nothing else
        bundles.unlockBundle("b1");
        // The bundle row and its services are updated by separate calls, one per DAO, and the
        // asserts below check each table.
        services.unlockBundleServices("b1");
        assertEquals("unlocked", bundles.getBundle("b1").status);
        assertEquals("unlocked", services.getServiceById("s2").status);
        assertEquals("locked", services.getServiceById("s3").status);
        services.updateBundleStatus("b1", "locked"); // the bundle ran out
        bundles.updateBundleStatus("b1", "locked");
        // s1 is relocked through its link to b1, in the same way s2 was unlocked through it.
        assertEquals("locked", services.getServiceById("s1").status);
        assertEquals("locked", bundles.getBundle("b1").status);

        // a service purchase stores the stream link with the unlocked status
        Service2 bought = new Service2();
        bought.id = "s3";
        bought.link = "http://127.0.0.1/live/s3.m3u8";
        services.unlockServiceWithLink(bought);
        Service2 s3 = services.getServiceById("s3");
        assertEquals("unlocked", s3.status);
        assertEquals("http://127.0.0.1/live/s3.m3u8", s3.link);
        // The second link and the locked status are written together, but only the status is
        // asserted here.
        bought.link = "http://127.0.0.1/live/s3b.m3u8";
        services.updateServiceLinkStatus(bought, "locked");
        assertEquals("locked", services.getServiceById("s3").status);
        // a VOD link request stores the link only
        Service2 vod = new Service2();
        vod.id = "v1";
        vod.link = "http://127.0.0.1/vod/v1.m3u8";
        services.updateServiceLink(vod);
        assertEquals("http://127.0.0.1/vod/v1.m3u8", services.getServiceById("v1").link);
        assertEquals("locked", services.getServiceById("v1").status);
        services.unlockServiceById("v1");
        assertEquals("unlocked", services.getServiceById("v1").status);

        // videos: one bought, then the whole service
        assertNull(videos.getVideoById("none"));
        // A fetched Video is changed and passed back to updateVideo, which writes the new status
        // for that id only, so m2 stays locked.
        Video m1 = videos.getVideoById("m1");
        m1.status = "unlocked";
        videos.updateVideo(m1);
        assertEquals("unlocked", videos.getVideoById("m1").status);
        assertEquals("locked", videos.getVideoById("m2").status);
        // Asks for locked videos of v1 other than m2. m1 is now unlocked and m2 is excluded, which
        // leaves only m3.
        ArrayList<Video> suggestions = videos.getLockedRandomVideos("v1", "m2");
        assertEquals(1, suggestions.size());
        assertEquals("m3", suggestions.get(0).videoId);
        // A Video with only serviceId, status and isHotNew set acts as a bulk update for every
        // video of v1.
        Video all = new Video();
        all.serviceId = "v1";
        all.status = "unlocked";
        all.isHotNew = "0";
        videos.updateServiceVideos(all);
        for (Video v : videos.getVideosByService("v1")) assertEquals("unlocked", v.status);
        // Once all of v1 is unlocked there is nothing left to suggest, whichever video is
        // excluded.
        assertTrue(videos.getLockedRandomVideos("v1", "m1").isEmpty());
        assertEquals("m2", videos.getVideoByName("movie-m2").videoId);

        videos.close();
        links.close();
        services.close();
        bundles.close();
    }

    @Test
    public void notificationsNewestFirstAndMarkedRead() {
        NotificationDao dao = new NotificationDao(ctx());
        dao.open();
        // Saves 41 notifications, one more than the list returns. Time grows by one per i, so i =
        // 41 is the newest, and all times have the same number of digits, so text and numeric
        // order agree.
        for (int i = 1; i <= 41; i++) {
            NotificationItem n = new NotificationItem(); // as the push listener fills it
            n.message = "message " + i;
            n.title = "title " + i;
            n.object = i == 41 ? "b1" : "m" + i;
            n.type = "bundle";
            n.serviceId = i == 40 ? "v1" : "v2";
            n.time = String.valueOf(1700000000L + i);
            n.isRead = "0";
            dao.saveNotification(n);
        }
        ArrayList<NotificationItem> list = dao.getNotifications();
        // The list is capped at 40 and sorted newest first: index 0 is notification 41, index 39
        // is notification 2, and notification 1 is left out.
        assertEquals(40, list.size());
        assertEquals("title 41", list.get(0).title);
        assertEquals("message 2", list.get(39).message);
        assertEquals("0", list.get(0).isRead);

        // This marks index 0 (object b1). Of the next two calls only the m39 one matches, because
        // m40 was saved with service v1. So indexes 0 and 2 read "1", while 1 and 3 (m40 and m38)
        // stay "0".
        dao.markReadByObject("b1");
        dao.markReadByObjectAndService("m40", "v2"); // another service: stays unread
        dao.markReadByObjectAndService("m39", "v2");
        list = dao.getNotifications();
        assertEquals("1", list.get(0).isRead);
        assertEquals("0", list.get(1).isRead);
        assertEquals("1", list.get(2).isRead);
        assertEquals("0", list.get(3).isRead);
        dao.close();
    }
}
