/*
 * Requests a modal offer-wall ad of type INAPP_OFFER_WALL, passing true as ModalAdRequest's final
 * flag. The only field it adds to the built request is the ads count. That count comes from the
 * SDK-wide offer-wall setting, the same source the list variant uses.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.OfferWallAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.model.SdkConfig;

public class OfferWallRequest extends ModalAdRequest {

	public OfferWallRequest(Context context, OfferWallAd adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_OFFER_WALL, true);
	}

	@Override
	protected AdRequestData buildAdRequest() {
		AdRequestData adRequestData = super.buildAdRequest();
		// A null built request is returned unchanged.
		if (adRequestData == null)
			return null;
		
		adRequestData.setAdsNumber(SdkConfig.getInstance().getOfferWallAdsNumber());
		
		return adRequestData;
	}
}
