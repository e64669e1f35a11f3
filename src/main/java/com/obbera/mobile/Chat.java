/*
 * Runs a group chat screen over XMPP with the Smack library: it joins a multi-user chat room
 * derived from the service id in the launching intent, using the number saved under "msisdn" in
 * preferences as login name, password and nickname. Connecting happens on a background thread
 * started by connect(), which the network receiver calls when connectivity is present and the
 * reconnect button calls on demand. Incoming groupchat messages are appended to the shared
 * messages list on the main thread and the ChatAdapter renders that list. A connection listener
 * swaps the chat views for a reconnect panel when the connection closes.
 */
package com.obbera.mobile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.model.Bundle3;
import com.obbera.mobile.adapters2.ChatAdapter;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class Chat extends AppCompatActivity {
    // Server information
    public static final String serverHost = System.getProperty("obbera.chat.serverHost", "203.0.113.10");
    public static final int serverPort = Integer.getInteger("obbera.chat.serverPort", 5222);
    public static final String conferenceName = "conference";

    // UI components
    ListView messageList;
    ChatAdapter messageAdapter;
    Button sendButton;
    Button reconnectButton;

    EditText messageInput;
    LinearLayout reconnectLayout;
    LinearLayout messageBox;
    // Service objects
    MultiUserChat chatRoom;
    XMPPConnection xmppConnection;
    Thread connectThread;
    SharedPreferences preferences;
    Bundle extras;
    private org.jivesoftware.smack.ConnectionConfiguration connectionConfig;

    /**
     * Backing list of the ChatAdapter; it must only be changed on the UI thread, followed by
     * notifyDataSetChanged.
     */
    ArrayList<Bundle3> messages = new ArrayList<>();
    String password = "";
    String userName = "";
    String phoneNumber = "";

    /**
     * Full room address used both as the message recipient and as the MultiUserChat room; it stays
     * empty when the intent has no "serviceid" extra.
     */
    String roomJid = "";
    /**
     * Created during field initialisation, which runs on the main thread, so posted runnables
     * execute on the main looper.
     */
    private Handler handler = new Handler();
    String serviceId = "";

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering in onResume delivers the current
     * state at once; each resume therefore either shows the reconnect panel or clears the list and
     * calls connect().
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conMgr != null) {
                    NetworkInfo i = conMgr.getActiveNetworkInfo();
                    // A null active network means no connection at all; the keyboard is hidden
                    // because the input box is being removed from view.
                    if (i == null || !i.isConnectedOrConnecting()) {
                        reconnectLayout.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);
                        messageBox.setVisibility(View.GONE);
                        Log.v("Wifiiii", "No Connection wifi");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        Log.v("Wifiiii", "No Connection wifi");
                    } else {
                        reconnectLayout.setVisibility(View.GONE);
                        messageList.setVisibility(View.VISIBLE);
                        messageBox.setVisibility(View.VISIBLE);
                        Log.v("Wifiiii", "1s");
                        // The list is cleared before connecting so the new session starts empty.
                        messages.clear();
                        connect();
                        Log.v("Wifiiii", "wifiiii");
                    }
                }


            } catch (final Exception e) {
                Log.v("Wifi Broadcast", "" + e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        try {
            extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.containsKey("serviceid")) {
                    serviceId = extras.getString("serviceid");
                    roomJid = serviceId + "@" + conferenceName + ".chat.example";
                    Log.v("Service Id Chat", "" + serviceId);
                }
            }

            preferences = this.getSharedPreferences(AppConfig.preferencesName, 0);
            // The same preference value is used as user name, password and phone number.
            userName = preferences.getString("msisdn", "");
            password = preferences.getString("msisdn", "");
            phoneNumber = preferences.getString("msisdn", "");
            setTitle("Chat");
            final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        reconnectLayout = (LinearLayout) findViewById(R.id.reconnect_relativelayout);

            messageBox = (LinearLayout) findViewById(R.id.msg_box);
            sendButton = (Button) findViewById(R.id.send);
            reconnectButton = (Button) findViewById(R.id.reconnect);
            messageInput = (EditText) findViewById(R.id.message);
            messageList = (ListView) findViewById(R.id.chat_listview);


            messageAdapter = new ChatAdapter(this, messages);
            messageList.setAdapter(messageAdapter);

            reconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button does nothing while offline or when no connection object exists
                    // yet; otherwise the old connection is closed before connect() opens a new
                    // one.
                    if (AppUtils.isNetworkConnected((Context) Chat.this))
                        if (xmppConnection != null) {
                            xmppConnection.disconnect();
                            reconnectLayout.setVisibility(View.GONE);
                            messageList.setVisibility(View.VISIBLE);
                            messageBox.setVisibility(View.VISIBLE);
                            connect();
                        }

                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.v("send.setOnClickListener", "1");
                    // addConnectionListener dereferences xmppConnection, so it runs only once a
                    // connection object exists; each call registers one more listener on it.
                    addConnectionListener();
                    if (xmppConnection != null) {
                       if (AppUtils.isNetworkConnected((Context) Chat.this)) {
                           String to = roomJid;
                           Log.v("tooooo", "" + to);
                           String MSG = messageInput.getText().toString();
                           // Empty input is ignored; otherwise the text is sent as a groupchat
                           // message addressed to the room and the input box is cleared.
                           if (!MSG.equals("")) {
                               org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(to, org.jivesoftware.smack.packet.Message.Type.groupchat);
                               msg.setBody(MSG);
                               try {
                                   // chatRoom is assigned in connect() only after login succeeds,
                                   // so sending depends on a completed join.
                                   chatRoom.sendMessage(msg);
                               } catch (XMPPException e) {
                                   e.printStackTrace();
                               }
                               Bundle3 chat = new Bundle3();
                               chat.name = userName;
                               chat.url = MSG;
                               messageAdapter.notifyDataSetChanged();
                               messageInput.setText("");
                           }
                       }
                       else
                       {
                           AppUtils.showNotConnectedDialog(Chat.this);
                       }
                    }
                }
            });
        } catch (final Exception ex) {
            Log.v("OnCreate Exception", "" + ex.getMessage());
        }
    }

    /**
     * Stores the connection and registers a listener that accepts only groupchat packets, so the
     * cast to Message below holds for every packet it receives.
     */
    public void listenForMessages(final XMPPConnection mXmppConnection) {

        xmppConnection = mXmppConnection;
        if (mXmppConnection != null) {
            PacketFilter filter = new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.groupchat);
            mXmppConnection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(org.jivesoftware.smack.packet.Packet packet) {
                    org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
                    String SenderPhone =  message.getFrom();
                    // Sender is "room@service/nickname"
                    Log.v("SenderPhone",""+StringUtils.parseResource(SenderPhone));
                    final String userRecivedFrom=StringUtils.parseResource(SenderPhone);

                    if (!userName.equals(SenderPhone)) {
                        // Packets without a body, such as subject changes or status notices, are
                        // skipped.
                        if (message.getBody() != null) {
                            String fromName = StringUtils.parseBareAddress(message.getFrom());
                            final String MSG = message.getBody();
                            Log.i("XMPPChatDemoActivity ",
                                    " Text Recieved " + message.getBody() + " from " + fromName + " NickName: " + mXmppConnection.getUser()
                                            + "   ");
                            // Smack calls this listener on its own reader thread, so the list
                            // change and adapter refresh are posted to the main-thread handler.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Bundle3 chat = new Bundle3();
                                    chat.name = userRecivedFrom;
                                    chat.url = MSG;
                                    messages.add(chat);
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }, filter);
        }
    }


    /**
     * Shows a non-cancelable progress dialog, then does all network work on connectThread because
     * Smack's connect and login calls block. The thread replaces any previous connection,
     * connects, logs in, announces presence, starts listening and joins the room.
     */
    public void connect() {
        final ProgressDialog dialog = ProgressDialog.show(this, "Contacting Servers...", "Please wait...", false);
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Debug output is enabled and the roster is not fetched at login because only the
                // room is needed.
                connectionConfig = new org.jivesoftware.smack.ConnectionConfiguration(serverHost, serverPort);
                connectionConfig.setDebuggerEnabled(true);
                connectionConfig.setRosterLoadedAtLogin(false);
                // Closes any connection left from an earlier attempt before the field is
                // overwritten.
                if (xmppConnection != null) {
                    xmppConnection.disconnect();
                }
                xmppConnection = new XMPPConnection(connectionConfig);

                connectionConfig.setSASLAuthenticationEnabled(true);
                connectionConfig.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.enabled);
                try {
                    if (xmppConnection != null) {
                        xmppConnection.disconnect();
                        xmppConnection.connect();
                        Log.i("XMPPChatDemoActivityyyyy 1", "[SettingsDialog] Connected to "
                                + xmppConnection.getHost());
                    } else {
                        xmppConnection.connect();
                    }
                    Log.i("XMPPChatDemoActivityyyyy", "[SettingsDialog] Connected to "
                            + xmppConnection.getHost());
                } catch (XMPPException e) {

                    // On connection failure the dialog is closed and the thread ends without
                    // logging in, leaving the send button state unchanged.
                    Log.e("XMPPChatDemoActivitys", "[SettingsDialog] Connection failed: " + e.toString());
                    dialog.dismiss();
                    return;
                }

                addConnectionListener();
                try {
                    Log.v("call", "0");
                    // "Android" is the XMPP resource part of the full address for this session.
                    xmppConnection.login(userName, password, "Android");
                    org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available);
                    xmppConnection.sendPacket((org.jivesoftware.smack.packet.Packet) presence);
                    // The message listener is registered before joining, so messages the room
                    // sends on join are received.
                    listenForMessages(xmppConnection);


                    chatRoom = new MultiUserChat(xmppConnection, roomJid);

                    Log.v("call", "6");
                    // The user name doubles as the room nickname, which becomes the resource part
                    // of the sender address on room messages.
                    chatRoom.join(userName);
                    // Allow the user to send messages.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setEnabled(true);
                        }
                    });
                    Log.v("call", "7");
                } catch (XMPPException e) {
                    // A login or join failure is only logged; the dialog is still dismissed below.
                    Log.e("XMPPChatDemoActivity catch", e.toString());
                }

                dialog.dismiss();
            }
        });
        connectThread.start();
        dialog.show();
    }
    /**
     * Listener callbacks arrive on Smack threads, so every UI change inside them goes through
     * runOnUiThread.
     */
    public void addConnectionListener() {
        // Add the connection listener to the connection
        // so that the app can handle disconnections.
        xmppConnection.addConnectionListener(new ConnectionListener() {

            @Override
            public void connectionClosed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A normal close swaps the chat views for the reconnect panel; here the
                        // input field itself is also hidden.
                        reconnectLayout.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);
                        messageBox.setVisibility(View.GONE);
                        messageInput.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    }
                });
                Log.v("addConnectionListener", "1");

            }

            @Override
            public void connectionClosedOnError(Exception e) {


                Log.v("addConnectionListener connectionClosedOnError", "2  " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The UI work is wrapped so an exception while hiding the keyboard or
                        // views is logged instead of thrown.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                            reconnectLayout.setVisibility(View.VISIBLE);
                            messageList.setVisibility(View.GONE);
                            messageBox.setVisibility(View.GONE);

                        } catch (Exception ex) {

                            Log.v("addConnectionListener connectionClosedOnError error", "" + ex.getMessage());
                        }
                    }
                });


            }

            @Override
            public void reconnectingIn(int i) {
                Log.v("addConnectionListener", "3");
            }

            @Override
            public void reconnectionSuccessful() {

                Log.v("addConnectionListener", "4");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(true);
                    }
                });

            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.v("addConnectionListener", "5");
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures here, such as a connection that was never created, are caught and ignored so
        // teardown cannot crash the activity.
        try {
            xmppConnection.disconnect();
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same cleanup as onDestroy, run when the user leaves with the back key.
        try {
            xmppConnection.disconnect();
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with unregisterReceiver in onPause; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        registerReceiver(networkReceiver, wifiFilter);
        Log.v("onResume", "Chat");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);

        Log.v("onPause", "Chat");
    }
}
