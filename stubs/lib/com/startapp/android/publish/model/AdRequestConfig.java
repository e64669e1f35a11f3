// Stand-in for the ad SDK's AdRequestConfig: the caller's request settings, with the ad types a request is sent as.
package com.startapp.android.publish.model;

public class AdRequestConfig {

	public enum AdType {
		INAPP_FULL_SCREEN, INAPP_BANNER, INAPP_NATIVE, INAPP_OFFER_WALL, INAPP_OVERLAY, INAPP_RETURN, INAPP_SPLASH
	}
}
