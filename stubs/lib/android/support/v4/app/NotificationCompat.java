// Stand-in for the support library's android.support.v4.app.NotificationCompat (Builder, BigTextStyle),
// over the framework's Notification.Builder (no channel: the app targets a release before channels).
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
    public static class Style {
        Notification.Style s;
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() { s = new Notification.BigTextStyle(); }

        public BigTextStyle bigText(CharSequence t) {
            ((Notification.BigTextStyle) s).bigText(t);
            return this;
        }
    }

    public static class Builder {
        final Notification.Builder b;

        public Builder(Context c) {
            b = new Notification.Builder(c);
        }

        public Builder setSmallIcon(int i) { b.setSmallIcon(i); return this; }

        public Builder setContentTitle(CharSequence t) { b.setContentTitle(t); return this; }

        public Builder setContentText(CharSequence t) { b.setContentText(t); return this; }

        public Builder setAutoCancel(boolean a) { b.setAutoCancel(a); return this; }

        public Builder setSound(Uri u) { b.setSound(u); return this; }

        /**
         * A null style throws NullPointerException in this stub, while the support library accepts
         * null and clears the style.
         */
        public Builder setStyle(Style s) { b.setStyle(s.s); return this; }

        public Builder setColor(int c) { b.setColor(c); return this; }

        public Builder setContentIntent(PendingIntent i) { b.setContentIntent(i); return this; }

        public Notification build() { return b.build(); }
    }
}
