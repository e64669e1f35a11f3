package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.ads.JsonAd;
import com.startapp.android.publish.model.AdDetails;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app ad request base class: the ad server answers a JSON ad list, which is handed to the ad and then applied
 * by the sub-class, in the UI thread.
 */
public abstract class InAppAdRequest extends AdRequestTask {

	// Ad server path answering a JSON ad list
	private static final String ADS_PATH = "/getads";

	// The ads parsed from the answer, handed to the ad in onResult
	private List<AdDetails> adsDetails;

	public InAppAdRequest(Context context, AdStateListener adListener, AdRequestConfig config,
			PlacementConfig placement, AdEventListener eventListener, AdType adType) {
		super(context, adListener, config, placement, eventListener, adType);
	}

	@Override
	protected Object prepareRequest() {
		return buildAdRequest();
	}

	@Override
	protected boolean sendRequest(Object preparedAdRequest) {
		// A null prepared request fails with a message instead of reaching the cast below.
		if (preparedAdRequest == null) {
			errorMessage = "Ad request could not be prepared";
			return false;
		}
		try {
			JSONObject response = new JSONObject(
					SdkUtils.sendGetRequest(ADS_PATH, ((AdRequestData) preparedAdRequest).toQueryString()));
			// optBoolean gives false for a missing key, so an answer without "validResponse" is
			// refused like an invalid one.
			if (!response.optBoolean("validResponse")) {
				errorMessage = response.optString("errorMessage", "Invalid ad response");
				return false;
			}
			List<AdDetails> ads = new ArrayList<AdDetails>();
			JSONArray array = response.optJSONArray("adsDetails");
			// A missing "adsDetails" array leaves the list empty, and the request still succeeds.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject ad = array.getJSONObject(i);
				// getString throws when an ad has no "adId", which fails the whole answer through
				// the catch below; the title is optional.
				ads.add(new AdDetails(ad.getString("adId"), ad.optString("title")));
			}
			// The field is set only once every ad has parsed, so a failed answer never leaves a
			// partial list.
			adsDetails = ads;
			return true;
		} catch (Exception e) {
			// The message of an exception may be null.
			errorMessage = e.getMessage();
			return false;
		}
	}

	@Override
	protected void onResult(Boolean result) {
		// The ads are handed over before super.onResult, applyAd and onReceiveAd, so all three see
		// the new list.
		if (result && adListener instanceof JsonAd) {
			((JsonAd) adListener).setAdsDetails(adsDetails);
		}
		super.onResult(result);
		if (result) {
			// The ad is applied before the event listener hears of it.
			applyAd(adListener);
			eventListener.onReceiveAd(adListener);
		}
	}

	/**
	 * Apply the received ads, in the UI thread.
	 */
	protected abstract void applyAd(AdStateListener adListener);
}
