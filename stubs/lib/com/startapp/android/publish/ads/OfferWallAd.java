// Stand-in for the ad SDK's OfferWallAd: the full-screen HTML offer wall.
package com.startapp.android.publish.ads;

public class OfferWallAd extends HtmlAd {

	public OfferWallAd() {
		super(0, 0);
	}
}
