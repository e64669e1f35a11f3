/*
 * Posts a favorite to the server on a background thread and hands the HTTP status and body to a
 * ResponseListener on the UI thread. The constructor loads the preferences that hold the auth
 * token and shows a loading dialog. doInBackground builds a form-encoded body from auth plus the
 * caller's arguments, sends it, and stores responseCode and response in fields. onPostExecute then
 * dismisses the dialog and reports those fields under actionName.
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

public class AddUserFavoritesTask extends AsyncTask<String, Integer, Void> {

    /**
     * Passed to the listener so that one listener can tell this task's replies apart from those of
     * other tasks.
     */
    public static String actionName = "AddUserFavorites";

    Activity activity;
    /**
     * Stays 0 when the request fails before a status is read; a socket timeout sets it to 105
     * instead.
     */
    int responseCode = 0;
    String response = "";
    SharedPreferences prefs;
    Dialog dialog;
    ResponseListener listener;

    public AddUserFavoritesTask(Activity act, ResponseListener listener) {
        this.activity = act;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        // The dialog exists from construction, before execute is called, and is closed only in
        // deliverResult.
        dialog = AppUtils.showSlowLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            // An empty auth is still sent; this task does not skip the request as the other two
            // do.
            String auth = prefs.getString("auth", "");

            String urlString = AppConfig.addUserFavoritesUrl;
            URL url = new URL(urlString);

            Map<String, Object> params = new LinkedHashMap<>();
            //parameters
            params.put("auth", auth);
            params.put("content_type", args[0]);
            Log.v("AddUserFavorites content_type", "" + args[0]);
            params.put("content_id", args[1]);
            Log.v("AddUserFavorites content_id", "" + args[1]);
            // service_id is sent only when exactly three arguments are given; args[0] is the
            // content type and args[1] the content id. Fewer than two arguments throw inside the
            // try and are swallowed, leaving code 0 and an empty response.
            if (args.length == 3) {
                params.put("service_id", args[2]);
                Log.v("AddUserFavorites service_id", "" + args[2]);
            }

            StringBuilder postData = new StringBuilder();
            // LinkedHashMap keeps insertion order, so the body reads auth, content_type,
            // content_id, then service_id. URLEncoder turns a space into '+', so "my show" becomes
            // my+show.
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
            // Writing the body already opens the connection, so the connect call that follows adds
            // nothing.
            conn.getOutputStream().write(postDataBytes);
            conn.connect();
            responseCode = conn.getResponseCode();

            StringBuffer sb = new StringBuffer();
            InputStream is = null;
            // Non-200 replies are read from the error stream so the server's error body still
            // reaches the listener.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(conn.getInputStream());
            } else {
                is = new BufferedInputStream(conn.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            // readLine drops line breaks, so a multi-line body arrives as one joined string.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            response = sb.toString();
            Log.v("AddUserFavorites jsonResponse", "" + response);
        } catch (SocketTimeoutException e) {
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + responseCode);
        } catch (Exception e) {
            Log.v("AddUserFavorites Async", "" + e.getMessage());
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
        // Runs on the UI thread and reports whatever the fields hold, including the defaults after
        // a caught exception.
        listener.onResponse(actionName, responseCode, response);
    }
}
