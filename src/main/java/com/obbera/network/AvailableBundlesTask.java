package com.obbera.network;

import android.app.Activity;

import com.obbera.classes.AppConfig;

/**
 * Searches the bundles for a query (args[0]) and reports code and body to the listener (see VideosTask).
 */
public class AvailableBundlesTask extends VideosTask {

    /**
     * Passed to the listener with each answer so it can tell this search from the others.
     */
    public static String availableBundlesTag = "SearchAvailableBundles";

    public AvailableBundlesTask(Activity act, ResponseListener listener) {
        // Same request flow as VideosTask, against the bundle search URL.
        super(act, listener, availableBundlesTag, AppConfig.searchAvailableBundlesUrl);
    }
}
