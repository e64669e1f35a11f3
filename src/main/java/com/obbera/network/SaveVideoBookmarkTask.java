/*
 * Sends a playback bookmark for a video to the server and reports the outcome to a
 * ResponseListener under one of two action names. Each constructor stores the activity, listener
 * and preferences. One also records which action name to report, and the other decides whether to
 * show a loading dialog. When an auth token is stored, doInBackground POSTs auth, service id,
 * video id and bookmark and keeps the status and body in fields. deliverResult then runs on the UI
 * thread, closes any dialog and calls the listener.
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

public class SaveVideoBookmarkTask extends AsyncTask<String, Integer, Void> {

    public static String actionName = "SaveVideoBookmark";
    /**
     * Reported instead of actionName when the task was built with this value as its action.
     */
    public static String suggestionActionName = "SaveVideoBookmarkSugesstion";

    Activity activity;
    int responseCode = 0;
    String response = "";
    SharedPreferences prefs;
    Dialog dialog;
    ResponseListener listener;
    /**
     * Read only by the second constructor, to decide whether a dialog is created.
     */
    boolean showWaitingDialog = true;
    /**
     * Chooses which name deliverResult reports; it has to equal actionName or suggestionActionName
     * for the listener to be called.
     */
    String action = "";

    public SaveVideoBookmarkTask(Activity act, ResponseListener listener, String action) {
        this.activity = act;
        this.listener = listener;
        this.action = action;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName,
                Context.MODE_PRIVATE);
        if (dialog != null) {
            dialog = AppUtils.showSlowLoadingDialog(activity);
        }
    }

    /**
     * When showWaitingDialog is false, dialog is set to null and deliverResult skips the
     * dismissal.
     */
    public SaveVideoBookmarkTask(Activity act, ResponseListener listener, boolean showWaitingDialog) {
        this.activity = act;
        this.listener = listener;
        this.showWaitingDialog = showWaitingDialog;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName,
                Context.MODE_PRIVATE);
        if (showWaitingDialog) {
            dialog = AppUtils.showSlowLoadingDialog(activity);
        } else {
            dialog = null;
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            String auth = prefs.getString("auth", "");
            // An empty saved auth skips the request entirely; the listener then gets code 0 and an
            // empty response.
            if (!auth.equals("")) {

                String urlString = AppConfig.saveVideoBookmarkUrl;
                URL url = new URL(urlString);
                Map<String, Object> values = new LinkedHashMap<>();
                values.put("auth", auth);
                // Arguments are positional: params[0] is the service id, params[1] the video id
                // and params[2] the bookmark. Fewer than three throw inside the try and are only
                // logged.
                values.put("service_id", params[0]);
                Log.v("SaveBookmark service_id", "" + params[0]);
                values.put("video_id", params[1]);
                Log.v("SaveBookmark video_id", "" + params[1]);
                values.put("bookmark", params[2]);
                Log.v("SaveBookmark bookmark", "" + params[2]);

                StringBuilder postData = new StringBuilder();
                // For example, service 7, video 3 and bookmark 120 give a body of the auth pair
                // followed by &service_id=7&video_id=3&bookmark=120.
                for (Map.Entry<String, Object> param : values.entrySet()) {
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
                // A non-200 status reads the error stream, so the server's error text becomes the
                // response.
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
                Log.v("jsonResponse", "" + response);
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

    protected void deliverResult(Void params) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Any other action value leaves the listener uncalled.
        if (action.equals(actionName)) {
            listener.onResponse(actionName, responseCode, response);
        } else if (action.equals(suggestionActionName)) {
            listener.onResponse(suggestionActionName, responseCode, response);
        }
    }
}
