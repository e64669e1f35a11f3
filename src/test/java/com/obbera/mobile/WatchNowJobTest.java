package com.obbera.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import com.google.android.exoplayer2.ExoPlayer;
import com.obbera.classes.AppConfig;
import com.obbera.mobile.pushnotification.MyGcmListenerService;
import host.Host;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Watch live channels in the player (AppUtils.startWatchNowPlayer -> VideoPlayerEXOWatchNow). */
@RunWith(RobolectricTestRunner.class)
public class WatchNowJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    /** The service id of the channel the player plays, once its stream is open (ready), else null. */
    static String playing(VideoPlayerEXOWatchNow p) {
        // The service id of the channel at currentChannelIndex, read only once the stream is
        // STATE_READY.
        return p.player != null && p.player.getPlaybackState() == ExoPlayer.STATE_READY ? p.channels.get(p.currentChannelIndex).serviceId : null;
    }

    /** Taps the row of the list that shows this text. */
    static Activity tapRow(ListView list, String text) {
        // The first row whose text contains the given text wins, so "Balance: 30 SYP" must not
        // also match another row.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (rowText(list, i).contains(text)) {
                // getView with null builds a fresh row rather than the one on screen; i is passed
                // as both position and id. The settled top activity is returned, so a tap that
                // opens a player hands it back.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return Host.settle();
            }
        // The error carries the current screen, so a missing row shows what was listed instead.
        throw new IllegalStateException("no row " + text + " in " + Host.screen(Host.top()));
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Gives the rows as "[a][b]", e.g. "[Orient News][Sport One]".
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append('[').append(rowText(list, i)).append(']');
        return sb.toString();
    }

    static String rowText(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        View v = list.getAdapter().getView(i, null, list);
        collect(v, sb);
        return sb.toString();
    }

    static void collect(View v, StringBuilder sb) {
        // Depth-first, blank texts skipped, the rest joined by single spaces: a guide row reads
        // "Morning News 08:00 09:00".
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().trim().length() > 0)
            sb.append(sb.length() > 0 ? " " : "").append(((android.widget.TextView) v).getText().toString().trim());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down and up are 100 ms apart on the same y; only x moves, so 50 to 400 is a 350 px
        // left-to-right swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        Host.settle();
    }

    /** The operator's push that the watch limit of a live channel is reached (type "1": paid, more time can be bought). */
    static void watchLimitPush(String serviceId) {
        // The keys as the push service reads them; "Object" carries the service id.
        Bundle data = new Bundle();
        data.putString("Object", serviceId);
        data.putString("Type", "Service");
        data.putString("Service_type", "live");
        data.putString("Notification_type", "1");
        // The push service is created directly and given the message; "operator" is the sender.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("operator", data);
        Host.settle();
    }

    @Test
    public void watchBuyZapAndEpg() {
        String phone = "963900004010";
        Host.signIn(phone, a -> {});
        HomeJobTest.scrollToEnd();   // the second page of channels: Kids Land, a channel without a guide
        // The zap and guide swipes below are made in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Backend.credit(phone, 100);
        // a locked channel's page offers its prices; bought, the player opens on its stream
        Host.launch(ShopServicesDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopServicesDetailsActivity.class).putExtra("serviceid", "2"));
        Host.tap(R.id.buy_btn);
        tapRow((ListView) Host.find(R.id.priceslist), "Balance: 100 SYP");
        VideoPlayerEXOWatchNow p = (VideoPlayerEXOWatchNow) Host.top();
        assertEquals("2", playing(p));

        // its watch limit is reached: the player stops and offers more time; without balance it is refused
        watchLimitPush("2");
        assertNull(playing(p));
        assertTrue(Host.screen(p), Host.screen(p).contains("[Watch limit reached, choose a plan]"));
        tapRow((ListView) Host.find(R.id.priceslist), "Balance: 30 SYP");
        // After the 100 paid for the channel the balance is 0, so the 30 plan is refused.
        assertTrue(Host.screen(p), Host.screen(p).contains("[Your balance is not enough to subscribe to Sport One .]"));
        Backend.credit(phone, 30);
        watchLimitPush("2");
        tapRow((ListView) Host.find(R.id.priceslist), "Balance: 30 SYP");
        assertEquals("2", playing(p));
        // 100 for the channel plus 30 for more time uses up the 130 credited.
        assertEquals(0, Backend.balance(phone));

        // zap: a swipe opens the channel list (the user's channels), a tap plays the other one and is remembered
        swipe(p.playerView, 50, 400);
        // Only the user's channels are listed, in this order.
        assertEquals("[Orient News][Sport One]", rows(p.channelMenuList));
        tapRow(p.channelMenuList, "Orient News");
        assertEquals("1", playing(p));
        // The preference keeps the service id, "1", despite its key name; the default is "".
        assertEquals("1", p.getSharedPreferences(AppConfig.preferencesName, 0).getString("lastchannelname", ""));

        // EPG: the other swipe lists the programmes after the live channel; a tap plays the programme
        swipe(p.playerView, 400, 50);
        assertEquals("[Live Channel][Morning News 08:00 09:00][World Report 09:00 10:00]", rows(p.epgList));
        p.epgList.scrollListBy(p.epgList.getHeight());   // scrolled, the live row's view shows a programme: not highlighted
        Host.settle();
        // The last child after scrolling is the view the live row had used.
        View row = p.epgList.getChildAt(p.epgList.getChildCount() - 1);
        TextView title = row.findViewById(R.id.title);
        assertEquals("World Report", title.getText().toString());
        assertNull(row.getBackground());
        assertEquals(((TextView) row.findViewById(R.id.starttime)).getCurrentTextColor(), title.getCurrentTextColor());
        tapRow(p.epgList, "Morning News");
        assertTrue(p.playingFromEpg);
        // A guide item's id is its title.
        assertEquals("Morning News", p.epgItems.get(p.selectedEpgIndex).id);
        assertEquals("1", playing(p));

        // a channel without a guide: the opened guide panel says so
        Backend.credit(phone, 80);
        Host.launch(ShopServicesDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopServicesDetailsActivity.class).putExtra("serviceid", "3"));
        Host.tap(R.id.buy_btn);
        // tapRow hands back the player opened on channel 3 after the purchase.
        p = (VideoPlayerEXOWatchNow) tapRow((ListView) Host.find(R.id.priceslist), "Balance: 80 SYP");
        swipe(p.playerView, 400, 50);
        assertTrue(Host.screen(p), Host.screen(p).contains("[No programme guide for this channel.]"));
    }
}
