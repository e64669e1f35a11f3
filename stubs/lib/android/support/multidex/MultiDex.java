// Stand-in for the support library's android.support.multidex.MultiDex: the JVM host needs no secondary dex files.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context c) {}
}
