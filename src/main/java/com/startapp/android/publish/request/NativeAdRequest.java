/*
 * Builds a native ad request from the caller's NativeAdDetails, which supplies the ads count, an
 * optional size and the option flag. When a size is given, it is sent as width and height.
 * Otherwise an ads-number mode and an override count are sent, each as a string.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.nativead.NativeAdDetails;

public class NativeAdRequest extends InAppAdRequest {

	/**
	 * Source of every native-specific field; it must be non-null, because buildAdRequest
	 * dereferences it unconditionally.
	 */
	private NativeAdDetails nativeAd;
	
	public NativeAdRequest(Context context, AdStateListener adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener, NativeAdDetails nativeAd) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_NATIVE);
		this.nativeAd = nativeAd;
	}

	@Override
	protected AdRequestData buildAdRequest() {
		AdRequestData adRequestData = super.buildAdRequest();
		if (adRequestData == null)
			return null;
		
		adRequestData.setAdsNumber(nativeAd.getAdsNumber());
		if (nativeAd.getSize() != null) {
			adRequestData.setWidth(nativeAd.getSize().getWidth());
			adRequestData.setHeight(nativeAd.getSize().getHeight());
		} else {
			int adsNumberMode = nativeAd.getAdsNumberMode();
			
			// -1 means not set, fall back to 2
			adRequestData.setAdsNumberMode(Integer.toString(adsNumberMode == -1 ? 2 : adsNumberMode));
			
			// Uses the same -1 sentinel as the mode: an override of 5 is sent as "5", while -1
			// becomes "2".
			int overrideAdsNumber = nativeAd.getOverrideAdsNumber(); 
			adRequestData.setOverrideAdsNumber(Integer.toString(overrideAdsNumber != -1 ? overrideAdsNumber : 2));
		}
		
		// Only a true flag is written, so a disabled option leaves the request's existing value.
		if (nativeAd.isOptionEnabled()) {
			adRequestData.setOptionEnabled(nativeAd.isOptionEnabled());
		}
		return adRequestData;
	}

	@Override
	protected void applyAd(AdStateListener adListener) {
		// Nothing to apply for this request
	}
}
