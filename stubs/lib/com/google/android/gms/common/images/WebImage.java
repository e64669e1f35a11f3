// Stand-in for Google Play services' WebImage: an image URL held for Cast metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    public final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
