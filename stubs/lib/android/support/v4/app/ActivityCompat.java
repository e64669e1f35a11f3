// Stand-in for the support library's android.support.v4.app.ActivityCompat, over the framework's Activity.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity a, String p) {
        return a.shouldShowRequestPermissionRationale(p);
    }
}
