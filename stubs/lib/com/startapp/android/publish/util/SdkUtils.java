// Stand-in for the ad SDK's SdkUtils: device hash, package names of ad entries, and the blocking GETs to the ad server
// (SdkConfig.getAdServerUrl()) for ad requests and tracking calls.
package com.startapp.android.publish.util;

import android.content.Context;
import android.net.Uri;

import com.startapp.android.publish.AdEntry;
import com.startapp.android.publish.model.SdkConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SdkUtils {

	public static String getDeviceHash(Context context) {
		return Integer.toHexString(context.getPackageName().hashCode());
	}

	public static void fillPackageNames(List<AdEntry> ads, List<String> packageNames) {
		for (AdEntry ad : ads)
			packageNames.add(ad.getPackageName() == null ? "" : ad.getPackageName());
	}

	public static void sendTrackingRequest(Context context, String target, RequestParams params) {
		try {
			sendGetRequest("/tracking", new Uri.Builder().appendQueryParameter("type", params.getType())
					.appendQueryParameter("target", target).build().getEncodedQuery());
		} catch (IOException e) {
			Logger.log(6, "tracking request failed: " + e.getMessage());
		}
	}

	/** GETs path?query from the ad server and returns the body; an answer other than 200 throws "HTTP code". */
	public static String sendGetRequest(String path, String query) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getInstance().getAdServerUrl() + path
				+ "?" + query).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
