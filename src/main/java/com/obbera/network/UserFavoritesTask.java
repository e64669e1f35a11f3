/*
 * Fetches the user's favorites by POSTing only the stored auth token to
 * AppConfig.userFavoritesUrl, then passes the status and raw reply to the listener on the UI
 * thread. A loading dialog appears when the task is constructed and is dismissed before the
 * listener runs, so construction belongs on the UI thread with a live Activity.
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

public class UserFavoritesTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences prefs;
    public static String taskName = "GetUserFavorites";
    ResponseListener listener;
    Dialog progressDialog;
    /**
     * HTTP code, 105 after a socket timeout, or 0 when another error occurs before a code is read.
     */
    int status = 0;
    String response = "";
    public UserFavoritesTask(Activity con,ResponseListener listener) {
        this.activity = con;
        this.listener = listener;
        prefs = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        progressDialog = AppUtils.showSlowLoadingDialog(con);
    }



    @Override
    protected Void doInBackground(String... params) {

        try {
            // An empty token is still sent when none is stored.
            String auth = prefs.getString("auth", "");

            String urlString = AppConfig.userFavoritesUrl;

            URL url = new URL(urlString);

            Map<String, Object> params2 = new LinkedHashMap<>();

            params2.put("auth",auth);

            // The body is a single pair, e.g. auth=abc, with the token URL-encoded as UTF-8.
            StringBuilder postData = new StringBuilder();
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

            // Connect and read waits are each bounded by AppConfig.timeoutMillis; exceeding either
            // lands in the SocketTimeoutException catch.
            conn.setConnectTimeout(AppConfig.timeoutMillis);
            conn.setReadTimeout(AppConfig.timeoutMillis);

            conn.getOutputStream().write(postDataBytes);
            conn.connect();
            status = conn.getResponseCode();

            StringBuffer sb = new StringBuffer();
            InputStream is;

            // A non-200 reply's body comes from the error stream, so the listener sees the
            // server's error text rather than an empty string.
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
            Log.v("GetUserFavorites jsonResponse", "" + response);
            Log.v("status", "" + status);

        } catch (SocketTimeoutException e) {
            // Timeouts on connect or read are reported with this code instead of 0, while response
            // keeps whatever was read, usually empty.
            status = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + status);
        } catch (Exception e) {
            Log.v("GetUserFavorites Async", "" + e.getMessage());
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void unused) {
        // The dialog is dismissed before the listener is called. If either step throws, the catch
        // dismisses and calls the listener once more.
        try {

            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
                listener.onResponse(taskName, status, response);
            }catch (Exception e){
                progressDialog.dismiss();
                listener.onResponse(taskName, status, response);
            }
        }




    }
