// Stand-in for the support library's android.support.v4.content.ContextCompat, over the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context c, int id) { return c.getDrawable(id); }

    /**
     * This needs API 23, where the support class falls back on older releases.
     */
    public static int getColor(Context c, int id) { return c.getColor(id); }

    public static int checkSelfPermission(Context c, String p) { return c.checkSelfPermission(p); }
}
