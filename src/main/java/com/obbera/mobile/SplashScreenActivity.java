/*
 * Plays a muted, looping splash video with a dot animation while deciding where the app goes next.
 * Offline, it shows a first-access or offline-mode dialog. Online, it opens registration or runs
 * InitializeTask, whose result arrives in onResponse and leads to MainActivity, an update dialog
 * or an error dialog whose retry reruns the task. Separately, an update check can install an
 * existing APK or fetch one with ApkDownloadTask, which drives a ProgressDialog and then launches
 * the installer. The video is stopped in onPause and on each exit path, and restarted in onResume.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbera.network.InitializeTask;
import com.obbera.network.ResponseListener;
import com.obbera.classes.DotsProgressBar;
import com.obbera.classes.AppUtils;
import com.obbera.classes.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Passes itself as the ResponseListener of every InitializeTask it starts, so each initialization
 * result, including those from retries, lands in onResponse.
 */
public class SplashScreenActivity extends Activity implements ResponseListener{

    VideoView videoView;
    ImageView logoImage;
    DotsProgressBar dotsProgressBar;
    InitializeTask requestTask;
    Boolean initialized = false;
    /**
     * onCreate sets this before any InitializeTask starts, which onResponse and
     * showConnectionFailureDialog rely on when they read from it.
     */
    SharedPreferences prefs;
    /**
     * Stored language code passed to every InitializeTask run, including retries; it is an empty
     * string when none has been saved.
     */
    String language;
    ProgressDialog progressDialog;
    /**
     * downloadUpdate only starts a download while this is false. ApkDownloadTask receives a copy
     * of the value, so the task resetting its own field leaves this one unchanged.
     */
    boolean showAlert = false;
    private Locale locale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws, so the title
        // removal and fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        // An empty auth value means there was no earlier login; it decides between the two offline
        // dialogs below.
        String auth = prefs.getString("auth", "");
        language = prefs.getString(AppConfig.languagesKey, "");
        videoView = (VideoView) findViewById(R.id.myvideo);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Scale the video slightly beyond the screen so no borders are visible
        Double width=new Double(1.1*metrics.widthPixels);
        Double height=new Double(1.1*metrics.heightPixels);

        // For a 1080 x 1920 screen this gives 1188 x 2112; intValue drops any fraction.
        params.width=width.intValue();
        params.height=height.intValue();
        Log.v(" params.width",""+params.width);
        Log.v("params.height",""+params.height);


        params.leftMargin = 0;
        // The controller is anchored and hidden, but setMediaController(null) below leaves the
        // video with no playback controls.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.hide();
        videoView.setMediaController(null);
        videoView.setKeepScreenOn(true);
        videoView.setLayoutParams(params);
        // Plays the bundled raw resource through an android.resource URI built from the package
        // name and the resource id.
        videoView.setVideoPath("android.resource://" + getPackageName() + "/"
                + R.raw.splash_video);
        videoView.start();
        videoView.requestFocus();

        // VideoView exposes its MediaPlayer here once it is prepared, so this is where the video
        // is muted and set to repeat.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        logoImage = (ImageView) findViewById(R.id.LogoImage);
        dotsProgressBar= (DotsProgressBar) findViewById(R.id.dotsProgressBar);

        dotsProgressBar.setDotsCount(5);
        try
        {
            // Starts the dot animation one second later on the main thread. The try only covers
            // posting the runnable, not exceptions thrown later inside run.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsProgressBar.startAnimation();
                }
            }, 1000);
        }
        catch (Exception  e1)
        {
            Log.e("Error: Anim","" + e1.getMessage());
        }

        // Without a network, a user with no stored auth sees the Wi-Fi first-access dialog and one
        // with auth sees the offline-mode dialog. No InitializeTask runs in either case.
        if (!AppUtils.isNetworkConnected(this)) {
            if (auth.equals("") || !prefs.contains("auth"))
                AppUtils.showWifiFirstAccessDialog(SplashScreenActivity.this);
            else
                AppUtils.showOfflineModeDialog(SplashScreenActivity.this);
        } else {
            // When statusActive is "1", a device with no stored phonenumb goes to registration
            // first and this activity stays open behind it. Every other online case runs
            // InitializeTask with the stored language.
            if (AppConfig.statusActive.equals("1")) {
                if (!prefs.contains("phonenumb")) {
                    Intent i = new Intent(SplashScreenActivity.this, RegistrationActivity.class);
                    startActivity(i);
                } else {
                    requestTask = new InitializeTask(this, this);
                    requestTask.execute(language);
                }
            }
            else
            {
                requestTask = new InitializeTask(this, this);
                requestTask.execute(language);
            }
        }
        // This check runs whatever the network branch above did, so this dialog can appear on top
        // of any dialog shown there.
        if(AppUtils.isUpdateAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update_available)
                    .setMessage(getString(R.string.last_version_has_been_released)+"\n"+"\n"+getString(R.string.we_recommend_you_to_update_to_last_version)+"\n")
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // If a file already exists at the AppUtils APK name it is installed
                            // directly; otherwise downloadUpdate fetches it first.
                            File fl = new File(AppUtils.getApkFileName(SplashScreenActivity.this));
                            if(fl.exists())
                                AppUtils.installApk(SplashScreenActivity.this);
                            else
                            {
                                prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
                                downloadUpdate();
                            }
                        }
                    }).show();
            Log.v("videoview","2");
        }
    }

    /**
     * Opens the package installer on the APK in the AppUtils download directory, using an
     * ACTION_VIEW intent with the Android package-archive MIME type and request code 5000.
     */
    public static void installApk(Activity ac) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File apkfile = new File(AppUtils.getDownloadDirectory(), AppUtils.getApkFileName(ac));
        intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
        ac.startActivityForResult(intent, 5000);
    }

    /**
     * If the APK file already exists it is installed. Otherwise this shows a cancelable 0-100
     * horizontal progress dialog and starts ApkDownloadTask on the URL stored under mobileUrlKey.
     * It does nothing while showAlert is true.
     */
    void downloadUpdate() {
        if(!showAlert) {
            File fl = new File(AppUtils.getApkFileName(SplashScreenActivity.this));
            if(fl.exists())
                installApk(SplashScreenActivity.this);
            else {
                progressDialog = new ProgressDialog(SplashScreenActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.downloading));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
                // When no URL is stored, null is passed on; new URL then throws inside
                // downloadFile, which logs and returns null, so nothing is installed.
                String url = prefs.getString(AppConfig.mobileUrlKey, null);
                new ApkDownloadTask(SplashScreenActivity.this, progressDialog, showAlert).execute(url);
            }
        }
    }

    @Override
    public void onResponse(String FromClass, int status, String jsonResponse) {
        prefs.getString("auth", "");
        // is_update is read from preferences, not from jsonResponse.
        String is_update = prefs.getString("is_update", "");
        try {

            if (status == 200) {
                Log.v("status",""+status);
                if (is_update.equals("0")) {

                    Log.v("status0",""+status);
                    // finish only takes effect after this callback returns, so the next screen
                    // still starts. CLEAR_TOP removes any activities above an existing
                    // MainActivity.
                    finish();
                    Intent myIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    // Stops and clears the video so it does not keep playing while the activity
                    // finishes.
                    if(videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoView.setVideoURI(null);
                    }

                } else if (is_update.equals("1"))
                {
                    Log.v("status1",""+status);
                    showForcedUpdateDialog(SplashScreenActivity.this,getResources().getString(R.string.update_available),getResources().getString(R.string.new_version_released));
                }
                else if (is_update.equals("2"))
                {
                    Log.v("status2",""+status);
                    showOptionalUpdateDialog(SplashScreenActivity.this,getResources().getString(R.string.update_available),getResources().getString(R.string.new_version_released));
                }

            } else {
                // 400 and 500 show the server-issue message, 203 a data-bundle message, 105 the
                // connection-failure dialog, and every other code except 204 and 401 a
                // not-connected message. All of these offer a retry.
                if ( status != 204 && status != 401) {
                    if (status == 400 || status == 500) {
                        showServerIssueDialog(SplashScreenActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else {
                        if (status == 203) {
                            showServerIssueDialog(SplashScreenActivity.this, getResources().getString(R.string.not_enough_data_bundle_title), getResources().getString(R.string.not_enough_data_bundle_title_subtitle));
                        } else if (status == 105) {
                            showConnectionFailureDialog(SplashScreenActivity.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

                        } else {
                            showServerIssueDialog(SplashScreenActivity.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                        }
                    }
                } else {
                    // For 204 or 401, a non-empty body must parse as JSON, or JSONException is
                    // thrown and only logged below. A null body also ends in the catch, through a
                    // NullPointerException. On success, the stored auth is blanked and the
                    // registration dialog is shown.
                    if (!jsonResponse.equals(""))
                    {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!jsonResponse.equals("")) {
                            // commit writes synchronously, so the blank auth is stored before the
                            // dialog appears, and the offline branch in onCreate will then treat
                            // the user as never logged in.
                            SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = pref.edit();
                            ed.putString("auth", "");
                            ed.commit();
                            AppUtils.showRegistrationDialog(SplashScreenActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        }
                    }
                }
            }


        } catch(Exception e){
            // Any exception from parsing or dialog setup is only logged; nothing else happens.
            Log.v("Exception",""+e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
       if(videoView.isPlaying()) {
           videoView.stopPlayback();
           videoView.setVideoURI(null);
       }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first launch the path is set and playback
        // is started a second time. The listener is registered again so the reloaded video is also
        // muted and looped.
        super.onResume();

        videoView.setVideoPath("android.resource://" + getPackageName() + "/"
                + R.raw.splash_video);
        videoView.start();
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

    }

    @SuppressLint("InflateParams")
    public void showServerIssueDialog(final Activity activity, String Title, String Message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);

        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);

        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertDialog.dismiss();
            }
        });
        Button retry = (Button) dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                new InitializeTask(SplashScreenActivity.this, SplashScreenActivity.this).execute(language);
            }
        });
        // The texts are set after show; the dialog already holds dialogView, so they appear in the
        // visible dialog.
        ServiceName.setText("" + Title);
        Question.setText("" + Message);

    }

    @SuppressLint("InflateParams")
    public void showForcedUpdateDialog(final Activity activity, String Title, String Message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.forced_update_layout, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        ServiceName.setText("2131296616");

        TextView Question = (TextView) dialogView.findViewById(R.id.name);
        Question.setText("" + R.string.last_version_has_been_released);

        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setText(getResources().getString(R.string.update));

        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
                if(videoView.isPlaying()) {
                    videoView.stopPlayback();
                    videoView.setVideoURI(null);
                }
                String url = AppConfig.playStoreUrl;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // These replace the texts set above with the caller's title and message.
        ServiceName.setText("" + Title);
        Question.setText("" + Message);

    }

    @SuppressLint("InflateParams")
    public void showOptionalUpdateDialog(Activity activity, String Title, String Message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.optional_update_available_layout, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);

        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
                if(videoView.isPlaying()) {
                    videoView.stopPlayback();
                    videoView.setVideoURI(null);
                }
                String url = AppConfig.playStoreUrl;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        Button skip = (Button) dialogView.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
                Intent myIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(myIntent);
                if(videoView.isPlaying()) {
                    videoView.stopPlayback();
                    videoView.setVideoURI(null);
                }
            }
        });

        ServiceName.setText("" + Title);
        Question.setText("" + Message);

    }

    @SuppressLint("InflateParams")
    public void showConnectionFailureDialog(final Activity activity, String Title, String Message)
    {
        setLanguage(prefs.getString(AppConfig.languagesKey, ""));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);

        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertDialog.dismiss();
            }
        });
        Button retry = (Button) dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new InitializeTask(SplashScreenActivity.this, SplashScreenActivity.this).execute(language);
            }
        });
        ServiceName.setText("" + Title);
        Question.setText("" + Message);

    }

    /**
     * An empty code leaves the locale unchanged. Otherwise it sets both the JVM default Locale and
     * the base context's resource configuration, using a fresh Configuration that carries only the
     * locale. For example, "fr" gives new Locale("fr"), so later string lookups use French
     * resources if the app has them.
     */
    public void setLanguage(String lang)
    {
        if(!lang.equalsIgnoreCase(""))
        {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * doInBackground downloads the URL in params[0] and returns it, or null on failure. Progress
     * travels as percent strings through publishProgress to onProgressUpdate. onPostExecute then
     * dismisses the dialog and installs the APK on success.
     */
    public class ApkDownloadTask extends AsyncTask
     {

        Context context;
        ProgressDialog progressDialog;
        /**
         * The constructor sets this to the Download folder under external storage, ending in a
         * slash.
         */
        String downloadDir = "";
        /**
         * A copy of the activity's flag; onDownloadComplete resetting it changes only this task.
         */
        boolean showAlert = false;

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Only params[0] is used. It must be a String, or the cast throws before
            // downloadFile's own error handling.
            return downloadFile((String)params[0]);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onDownloadComplete((String)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values)
        {
            // Runs on the main thread, so the ProgressDialog can be updated here.
            updateProgress((String) values[0]);

        }
        public ApkDownloadTask(Context con, ProgressDialog pDialog, boolean AlertDisplay)
         {
            context = con;
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
            progressDialog = pDialog;
            showAlert = AlertDisplay;

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Opens one connection just to read the content length, then a second stream through
         * openStream for the bytes. Before writing, it deletes the APK named after the installed
         * version and any existing file at the target name, then copies in 1024-byte chunks.
         * Returns the URL on success; any exception is logged and null is returned.
         */
        protected String downloadFile(String... f_url)
        {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());

                // The file name is iptv plus the installed app's versionName plus .apk.
                File OldFileVersion = new File(downloadDir, "iptv" + AppUtils.getPackageInfo2(SplashScreenActivity.this).versionName + ".apk");

                if(OldFileVersion.exists())
                    OldFileVersion.delete();

                File NewFileVersion = new File(downloadDir, AppUtils.getApkFileName(context));

                if(NewFileVersion.exists())
                    NewFileVersion.delete();

                OutputStream output = new FileOutputStream(NewFileVersion);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                // read returns -1 at the end of the stream. Each chunk is added to total before
                // the percent is published; for example, 512000 of 1024000 bytes gives
                // (512000*100)/1024000 = 50. total is a long, so total*100 does not overflow for
                // large files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // Flushing and closing here completes the file before the URL is returned and
                // installation starts.
                output.flush();
                output.close();
                input.close();
                return f_url[0];

            } catch (Exception e) {
                Log.e("Error Download Progress", "" + e.getMessage());
            }
            return null;

        }
        /**
         * Runs on the main thread after doInBackground. A null file_url means the download failed,
         * so the dialog just closes without installing.
         */
        protected void onDownloadComplete(String file_url) {
            progressDialog.dismiss();
            showAlert = false;
            if (file_url != null)
                installApk(SplashScreenActivity.this);
        }

        protected void updateProgress(String ...values)
        {
            // Parses the percent string back to an int for the 0-100 progress bar.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

    }
}
