/*
 * Checks push handling under Robolectric: push() turns key/value pairs into a Bundle and hands it
 * to MyGcmListenerService.onMessageReceived. The checks then read the NotificationDao rows, the
 * shadow NotificationManager's tray, the count kept in shared preferences and the broadcasts the
 * application sent. The first test builds up state step by step, so each tray size, stored size
 * and count includes every push made before it. The second test signs in through Host and the
 * ShopJobsTest helpers, taps tray entries and checks which page is on top, before and after
 * Host.rotate.
 */
package com.obbera.mobile;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.obbera.classes.AppConfig;
import com.obbera.db.NotificationDao;
import com.obbera.mobile.pushnotification.MyGcmListenerService;
import com.obbera.model.NotificationItem;

import backend.Backend;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host delivers push messages to MyGcmListenerService.onMessageReceived. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * Set by device() before each test; prefs(), stored(), broadcasts() and the tray reads all go
     * through it.
     */
    Application app;

    /** The device's launcher shows badges: it takes the badge-count broadcast. */
    @Before public void device() {
        app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // Registering a receiver for this action makes package-manager queries for the badge
        // intent resolve, so the badge broadcast checked later in the first test has somewhere to
        // go.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    @Test public void aPushIsStoredShownCountedAndBroadcast() {
        push("Title", "News", "Message", "Tonight at 9", "insert", "1");
        push("Title", "New channel", "Message", "Sport One is live", "insert", "1",
                "Object", "3", "Type", "Service", "Service_type", "live");
        push("Title", "Quiet", "Message", "not kept");   // no "insert": shown, not stored

        List<NotificationItem> stored = stored();
        // Two of the three pushes carry insert=1, so two rows are kept.
        assertEquals(2, stored.size());
        // The second push is at index 0, so the list comes back newest first.
        NotificationItem latest = stored.get(0);
        // Six fields joined with "|" are checked in one assert; the trailing 0 means a fresh item
        // is unread.
        assertEquals("New channel|Sport One is live|3|Service|live|0", latest.title + "|" + latest.message + "|" + latest.object
                + "|" + latest.type + "|" + latest.serviceType + "|" + latest.isRead);
        assertEquals("News", stored.get(1).title);
        List<Notification> tray = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // All three pushes reach the tray, including the one without insert.
        assertEquals(3, tray.size());
        Intent opens = null;
        for (Notification n : tray)
            if ("New channel".equals(n.extras.getString(Notification.EXTRA_TITLE))) opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ShopServicesDetailsActivity.class.getName(), opens.getComponent().getClassName());
        // Object 3 with Type Service and Service_type live opens the channel page with serviceid
        // "3".
        assertEquals("3", opens.getStringExtra("serviceid"));
        // The count is stored as a String and follows stored items (2), not tray entries (3).
        assertEquals("2", prefs().getString(AppConfig.notificationCountKey, ""));
        // One count broadcast per stored push; the push without insert sends none.
        assertEquals(2, broadcasts("ActionNotificationCount").size());
        List<Intent> badge = broadcasts("android.intent.action.BADGE_COUNT_UPDATE");
        // Only the latest badge broadcast is checked; it carries the stored count 2, and -1 would
        // mean the extra is missing.
        assertEquals(2, badge.get(badge.size() - 1).getIntExtra("badge_count", -1));

        // a watch-now push goes to the open player as a broadcast, not to the tray
        push("Object", "1", "Type", "Service", "Service_type", "live", "Notification_type", "0");
        // The tray stays at 3, so this push added no notification.
        assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        // broadcasts() matches the action exactly, so "ActionNotificationCount" intents are not
        // among these.
        Intent toPlayer = broadcasts("Action").get(0);
        assertEquals("1", toPlayer.getStringExtra("serviceid"));
        assertEquals("0", toPlayer.getStringExtra("Notification_type"));

        // notifications turned off in Settings: kept and counted, not shown
        prefs().edit().putString(AppConfig.notificationPrefKey, "0").commit();
        push("Title", "Offer", "Message", "Half price", "insert", "1");
        // Not shown (tray still 3), yet stored and counted (3 and "3").
        assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals(3, stored().size());
        assertEquals("3", prefs().getString(AppConfig.notificationCountKey, ""));
    }

    /**
     * Tapping a push opens its own page, filled from the server although the app has not stored the item and has
     * counted no notification yet (these pushes are not kept). Turning the phone keeps the page.
     */
    @Test public void aTappedPushOpensItsPage() throws Exception {
        // Starts the backend once, puts the device online and signs in; the next assert confirms
        // service 3, bundle 5 and video 114 are not stored locally, so each page must be filled
        // from the server.
        Host.backend();
        Host.device(true);
        ShopJobsTest.main("963900008001");
        assertTrue(ShopJobsTest.service("3") == null && ShopJobsTest.bundle("5") == null && ShopJobsTest.video("114") == null);
        // the server cannot send the channel: its page has no channel, and the favourite button does nothing
        Backend.answerNext("aplitv_getcontentinfo", 500);
        push("Title", "Kids", "Message", "Cartoons", "Object", "3", "Type", "Service", "Service_type", "live");
        tap("Kids");
        ShopJobsTest.menu(R.id.fav_white);
        // After the failed load and the favourite tap, the channel page is still on top.
        assertTrue(Host.top() instanceof ShopServicesDetailsActivity);
        ShopJobsTest.back();
        push("Title", "Sport", "Message", "Match day", "Object", "2", "Type", "Service", "Service_type", "live");
        push("Title", "Kids", "Message", "Cartoons", "Object", "3", "Type", "Service", "Service_type", "live");
        tap("Kids");
        ShopJobsTest.assertShows("ShopServicesDetailsActivity: [Kids Land]");
        // turning the phone recreates the page; no other screen opens over it
        Host.rotate();
        ShopJobsTest.assertShows("ShopServicesDetailsActivity: [Kids Land]");
        ShopJobsTest.back();
        push("Title", "Theatre", "Message", "New bundle", "Object", "5", "Type", "Bundle");
        tap("Theatre");
        ShopJobsTest.assertShows("ShopBundlesDetailsActivity: [Theatre Pack] [Recharge] [Recorded theatre]");
        Host.rotate();
        ShopJobsTest.assertShows("ShopBundlesDetailsActivity: [Theatre Pack]");
        ShopJobsTest.back();
        // A Video push names the video in Object and its service id in Service.
        push("Title", "Ferry", "Message", "New film", "Object", "last_ferry", "Service", "11", "Type", "Video");
        tap("Ferry");
        ShopJobsTest.assertShows("ShopVODDetailsActivity: [Last Ferry]");
        Host.rotate();
        ShopJobsTest.assertShows("ShopVODDetailsActivity: [Last Ferry]");
        ShopJobsTest.back();
        // A Service push with Service_type vod opens DisplayVODServiceDetails, where live opens
        // ShopServicesDetailsActivity.
        push("Title", "Films", "Message", "New films", "Object", "11", "Type", "Service", "Service_type", "vod");
        tap("Films");
        ShopJobsTest.assertShows("DisplayVODServiceDetails: [Cinema Premium]");
        Host.rotate();
        ShopJobsTest.assertShows("DisplayVODServiceDetails: [Cinema Premium]");
    }

    /** The user taps the notification with this title in the tray. */
    void tap(String title) throws Exception {
        // Sends the contentIntent of every tray entry whose EXTRA_TITLE equals title: duplicates
        // are all sent, and no match sends nothing.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
        // Lets Host follow whatever activity the sent intent started.
        Host.settle();
    }

    void push(String... keyValues) {
        Bundle data = new Bundle();
        // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on the
        // missing value.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        // A new service instance for each push; "/topics/global" is passed as the sender.
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("/topics/global", data);
        // Runs work the service posted to the main thread before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    List<NotificationItem> stored() {
        // Opens a new DAO for each read and closes it after.
        NotificationDao d = new NotificationDao(app);
        d.open();
        List<NotificationItem> list = d.getNotifications();
        d.close();
        return list;
    }

    /**
     * Mode 0 is MODE_PRIVATE; the same file the app reads its count and notification setting from.
     */
    android.content.SharedPreferences prefs() { return app.getSharedPreferences(AppConfig.preferencesName, 0); }

    List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Scans every broadcast the application sent since the test began, in send order.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found.add(i);
        return found;
    }
}
