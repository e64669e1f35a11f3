package com.obbera.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.d.a.a.a.a.c;
import com.d.a.a.b.a.h;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.TypefaceOverrider;

import java.io.File;
import java.util.HashMap;

import org.acra.sender.HttpSender;

@org.acra.a.a_2(j = "YOUR_FORM_KEY", k = "http://crash-reports.example/report/report.php",
        O = HttpSender.Method.PUT,
        P = HttpSender.Type.JSON
)

public class ApplicationClass extends Application {
    public static int initCount = 0;

    private static final String analyticsTrackingId = "UA-00000000-0";

    private static final String appName = "MyApp";

    protected String userAgent;

    String language;
    SharedPreferences preferences;


    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            userAgent = Util.getUserAgent(this, AppConfig.appName);


            // Register lifeCycleHandler
            AppForegroundState.register(this);
            preferences = this.getSharedPreferences(AppConfig.preferencesName, 0);
            language = preferences.getString(AppConfig.languagesKey, "");
            if (language.equals("ar")) {
                TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF", AppConfig.andalusFontPath, AppConfig.defaultEnabled);
            } else if (language.equals("en") || language.equals("fr")) {
                TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF", AppConfig.blackFontPath, AppConfig.defaultEnabled);
            } else {
                TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF", AppConfig.blackFontPath, true);
            }


            // Disk cache directory for the image loader
            File cacheDir = new File(AppUtils.getAppStoragePath(this));
            // ImageLoading
            MainActivity.displayOptions = new com.d.a.b.c_2.a_2().b(R.drawable.textloading).a(com.d.a.b.a.d.EXACTLY).c(R.drawable.aplitvlogo1).d(R.drawable.aplitvlogo1).a(true).a(Bitmap.Config.RGB_565).d(true).b(true).d();
            com.d.a.b.e_2 config = new com.d.a.b.e_2.a_2(this).a(new h()).b(new c(cacheDir)).a(1).a().a(com.d.a.b.a.g.FIFO).a(MainActivity.displayOptions).c();
            if (MainActivity.imageLoader == null) {
                MainActivity.imageLoader = com.d.a.b.d_2.a();
                MainActivity.imageLoader.a(config);
            }
        } catch (Exception e) {
            Log.v("Configuration Exception", e.getMessage());
        }
    }

    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerId.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerId.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.app_tracker);
            }
            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);

    }
}
