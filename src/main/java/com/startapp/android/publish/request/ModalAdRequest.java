package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.util.SdkUtils;

/**
 * Modal ad request base class: the ad server answers an HTML ad, which is stored as the HtmlAd's content.
 */
public abstract class ModalAdRequest extends AdRequestTask {

	// Ad server path answering an HTML ad
	private static final String HTML_AD_PATH = "/gethtmlad";

	public ModalAdRequest(Context context, HtmlAd adListener, AdRequestConfig config, PlacementConfig placement,
			AdEventListener eventListener, AdType adType, boolean fullScreen) {
		super(context, adListener, config, placement, eventListener, adType);
	}

	@Override
	protected Object prepareRequest() {
		return buildAdRequest();
	}

	@Override
	protected boolean sendRequest(Object preparedAdRequest) {
		if (preparedAdRequest == null) {
			errorMessage = "Ad request could not be prepared";
			return false;
		}
		String html;
		try {
			// A failing send becomes a refused request with the exception's message.
			html = SdkUtils.sendGetRequest(HTML_AD_PATH, ((AdRequestData) preparedAdRequest).toQueryString());
		} catch (Exception e) {
			errorMessage = e.getMessage();
			return false;
		}
		// Only a non-empty body reaches handleResponse.
		if (html == null || html.length() == 0) {
			errorMessage = "Empty Ad";
			return false;
		}
		// A sub-class may override handleResponse to refuse the HTML by returning false.
		return handleResponse(html);
	}

	/**
	 * Handle the HTML answered by the ad server, in the background thread.
	 * 
	 * @return
	 * 		true if the ad is loaded
	 */
	protected boolean handleResponse(String html) {
		((HtmlAd) adListener).setContent(html);
		return true;
	}

	@Override
	protected void onResult(Boolean result) {
		// onReceiveAd fires only on success, and always after super.onResult.
		super.onResult(result);
		if (result) {
			eventListener.onReceiveAd(adListener);
		}
	}
}
