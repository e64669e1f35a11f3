/*
 * Loads one page of videos for a service by POSTing the stored auth token, a service id and a page
 * index, then gives the HTTP status and raw reply to the listener on the UI thread. The loading
 * dialog is created in the constructor and dismissed in onPostExecute. Because the dialog field is
 * static, it is shared by all instances of this task. Timeouts are reported as status 105.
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

public class VideosOfServiceTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences prefs;
    public static String taskName = "GetVideosOfService";
    ResponseListener listener;
    String response = "";
    /**
     * Static, so a newer task's constructor overwrites it. When two tasks overlap, each
     * onPostExecute dismisses the most recently created dialog, and the earlier one stays showing
     * unless dismissed elsewhere.
     */
    static Dialog progressDialog;
    /**
     * HTTP code, 105 after a timeout, or 0 when the request fails before a code is read.
     */
    int status = 0;

    public VideosOfServiceTask(Activity con, ResponseListener listener) {
        this.activity = con;
        this.listener = listener;
        progressDialog = AppUtils.showSlowLoadingDialog(con);
        prefs = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    }


    @Override
    protected Void doInBackground(String... params) {

        try {
            String auth = prefs.getString("auth", "");
            String urlString = AppConfig.tvVideosOfServiceUrl;
            URL url = new URL(urlString);

            Map<String, Object> params2 = new LinkedHashMap<>();
            params2.put("auth", auth);
            // Both params[0] (service id) and params[1] (index) are required. With fewer, the
            // exception is logged, and the listener gets status 0 and an empty response.
            params2.put("service_id", params[0]);
            Log.v("GetVideosOfService service_id", params[0] + "");
            params2.put("index", params[1]);
            Log.v("GetVideosOfService index", params[1] + "");

            StringBuilder postData = new StringBuilder();
            // Example body: auth=abc&service_id=12&index=0, each part URL-encoded as UTF-8 in
            // insertion order.
            for (Map.Entry<String, Object> param : params2.entrySet()) {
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

            status = conn.getResponseCode();

            StringBuffer sb = new StringBuffer();
            InputStream is;

            // Error replies still yield a body, read from the error stream, so the listener can
            // show the server's message.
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

            Log.v("GetVideosOfService Response", response);

            is.close();

        } catch (SocketTimeoutException e) {
            // A connect or read timeout overrides any earlier status with 105; response stays
            // empty unless reading had already finished.
            status = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + status);
        } catch (Exception e) {
            Log.v("GetVideosOfService RefreshService Async", e.getMessage() + "");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // If dismissing or the listener throws, the catch repeats both steps, so the listener can
        // run twice for one request.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            listener.onResponse(taskName, status, response);
            Log.v("onPostExecute", "status: " + status);

        } catch (Exception ex) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            listener.onResponse(taskName, status, response);
            Log.v("onPostExecute", "status: " + status);
        }
    }
}
