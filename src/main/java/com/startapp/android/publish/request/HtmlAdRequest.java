/*
 * Requests an HTML banner ad and stores the raw response on the HtmlAd. The built request takes
 * its width and height from the HtmlAd, its offset from the caller's position and its ads count
 * from the SDK banner options. Unlike the full-screen modal requests, it passes false as
 * ModalAdRequest's final flag.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.util.Logger;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.model.SdkConfig;

public class HtmlAdRequest extends ModalAdRequest {

	private int adPosition = 0;
	
	public HtmlAdRequest(Context context, HtmlAd adListener, int adPosition, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_BANNER, false);
		this.adPosition = adPosition;
	}
	
	@Override
	protected AdRequestData buildAdRequest() {
		HtmlAd adListener = (HtmlAd)this.adListener;
		AdRequestData adRequestData = super.buildAdRequest();
		// A null from the inherited builder is returned at once, before the HtmlAd's size is read.
		if (adRequestData == null)
			return null;
		adRequestData.setWidth(adListener.getWidth());
		adRequestData.setHeight(adListener.getHeight());
		adRequestData.setOffset(adPosition);
		adRequestData.setAdsNumber(SdkConfig.getInstance().getBannerOptions().getHtmlAdsNumber());
		return adRequestData;
	}
	
	/**
	 * The whole response string becomes the ad's content, and success is always reported.
	 */
	@Override
	protected boolean handleResponse(String json) {
		((HtmlAd)adListener).setContent(json);
		return true;
	}
	@Override
	protected void onResult(Boolean result) {
		super.onResult(result);
		Logger.log(4, "Html onPostExecute, result=[" + result + "]");
	}
}
