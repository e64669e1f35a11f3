/*
 * Uploads the profile picture as a multipart/form-data POST with two parts. An auth part carries
 * the stored token, then an image part is streamed from the file whose path is args[0]. The status
 * and body text go to the listener under tag. The constructor reads preferences and gets the
 * loading dialog. doInBackground writes the parts in order on a worker thread and reads the reply,
 * and onPostExecute dismisses the dialog and reports.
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
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Uploads the profile picture (args[0] is the JPEG's path) with the auth token as
 * multipart/form-data (parts "auth" and "image") and reports code and body to the listener.
 */
public class ProfileImageUploadTask extends AsyncTask<String, Void, Void> {

    public static String tag = "ProfileImageUpload";

    Activity activity;
    int responseCode = 0;
    String response = "";
    SharedPreferences prefs;
    Dialog dialog;
    ResponseListener listener;

    public ProfileImageUploadTask(Activity act, ResponseListener listener) {
        this.activity = act;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        dialog = AppUtils.showSlowLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            String auth = prefs.getString("auth", "");
            // Marker that separates the parts; the millisecond clock makes it differ between
            // uploads, as in *****<millis>*****.
            String boundary = "*****" + System.currentTimeMillis() + "*****";

            URL url = new URL(AppConfig.storeProfilePictureUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(AppConfig.timeoutMillis);
            conn.setReadTimeout(AppConfig.timeoutMillis);
            // Tells the server which boundary to split on, so it has to match the one written
            // below.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each part opens with "--" plus the boundary and a CRLF, then its headers, a blank
            // line and its content.
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"auth\"\r\n\r\n");
            // The token is written as UTF-8 bytes, since writeBytes would keep only the low byte
            // of each char.
            out.write(auth.getBytes("UTF-8"));
            out.writeBytes("\r\n--" + boundary + "\r\n");
            // The filename is always profile.jpg and the type image/jpeg, whatever the path in
            // args[0] is named.
            out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"profile.jpg\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            // A missing file throws here after the auth part is written; the generic catch leaves
            // status 0 and an empty body.
            FileInputStream file = new FileInputStream(args[0]);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks, so a 20000-byte file goes as 8192, 8192 and 3616.
            while ((read = file.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            file.close();
            // The trailing "--" after the boundary closes the multipart body.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            conn.connect();
            responseCode = conn.getResponseCode();

            StringBuffer sb = new StringBuffer();
            InputStream is = null;
            // On a non-200 status, the server's body comes from the error stream.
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
            Log.v("ProfileImageUpload jsonResponse", "" + response);
        } catch (SocketTimeoutException e) {
            // Set for a timeout at any stage; one during the body read replaces the status already
            // read.
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + responseCode);
        } catch (Exception e) {
            Log.v("ProfileImageUpload Async", "" + e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        listener.onResponse(tag, responseCode, response);
    }
}
