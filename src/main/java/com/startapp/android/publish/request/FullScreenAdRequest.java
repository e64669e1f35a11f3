/*
 * Requests a full-screen in-app ad by fixing the ad type to INAPP_FULL_SCREEN and passing true as
 * ModalAdRequest's final flag; building, sending and result handling are all inherited.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.PlacementConfig;

public class FullScreenAdRequest extends ModalAdRequest {

	public FullScreenAdRequest(Context context, HtmlAd adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_FULL_SCREEN, true);
	}
	
}
