/*
 * Asks AppConfig.connectedDevicesUrl for the connected devices by posting the stored auth token,
 * then reports the HTTP status and raw reply to a ResponseListener under connectedDevicesTag. The
 * constructor prepares preferences and the loading dialog, and doInBackground fills statusCode and
 * response on a worker thread. onPostExecute then dismisses the dialog and calls the listener on
 * the UI thread.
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

public class ConnectedDevicesTask extends AsyncTask<String, Void, Void> {

	public static String connectedDevicesTag = "GetConnectedDevices";

	Activity activity;
	SharedPreferences prefs;
	ResponseListener listener;
	Dialog progressDialog;
	int statusCode = 0;
	String response = "";

	public ConnectedDevicesTask(Activity activity, ResponseListener listener) {
		this.activity = activity;
		this.listener = listener;
		prefs = activity.getSharedPreferences(AppConfig.preferencesName,
				activity.MODE_PRIVATE);
		progressDialog = AppUtils.showSlowLoadingDialog(activity);

	}

	protected Void doInBackground(String... index) {
		try {
			String auth = prefs.getString("auth", "");

			String url = "";
			url = AppConfig.connectedDevicesUrl;

			URL obj = new URL(url);

			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// The token is sent only when one is stored; otherwise the form body is empty and zero
			// bytes are written.
			if (!auth.equals("")) {
				params.put("auth", (auth));
			}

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

			if (statusCode == 200) {
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				in = new BufferedInputStream(conn.getErrorStream());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String inputLine;
			// readLine drops line breaks, so a reply of {, "n":1 and } on three lines becomes
			// {"n":1}.
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			response = sb.toString();

			Log.v("GetConnectedDevices Response", response + "");

		} catch (SocketTimeoutException e) {
			// A connect or read timeout is reported as 105; any other exception keeps the last
			// statusCode, which is 0 if no response code was read.
			statusCode = 105;
			Log.v("Exception SocketTimeoutException ", e.getMessage()
					+ " status: " + statusCode);

		} catch (Exception e) {
			Log.v("MainActivity Async", "" + e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed only if it exists and is still showing; the listener call after
		// it runs in every case.
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		listener.onResponse(connectedDevicesTag, statusCode, response);
	}

}
