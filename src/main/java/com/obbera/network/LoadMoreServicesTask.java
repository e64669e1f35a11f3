/*
 * Requests the next page of services with a form-encoded POST of the stored auth token, a page
 * index and an optional is_movie value. It then hands the HTTP status and raw reply to the
 * listener on the UI thread. A loading dialog is shown when the task is constructed and dismissed
 * in onPostExecute, so the task must be built on the UI thread with a live Activity. No parsing or
 * storing happens here; the listener interprets the reply.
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

public class LoadMoreServicesTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences prefs;
    public static String taskName = "LoadMoreServices";
    ResponseListener listener;
    String response = "";
    Dialog progressDialog;
    /**
     * Stays 0 when the request throws before a response code is read, including on timeouts, which
     * this task does not map to a separate code.
     */
    int status = 0;
    public LoadMoreServicesTask(Activity con, ResponseListener listener) {
        this.activity = con;
        this.listener = listener;
        progressDialog = AppUtils.showSlowLoadingDialog(con);
        prefs = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    }


    @Override
    protected Void doInBackground(String... params) {

        try {
            String auth = prefs.getString("auth", "");

            String urlString = AppConfig.loadMoreServicesUrl;

            URL url = new URL(urlString);

            Map<String, Object> params2 = new LinkedHashMap<>();

            params2.put("auth", auth);
            // params[0] is the index and is required. Without it the exception is logged, and the
            // listener gets status 0 and an empty response.
            params2.put("index",params[0]);
            Log.v("LoadMoreServices index", params[0] + "");

            // is_movie is sent only when exactly two arguments are passed; with three or more it
            // is left out as well.
            if (params.length == 2) {
                params2.put("is_movie",params[1]);
                Log.v("LoadMoreServices is_movie", params[1] + "");
            }

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params2.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // The body looks like auth=abc&index=20&is_movie=1, each part URL-encoded as UTF-8 in
            // insertion order.
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(AppConfig.timeoutMillis);
            conn.setReadTimeout(AppConfig.timeoutMillis);

            conn.getOutputStream().write(postDataBytes);
            conn.connect();

            status = conn.getResponseCode();

            StringBuffer sb = new StringBuffer();
            InputStream is;

            // Error replies are read from the error stream so their body also reaches the
            // listener.
            if (status == 200) {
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

            Log.v("LoadMoreServices Response", response);

            is.close();

        } catch (Exception e) {
            Log.v("LoadMoreServices RefreshService Async", "" + e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

        // If dismissing or the listener throws, the catch dismisses again and calls the listener
        // again, so a listener that throws is invoked a second time.
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            listener.onResponse(taskName, status, response);
            Log.v("onPostExecute", "status: " + status);
        }catch (Exception ex){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            listener.onResponse(taskName, status, response);
        }
    }


}
