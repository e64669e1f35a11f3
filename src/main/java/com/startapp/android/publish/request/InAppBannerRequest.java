/*
 * Builds a banner ad request that carries the caller's position as an offset and the banner ads
 * count from the SDK-wide configuration. Apart from these two fields it relies on InAppAdRequest,
 * and its applyAd hook does nothing, so a loaded result is not pushed into the BannerAd here.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.ads.BannerAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.model.SdkConfig;

public class InAppBannerRequest extends InAppAdRequest {

	private int adPosition = 0;
	
	public InAppBannerRequest(Context context, BannerAd adListener, int adPosition, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_BANNER);
		this.adPosition = adPosition;
	}

	@Override
	protected AdRequestData buildAdRequest() {
		AdRequestData adRequestData = super.buildAdRequest();
		// A null from the inherited builder is returned as is, before any field is set.
		if (adRequestData == null)
			return null;
		adRequestData.setAdsNumber(SdkConfig.getInstance().getBannerOptions()
				.getAdsNumber());
		adRequestData.setOffset(adPosition);
		return adRequestData;
	}

	@Override
	protected void applyAd(AdStateListener adListener) {
		// Nothing to apply for this request
	} 
}
