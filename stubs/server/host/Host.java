// Stand-in for the Android host under Robolectric: the launcher and the activity stack. It starts activities as the
// system would (following the intents the app starts, delivering results to the caller, honouring CLEAR_TASK), runs
// the main looper while the app's background tasks finish, and reads what a screen shows. Used by the start command
// (host.StartApp) and by the tests; it adds nothing to the app.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.obbera.mobile.R;
import com.obbera.mobile.Tutorial;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {}

    /** The activities the app has started, oldest first, with the request code each was started for (-1: none). */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    static final List<Integer> requestCodes = new ArrayList<>();
    static ShadowActivity queue;
    /** Activities covered by one they started: paused, as the system pauses them, until they are on top again. */
    static final java.util.Set<ActivityController<? extends Activity>> paused = new java.util.HashSet<>();

    static boolean backendStarted;

    /** The last intent the app started outside itself (store, installer): the host records it and does not follow it. */
    public static Intent outside;

    /** The app's background tasks (AsyncTask, on the system's serial executor) now running: settle waits for them. */
    static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();

    /** Starts the backend stand-in once, on the port of the obbera.camHostUrl setting that the build points AppConfig at. */
    public static synchronized void backend() {
        if (backendStarted) return;
        try {
            Backend.start(java.net.URI.create(System.getProperty("obbera.camHostUrl")).getPort());
            backendStarted = true;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device: online over Wi-Fi (or not), and the permissions the app asks for granted, as a user tapping "Allow" would. */
    public static void device(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // the system keeps the last connectivity change as a sticky broadcast: a receiver gets it when it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.SEND_SMS", "android.permission.READ_CONTACTS", "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.POST_NOTIFICATIONS");
        // the device's own id (ANDROID_ID), a random 64-bit number as a phone has; it keeps it while it is the same device
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(cr, android.provider.Settings.Secure.ANDROID_ID) == null)
            android.provider.Settings.Secure.putString(cr, android.provider.Settings.Secure.ANDROID_ID, String.format("%016x", new java.util.Random().nextLong()));
        // shared storage has its Download folder, as on a phone
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    /** Starts an activity as the launcher does, then follows what it starts until the app is idle. */
    public static Activity launch(Class<? extends Activity> cls, Intent intent) {
        stack.clear();
        paused.clear();
        requestCodes.clear();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            busy.incrementAndGet();
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try { r.run(); } finally { busy.decrementAndGet(); }
            });
        });
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        push(cls, intent, -1);
        return settle();
    }

    /**
     * The first run as a user taps it: launcher, walkthrough, English, registration of the number with the code the
     * backend stand-in sent by SMS; hands each screen to {@code shown} and returns the last (MainActivity when it works).
     */
    public static Activity signIn(String phone, Consumer<Activity> shown) {
        Activity a = launch(Tutorial.class, null);
        shown.accept(a);
        while (a instanceof MaterialTutorialActivity) {
            a = tapText(screen(a).contains("[Done]") ? "Done" : "Next");
            shown.accept(a);
        }
        shown.accept(a = tap(R.id.english));
        type(R.id.phonenumber, phone);
        shown.accept(a = tap(R.id.register));
        type(R.id.activationcode, Backend.smsFor(phone));
        shown.accept(a = tap(R.id.confirm));
        return a;
    }

    /** The user turns the device: the top activity is recreated for the new orientation, as the system does. */
    public static Activity rotate() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(config).visible();
        return settle();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        ActivityController<? extends Activity> caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (caller != null && !caller.get().isFinishing() && paused.add(caller)) caller.pause();
        stack.add(c);
        requestCodes.add(requestCode);
        queue = shadowOf(c.get());
        c.setup();
    }

    /** Runs the main looper and the app's background work, starting and finishing activities, until nothing changes. */
    public static Activity settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            boolean changed = step();
            long now = System.currentTimeMillis();
            if (changed || busy.get() > 0) quietSince = now;
            else if (now - quietSince > 400) break;
            sleep(10);
        }
        return top();
    }

    /** Idles the main looper until the condition holds (or 15 s pass), following started activities meanwhile. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            sleep(10);
        }
        return false;
    }

    private static boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                finish(i);
                changed = true;
            }
        }
        // the started-activity queue is the instrumentation's, shared by every activity's shadow
        ShadowActivity.IntentForResult next = queue == null ? null : queue.getNextStartedActivityForResult();
        if (next != null) {
            startFrom(next.intent, next.requestCode);
            changed = true;
        }
        return changed;
    }

    private static void startFrom(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            outside = intent;
            System.out.println("  (outside the app: " + intent.getAction() + " " + intent.getData() + ")");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.size() - 1, false);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i + 1) finish(stack.size() - 1, false);
                    stack.get(i).newIntent(intent);
                    if (paused.remove(stack.get(i))) stack.get(i).resume();
                    return;
                }
            }
        }
        push(cls, intent, requestCode);
    }

    private static void finish(int index) {
        finish(index, true);
    }

    private static void finish(int index, boolean deliver) {
        ActivityController<? extends Activity> c = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity a = c.get();
        if (!a.isDestroyed()) (paused.remove(c) ? c : c.pause()).stop().destroy();
        if (deliver && requestCode >= 0 && index > 0 && index - 1 < stack.size()) {
            ShadowActivity caller = shadowOf(stack.get(index - 1).get());
            caller.receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (deliver && index == stack.size() && !stack.isEmpty() && paused.remove(stack.get(stack.size() - 1))) stack.get(stack.size() - 1).resume();
    }

    /** What the activity shows: its class, the texts of its visible views, an open dialog's texts and the last toast. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":");
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append(" | dialog:");
            texts(d.getWindow().getDecorView(), sb);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append(" | toast: ").append(toast);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append(" [").append(t.toString().trim()).append(']');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** Types into the view with that id on the top activity (or its open dialog). */
    public static void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Taps the view with that id on the top activity (or its open dialog), then lets the app settle. */
    public static Activity tap(int id) {
        View v = find(id);
        if (!v.performClick()) throw new IllegalStateException("nothing happens on a tap of " + v);
        return settle();
    }

    /** Taps the visible view showing that text on the top activity (or its open dialog), then lets the app settle. */
    public static Activity tapText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? withText(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = withText(top().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no \"" + text + "\" on " + screen(top()));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    public static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        View v = top().findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + id + " on " + top());
        return v;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
