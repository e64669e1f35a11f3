// Stand-in for the ad SDK's AdRequestData: the request's parameters as name/value strings; unset values are left out.
package com.startapp.android.publish.model;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.startapp.android.publish.model.AdRequestConfig.AdType;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequestData {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void initialize(Context context, AdRequestConfig config, AdType adType, String deviceHash) {
		params.put("placement", adType.name());
		params.put("deviceHash", deviceHash);
	}

	public void fillApplicationDetails(Context context, PlacementConfig placement) {
		params.put("packageName", context.getPackageName());
	}

	public void fillConfigDetails(Context context, AdRequestConfig config) {
		params.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
	}

	public void setWidth(int width) {
		params.put("width", Integer.toString(width));
	}

	public void setHeight(int height) {
		params.put("height", Integer.toString(height));
	}

	public void setOffset(int offset) {
		params.put("offset", Integer.toString(offset));
	}

	public void setAdsNumber(int adsNumber) {
		params.put("adsNumber", Integer.toString(adsNumber));
	}

	public void setAdsNumberMode(String adsNumberMode) {
		params.put("adsNumberMode", adsNumberMode);
	}

	public void setOverrideAdsNumber(String overrideAdsNumber) {
		params.put("overrideAdsNumber", overrideAdsNumber);
	}

	public void setOptionEnabled(boolean optionEnabled) {
		params.put("optionEnabled", Boolean.toString(optionEnabled));
	}

	public String toQueryString() {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String, String> param : params.entrySet())
			builder.appendQueryParameter(param.getKey(), param.getValue());
		return builder.build().getEncodedQuery();
	}
}
