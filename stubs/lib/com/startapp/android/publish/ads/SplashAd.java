// Stand-in for the ad SDK's SplashAd: a full-screen HTML ad.
package com.startapp.android.publish.ads;

public class SplashAd extends HtmlAd {

	public SplashAd() {
		super(0, 0);
	}
}
