/*
 * Fetches one page of videos for a service by posting the saved auth token, a service id and an
 * index to the TV videos endpoint in the background. It then reports the status and raw body to a
 * ResponseListener on the UI thread. Both values travel from doInBackground to onPostExecute
 * through fields, and a socket timeout is flagged with status 105.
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

public class VideosTask2 extends AsyncTask<String, Void, Void> {
	
	Activity activity;
	ResponseListener listener;
	SharedPreferences prefs ;
	/**
	 * Tag handed to the listener so that a shared listener can route this reply.
	 */
	public static String videosTag = "VideosPullToRefresh";
	String response = "";
	/**
	 * 0 means no status was received, and 105 marks a socket timeout set in the catch below.
	 */
	int statusCode = 0 ;

	public VideosTask2(Activity activity, ResponseListener listener) {
		this.activity = activity;
		this.listener = listener;

		prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
	}

	@Override
	protected Void doInBackground(String... params) {

		try {
			String auth = prefs.getString("auth", "");
			

			String urlString = AppConfig.tvVideosOfServiceUrl;
			URL url = new URL(urlString);

			Map<String, Object> parameters = new LinkedHashMap<>();

			parameters.put("auth", auth);

			// execute needs at least two arguments, service id first and index second; fewer throw
			// an out-of-bounds error, which is caught and leaves status 0 and an empty body.
			parameters.put("service_id", params[0]);
			Log.v("GetVideosOfService service_id", "" + params[0]);
			
			parameters.put("index", params[1]);
			Log.v("GetVideosOfService index", "" + params[1]);

		    StringBuilder postData = new StringBuilder();
		    // The fields are sent in insertion order, for example auth=abc&service_id=12&index=0.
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
		    // Writing the bytes opens the connection, so the request method and timeouts must be
		    // set before this line.
		    conn.getOutputStream().write(postDataBytes);
		    conn.connect();
		    
		    statusCode = conn.getResponseCode();
			
			StringBuffer sb= new StringBuffer();
			InputStream is;
			// A non-200 reply is read from the error stream so that its body still reaches the
			// listener.
			if (statusCode == HttpURLConnection.HTTP_OK){
				is = new BufferedInputStream(conn.getInputStream());
			}else {
				is = new BufferedInputStream(conn.getErrorStream());
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			while ((inputLine = br.readLine()) != null){
				sb.append(inputLine);
			}
			
			response = sb.toString();
			Log.v("VideosPullToRefresh Response", "" + response);
			
			is.close();
		}catch (SocketTimeoutException e) {
			// The timeout catch comes before the general one because it is a subclass of
			// Exception; in reverse order it would never be reached.
			statusCode = 105;
			Log.v("Exception SocketTimeoutException ", e.getMessage()+ " status: "+ statusCode);
		}
		catch (Exception ex) {
			Log.v("VideosPullToRefresh RefreshService Async", "" + ex.getMessage());
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		try{
			
			// Runs on the UI thread with the status and body stored by doInBackground, including
			// after a failure.
			listener.onResponse(videosTag, statusCode, response);

		
		}catch (Exception e) {
			listener.onResponse(videosTag, statusCode, response);
		}

		Log.v("onPostExecute", "status: " + statusCode);
	}
}
