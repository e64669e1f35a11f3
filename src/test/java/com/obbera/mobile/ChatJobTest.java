package com.obbera.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.obbera.classes.AppConfig;

import host.Host;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat in a channel's room, on the real XMPP server (prosody from stubs/chat/start.sh, the account made by the
 * backend stand-in at activation): the Chat screen and the live player's chat panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    /** The same number signs in to the chat from elsewhere: the server closes the app's connection (conflict). */
    static void signInElsewhere(String phone, String host, int port, String domain) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
        // With reconnection off, this client stays gone after disconnect() and cannot take the
        // session back from the app's Reconnect.
        config.setReconnectionAllowed(false);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        // The number is both user name and password. This login under the app's account is what
        // makes the server close the app's connection.
        other.login(phone, phone, "Android");
        other.disconnect();
    }

    /**
     * True only when the reconnect layout is visible and both the message list and the message box
     * are gone.
     */
    static boolean reconnectView(Activity a) {
        return a.findViewById(R.id.reconnect_relativelayout).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.chat_listview).getVisibility() == View.GONE
                && a.findViewById(R.id.msg_box).getVisibility() == View.GONE;
    }

    static void send(String text) {
        Host.type(R.id.message, text);
        Host.tap(R.id.send);
    }

    /**
     * In the room: a message sent comes back to the list; when the same number signs in elsewhere the reconnect view
     * shows; Reconnect joins the room again and messages flow.
     */
    static void chatsInTheRoom(Activity a, Supplier<MultiUserChat> room, String phone, String host, int port,
                               String domain) throws XMPPException {
        // Messages are sent only once the room reports itself joined.
        assertTrue(Host.screen(a), Host.waitFor(() -> room.get() != null && room.get().isJoined()));
        send("hello room");
        assertTrue(Host.screen(a), Host.waitFor(() -> Host.screen(a).contains("[hello room]")));
        // A slash in the text must come back exactly as typed.
        send("half/time");
        assertTrue(Host.screen(a), Host.waitFor(() -> Host.screen(a).contains("[half/time]")));

        signInElsewhere(phone, host, port, domain);
        assertTrue(Host.screen(a), Host.waitFor(() -> reconnectView(a)));
        // The closed room is kept so the wait below can prove that Reconnect joins through a new
        // MultiUserChat, not the old one.
        MultiUserChat closed = room.get();
        Host.tap(R.id.reconnect);
        assertTrue(Host.screen(a), Host.waitFor(() -> room.get() != closed && room.get().isJoined()));
        send("back again");
        assertTrue(Host.screen(a), Host.waitFor(() -> Host.screen(a).contains("[back again]")));
        // The screen is finished and settled before the test goes on.
        a.finish();
        Host.settle();
    }

    @Test
    public void chatScreen() throws Exception {
        String phone = "963900007001";
        ShopJobsTest.main(phone);
        Activity page = Host.tapText("Sport One");
        Menu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        page.onOptionsItemSelected(menu.findItem(R.id.chat));   // the channel page's chat entry
        Chat chat = (Chat) Host.settle();
        // The Sport One page opens the chat of service 2.
        assertEquals("2", chat.getIntent().getStringExtra("serviceid"));
        assertTrue(Host.waitFor(() -> chat.chatRoom != null && chat.chatRoom.isJoined()));
        send(""); // nothing to send: nothing goes to the room
        chatsInTheRoom(chat, () -> chat.chatRoom, phone, Chat.serverHost, Chat.serverPort, Chat.serverHost);
        // Three rows: "hello room", "half/time" and "back again". The empty send added none.
        assertEquals(3, chat.messageList.getCount());
    }

    @Test
    public void livePlayerChatPanel() throws Exception {
        String phone = "963900007002";
        Host.signIn(phone, a -> {});
        VideoPlayerEXOWatchNow player = (VideoPlayerEXOWatchNow) Host.launch(VideoPlayerEXOWatchNow.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXOWatchNow.class).putExtra("serviceid", "1"));
        // The player is given the domain "chat.example", while the Chat screen uses its server
        // host as the domain.
        chatsInTheRoom(player, () -> player.multiChatRoom, phone, AppConfig.chatServerHost, AppConfig.chatServerPort,
                "chat.example");
    }
}
