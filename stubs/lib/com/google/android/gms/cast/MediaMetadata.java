// Stand-in for Google Cast's MediaMetadata: takes the typed string fields and images of a cast item (no device reads them).
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    public MediaMetadata(int mediaType) { }

    /**
     * The value is dropped; Cast keeps it.
     */
    public void putString(String key, String value) { }

    public void addImage(WebImage image) { }
}
