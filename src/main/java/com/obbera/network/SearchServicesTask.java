/*
 * Sends a search query, and optionally a movie flag, with the saved auth token to the search
 * endpoint off the UI thread. A loading dialog is shown from construction until onPostExecute
 * runs. The request itself is the same for every action; the action string given at construction
 * only decides which of two tags the listener receives. Status and body pass from doInBackground
 * to onPostExecute through fields.
 */
package com.obbera.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchServicesTask extends AsyncTask<String, Void, Void> {
	
	Activity activity;
	ResponseListener listener;
	SharedPreferences prefs ;
	/**
	 * This tag and the next are the only action values that lead to a listener call.
	 */
	public static String searchServicesTag = "SearchAvailableServices";
	public static String searchMoviesTag = "SearchAvailableMovies";
	String response = "";
	int statusCode = 0 ;
	/**
	 * Must equal searchServicesTag or searchMoviesTag. With any other value, onPostExecute only
	 * dismisses the dialog, and a null action throws there.
	 */
	String action = "";
	Dialog progressDialog;

	public SearchServicesTask(Activity activity, ResponseListener listener ,String action) {
		this.activity = activity;
		this.listener = listener;
		this.action = action;
		// The dialog appears as soon as the task is built, so the task has to be created on the UI
		// thread and then executed, or the dialog stays up.
		progressDialog = AppUtils.showSlowLoadingDialog(activity);
		prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
	}

	@Override
	protected Void doInBackground(String... params) {

		try {
			String auth = prefs.getString("auth", "");
			

			String urlString = AppConfig.searchAvailableServicesUrl;
			URL url = new URL(urlString);

			Map<String, Object> parameters = new LinkedHashMap<>();

			parameters.put("auth", auth);

			// params[0] is the query. A missing argument throws, is caught, and the listener still
			// gets status 0 and an empty body.
			parameters.put("search_query", params[0]);
			Log.v("SearchAvailableServices search_query", "" + params[0]);

			// is_movie is sent only when exactly two arguments are given; with three or more it is
			// left out.
			if (params.length == 2) {
				parameters.put("is_movie", params[1]);
				Log.v("SearchAvailableServices is_movie", "" + params[1]);
			}

		    StringBuilder postData = new StringBuilder();
		    // Encodes each pair as a form field in insertion order; a query of tom & jerry becomes
		    // search_query=tom+%26+jerry after the auth field.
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
		    conn.setConnectTimeout(AppConfig.timeoutMillis);
		    conn.setReadTimeout(AppConfig.timeoutMillis);
		    // Writing the body opens the connection, so the timeouts set above already apply to
		    // it.
		    conn.getOutputStream().write(postDataBytes);
		    conn.connect();
		    
		    statusCode = conn.getResponseCode();
			
			StringBuffer sb= new StringBuffer();
			InputStream is;
			// Error replies are read from the error stream, so the listener gets the server's
			// error text along with a non-200 status.
			if (statusCode == HttpURLConnection.HTTP_OK){
				is = new BufferedInputStream(conn.getInputStream());
			}else {
				is = new BufferedInputStream(conn.getErrorStream());
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			// Lines are appended without separators, which joins a multi-line body into one
			// string.
			while ((inputLine = br.readLine()) != null){
				sb.append(inputLine);
			}
			
			response = sb.toString();
			Log.v("SearchAvailableServices Response", "" + response);
			
			is.close();
		} catch (Exception ex) {
			Log.v("SearchAvailableServices RefreshService Async", "" + ex.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed before the listener is called, even when the request failed.
		if( progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The same status and body are sent under either tag; only the tag differs.
		if(action.equals(searchServicesTag)){
			listener.onResponse(searchServicesTag, statusCode, response);
		}else if(action.equals(searchMoviesTag)){
			listener.onResponse(searchMoviesTag, statusCode, response);
		}

		Log.v("onPostExecute", "status: " + statusCode);
	}
}
