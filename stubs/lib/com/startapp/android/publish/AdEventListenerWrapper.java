// Stand-in for the ad SDK's AdEventListenerWrapper: passes both callbacks on to the wrapped listener, if any.
package com.startapp.android.publish;

public class AdEventListenerWrapper implements AdEventListener {

	private final AdEventListener listener;

	public AdEventListenerWrapper(AdEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceiveAd(AdStateListener ad) {
		if (listener != null)
			listener.onReceiveAd(ad);
	}

	@Override
	public void onFailedToReceiveAd(AdStateListener ad) {
		if (listener != null)
			listener.onFailedToReceiveAd(ad);
	}
}
