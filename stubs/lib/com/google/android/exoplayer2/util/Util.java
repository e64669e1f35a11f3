// Stand-in for ExoPlayer 2's Util: the SDK level and the user agent string.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.4";
    }
}
