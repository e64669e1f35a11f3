package com.obbera.network;

import android.app.Activity;

import com.obbera.classes.AppConfig;

/**
 * Searches all videos for a query (args[0]) and reports code and body to the listener (see VideosTask).
 */
public class AllVideosTask extends VideosTask {

    /**
     * Passed to the listener with each answer so it can tell this search from the others.
     */
    public static String allVideosTag = "SearchAllAvailableVideos";

    public AllVideosTask(Activity act, ResponseListener listener) {
        // Same request flow as VideosTask, against the all-videos search URL.
        super(act, listener, allVideosTag, AppConfig.searchAllAvailableVideosUrl);
    }
}
