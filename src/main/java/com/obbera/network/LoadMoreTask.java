/*
 * Posts the stored auth token and a caller-supplied index to the load-more endpoint on a
 * background thread, then hands the raw result to a listener on the UI thread. The raw body is
 * kept in response and the HTTP code in statusCode, and onPostExecute passes both on unparsed. A
 * progress dialog is created with the task and dismissed in onPostExecute. If any step fails, the
 * listener still receives whatever those fields held when it failed, which starts as 0 and an
 * empty string.
 */
package com.obbera.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;

public class LoadMoreTask extends AsyncTask<String, Void, Void> {

    /**
     * Passed to the listener so that a listener shared between tasks can tell which one answered.
     */
    public static String tag = "BundlesLoadMore";
    String response = "";
    int statusCode = 0;

    Dialog progressDialog;
    Activity activity;
    ResponseListener listener;
    SharedPreferences prefs;

    public LoadMoreTask(Activity activity, ResponseListener listener){
        this.activity = activity;
        this.listener = listener;
        // The dialog is shown when the task is built rather than in onPreExecute, so it appears
        // even before execute is called.
        progressDialog = AppUtils.showSlowLoadingDialog(activity);
        prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            // Falls back to an empty string when no token is stored, and that empty value is still
            // sent.
            String auth = prefs.getString("auth", "");
            String urlString = AppConfig.loadMoreBundlesUrl;

            URL url = new URL(urlString);

            // LinkedHashMap keeps insertion order, so the body is always auth first, then index.
            Map<String,Object> params = new LinkedHashMap<>();

            params.put("auth", auth);
            Log.v("BundlesLoadMore auth", "[hidden]");
            // args[0] is required; calling execute with no arguments throws here, and the catch
            // below leaves statusCode 0 and response empty.
            params.put("index", args[0]);
            Log.v("BundlesLoadMore index", "" + args[0]);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Builds a form body, e.g. auth "a b" and index "20" become "auth=a+b&index=20".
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
            // getOutputStream already opens the connection, so the later connect() has no further
            // effect.
            conn.getOutputStream().write(postDataBytes);
            conn.connect();

            statusCode = conn.getResponseCode();

            InputStream in;

            StringBuffer sb = new StringBuffer();

            // For non-200 codes the error stream is read, so a server error body still reaches the
            // listener.
            if(statusCode == 200)
                in = new BufferedInputStream(conn.getInputStream());
            else
                in = new BufferedInputStream(conn.getErrorStream());


            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String inputLine = "";

            // readLine strips line breaks, so a multi-line body arrives as one joined string.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            response = sb.toString();

            Log.v("BundlesLoadMore Response", response);

            in.close();

        } catch (Exception ex) {
            // Every failure is logged and swallowed; the caller learns of it only through the
            // status code and body.
            Log.v("RefreshService Async", "" + ex.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        try {

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // If the listener throws, the catch below dismisses the dialog if it is still showing
            // and calls the listener again with the same values.
            listener.onResponse(tag, statusCode, response);

            Log.v("onPostExecute", "status: " + statusCode);

        }catch (Exception ex){

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            listener.onResponse(tag, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        }
    }
}
