/*
 * Reads or changes user settings through the single endpoint AppConfig.getSetUserSettingsUrl. The
 * action given to the constructor chooses both the extra form field and the tag reported back.
 * doInBackground posts auth plus flag or language taken from data[0] and stores statusCode and
 * response. onPostExecute dismisses the loading dialog and forwards them to the listener.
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

public class UserSettingsTask extends AsyncTask<String, Void, Void> {

	public static String userSettingsTag = "GetUserSettigns";
	public static String notificationToggleTag = "NotificationToggle";
	public static String languageChangingTag = "LanguageChanging";
	Activity activity;
	SharedPreferences prefs;
	ResponseListener listener;
	/**
	 * Must not be null, since both doInBackground and onPostExecute call equals on it; only the
	 * three tags above lead to a listener call.
	 */
	String action;
	Dialog progressDialog;
	int statusCode = 0;
	String response = "";

	public UserSettingsTask(Activity activity, ResponseListener listener,
			String action) {
		this.activity = activity;
		this.listener = listener;
		this.action = action;
		prefs = activity.getSharedPreferences(AppConfig.preferencesName,
				activity.MODE_PRIVATE);
		progressDialog = AppUtils.showSlowLoadingDialog(activity);
	}

	protected Void doInBackground(String... data) {
		try {

			String auth = prefs.getString("auth", "");

			String url = "";
			url = AppConfig.getSetUserSettingsUrl;

			URL obj = new URL(url);

			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("auth", (auth));
			// For notificationToggleTag data[0] is sent as flag, and for languageChangingTag as
			// language. Any other action, userSettingsTag included, posts auth alone, so data may
			// then be empty. For example, languageChangingTag with "ar" gives a body ending in
			// &language=ar.
			if (action.equals(notificationToggleTag))
				params.put("flag", (data[0]));
			else if (action.equals(languageChangingTag))
				params.put("language", (data[0]));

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
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			response = sb.toString();
			Log.v("userSettings response", "" + response);

		} catch (Exception ex) {
			// A failure keeps statusCode at 0 unless a response code was already read; response
			// stays empty because it is assigned only after the whole body is read.
			Log.v("Settings Ex", "" + ex.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();

		// The tag passed back always equals the action. An action matching none of the three tags
		// dismisses the dialog but never calls the listener.
		if (action.equals(userSettingsTag)){
			listener.onResponse(userSettingsTag, statusCode, response);
		}
		else if (action.equals(notificationToggleTag))
			listener.onResponse(notificationToggleTag, statusCode, response);
		else if (action.equals(languageChangingTag))
			listener.onResponse(languageChangingTag, statusCode, response);

	}

}
