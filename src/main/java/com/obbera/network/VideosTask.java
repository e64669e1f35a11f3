/*
 * Runs a video search as a form-encoded POST of the stored auth token, the query from args[0] and,
 * when given, a service id from args[1]. It reports status and body text under the task's name.
 * The public constructor targets searchAvailableVideosUrl with the SearchAvailableVideos tag; the
 * protected one lets subclasses choose their own tag and endpoint. The constructor gets the
 * loading dialog, doInBackground fills responseCode and response on a worker thread, and
 * onPostExecute reports them on the UI thread.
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Searches the videos of one service (args[0] the query, args[1] the service id) and reports
 * code and body to the listener. AllVideosTask and AvailableBundlesTask are the same search (the
 * query alone) on their own endpoints and tags.
 */
public class VideosTask extends AsyncTask<String, Void, Void> {

    public static String videosTag = "SearchAvailableVideos";

    Activity activity;
    int responseCode = 0;
    String response = "";
    SharedPreferences prefs;
    Dialog dialog;
    ResponseListener listener;
    String name;
    /**
     * Endpoint set at construction, so one request routine serves each endpoint a subclass passes.
     */
    String urlString;

    public VideosTask(Activity act, ResponseListener listener) {
        this(act, listener, videosTag, AppConfig.searchAvailableVideosUrl);
    }

    protected VideosTask(Activity act, ResponseListener listener, String name, String urlString) {
        this.name = name;
        this.urlString = urlString;
        this.activity = act;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        dialog = AppUtils.showSlowLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            String auth = prefs.getString("auth", "");

            URL url = new URL(urlString);

            Map<String, Object> params = new LinkedHashMap<>();
            //parameters
            params.put("auth", auth);
            // The query is required: with no arguments, args[0] throws and the catch reports
            // status 0.
            params.put("search_query", args[0]);
            Log.v(name + " search_query", "" + args[0]);
            // {"news","7"} sends auth=<token>&search_query=news&service_id=7, while {"news"} stops
            // after search_query.
            if (args.length > 1) {
                params.put("service_id", args[1]);
                Log.v(name + " service_id", "" + args[1]);
            }

            StringBuilder postData = new StringBuilder();
            // Spaces become '+' and reserved characters are percent-encoded, so "top news" is sent
            // as search_query=top+news.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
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
            // A non-200 reply is still read, from the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(conn.getInputStream());
            } else {
                is = new BufferedInputStream(conn.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            // The joined body has no line breaks.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            response = sb.toString();
            Log.v(name + " jsonResponse", "" + response);
        } catch (SocketTimeoutException e) {
            // Set on a timeout; a timeout during the body read replaces the status already read.
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + responseCode);
        } catch (Exception e) {
            // Other failures keep the status read so far, or 0 if none, and an empty body.
            Log.v(name + " Async", "" + e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Called in every outcome, after any showing dialog is dismissed.
        listener.onResponse(name, responseCode, response);
    }
}
