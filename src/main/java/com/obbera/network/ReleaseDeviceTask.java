/*
 * Runs one step of a two-step device release as a form-encoded POST to one endpoint, chosen by the
 * action given at construction. With postTag the body carries auth and device_id (args[0]); with
 * codeTag it also carries verification_code (args[1]). doInBackground sends it and fills
 * responseCode and response on a worker thread. onPostExecute then closes the dialog and reports
 * under the action's tag. A postTag task runs first, then a codeTag task with the code from the
 * server.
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
 * Releases a device in two steps. postTag sends the device id (args[0]) so the server sends a code;
 * codeTag sends the device id with that code (args[1]). The tag given back is the action.
 */
public class ReleaseDeviceTask extends AsyncTask<String, Void, Void> {

    public static String postTag = "ReleaseDevicePost";
    public static String codeTag = "ReleaseDeviceCode";

    Activity activity;
    int responseCode = 0;
    String response = "";
    SharedPreferences prefs;
    Dialog dialog;
    ResponseListener listener;
    /**
     * Decides both the fields sent and the tag reported; it is compared by equals with the two tag
     * constants.
     */
    String action;

    public ReleaseDeviceTask(Activity act, ResponseListener listener, String action) {
        this.activity = act;
        this.listener = listener;
        this.action = action;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        dialog = AppUtils.showSlowLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            String auth = prefs.getString("auth", "");

            String urlString = AppConfig.releaseUserDeviceUrl;
            URL url = new URL(urlString);

            Map<String, Object> params = new LinkedHashMap<>();
            //parameters
            params.put("auth", auth);
            // Sent for both actions; if args[0] is missing, the catch reports status 0 and nothing
            // is sent.
            params.put("device_id", args[0]);
            Log.v("ReleaseDevice device_id", "" + args[0]);
            // Only the code step reads args[1]. With codeTag and one argument, the request is not
            // sent and the listener gets status 0.
            if (action.equals(codeTag)) {
                params.put("verification_code", args[1]);
            }

            // For codeTag with "d1" and "5521", the body is
            // auth=<token>&device_id=d1&verification_code=5521, in insertion order.
            StringBuilder postData = new StringBuilder();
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
            // Non-200 replies are read from the error stream.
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
            Log.v("ReleaseDevice jsonResponse", "" + response);
        } catch (SocketTimeoutException e) {
            // Set on a timeout; if that happens after the status is read, 105 replaces it and the
            // body stays empty.
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + responseCode);
        } catch (Exception e) {
            Log.v("ReleaseDevice Async", "" + e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // An action matching neither tag still sends the request, but the listener is not called.
        if (action.equals(postTag)) {
            listener.onResponse(postTag, responseCode, response);
        } else if (action.equals(codeTag)) {
            listener.onResponse(codeTag, responseCode, response);
        }
    }
}
