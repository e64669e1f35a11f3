/*
 * Requests a return ad for an HtmlAd with type INAPP_RETURN, passing true as ModalAdRequest's
 * final flag; everything else about building and handling the request is inherited unchanged.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.PlacementConfig;

public class ReturnAdRequest extends ModalAdRequest {

	public ReturnAdRequest(Context context, HtmlAd adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_RETURN, true);
	}
	
}
