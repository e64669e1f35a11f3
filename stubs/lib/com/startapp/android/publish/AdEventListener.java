// Stand-in for the ad SDK's AdEventListener: the caller's callbacks for a loaded or failed ad.
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(AdStateListener ad);

	void onFailedToReceiveAd(AdStateListener ad);
}
