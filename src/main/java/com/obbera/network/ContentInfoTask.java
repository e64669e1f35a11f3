/*
 * Posts the stored auth token with a content type, a content id and an optional service id to
 * AppConfig.contentInfoUrl, and hands the HTTP status and raw reply to a ResponseListener under
 * contentInfoTag. doInBackground sets statusCode and response on a worker thread. onPostExecute,
 * on the UI thread, dismisses the loading dialog and reports them.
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;

/**
 * Fetches content details. index[0] is the content type and index[1] the content id; a third
 * argument adds service_id. Fewer than two arguments throw and the listener gets status 0.
 */
public class ContentInfoTask extends AsyncTask<String, Void, Void> {
	Activity activity;
	SharedPreferences prefs;
	public static String contentInfoTag = "GetContentInfo";
	String response = "";
	/**
	 * Holds 0 until a response code is read; there is no timeout branch here, so a timeout before
	 * that point also reports 0.
	 */
	int statusCode = 0;

	ResponseListener listener;
	Dialog progressDialog;

	public ContentInfoTask(Activity activity, ResponseListener listener) {
		this.activity = activity;
		this.listener = listener;
		progressDialog = AppUtils.showSlowLoadingDialog(activity);
		prefs = activity.getSharedPreferences(AppConfig.preferencesName,
				activity.MODE_PRIVATE);

	}

	protected Void doInBackground(String... index) {
		try {
			String auth = prefs.getString("auth", "");
			String url = "";
			url = AppConfig.contentInfoUrl;

			URL obj = new URL(url);

			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// A missing token is sent as an empty auth value.
			params.put("auth", (auth));
			params.put("content_type", (index[0]));
			Log.v("GetContentInfo index", "" + index[0]);
			params.put("content_id", (index[1]));
			Log.v("GetContentInfo content_id", "" + index[1]);
			// Only exactly three arguments add service_id; a fourth or later argument is ignored.
			if (index.length == 3) {
				params.put("service_id", (index[2]));
				Log.v("GetContentInfo service_id", "" + index[2]);

			}
			// With type movie, id 42 and service 9 the body ends with
			// content_type=movie&content_id=42&service_id=9, and the fields keep their insertion
			// order after auth.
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
			conn.getOutputStream().write(postDataBytes);
			conn.connect();

			InputStream in;

			statusCode = conn.getResponseCode();

			StringBuffer sb = new StringBuffer();

			// Non-200 replies are read from the error stream, so their body still reaches the
			// listener.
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
			// response is assigned only after the whole body is read, so an exception while
			// reading leaves it empty.
			response = sb.toString();

			Log.v("GetContentInfo Response", response);

			in.close();

		} catch (Exception e) {
			Log.v("GetContentInfo RefreshService Async", "" + e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Runs after every attempt, failed ones included, with whatever statusCode and response
		// held.
		listener.onResponse(contentInfoTag, statusCode, response);
		Log.v("GetContentInfo onPostExecute", "status: " + statusCode);
	}

}
