/*
 * Posts the saved auth token and a bundle id to the bundle-services endpoint on a background
 * thread, then hands the HTTP status and raw body to a ResponseListener on the UI thread under a
 * fixed tag. doInBackground fills the response and statusCode fields and onPostExecute reads them,
 * so the listener sees the values from one finished run. The token is read from the app's private
 * SharedPreferences obtained in the constructor.
 */
package com.obbera.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.obbera.classes.AppConfig;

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

public class BundleServicesTask extends AsyncTask<String, Void, Void> {
	
	Activity activity;
	ResponseListener listener;
	SharedPreferences prefs ;
	/**
	 * Passed to the listener so that a ResponseListener shared by several tasks can tell this
	 * reply apart from others.
	 */
	public static String bundleServicesTag = "ShopBundlesPullToRefresh";
	/**
	 * Stays empty unless a body was read, and the listener is still called with it after a
	 * failure.
	 */
	String response = "";
	/**
	 * Stays 0 when the request fails before any status arrives, and becomes 105 on a socket
	 * timeout.
	 */
	int statusCode = 0 ;

	public BundleServicesTask(Activity activity, ResponseListener listener) {
		this.activity = activity;
		this.listener = listener;

		// Needs a non-null activity, since the preferences are fetched here rather than in the
		// background.
		prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
	}

	@Override
	protected Void doInBackground(String... params) {

		try {
			// With no saved token an empty value is still sent, as auth=.
			String auth = prefs.getString("auth", "");
			

			String urlString = AppConfig.servicesOfBundleUrl;
			URL url = new URL(urlString);

			Map<String, Object> parameters = new LinkedHashMap<>();

			parameters.put("auth", auth);

			// params[0] must be the bundle id; executing with no arguments throws, is caught
			// below, and leaves status 0 and an empty body.
			parameters.put("bundle_id", params[0]);
			Log.v("GetServicesOfbundle ID", "" + params[0]);

		    StringBuilder postData = new StringBuilder();
		    // Builds a form body in insertion order, so auth always comes first; for a token ab+c
		    // and bundle id 7 it gives auth=ab%2Bc&bundle_id=7.
		    for (Map.Entry<String, Object> param : parameters.entrySet()) {
		        if (postData.length() != 0) postData.append('&');
		        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
		        postData.append('=');
		        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		    }
		    byte[] postDataBytes = postData.toString().getBytes("UTF-8");
		    
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    conn.setRequestMethod("POST");
		    conn.setDoOutput(true);
		    conn.setConnectTimeout( AppConfig.timeoutMillis );
		    conn.setReadTimeout( AppConfig.timeoutMillis );
		    // Writing the body implicitly opens the connection, so the method and both timeouts
		    // must already be set by this point.
		    conn.getOutputStream().write(postDataBytes);
		    conn.connect();
		    
		    statusCode = conn.getResponseCode();
			
			StringBuffer sb= new StringBuffer();
			InputStream is;
			// Non-200 replies are read from the error stream so that the server's error body also
			// reaches the listener.
			if (statusCode == HttpURLConnection.HTTP_OK){
				is = new BufferedInputStream(conn.getInputStream());
			}else {
				is = new BufferedInputStream(conn.getErrorStream());
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			// readLine drops line breaks, so a multi-line body reaches the listener as a single
			// joined string.
			while ((inputLine = br.readLine()) != null){
				sb.append(inputLine);
			}
			
			response = sb.toString();
			Log.v("ShopBundlesPull Response", "" + response);
		}catch (SocketTimeoutException e) {
			// A timeout is reported as 105, which lets callers tell it apart from 0 for other
			// failures.
			statusCode = 105;
			Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: "+ statusCode );
		}catch (Exception ex) {
			Log.v(" GetServicesOfbundle RefreshService Async", "" + ex.getMessage());
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		try{
			
			// Runs on the UI thread after doInBackground and delivers whatever status and body it
			// stored.
			listener.onResponse(bundleServicesTag, statusCode, response);

		
		}catch (Exception e) {
			listener.onResponse(bundleServicesTag, statusCode, response);
		}

		Log.v("onPostExecute", "onPostExecute");
	}
}
