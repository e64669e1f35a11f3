/*
 * Handles incoming push messages: it reads the message's title, text, image and routing keys, then
 * either posts a system notification that opens a detail screen chosen by Type, or sends an in-app
 * "Action" broadcast, or does nothing visible. Every posted notification is built by
 * showNotification, which takes the Intent prepared by one of the show helpers. After routing,
 * storeNotification runs for each message and, only when the "insert" key is "1", saves it through
 * NotificationDao, raises the stored unread count and refreshes the launcher badge. The
 * preferences field is set in onMessageReceived and then read by storeNotification, so that order
 * must be kept.
 */
package com.obbera.mobile.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.obbera.classes.AppConfig;
import com.obbera.db.NotificationDao;
import com.obbera.model.NotificationItem;
import com.obbera.mobile.AppForegroundState;
import com.obbera.mobile.DisplayVODServiceDetails;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.ShopBundlesDetailsActivity;
import com.obbera.mobile.ShopServicesDetailsActivity;
import com.obbera.mobile.ShopVODDetailsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Assigned on each received message before storeNotification runs; storeNotification reads it
     * without loading it again.
     */
    SharedPreferences preferences;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Keys such as "Message" and "Title" are case-sensitive and must match the sender's
        // payload exactly; a missing key yields null, which the log calls turn into the text
        // "null".
        String message = data.getString("Message");
        String title = data.getString("Title");
        Log.d(TAG, "From: " + from);
        Log.v("Message", "" + message);
        Log.v("title", "" + title);

        String Image = data.getString("Image", "");
        Log.v("Image", "" + Image);

        String object = "";
        String Service = "";
        String Service_Type = "";
        String type = "";
        // Insert and Is_Read are kept as strings because NotificationItem and the count preference
        // store strings; storeNotification compares Insert against "1".
        String Insert = "0";
        String Is_Read = "0";

        preferences = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        String notificationPref = preferences.getString(AppConfig.notificationPrefKey, "");

        // An empty preference means no value has been saved yet, so notifications start enabled as
        // "1". Any other stored value stops notifications from being shown, but broadcasts and
        // storage still run.
        if (notificationPref.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppConfig.notificationPrefKey, "1");
            editor.commit();
            notificationPref = preferences.getString(AppConfig.notificationPrefKey, "");
        }

        long curTime = System.currentTimeMillis();
        // The receive time is stored as epoch milliseconds in text form, for example
        // "1700000000000".
        String Time = String.valueOf(curTime);

        String Notification_type = data.getString("Notification_type");
        // If the key is absent or empty, Insert stays "0" and the message is not saved. Any value
        // other than "1" is passed on but also leads to no save.
        if (data.containsKey("insert")) {
            if (data.getString("insert").equals(""))
                Insert = "0";
            else
                Insert = data.getString("insert");
        }

        // With neither routing key present, only the generic notification can be shown. object,
        // type, Service and Service_Type then stay empty strings for storage.
        if (!data.containsKey("Object") && !data.containsKey("Service")) {
            if (Notification_type == null && notificationPref.equals("1")) {
                try {
                    showMainNotification(title, message, Image);
                } catch (Exception ex) {
                    Log.v("Tarifff", "" + ex.getMessage());
                }
            }
        } else {
            // Object holds the bundle id, the service id or the video name depending on Type, and
            // Service holds the service id for videos.
            object = data.getString("Object");
            Service = data.getString("Service");
            Log.v("Service serviceid", "" + Service);

            Service_Type = data.getString("Service_type");
            Log.v("obj", "" + object);
            type = data.getString("Type");
            if (type.equals("Bundle")) {
                String bundleid = object;
                try {
                    Log.v("object bundleid", "" + bundleid);
                    if (Notification_type == null && notificationPref.equals("1")) {
                        Log.v("Notification_type bundle", "" + Notification_type);
                        showBundleNotification(title, message, bundleid, Image);
                    } else {
                        Log.v("Notification_type bundle", "" + Notification_type);
                        // A missing Notification_type shows a notification. Any other value except
                        // "2" is sent as an in-app broadcast instead. "2", or a missing type while
                        // notifications are switched off, produces nothing visible here, but the
                        // message is still stored.
                        if (Notification_type != null && !Notification_type.equals("2")) {
                            broadcastBundleWatchNow(bundleid, type, Notification_type);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while building the specific notification falls back to the
                    // generic one that opens MainActivity. This fallback does not check
                    // notificationPref.
                    Log.v("Bundle Push ex", "" + ex.getMessage());
                    showMainNotification(title, message, Image);
                }
            } else if (type.equals("Service")) {
                String serviceid = object;
                try {
                    Log.v("object serviceid", "" + serviceid);
                    if (Notification_type == null && notificationPref.equals("1")) {
                        Log.v("Notification_type Service", "" + Notification_type);
                        showServiceNotification(title, message, serviceid, Service_Type, Image);
                    } else {
                        Log.v("Notification_type Service", "" + Notification_type);
                        if (Notification_type != null && !Notification_type.equals("2")) {
                            broadcastServiceWatchNow(serviceid, Service_Type, type, Notification_type);
                        }
                    }
                } catch (Exception ex) {
                    Log.v("Service Push ex", "" + ex.getMessage());
                    showMainNotification(title, message, Image);
                }
            } else if (type.equals("Video")) {
                // Videos never broadcast; a message with a Notification_type and Type "Video" is
                // only stored.
                if (Notification_type == null) {
                    try {
                        if (notificationPref.equals("1")) {
                            String videoname = object;
                            String serviceid = Service;
                            showVideoNotification(title, message, serviceid, videoname, Image);
                            Log.v("object videoid", "" + videoname);
                            Log.v("object serviceid", "" + serviceid);
                        }
                    } catch (Exception ex) {
                        Log.v("Video Push ex", "" + ex.getMessage());
                        showMainNotification(title, message, Image);
                    }
                }
            }

            Log.v("dataaaa", "" + data.toString());
            if (from.startsWith("/topics/")) {
                // message received from some topic.
            }

        }

        // Runs after both branches, so every message reaches the storage decision whether or not
        // anything was displayed.
        storeNotification(Notification_type, title, message, object, Image, type, Service, Service_Type, Insert, Time, Is_Read);

    }

    /**
     * Copies only non-null fields onto the new item, so a missing field keeps NotificationItem's
     * own default. The DAO is opened just for the single save and then closed.
     */
    private void storeNotification(String Notification_type, String title, String message, String object, String Image, String type, String Service, String Service_Type, String Insert, String Time, String Is_Read) {
        try {
            if (Insert.equals("1")) {
                NotificationItem notifications = new NotificationItem();
                if (message != null)
                    notifications.message = message;
                if (title != null)
                    notifications.title = title;

                if (Image != null)
                    notifications.logo = Image;
                if (object != null)
                    notifications.object = object;

                if (type != null)
                    notifications.type = type;

                if (Service != null)
                    notifications.serviceId = Service;

                if (Service_Type != null)
                    notifications.serviceType = Service_Type;
                if (Time != null) {
                    notifications.time = Time;
                }
                if (Is_Read != null) {
                    notifications.isRead = Is_Read;
                }

                NotificationDao not = new NotificationDao(this);
                not.open();

                not.saveNotification(notifications);

                not.close();
                int prefCount;
                // The count is kept as a string, and an empty value counts as 0. For example, a
                // stored "4" is parsed, raised to 5 and committed back as "5".
                String checkPreference = preferences.getString(AppConfig.notificationCountKey, "");
                if (checkPreference.equals(""))
                    prefCount = 0;
                else
                    prefCount = Integer.parseInt(preferences.getString(AppConfig.notificationCountKey, ""));
                int r = prefCount;
                r++;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfig.notificationCountKey, String.valueOf(r));
                editor.commit();

                // The broadcast is sent after the commit, so a receiver that reads the preference
                // sees the new value.
                broadcastNotificationCount();

                String NotifyCount = preferences.getString(AppConfig.notificationCountKey, "");
                // refresh the launcher badge with the new count
                ShortcutBadger.removeCount(this);
                ShortcutBadger.applyCount(this, Integer.parseInt(NotifyCount));
            }
        } catch (Exception ex) {
            Log.v("InsertNotification EX", "" + ex.getMessage());

        }
    }

    private void showNotification(String title, String message, Intent intent, String Image) {

        // Casting the clock gives a new id for each message, so notifications stack instead of
        // replacing one another. The id is also the request code, so each keeps its own intent.
        int id = (int) System.currentTimeMillis();
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);

        int color = ContextCompat.getColor(MyGcmListenerService.this, R.color.colorPrimary);
        Bitmap remote_picture = null;
        try {
            // Spaces in the image address are encoded as %20 before the download. An empty or
            // malformed address throws MalformedURLException, which is an IOException, so
            // remote_picture stays null and the notification is still posted.
            remote_picture = BitmapFactory.decodeStream((InputStream) new URL(Image.replace(" ", "%20")).getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The custom layout is used only as the expanded view. The collapsed view uses the
        // builder's title and text.
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout);

        remoteViews.setTextViewText(R.id.titleeeee, title);
        remoteViews.setTextViewText(R.id.messageee, message);
        remoteViews.setImageViewBitmap(R.id.remoteview_notification_icon, remote_picture);

        // Hiding the icon view when nothing was downloaded avoids leaving an empty image slot in
        // the expanded layout.
        if (remote_picture != null) {
            remoteViews.setViewVisibility(R.id.remoteview_notification_icon, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(color)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Set after build() because the builder does not take these remote views; this replaces
        // the BigTextStyle expanded view with notification_layout.
        notification.bigContentView = remoteViews;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notification);
    }

    /**
     * Records whether the app was in the background when the notification was posted, as "1" or
     * "0", so the bundle detail screen receives that state together with bundleid when it opens.
     */
    private void showBundleNotification(String title, String message, String bundleid, String Image) {

        Log.v("sendBundleNotification", "" + bundleid);
        Log.v("message", "" + message);
        Bundle bn = new Bundle();
        bn.putString("bundleid", bundleid);
        if (AppForegroundState.getInstance().isInBackground()) {
            bn.putString("bundle_notificationbackground", "1");
        } else {
            bn.putString("bundle_notificationbackground", "0");
        }
        Intent intent = new Intent(this, ShopBundlesDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bn);
        showNotification(title, message, intent, Image);
    }

    /**
     * Service_Type picks the screen: "live" opens ShopServicesDetailsActivity and "vod" opens
     * DisplayVODServiceDetails. Any other value leaves intent null, so addFlags throws and the
     * caller's catch shows the generic notification instead.
     */
    private void showServiceNotification(String title, String message, String serviceid, String Service_Type, String Image) {

        Log.v("sendServicesNotification serviceid", "" + serviceid + " " + Service_Type);
        Log.v("message", "" + message);
        Bundle bn = new Bundle();
        bn.putString("serviceid", serviceid);
        if (AppForegroundState.getInstance().isInBackground()) {
            bn.putString("services_notificationbackground", "1");
        } else {
            bn.putString("services_notificationbackground", "0");
        }
        Intent intent = null;
        if (Service_Type.equals("live"))
            intent = new Intent(this, ShopServicesDetailsActivity.class);
        else if (Service_Type.equals("vod")) {
            intent = new Intent(this, DisplayVODServiceDetails.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bn);
        showNotification(title, message, intent, Image);

    }

    /**
     * Passes both the service id and the video name, because for videos Object carries the name
     * and Service carries the id.
     */
    private void showVideoNotification(String title, String message, String serviceid, String videoname, String Image) {

        Log.v("sendVideosNotification", "" + serviceid + " " + videoname);
        Bundle bn = new Bundle();
        bn.putString("serviceid", serviceid);
        bn.putString("videoname", videoname);
        if (AppForegroundState.getInstance().isInBackground()) {
            bn.putString("videos_notificationbackground", "1");
        } else {
            bn.putString("videos_notificationbackground", "0");
        }
        Intent intent = new Intent(this, ShopVODDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bn);

        showNotification(title, message, intent, Image);


    }

    /**
     * Used for messages without routing keys and as the fallback when a specific notification
     * fails.
     */
    private void showMainNotification(String title, String message, String Image) {

        Log.v("message", "" + message);

        // When AppConfig.statusInactive is "1", the message text is also broadcast as "code"
        // before the notification is posted.
        if (AppConfig.statusInactive.equals("1")) {
            Intent intent = new Intent("com.apli.tv.notifycode");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Bundle bn = new Bundle();
            bn.putString("code", message);
            intent.putExtras(bn);
            sendBroadcast(intent);


        }

        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and clears the activities
        // above it, instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(title, message, intent, Image);
    }

    /**
     * Sends the in-app "Action" broadcast in place of a system notification. Receivers get the
     * bundle id, type and Notification_type as extras.
     */
    private void broadcastBundleWatchNow(String bundleid, String type, String Notification_type) {
        Intent intent = new Intent("Action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //sending data
        intent.putExtra("bundleid", bundleid);
        intent.putExtra("type", type);
        intent.putExtra("Notification_type", Notification_type);
        intent.putExtras(intent);
        getApplicationContext().sendBroadcast(intent);

        Log.v("sendBundleNotificationWatchNow", "2");
    }

    private void broadcastServiceWatchNow(String serviceid, String Service_Type, String type, String Notification_type) {

        // Only live services are broadcast; a "vod" or other Service_Type sends nothing.
        if (Service_Type.equals("live")) {
            Log.v("sendServicesNotificationWatchNow", "2");
            Intent intent = new Intent("Action");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //sending data
            intent.putExtra("serviceid", serviceid);
            intent.putExtra("Service_Type", Service_Type);
            intent.putExtra("type", type);
            intent.putExtra("Notification_type", Notification_type);

            getApplicationContext().sendBroadcast(intent);
        }

    }

    /**
     * Uses the same "Action" broadcast as the watch-now methods, told apart by the
     * Service_broadcast extra set to "action".
     */
    private void broadcastServiceAction() {

        Intent intent = new Intent("Action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Bundle bn = new Bundle();
        bn.putString("Service_broadcast", "action");
        intent.putExtras(bn);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Carries no extras, so a receiver learns only that the count changed. The value itself is
     * kept in preferences under notificationCountKey.
     */
    private void broadcastNotificationCount() {
        Intent intent = new Intent("ActionNotificationCount");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        getApplicationContext().sendBroadcast(intent);
    }


}
