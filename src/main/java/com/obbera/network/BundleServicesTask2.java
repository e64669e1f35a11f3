/*
 * Posts the stored auth token and a bundle id as a URL-encoded form to
 * AppConfig.servicesOfBundleUrl and returns the raw reply to a ResponseListener under
 * bundleServicesTag. doInBackground runs the request off the UI thread and fills statusCode and
 * response. onPostExecute then dismisses the loading dialog and reports both, so a failed call
 * reports whatever those fields held when it stopped.
 */
package com.obbera.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;

public class BundleServicesTask2 extends AsyncTask<String, Void, Void> {

	public static String bundleServicesTag = "GetServicesOfbundle";
	Activity activity;
	SharedPreferences prefs;
	ResponseListener listener;
	Dialog progressDialog;
	/**
	 * Stays 0 if the request fails before a response code is read; a timeout sets it to 105.
	 */
	int statusCode = 0;
	String response = "";

	public BundleServicesTask2(Activity activity, ResponseListener listener) {
		this.activity = activity;
		this.listener = listener;
		progressDialog = AppUtils.showSlowLoadingDialog(activity);
		prefs = activity.getSharedPreferences(AppConfig.preferencesName,
				activity.MODE_PRIVATE);

	}

	/**
	 * index[0] must be the bundle id; with no argument the access throws into the generic catch
	 * and the listener gets status 0 and an empty response.
	 */
	protected Void doInBackground(String... index) {
		try {
			String auth = prefs.getString("auth", "");

			String url = "";
			url = AppConfig.servicesOfBundleUrl;

			URL obj = new URL(url);

			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("auth", (auth));

			params.put("bundle_id", (index[0]));
			Log.v("GetServicesOfbundle ID", "" + index[0]);

			// Fields follow the map's insertion order and are URL-encoded as UTF-8, so auth "a b"
			// and id 7 give auth=a+b&bundle_id=7.
			StringBuilder postData = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (postData.length() != 0)
					postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(
						String.valueOf(param.getValue()), "UTF-8"));
			}
			byte[] postDataBytes = postData.toString().getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(AppConfig.timeoutMillis);
			conn.setReadTimeout(AppConfig.timeoutMillis);
			// getOutputStream already opens the connection, so the connect() call after it has no
			// further effect.
			conn.getOutputStream().write(postDataBytes);
			conn.connect();

			InputStream in;

			statusCode = conn.getResponseCode();

			StringBuffer sb = new StringBuffer();

			// Non-200 bodies come from the error stream. If the server sent none, getErrorStream
			// returns null and the read throws into the catch, which keeps statusCode and leaves
			// response empty.
			if (statusCode == 200) {
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				in = new BufferedInputStream(conn.getErrorStream());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String inputLine;
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			response = sb.toString();

			Log.v("GetServicesOfbundle Response", response);

		} catch (SocketTimeoutException e) {
			statusCode = 105;
			Log.v("Exception SocketTimeoutException ", e.getMessage()
					+ " status: " + statusCode);

		} catch (Exception e) {
			Log.v(" GetServicesOfbundle RefreshService Async", "" + e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		// If dismiss throws, for example because the activity window is gone, the catch calls
		// dismiss again, ignoring a second failure, and then notifies the listener.
		// A null listener also lands in the catch and throws again.
		try {
			progressDialog.dismiss();
			listener.onResponse(bundleServicesTag, statusCode, response);
			Log.v("onPostExecute", "onPostExecute");
		} catch (Exception e) {
			try {
				progressDialog.dismiss();
			} catch (Exception ignored) {
			}
			listener.onResponse(bundleServicesTag, statusCode, response);
			Log.v("onPostExecute", "onPostExecute");

		}
	}

}
