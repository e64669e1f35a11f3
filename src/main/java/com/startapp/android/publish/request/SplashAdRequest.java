/*
 * Requests a splash ad for a SplashAd with type INAPP_SPLASH, passing true as ModalAdRequest's
 * final flag; request building, sending and result handling are all inherited.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.SplashAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.PlacementConfig;

public class SplashAdRequest extends ModalAdRequest {

	public SplashAdRequest(Context context, SplashAd adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener) {
		super(context, adListener, config, placement, eventListener, AdType.INAPP_SPLASH, true);
	}

}
