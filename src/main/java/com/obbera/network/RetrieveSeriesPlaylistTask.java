/*
 * Fetches a series playlist for one service by POSTing the stored auth token and a service id,
 * then passes the HTTP status and raw body to a ResponseListener. The constructor shows a player
 * loading dialog. doInBackground fills responseCode and response on a worker thread, and
 * deliverResult runs on the UI thread to close the dialog and notify the listener under
 * actionName.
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

public class RetrieveSeriesPlaylistTask extends AsyncTask<String, Integer, Void> {

    public static String actionName = "RetrieveSeriesPlaylist";

    Activity activity;
    int responseCode = 0;
    String response = "";
    SharedPreferences prefs;
    Dialog dialog;
    ResponseListener listener;

    public RetrieveSeriesPlaylistTask(Activity act, ResponseListener listener) {
        this.activity = act;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        // The dialog is up from construction and stays until deliverResult dismisses it.
        dialog = AppUtils.showVodPlayerLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            Log.v("function", AppConfig.seriesPlaylistUrl);
            String auth = prefs.getString("auth", "");
            // With no saved auth no request is made; the listener still runs, with code 0 and an
            // empty response.
            if (!auth.equals("")) {

                Log.v("service_id", params[0]);

                String urlString = AppConfig.seriesPlaylistUrl;
                URL url = new URL(urlString);

                // params[0] is the only argument used and is sent as service_id after auth; a
                // missing argument throws and is caught below.
                Map<String, Object> values = new LinkedHashMap<>();
                //parameters
                values.put("auth", auth);
                values.put("service_id", params[0]);

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, Object> param : values.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                // The body bytes are UTF-8 to match the charset used for URL encoding; a service
                // id of 42 yields &service_id=42 after the auth pair.
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppConfig.timeoutMillis);
                conn.setReadTimeout(AppConfig.timeoutMillis);
                conn.getOutputStream().write(postDataBytes);
                conn.connect();
                responseCode = conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                InputStream is = null;
                // Error responses are still read, from the error stream, so the listener sees the
                // server's message together with the status.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = new BufferedInputStream(conn.getInputStream());
                } else {
                    is = new BufferedInputStream(conn.getErrorStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                response = sb.toString();
                Log.v("jsonResponse", ""+response);
                Log.v("status", "" + responseCode);
            }

        } catch (Exception e) {
            Log.v("MainActivity Async", "" + e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void params) {
        deliverResult(params);
    }

    /**
     * Dismisses the dialog only while it is showing, then reports. If anything in the try throws,
     * the listener included, the catch dismisses the dialog and calls the listener with the same
     * values once more.
     */
    protected void deliverResult(Void params) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            listener.onResponse(actionName, responseCode, response);
        } catch (Exception ex) {
            dialog.dismiss();
            listener.onResponse(actionName, responseCode, response);
            Log.v("Exception", "" + ex.getMessage());
        }
    }
}
