/*
 * Sets up process-wide services when the app starts: crash reporting, a foreground-state handler,
 * a font override chosen by the saved language, and the shared image loader kept in MainActivity's
 * static fields. Google Analytics trackers are created on first request, one per TrackerId, and
 * cached for later calls. The ExoPlayer data-source factories use the user agent computed in
 * onCreate, so they must be built after the application has been created. MultiDex is installed in
 * attachBaseContext, which the framework calls before onCreate.
 */
package com.obbera.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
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

import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA sends crash reports for this process as JSON in an HTTP PUT to the form URI given here.
 */
@ReportsCrashes(formKey = "YOUR_FORM_KEY", formUri = "http://crash-reports.example/report/report.php",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON
)

public class ApplicationClass extends Application {
    public static int initCount = 0;

    private static final String analyticsTrackingId = "UA-00000000-0";

    private static final String appName = "MyApp";

    /**
     * Set in onCreate and read by buildHttpDataSourceFactory; it stays null if onCreate fails
     * before this assignment.
     */
    protected String userAgent;

    String language;
    SharedPreferences preferences;


    /**
     * Keys for the tracker cache, so each id maps to at most one Tracker instance.
     */
    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled lazily by getTracker; access goes through that synchronized method.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Everything below shares one try block, so an exception in any step (for example in the
        // font override) skips the remaining steps, including image loader setup, and is only
        // logged.
        try {

            userAgent = Util.getUserAgent(this, AppConfig.appName);


            // Register lifeCycleHandler
            AppForegroundState.register(this);
            // Mode 0 is Context.MODE_PRIVATE; the language key reads as an empty string when
            // nothing has been saved yet.
            preferences = this.getSharedPreferences(AppConfig.preferencesName, 0);
            language = preferences.getString(AppConfig.languagesKey, "");
            // "ar" gets the andalus font and "en" or "fr" get the black font, both with
            // AppConfig.defaultEnabled; any other value, including the unset empty string, gets
            // the black font with the flag forced to true.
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
            MainActivity.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.textloading).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.aplitvlogo1).showImageOnFail(R.drawable.aplitvlogo1).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
            // Uses weak references for the memory cache and no size limit on disk, loads one image
            // at a time in FIFO order, and keeps only one cached size per image in memory.
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).memoryCache(new WeakMemoryCache()).diskCache(new UnlimitedDiskCache(cacheDir)).threadPoolSize(1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO).defaultDisplayImageOptions(MainActivity.displayOptions).build();
            // ImageLoader is a singleton and may be initialised only once, so the static field
            // doubles as the "already initialised" flag across repeated onCreate calls.
            if (MainActivity.imageLoader == null) {
                MainActivity.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                MainActivity.imageLoader.init(config);
            }
        } catch (Exception e) {
            Log.v("Configuration Exception", "" + e.getMessage(), e);
        }
    }

    /**
     * Synchronized so two threads asking for the same id cannot both create and store a tracker.
     * Every branch builds from R.xml.app_tracker; the trackers differ only by their cache key.
     */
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

    /**
     * MultiDex.install has to run here, before onCreate, so classes in secondary dex files can be
     * loaded by anything the application touches later.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    /**
     * DefaultDataSourceFactory handles local, asset and content URIs itself and hands http and
     * https URIs to the HTTP factory; both get the same bandwidth meter, so network transfers are
     * reported to it.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);

    }
}
