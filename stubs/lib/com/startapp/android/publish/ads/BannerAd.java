// Stand-in for the ad SDK's BannerAd: a banner loaded as a JSON ad list.
package com.startapp.android.publish.ads;

public class BannerAd extends JsonAd {
}
