/*
 * Requests an overlay ad for an HtmlAd, fixing the ad type to INAPP_OVERLAY and passing true as
 * ModalAdRequest's final flag; building, sending and result handling come from the superclass.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.PlacementConfig;

public class OverlayAdRequest extends ModalAdRequest {

	public OverlayAdRequest(Context context, HtmlAd adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_OVERLAY, true);
	}
}
