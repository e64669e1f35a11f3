/*
 * Shows one video of a service with its price and access state, and lets the user buy the video,
 * subscribe to the service, send either as a gift to a phone number, mark it as a favorite, and
 * play it on the device or on a Cast receiver. onCreate reads the service and video ids from the
 * intent, loads the service, video and prices from the local DAOs, and refreshView fills the views
 * and binds every button. Network tasks report back through onResponse, keyed by each task's tag;
 * that handler updates the database and the shared fields currentService and currentVideo, then
 * calls refreshView again.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.ConnectivityChecker;
import com.obbera.classes.InnerGridView;
import com.obbera.db.NotificationDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.VideoDao;
import com.obbera.model.Category;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.model.Video;
import com.obbera.network.AddUserFavoritesTask;
import com.obbera.network.ContentInfoTask;
import com.obbera.network.GiftServiceTask;
import com.obbera.network.GiftVideoTask;
import com.obbera.network.PurchaseServiceTask;
import com.obbera.network.RemoveUserFavoritesTask;
import com.obbera.network.ResponseListener;
import com.obbera.network.RetrieveSeriesPlaylistTask;
import com.obbera.network.ServiceVodPurchaseTask;
import com.obbera.network.VideosOfServiceTask;
import com.obbera.mobile.Chromcast.ExpandedControlsActivity;
import com.obbera.mobile.adapters2.PriceListAdapter;
import com.obbera.mobile.adapters2.VideoListAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so every network task built as new XTask(this, this) delivers its
 * result to onResponse. The tag string passed there decides which branch handles it.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener {

    TextView titleText;
    TextView durationText;
    TextView ratingText;
    TextView descriptionText;
    TextView priceText;
    ImageView serviceImage;
    ImageView serviceBanner;
    Button buyButton;
    Button watchMovieButton;
    Button watchTrailerButton;
    Button buyServiceButton;
    TextView notForSaleText;
    Bundle extras;
    RelativeLayout imageButtonLayout;
    ScrollView scrollView;
    PriceListAdapter priceAdapter;
    ArrayList<ServicePrice> servicePrices;
    String language;
    ConnectivityChecker accessChecker;
    /**
     * Set once in onCreate from ConnectivityChecker. Every button handler below checks the network
     * again itself through AppUtils.isNetworkConnected.
     */
    Boolean accessAllowed = false;
    Tracker tracker;
    /**
     * Starts as "" and is filled from the "serviceid" extra. Every DAO lookup, network request and
     * player intent on this screen uses it.
     */
    String serviceId = "";
    /**
     * Taken from the "videoid" extra. In the notification flow it stays "" until the
     * ContentInfoTask response sets it to the fetched video's id.
     */
    String videoId = "";
    /**
     * Name used as the object key for adding favorites. refreshView copies it from currentVideo,
     * and clicking a related video sets it.
     */
    String videoName="";
    Video currentVideo = new Video();  // The video shown on this screen.
    /**
     * Reloaded from ServiceDatabase by refreshView and by several dialogs. The isFree, isPpv,
     * isMovie and isOwnership strings on it drive which buttons are shown and which player opens.
     */
    Service2 currentService = new Service2();
    /**
     * Set after a successful single-video purchase. It is also set when a notification-loaded
     * video is already unlocked and the service has no prices.
     */
    boolean purchased = false;
    /**
     * Read by finish(): when true, the screen returns result 200 to its caller instead of any code
     * set earlier.
     */
    boolean purchaseMade = false;
    /**
     * Set only after a favorite is removed. Like purchaseMade, it makes finish() return result
     * 200.
     */
    boolean favoriteChanged = false;
    SharedPreferences prefs;
    TextView toolbarTitle;
    MenuItem favoriteMenuItem;
    /**
     * Holds the "videos_notificationbackground" extra when the screen comes from a notification. A
     * non-empty value makes onDestroy start another screen, so the user is not left with nothing
     * behind.
     */
    String returnTarget = "";
    InnerGridView mayAlsoLikeGrid;
    TextView mayAlsoLikeText;
    VideoListAdapter relatedVideoAdapter;
    ImageButton sendAsGiftButton;
    ImageButton sendAsGiftSubscriptionButton;
    /**
     * Request code for the contact picker opened from the subscription gift flow. onActivityResult
     * pairs it with the price chosen earlier in selectedPriceIndex.
     */
    private static final int PICK_PRICE_CONTACT_REQUEST = 22;
    /**
     * Request code for the contact picker opened from the single-video gift flow.
     */
    private static final int PICK_GIFT_CONTACT_REQUEST = 23;
    /**
     * Rows for VideoListAdapter, each {videoId, title, logo, status} in that order. refreshView
     * rebuilds them in parallel with relatedVideos, so row i and video i are the same item.
     */
    ArrayList<String[]> relatedVideoRows = new ArrayList<String[]>();
    /**
     * Backs the "may also like" grid. The grid click handler indexes into it by the clicked
     * position, so it must stay in step with relatedVideoRows.
     */
    ArrayList<Video> relatedVideos = new ArrayList<Video>();
    /**
     * Result of the Google Play services availability check. 0 is ConnectionResult.SUCCESS. Each
     * cast check tests this first, so CastContext is only reached when it is 0.
     */
    int playServicesStatus;
    /**
     * Accepts exactly "963" followed by nine digits, twelve characters in all. For example
     * "963123456789" passes, while "96312345678" (eight digits after the prefix) and
     * "+963123456789" fail.
     */
    String phoneNumberPattern = "^(963)[0-9]{9}$";
    String giftPhoneNumber;
    EditText phoneInput;
    ArrayList<String> selectedNames;
    /**
     * Position tapped in the subscription gift price list. It is kept across the contact picker
     * round trip and read as an index into pricesList when the gift is sent.
     */
    int selectedPriceIndex;
    ArrayList<String> selectedIds;
    /**
     * Tells onRequestPermissionsResult which picker to open once READ_CONTACTS is granted. true
     * means the price (subscription) picker, false means the single-video gift picker.
     */
    boolean pickingPriceContact = true;
    /**
     * Shared between the buy-service dialog and the subscription gift dialog. Both clear it and
     * refill it from the plan-0 prices, so indexes taken from either list refer to the latest
     * fill.
     */
    ArrayList<ServicePrice> pricesList = new ArrayList<ServicePrice>();

    /**
     * Builds the screen. It picks the layout by language, starts analytics, reads the intent
     * extras, loads the local data and binds the views, then hands off to refreshView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets a static mode flag on the watch-now player class before this screen loads
        // anything. Other screens read it from there.
        VideoPlayerEXOWatchNow.playbackMode="0";
        prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        language = prefs.getString(AppConfig.languagesKey, "");
        // The stored language "ar" selects a separate Arabic layout. Both layouts must define the
        // same view ids, because all findViewById calls below are shared.
        if (language.equals("ar")) {
            setContentView(R.layout.shop_vod_details_activity_movies_arabic);
            Log.v("VideoNamee","6");
        } else {
            setContentView(R.layout.shop_vod_details_activity);
            Log.v("VideoNamee","7");
        }
        View decoreView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decoreView, this);

        // Stored rather than checked on each click. The cast checks in the click handlers and
        // onResponse compare it to 0.
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        //============Google Analytics===============
        ApplicationClass application = (ApplicationClass) getApplication();
        // Reports one screen view per onCreate. onStart and onStop separately report activity
        // start and stop to GoogleAnalytics.
        tracker = application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName("ShopVODDrtailsActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Any exception from the steps below is caught and only logged, so onCreate itself never
        // throws. Views bound after the failing step then stay null.
        try {

            extras = getIntent().getExtras();  // Get the service ID
            if (extras != null) {
                serviceId = extras.getString("serviceid");
                Log.v("ServiceId ShopVOD",""+serviceId);

                // Notification flow: the video is not in the local database yet. So the service's
                // video list and the content info are fetched from the server, and videoId stays
                // "" until the ContentInfoTask response sets it.
                if (extras.containsKey("videos_notificationbackground")){
                    returnTarget = extras.getString("videos_notificationbackground", "");
                    String VideoNamee = extras.getString("videoname");
                    Log.v("VideoNamee",""+VideoNamee);
                    // Its response, handled in onResponse, deletes every stored video and saves
                    // the server's list for this service.
                    new VideosOfServiceTask(this, this).execute(serviceId, "0");   // Get all playlist related videos
                    // Fetches the service, prices and video by video name. The response saves any
                    // missing rows, sets videoId and currentVideo, and then refreshes the view.
                    new ContentInfoTask(this, this).execute("Video", VideoNamee ,serviceId);
                    Log.v("VideoNamee","1");
                        // Clears every notification this app has posted, not only the one that
                        // opened the screen.
                        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                } else {
                    videoId = extras.getString("videoid");  // Get the video ID
                    Log.v("VideoId",""+videoId);
                }
            }

            Log.v("VideoNamee","3");
            // Each DAO is opened, queried and closed at once. refreshView repeats the service and
            // video lookups, so these values mainly serve code that runs before it.
            ServiceDatabase servs = new ServiceDatabase(this);
            servs.open();
            currentService = servs.getServiceById(serviceId);
            servs.close();
            VideoDao vids = new VideoDao(this);
            vids.open();
            currentVideo = vids.getVideoById(videoId);
            vids.close();

            // servicePrices holds the plan-0 prices. playVideo checks its size to choose between
            // the two player activities.
            ServicePricesDao servprices = new ServicePricesDao(this);
            servprices.open();
            servicePrices = servprices.getServicePricesPlan0(serviceId);
            servprices.close();

            Log.v("VideoNamee","9");
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Back arrow in the toolbar goes through onBackPressed, so it sets result 50 like the
            // hardware back button.
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            Log.v("VideoNamee","10");
            durationText = (TextView) findViewById(R.id.duration);
            ratingText = (TextView) findViewById(R.id.rating);
            Log.v("VideoNamee","111");
            descriptionText = (TextView) findViewById(R.id.description);
            scrollView = (ScrollView) findViewById(R.id.ScrollView01);
            serviceImage = (ImageView) findViewById(R.id.serviceimage);
            serviceBanner = (ImageView) findViewById(R.id.serviceimages);
            priceText = (TextView) findViewById(R.id.price);
            mayAlsoLikeText = (TextView) findViewById(R.id.may_also_like_text);
            mayAlsoLikeGrid = (InnerGridView) findViewById(R.id.may_also_like);
            imageButtonLayout = (RelativeLayout) findViewById(R.id.imagebuttonrelativeLayout);
            sendAsGiftButton = (ImageButton) findViewById(R.id.send_as_gift);
            sendAsGiftSubscriptionButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
            watchMovieButton = (Button) findViewById(R.id.watchmovie);
            watchTrailerButton = (Button) findViewById(R.id.watchtrailer);
            Log.v("VideoNamee","12");
            buyButton = (Button) findViewById(R.id.buy_btn);
            Log.v("VideoNamee","13");
            notForSaleText = (TextView) findViewById(R.id.notforsale);
            Log.v("VideoNamee","14");
            buyServiceButton = (Button) findViewById(R.id.buy_btn_service);
            Log.v("VideoNamee","15");

            Log.v("onCreate", "onCreate");
            // Must run after every findViewById above, because refreshView dereferences these
            // fields and also attaches all the click listeners.
            refreshView();

            // accessAllowed is stored here. The click handlers do not read it; they check the
            // network again themselves.
            accessChecker = new ConnectivityChecker(getApplicationContext());
            accessAllowed = accessChecker.isNetworkAvailable(this);



        } catch (Exception ex) {
            Log.v("ShopVODDetails", "" + ex.getMessage());
        }
    }

    /**
     * Opens the user profile screen with a "fromshop" extra. Both purchase dialogs call it from
     * their Recharge button when the balance is too low.
     */
    void openRecharge() {
        Intent rechargeintent = new Intent(this, UserProfile.class);
        Bundle b = new Bundle();
        b.putString("fromshop", "shopbundle");
        rechargeintent.putExtras(b);
        startActivity(rechargeintent);
    }

    /**
     * Runs after onCreate and on every return from a player, picker or recharge screen. It
     * re-reads the database so purchases or unlocks written meanwhile show up. On first launch
     * refreshView therefore runs twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("onResume", "onResume");
        refreshView();
    }

    //=========================Refresh View=======================================
    void refreshView() {
        // Reloads both models by the current serviceId and videoId fields, so any change
        // onResponse wrote to the database, or a new videoId, is picked up here.
        ServiceDatabase servs = new ServiceDatabase(this);
        servs.open();
        currentService = servs.getServiceById(serviceId);
        servs.close();
        VideoDao vids = new VideoDao(this);
        vids.open();
        currentVideo = vids.getVideoById(videoId);
        vids.close();

        // notForSaleText is always hidden here, and no branch below makes it visible again.
        notForSaleText.setVisibility(View.GONE);

        // When either lookup returns null, filling the views is skipped. The listeners further
        // down are still attached.
        if (currentService != null && currentVideo != null) {
            // Only the buttons named in each branch below change. Buttons a branch does not touch
            // keep the visibility from the layout or from an earlier call.
            imageButtonLayout.setVisibility(View.GONE);
            // Subscription-only service (not free, not pay-per-view) with a locked video. The user
            // can only subscribe, so the service buy button and the subscription gift button are
            // shown. For example isFree "0", isPpv "0", status "locked" lands here.
            if (currentService.isFree.equals("0") && currentService.isPpv.equals("0") && currentVideo.status.equals("locked")) {
                buyButton.setVisibility(View.GONE);
                notForSaleText.setText(getResources().getString(R.string.to_watch_please_subscribe) + " \"" + currentService.name + "\"");
                notForSaleText.setVisibility(View.GONE);
                buyServiceButton.setVisibility(View.VISIBLE);
                sendAsGiftSubscriptionButton.setVisibility(View.VISIBLE);
            }
            //=======If the video is locked
            else if (currentVideo.status.equals("locked")) {

                watchMovieButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.VISIBLE);
                sendAsGiftButton.setVisibility(View.VISIBLE);

            }
            //=======If service is free and video is unlocked
            else if (currentService.isFree.equals("1") && currentService.isPpv.equals("0") && currentVideo.status.equals("unlocked")) {

                sendAsGiftButton.setVisibility(View.GONE);
                sendAsGiftSubscriptionButton.setVisibility(View.GONE);


                imageButtonLayout.setVisibility(View.GONE);
                watchMovieButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
            }
            //=======If the video is unlocked
            else if (currentVideo.status.equals("unlocked")) {
                watchMovieButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                if (currentService.isFree.equals("0") && currentService.isPpv.equals("0")) {
                    sendAsGiftSubscriptionButton.setVisibility(View.VISIBLE);
                    sendAsGiftButton.setVisibility(View.GONE);
                } else {
                    sendAsGiftSubscriptionButton.setVisibility(View.GONE);
                    sendAsGiftButton.setVisibility(View.VISIBLE);
                }

            } else if (currentVideo.status.equals("") && currentService.isFree.equals("") && currentService.isPpv.equals("")) {
                watchMovieButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                buyServiceButton.setVisibility(View.GONE);
                sendAsGiftButton.setVisibility(View.GONE);
                sendAsGiftSubscriptionButton.setVisibility(View.GONE);
            }
            //=======For just in case to show the watch button
            else {
                watchMovieButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                sendAsGiftButton.setVisibility(View.GONE);
            }
            // Movie services ("1") show the poster and a blurred copy of it as the banner. Other
            // types show the image directly in the banner.
            if (currentService.isMovie.equals("1")) {
                serviceImage.setVisibility(View.VISIBLE);
                serviceBanner.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(currentVideo.logoBig, serviceImage, MainActivity.imageOptions);
                // loadImage works asynchronously. The blurred bitmap (radius 25, sampling 2)
                // reaches serviceBanner only after the download completes, so the banner can fill
                // in later than the poster.
                MainActivity.imageLoader.loadImage(currentVideo.logoBig, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        jp.wasabeef.blurry.Blurry.with(ShopVODDetailsActivity.this).radius(25).sampling(2).from(bitmap).into(serviceBanner);
                    }
                });
            } else {
                serviceImage.setVisibility(View.GONE);
                serviceBanner.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(currentVideo.logoBig, serviceBanner, MainActivity.imageOptions);
            }
            String name = currentVideo.title;
            Log.v("Tarif", "5   " + currentVideo.name);
            toolbarTitle.setText(name);
            durationText.setText(getResources().getString(R.string.durations) + " " + currentVideo.videoDuration);
            // The server sends the text "NULL" for a missing rating. In that case the rating view
            // keeps its previous text.
            if (!currentVideo.rating.equals("NULL"))
                ratingText.setText(" " + currentVideo.rating);
            // Copied here so the favorites menu and the retry dialog send this video's name.
            videoName = currentVideo.name;


            descriptionText.setText(currentVideo.description); // Video Description
            Log.v("Fillview desc", "" + currentVideo.description + " is_movieeee: " + currentService.isMovie + " vidfav " + currentVideo.isFav);


            priceText.setText(currentVideo.price);  // Video price

            // A trailer value of "0" hides the trailer button. Any other value is passed as the
            // trailer link or id when the button is tapped.
            if (currentVideo.trailer.equals("0")) {   // Video trailer
                watchTrailerButton.setVisibility(View.GONE);
            } else {
                watchTrailerButton.setVisibility(View.VISIBLE);
            }

            // The related rows are rebuilt from scratch on every refresh, so repeated calls do not
            // add duplicates. The list comes from the video DAO for this service, given the
            // current video id.
            relatedVideoRows.clear();
            VideoDao vidss = new VideoDao(this);
            vidss.open();
            relatedVideos = vidss.getLockedRandomVideos(serviceId, videoId);
            for (int i = 0; i < relatedVideos.size(); i++) {
                Log.v("Tarif", "888");
                Video vid = relatedVideos.get(i);
                // Row layout {videoId, title, logo, status}: VideoListAdapter reads the fields by
                // these positions.
                relatedVideoRows.add(new String[]{vid.videoId, vid.title, vid.logo, vid.status});
            }
            vidss.close();
            // isMovie is passed so the adapter can match its item style to the service type.
            relatedVideoAdapter = new VideoListAdapter(this, relatedVideoRows, currentService.isMovie);
            mayAlsoLikeGrid.setAdapter(relatedVideoAdapter);

            // Hidden by default. Shown only for movie services with at least one related video,
            // and only when the screen was not opened with a "fromSearchMovies" extra.
            mayAlsoLikeGrid.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);
            if (currentService.isMovie.equals("1")) {
                if (relatedVideos.size() != 0 && !extras.containsKey("fromSearchMovies")) {
                    mayAlsoLikeGrid.setVisibility(View.VISIBLE);
                    mayAlsoLikeText.setVisibility(View.VISIBLE);
                } else {
                    mayAlsoLikeGrid.setVisibility(View.GONE);
                    mayAlsoLikeText.setVisibility(View.GONE);
                }
            } else {
                mayAlsoLikeGrid.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);
            }
        }
        //==============================Buy Services================================
        buyServiceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
                    dialogBuilder.setView(dialogView);
                    // Cannot be closed by touching outside; it closes through the back key or by
                    // picking a price.
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                    // The video count in the dialog title is the size of the stored video list for
                    // this service.
                    VideoDao vids = new VideoDao(ShopVODDetailsActivity.this);
                    vids.open();
                    ServiceDatabase servs = new ServiceDatabase(ShopVODDetailsActivity.this);
                    servs.open();
                    currentService = servs.getServiceById(serviceId);
                    servs.close();
                    ArrayList<Video> videos = vids.getVideosByService(serviceId);
                    TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);
                    // The count label depends on isMovie: "0" clips, "1" movies, "2" episodes, "3"
                    // plays. Any other value leaves the layout's default title.
                    if (currentService.isMovie.equals("0"))
                        title.setText(getResources().getString(R.string.subscribe_to_access) + " " + videos.size() + " " + getResources().getString(R.string.clips));
                    if (currentService.isMovie.equals("1"))
                        title.setText(getResources().getString(R.string.subscribe_to_access) + " " + videos.size() + " " + getResources().getString(R.string.movies));
                    if (currentService.isMovie.equals("2"))
                        title.setText(getResources().getString(R.string.subscribe_to_access) + " " + videos.size() + " " + getResources().getString(R.string.episodes));
                    if (currentService.isMovie.equals("3"))
                        title.setText(getResources().getString(R.string.subscribe_to_access) + " " + videos.size() + " " + getResources().getString(R.string.playss));
                    vids.close();
                    TextView buyinbundle = (TextView) dialogView.findViewById(R.id.buyinbundle);
                    buyinbundle.setVisibility(View.GONE);
                    ListView priceslist = (ListView) dialogView.findViewById(R.id.priceslist);
                    HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
                    horizontalscrollview.setVisibility(View.VISIBLE);
                    LinearLayout bundleslayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
                    bundleslayout.removeAllViewsInLayout();
                    Log.v("videos.size()", "" + videos.size());
                    // One inflated row per video goes into the horizontal gallery, holding id,
                    // title and logo. The rows are not clickable here.
                    for (int i = 0; i < videos.size(); i++) {
                        View rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                        TextView bundleid = (TextView) rowView.findViewById(R.id.bundleid);
                        bundleid.setText(videos.get(i).videoId);
                        TextView bundlename = (TextView) rowView.findViewById(R.id.bundlename);
                        bundlename.setText(videos.get(i).title);
                        ImageView bundlebutton = (ImageView) rowView.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.displayImage(videos.get(i).logo, bundlebutton, MainActivity.imageOptions);
                        bundleslayout.addView(rowView);
                    }

                    selectedNames = new ArrayList<String>();
                    selectedIds = new ArrayList<String>();
                    // pricesList is cleared before it is refilled, so a second opening does not
                    // list prices twice. Row positions in the adapter match indexes in pricesList.
                    pricesList.clear();
                    ServicePricesDao servprices = new ServicePricesDao(ShopVODDetailsActivity.this);
                    servprices.open();
                    servicePrices = servprices.getServicePricesPlan0(serviceId);
                    servprices.close();
                    pricesList.addAll(servicePrices);
                    priceAdapter = new PriceListAdapter(ShopVODDetailsActivity.this, pricesList);
                    priceslist.setAdapter(priceAdapter);

                    priceslist.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The dialog is closed before the request starts. The result then
                            // arrives through onResponse under PurchaseServiceTask.tag.
                            alertDialog.dismiss();

                            // The tapped row's price plan supplies the duration, balance and
                            // disconnect time sent with the subscription request.
                            ServicePrice PricesID = pricesList.get(position);

                            // Sent as key/value pairs. Success unlocks the service and all its
                            // videos in onResponse, then starts playback.
                            new PurchaseServiceTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(
                                    new String[][]{
                                            {"service_id", serviceId},
                                            {"duration", PricesID.duration},
                                            {"balance", PricesID.balance},
                                            {"disconnect_time", PricesID.disconnectTime}
                                    });
                            // Analytics event with the activity title as category and the chosen
                            // plan in the action text.
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("" + getTitle())
                                    .setAction("Service Purchase Button Clicked " + "Duration: " + PricesID.duration + " Balance: " + PricesID.balance)
                                    .build());
                            Log.v("ServiceName", "" + getTitle());
                        }
                    });
                } else
                    AppUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
            }
        });

        //============ Buy video
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(ShopVODDetailsActivity.this))
                    AppUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
                else if (currentVideo != null) {

                    // The stored "balance" string defaults to "0" when it was never saved, so a
                    // missing balance looks like an empty account.
                    SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
                    dialogBuilder.setView(dialogView);

                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                    TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
                    TextView Question = (TextView) dialogView.findViewById(R.id.name);
                    TextView Amount = (TextView) dialogView.findViewById(R.id.titlee);
                    TextView Amount1 = (TextView) dialogView.findViewById(R.id.titleee);
                    TextView Amount2 = (TextView) dialogView.findViewById(R.id.titleeee);
                    TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                    TextView PermanentAccessNote = (TextView) dialogView.findViewById(R.id.access_once);
                    PermanentAccessNote.setText(getResources().getString(R.string.access_once));

                    TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                    balance.setText(getResources().getString(R.string.balance) + " " + pref.getString("balance", "0"));   //Balance
                    // When AppConfig.statusActive is "1", the balance line is hidden, and the
                    // low-balance check below is skipped as well.
                    if (AppConfig.statusActive.equals("1"))
                        balance.setVisibility(View.GONE);
                    else
                        balance.setVisibility(View.VISIBLE);

                    final Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    final Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
                    final Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                    recharge.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            openRecharge();
                        }
                    });

                    TextView Warning = (TextView) dialogView.findViewById(R.id.warning);
                    if (!AppConfig.statusActive.equals("1")) {
                        try {
                            // Both values must parse as integers. For example price "150" with
                            // balance "100" shows the warning, hides Confirm and shows Recharge. A
                            // non-numeric value throws and is only logged, leaving the default
                            // buttons.
                            if (Integer.valueOf(currentVideo.price) > Integer.valueOf(pref.getString("balance", "0"))) {
                                Warning.setVisibility(View.VISIBLE);
                                Question.setText(R.string.Question);
                                Question.setTextColor(Color.RED);
                                confirmation.setVisibility(View.GONE);
                                recharge.setVisibility(View.VISIBLE);
                            } else {
                                Question.setText(R.string.Question1);
                                confirmation.requestFocus();
                            }
                        } catch (Exception ex) {
                            Log.v("Parse", "" + ex.getMessage());
                        }
                    }

                    // Confirm sends the video's duration, price and name for the purchase.
                    // onResponse then marks the video unlocked, stores the new balance and plays
                    // it.
                    confirmation.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new ServiceVodPurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(
                                    new String[][]{
                                            {"service_id", serviceId},
                                            {"duration", currentVideo.duration},
                                            {"balance", currentVideo.price},
                                            {"object_name", currentVideo.name}
                                    });

                            alertDialog.dismiss();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("" + getTitle())
                                    .setAction("Buy Button Clicked on Video: " + currentVideo.title)
                                    .build());
                            Log.v("ServiceName", "" + getTitle());
                        }
                    });

                    ServiceName.setText(getResources().getString(R.string.ServiceName) + " " + currentVideo.title + ".");  // Video Title
                    Question.setText(R.string.Question1);

                    if (currentService != null) {
                        // isOwnership "1" means permanent access: no duration line and no
                        // access-once note.
                        if (currentService.isOwnership.equals("1")) {      //permanent access
                            Amount.setText(getResources().getString(R.string.Amount) + " ");
                            Amount1.setText(currentVideo.price + " " + getResources().getString(R.string.currency));
                            Amount2.setText(" " + getResources().getString(R.string.permanent_access));
                            duration.setVisibility(View.GONE);
                            PermanentAccessNote.setVisibility(View.GONE);
                        } else {   //one time access

                            // The duration is in hours and becomes days here. For example 30 hours
                            // gives 1.25 days; the fraction 0.25 times 24 gives 6 hours, so the
                            // text reads "1" days and "6" hours.
                            float duration_days = Float.parseFloat(currentVideo.duration) / 24;
                            new BigDecimal(duration_days);
                            float decimal_duration_days_float = duration_days - (int) duration_days;
                            // Whole days are floored, as in the price lists: 36 hours, 1.5 days,
                            // show as "1" day and 12 hours. For 12 hours, 0.5 days is shown through
                            // the hours branch below as "12" hours.
                            String decimal_duration_days_rounded = String.format("%.0f", Math.floor(duration_days));
                            float decimal_duration_hours = decimal_duration_days_float * 24;
                            // "%.0f" rounds to the nearest whole hour, so float noise such as
                            // 5.9999 shows as "6".
                            String decimal_duration_hours_rounded = String.format("%.0f", decimal_duration_hours);

                            Amount.setText(getResources().getString(R.string.Amount) + " ");
                            Amount1.setText(currentVideo.price + " " + getResources().getString(R.string.currency));
                            Amount2.setText(" " + getResources().getString(R.string.one_time_access));
                            // The one-time-access label is filled but hidden. Only the amount and
                            // the duration line remain.
                            Amount2.setVisibility(View.GONE);
                            // A duration of 0 hours hides the duration line.
                            if (duration_days != 0) {
                                // Under one day only hours are shown: 6 hours gives 0.25 days,
                                // which is displayed as "6" hours.
                                if (duration_days < 1) {
                                    duration.setText(getResources().getString(R.string.durations) + " " + getResources().getString(R.string.duration_one_time_access) + " " + decimal_duration_hours_rounded + " " + getResources().getString(R.string.hours));
                                } else if (duration_days >= 1) {
                                    // Whole days with no remainder, such as 48 hours giving 2.0
                                    // days, show days only. Otherwise the remaining hours are
                                    // appended.
                                    if (decimal_duration_hours > 0)
                                        duration.setText(getResources().getString(R.string.durations) + " " + getResources().getString(R.string.duration_one_time_access) + " " + decimal_duration_days_rounded + " " + getResources().getString(R.string.days) + " " + decimal_duration_hours_rounded + " " + getResources().getString(R.string.hours));
                                    else
                                        duration.setText(getResources().getString(R.string.durations) + " " + getResources().getString(R.string.duration_one_time_access) + " " + decimal_duration_days_rounded + " " + getResources().getString(R.string.days));
                                }

                            } else
                                duration.setVisibility(View.GONE);

                            PermanentAccessNote.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });

        //==========================================Watch Trailer Button==========================
        watchTrailerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("" + getTitle())
                            .setAction("Watch Trailer Button Clicked on Video: " + currentVideo.trailer)
                            .build());
                    // The && chain stops at the first false test, so CastContext is only touched
                    // when Play services are available. A cast session counts only if it has a
                    // RemoteMediaClient.
                    if (playServicesStatus == 0 && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager()
                            .getCurrentCastSession() != null && CastContext.getSharedInstance(ShopVODDetailsActivity.this).
                            getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                        // The trailer value is sent as video_id to the content link endpoint. The
                        // returned URL is then loaded on the receiver.
                        new VideoRequestTask().execute(new String[]{currentVideo.trailer});
                    } else {
                        playTrailer(currentVideo.trailer);
                    }
                } else
                    AppUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
            }
        });

        //===================================== Watch Movie Button ========
        watchMovieButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("" + getTitle())
                            .setAction("Watch Button Clicked on Video: " + currentVideo.title)
                            .build());
                    if (playServicesStatus == 0 && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager()
                            .getCurrentCastSession() != null && CastContext.getSharedInstance(ShopVODDetailsActivity.this)
                            .getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                    /* Play video on remote device*/
                        if (currentVideo.isHotNew.equals("3"))
                            new RetrieveSeriesPlaylistTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceId);
                        else
                            new VideoRequestTask().execute(new String[]{currentVideo.videoId});
                        // Returns early so the cast path never falls through to local playback.
                        return;
                    } else {
                        playVideo(currentVideo.videoId);
                    }
                } else
                    AppUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
                Log.v("watch movie", "1");
            }
        });

        // Send Gift

        sendAsGiftSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSendGiftPrices();
            }
        });

        // Single-video gift: the user confirms price and duration first, then picks a contact.
        sendAsGiftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSendGiftConfirmation();
            }
        });

        //=================on grid item click=======================
        mayAlsoLikeGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Tapping the video already shown does nothing.
                if (!videoId.equals(relatedVideos.get(position).videoId)) {
                    videoId = relatedVideos.get(position).videoId;
                    videoName = relatedVideos.get(position).name;
                    // Normal flow: this screen finishes, which returns its result code, and a
                    // fresh instance opens for the new video id.
                    if (!extras.containsKey("videos_notificationbackground")) {
                        finish();
                        Intent intent = new Intent(ShopVODDetailsActivity.this, ShopVODDetailsActivity.class);
                        intent.putExtra("serviceid", serviceId);
                        intent.putExtra("videoid", videoId);
                        startActivity(intent);
                    } else {
                        // Notification flow: SINGLE_TOP keeps this instance, which is on top. On
                        // resume refreshView reads the videoId changed above, and the scroll view
                        // jumps back to the top.
                        Intent intent = new Intent(ShopVODDetailsActivity.this, ShopVODDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("serviceid", serviceId);
                        intent.putExtra("videoid", videoId);
                        startActivity(intent);
                        scrollView.fullScroll(ScrollView.FOCUS_UP);

                    }
                }
            }
        });
    }

    /*=================================================================
                        Play Trailer
    =================================================================== */

    void playTrailer(String TrailerLink) {
        // Delegates to AppUtils with the service id and the trailer value. The screen stays
        // underneath.
        AppUtils.startTrailerPlayer(this, serviceId, TrailerLink);
    }

    /* ================================================================
                        Play Video
     ================================================================*/

    void playVideo(String videoname) {


        // Series ("2") always open the series player, which gets only the service and video ids.
        // Request code 2000 brings control back to onActivityResult.
        if (currentService.isMovie.equals("2")) {  // If a Series
            Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
            Bundle b = new Bundle();
            b.putString("serviceid", serviceId);
            b.putString("videoid", currentVideo.videoId);
            intent.putExtras(b);
            startActivityForResult(intent, 2000);
        } else if (currentService.isMovie.equals("0") || currentService.isMovie.equals("1") || currentService.isMovie.equals("3")) { // Clips, movies or plays
            // Clip, movie or play services that are subscription-only (not pay-per-view, free or
            // owned) with at least one plan-0 price also use the series player.
            if (currentService.isPpv.equals("0") && currentService.isFree.equals("0") && currentService.isOwnership.equals("0") && servicePrices.size() > 0) {
                Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                Bundle b = new Bundle();
                b.putString("serviceid", serviceId);
                b.putString("videoid", currentVideo.videoId);
                intent.putExtras(b);
                startActivityForResult(intent, 2000);
            } else {
                Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
                intent.putExtra("serviceid", serviceId);
                intent.putExtra("videoname", currentVideo.name);
                intent.putExtra("videoid", currentVideo.videoId);
                startActivityForResult(intent, 2000);
            }
        } else {
            // Any isMovie value outside "0" to "3" falls back to the same single-video player.
            Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
            intent.putExtra("serviceid", serviceId);
            intent.putExtra("videoname", currentVideo.name);
            intent.putExtra("videoid", currentVideo.videoId);
            startActivityForResult(intent, 2000);

        }
    }

    //-========================================================

    @Override
    public void finish() {
        // A purchase or a favorite change overrides any earlier result with 200. Because
        // onBackPressed sets 50 before calling this, 200 wins when either flag is set.
        if (purchaseMade || favoriteChanged) {
            Intent in = getIntent();
            setResult(200, in);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {   // If back button pressed
        // Back returns result 50 with the original intent, unless finish() replaces it with 200.
        Intent i = getIntent();
        setResult(50, i);
        finish();
    }

    /**
     * Sets result 1 and finishes. finish() can still replace it with 200 after a purchase or
     * favorite change.
     */
    void finishWithResult() {
        Intent i = getIntent();
        setResult(1, i);
        finish();
    }

    /********************************************************************************************************
     **************************************Server responses to each Task *****************************************************/


    @Override
    public void onResponse(String FromClass, int status, String jsonResponse) {

        // Each branch matches the tag of one task type and handles HTTP status 200 by parsing the
        // JSON body. Other statuses map to dialogs. Every branch catches and logs its own
        // exceptions.
        if (FromClass.equals(RetrieveSeriesPlaylistTask.actionName)) {

            try {
                // Series playlist for casting. The playlist entries are read, and the receiver is
                // given a URL to play.
                if (status == 200) {

                    String URL = "";
                    if (!(jsonResponse.equals(""))) {

                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {

                            JSONArray JsonVideos = json.getJSONArray("playlist");
                            // An empty playlist shows the "no purchased episodes" dialog and casts
                            // nothing.
                            if (JsonVideos.length() == 0)
                                AppUtils.showNoPurchasedEpisodesDialog(ShopVODDetailsActivity.this);
                            else {
                                // Each entry overwrites URL, so only the last entry's url is cast.
                                // The Category objects are not kept.
                                for (int i = 0; i < JsonVideos.length(); i++) {
                                    JSONObject jsonVid = JsonVideos.getJSONObject(i);
                                    Category vid = new Category();
                                    vid.id = jsonVid.getString("video_id");
                                    vid.name = jsonVid.getString("video_name");
                                    vid.type = jsonVid.getString("url");
                                    URL = vid.type;
                                }


                                if (CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                    && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    final RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this)
                                            .getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                    int playerState = remoteMediaClient.getPlayerState();
                                    // The same URL already loaded and not idle on the receiver
                                    // just opens the expanded controls instead of reloading it.
                                    if (remoteMediaClient.getMediaInfo() != null
                                            && remoteMediaClient.getMediaInfo().getMetadata() != null
                                            && URL.equals(remoteMediaClient.getMediaInfo().getContentId())
                                            && playerState != MediaStatus.PLAYER_STATE_IDLE) {
                                        startActivity(new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class));
                                    } else {
                                        // Metadata is built from the video on this screen: its
                                        // title, an empty subtitle and the logo added twice as
                                        // images.
                                        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                        metadata.putString(MediaMetadata.KEY_TITLE, currentVideo.title);
                                        metadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                        metadata.addImage(new WebImage(Uri.parse(currentVideo.logo)));
                                        metadata.addImage(new WebImage(Uri.parse(currentVideo.logo)));
                                        Log.v("serv.link URL", "" + URL);
                                        MediaInfo mediaInfo = new MediaInfo.Builder(URL)
                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                .setContentType("videos/mp4")
                                                .setMetadata(metadata)
                                                .build();

                                        // Each new load adds a listener that opens the expanded
                                        // controls on the next status update from the receiver
                                        // and then removes itself.
                                        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                                            @Override
                                            public void onStatusUpdated() {
                                                remoteMediaClient.removeListener(this);
                                                // Guards against starting the controls screen after
                                                // this activity has started finishing.
                                                if (ShopVODDetailsActivity.this.isFinishing()) return;
                                                Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onMetadataUpdated() {
                                            }

                                            @Override
                                            public void onQueueStatusUpdated() {
                                            }

                                            @Override
                                            public void onPreloadStatusUpdated() {
                                            }

                                            @Override
                                            public void onSendingRemoteMediaRequest() {
                                            }
                                        });
                                        // Starts playback at once (autoplay true) from position 0.
                                        remoteMediaClient.load(mediaInfo, true, 0);
                                    }
                                }
                            }


                        }
                    }
                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else {
                    // 400 and 500 report a server issue. Any other non-200 code, including
                    // failures before a response, reports no connection.
                    if (status == 400 || status == 500) {
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception 333", "" + e.getMessage());
            }

        } else if (FromClass.equals(ServiceVodPurchaseTask.tag)) {
            try {
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            // A 200 response with status "Failed" shows the server's "msg" text
                            // and changes nothing locally.
                            if (json.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                // Unlocks the video locally. For prepaid accounts (statusActive
                                // not "1") the balance and expiry from the response replace the
                                // stored ones.
                                currentVideo.status = "unlocked";
                                VideoDao vids = new VideoDao(this);
                                vids.open();
                                vids.updateVideo(currentVideo);
                                vids.close();
                                SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = pref.edit();
                                if (!AppConfig.statusActive.equals("1")) {
                                    String blnc = json.getString("balance");
                                    ed.putString("balance", blnc);
                                    String exprs = json.getString("expires");
                                    ed.putString("expirydate", exprs);
                                    ed.commit();
                                }
                                // Refreshes the buttons to their unlocked state before playback
                                // starts.
                                refreshView();
                                watchMovieButton.requestFocus();
                                // purchaseMade makes finish() return result 200.
                                purchased = true;
                                purchaseMade = true;

                                // The bought video plays at once, on the receiver when a cast
                                // session exists and locally otherwise.
                                if (playServicesStatus == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&
                                        CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    new VideoRequestTask().execute(new String[]{currentVideo.videoId});
                                } else {
                                    playVideo(currentVideo.videoId);
                                }
                            }
                        }
                    }
                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else {
                    if (status == 400 || status == 500) {
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else if (status == 409) {
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else if (status == 403) {
                        // 403 reads a server "code" to choose the message. "-6", "-43"/"-44" and
                        // "14020008" each have their own text, and anything else shows the
                        // no-balance message.
                        JSONObject json = new JSONObject(jsonResponse);
                        if (json.getString("code").equals("-6"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance) + " " + currentVideo.title + " " + getResources().getString(R.string.not_enough_balance1));
                        else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.insufficient_quota) + " " + currentVideo.title + " " + getResources().getString(R.string.insufficient_quota1));
                        else if (json.getString("code").equals("14020008"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                        else
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }


            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        } else if (FromClass.equals(PurchaseServiceTask.tag)) {
            try {
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            if (json.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                // Unlocks the service row by its id.
                                ServiceDatabase srvs = new ServiceDatabase(this);
                                srvs.open();
                                srvs.unlockServiceById(serviceId);
                                srvs.close();

                                VideoDao vids = new VideoDao(this);
                                vids.open();
                                // currentVideo is replaced by a bare template holding only status,
                                // isHotNew and serviceId. updateServiceVideos uses it for all
                                // videos of this service.
                                currentVideo = new Video();
                                currentVideo.status = "unlocked";
                                currentVideo.isHotNew = "0";
                                currentVideo.serviceId = serviceId;
                                vids.updateServiceVideos(currentVideo);
                                vids.close();

                                // refreshView reloads currentVideo from the database by videoId,
                                // so the videoId used just below is the stored video's and not the
                                // template's.
                                refreshView();
                                purchaseMade = true;

                                if (playServicesStatus == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&
                                    CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    new VideoRequestTask().execute(new String[]{currentVideo.videoId});
                                } else {
                                    playVideo(currentVideo.videoId);
                                }
                            }
                        }
                    }
                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else {
                    if (status == 400 || status == 500) {
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else if (status == 409) {
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else if (status == 403) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (json.getString("code").equals("-6"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance) + " " + currentService.name + " " + getResources().getString(R.string.not_enough_balance1));
                        else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.insufficient_quota) + " " + currentService.name + " " + getResources().getString(R.string.insufficient_quota1));
                        else if (json.getString("code").equals("14020008"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                        else
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        } else if (FromClass.equals(GiftVideoTask.taskName)) {
            Log.v("MakeServiceVODPurchase", "3");
            try {
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            if (json.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.Success), getResources().getString(R.string.gift_sent_successfully));
                            }
                        }
                    }

                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else {
                    if (status == 400 || status == 500) {
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (json.getString("code").equals("-6"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance) + " " + currentVideo.title + " " + getResources().getString(R.string.not_enough_balance1));
                        else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.insufficient_quota) + " " + currentVideo.title + " " + getResources().getString(R.string.insufficient_quota1));
                        else if (json.getString("code").equals("14020008"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                        else
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        // 409 means the recipient already owns the content, and 406 means the
                        // number was not accepted.
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.gift_already_owened));
                    } else if (status == 406) {
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
                    } else
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        } else if (FromClass.equals(GiftServiceTask.giftServiceTag)) {
            try {
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            if (json.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.Success), getResources().getString(R.string.gift_sent_successfully));
                            }
                        }
                    }

                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else {
                    if (status == 400 || status == 500) {
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (json.getString("code").equals("-6"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance) + " " + currentService.name + " " + getResources().getString(R.string.not_enough_balance1));
                        else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.insufficient_quota) + " " + currentService.name + " " + getResources().getString(R.string.insufficient_quota1));
                        else if (json.getString("code").equals("14020008"))
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                        else
                            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.gift_already_owened));
                    } else if (status == 406) {
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
                    } else
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        } else if (FromClass.equals(ContentInfoTask.contentInfoTag)) {
            try {
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            if (json.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                // "msg" holds two objects, "service" and "video". Each field below
                                // is read with getString, so a missing key throws and skips the
                                // rest of this branch.
                                JSONObject msg = json.getJSONObject("msg");
                                VideoDao videos = new VideoDao(this);
                                ServiceDatabase serv = new ServiceDatabase(this);
                                ServicePricesDao servprices = new ServicePricesDao(this);
                                servprices.open();
                                serv.open();
                                videos.open();
                                JSONObject Services = msg.getJSONObject("service");

                                Service2 service = new Service2();
                                service.id = Services.getString("service_id");
                                service.name = Services.getString("service_name");
                                service.description = Services.getString("service_description");
                                service.type = Services.getString("service_type");
                                service.logo = Services.getString("logo");
                                service.isPpm = Services.getString("is_ppm");
                                service.isPpv = Services.getString("is_ppv");
                                service.isFree = Services.getString("is_free");
                                service.status = Services.getString("status");
                                service.isHotNew = Services.getString("is_hotnew");
                                service.favId = Services.getString("fav_id");
                                service.logoBig = Services.getString("logo_big");
                                service.isFav = Services.getString("is_fav");
                                // service_price is optional; when it is null, price keeps the
                                // model's default.
                                if (!Services.isNull("service_price"))
                                    service.price = Services.getString("service_price");
                                service.link = "";
                                service.isMovie = Services.getString("is_movie");
                                service.isOwnership = Services.getString("is_ownership");
                                // Rows already in the database are kept as they are. Only a
                                // missing service is inserted, with fromSearch set to "1".
                                if (serv.getServiceById(service.id) == null) {
                                    service.fromSearch = "1";
                                    serv.saveService(service);
                                }
                                serv.getServiceById(service.id);

                                // Stored prices for this service are deleted and then rewritten,
                                // so after this the server's list is the only one kept.
                                JSONArray ArrPrices = Services.getJSONArray("prices");
                                servprices.deletePricesForService(service.id);
                                for (int j = 0; j < ArrPrices.length(); j++) {
                                    JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                                    ServicePrice servprice = new ServicePrice();
                                    servprice.serviceId = service.id;
                                    servprice.balance = jsonPrice.getString("balance");
                                    servprice.duration = jsonPrice.getString("duration");
                                    servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                                    servprice.planModel=jsonPrice.getString("plan_model");
                                    servprices.savePrice(servprice);
                                }

                                JSONObject Video = msg.getJSONObject("video");
                                // A null video_id means no video to show, and the screen finishes.
                                if (!Video.isNull("video_id")) {
                                    currentVideo = new Video();
                                    currentVideo.videoId = Video.getString("video_id");
                                    currentVideo.name = Video.getString("video_name");
                                    currentVideo.title = Video.getString("video_title");
                                    currentVideo.description = Video.getString("video_description");
                                    Log.v("VideoNotification desc", "" + Video.getString("video_description"));
                                    currentVideo.videoDuration = Video.getString("video_duration");
                                    currentVideo.logo = Video.getString("logo");
                                    // The video's serviceId comes from the service object in the
                                    // same response, not from the intent.
                                    currentVideo.serviceId = Services.getString("service_id");
                                    currentVideo.price = Video.getString("video_price");
                                    currentVideo.trailer = Video.getString("video_trailer");
                                    currentVideo.isTrailer = Video.getString("is_trailer");
                                    currentVideo.status = Video.getString("status");
                                    currentVideo.isHotNew = Video.getString("is_hotnew");
                                    currentVideo.favId = Video.getString("fav_id");
                                    currentVideo.isFav = Video.getString("is_fav");
                                    currentVideo.logoBig = Video.getString("logo_big");
                                    currentVideo.rating = Video.getString("rating");
                                    currentVideo.duration = Video.getString("duration");
                                    // As with the service, an existing row is left as is. A
                                    // missing video is inserted with fromSearch "1".
                                    if (videos.getVideoById(currentVideo.videoId) == null) {
                                        currentVideo.fromSearch = "1";
                                        videos.saveVideo(currentVideo);
                                    }
                                    // From here on videoId points at the fetched video, so
                                    // refreshView and the favorites code find it.
                                    videoId = currentVideo.videoId;
                                    // An unlocked video in a service with no price plans counts as
                                    // already purchased: it is stored and the result flags are
                                    // set.
                                    if(currentVideo.status != null) {
                                        if (currentVideo.status.equals("unlocked")) {
                                            if (ArrPrices.length() == 0) {
                                                VideoDao vids = new VideoDao(this);
                                                vids.open();
                                                vids.updateVideo(currentVideo);
                                                vids.close();
                                                purchased = true;
                                                purchaseMade = true;
                                            }
                                        }
                                    }
                                    Log.v("Tarif","1");
                                    // Marks the notifications matching this video name and service
                                    // as read.
                                    NotificationDao notification = new NotificationDao(this);
                                    notification.open();
                                    notification.markReadByObjectAndService(currentVideo.name, serviceId);
                                    notification.getNotifications();
                                    notification.close();
                                    // Unless opened from the notifications screen, the stored
                                    // unread counter drops by one. For example "3" becomes "2",
                                    // while "" and "0" stay unchanged. The launcher badge is
                                    // cleared either way.
                                    if (!(extras.containsKey("from_notification_activity"))) {
                                        String NotifyCount = prefs.getString(AppConfig.notificationCountKey, "");
                                        if (!NotifyCount.equals("") && Integer.parseInt(NotifyCount) > 0) {
                                            int notify = Integer.parseInt(NotifyCount) - 1;
                                            SharedPreferences.Editor ed = prefs.edit();
                                            ed.putString(AppConfig.notificationCountKey, String.valueOf(notify));
                                            ed.commit();
                                        }
                                        me.leolin.shortcutbadger.ShortcutBadger.removeCount(this);    // Remove count number from logo.
                                    }
                                    //=======================
                                    refreshView();
                                }else {
                                    finish();
                                }
                            }
                        }

                    }
                } else {
                    // Here 401 shows an install/notification dialog instead of the registration
                    // dialog used elsewhere.
                    if (status == 401) {
                        AppUtils.showPurchaseConfirmationExitDialog(this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                    } else if (status == 203) {
                        AppUtils.openSplashScreen(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.e("Exception", "Error!", e);
            }
        } else if (FromClass.equals(VideosOfServiceTask.taskName)) {
            try {
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            if (json.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                JSONArray JsonVideos = json.getJSONArray("msg");
                                VideoDao vids = new VideoDao(this);
                                vids.open();
                                // Every stored video is deleted, not only this service's. The
                                // server list is then saved with fromSearch "0" and this screen's
                                // service id.
                                vids.deleteAllVideos();
                                for (int i = 0; i < JsonVideos.length(); i++) {
                                    JSONObject jsonVid = JsonVideos.getJSONObject(i);
                                    Video vid = new Video();
                                    vid.videoId = jsonVid.getString("video_id");
                                    vid.name = jsonVid.getString("video_name");
                                    vid.title = jsonVid.getString("video_title");
                                    vid.description = jsonVid.getString("video_description");
                                    vid.videoDuration = jsonVid.getString("video_duration");
                                    vid.logo = jsonVid.getString("logo");
                                    vid.price = jsonVid.getString("video_price");
                                    vid.trailer = jsonVid.getString("video_trailer");
                                    vid.fromSearch = "0";
                                    vid.isHotNew = jsonVid.getString("is_hotnew");
                                    vid.favId = jsonVid.getString("fav_id");
                                    vid.isFav = jsonVid.getString("is_fav");
                                    vid.serviceId = serviceId;
                                    vid.isTrailer = jsonVid.getString("is_trailer");
                                    vid.status = jsonVid.getString("status");
                                    vid.logoBig = jsonVid.getString("logo_big");
                                    vid.rating = jsonVid.getString("rating");
                                    vid.duration = jsonVid.getString("duration");
                                    vids.saveVideo(vid);
                                }
                                vids.close();
                            }
                        }
                    }
                } else {
                    // A failure dialog appears only when the body is non-empty and the screen did
                    // not come from a notification.
                    if (!(jsonResponse.equals("")) && !(extras.containsKey("videos_notificationbackground"))) {
                        AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.please_try_again_later));
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", "Error!", e);
            }
        } else if (FromClass.equals(AddUserFavoritesTask.actionName)) {
            // retryAction is set before the status check, so the retry dialog knows to repeat the
            // add.
            try {    retryAction=1;
                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            VideoDao vids = new VideoDao(this);
                            vids.open();
                            // A template with the new favorite id (taken from "msg") and isFav "1"
                            // updates the stored row. currentVideo is then reloaded in full.
                            currentVideo = new Video();
                            currentVideo.favId = json.getString("msg");   // favorite ID
                            currentVideo.videoId= videoId;
                            currentVideo.isFav = "1";
                            vids.updateFavorite(currentVideo);
                            currentVideo = vids.getVideoById(videoId);
                            vids.close();
                            // favoriteMenuItem is set in onCreateOptionsMenu. The icon turns red
                            // to show the video is a favorite.
                            favoriteMenuItem.setIcon(R.drawable.favorite_red);
                        }
                    }
                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else if (status == 400 || status == 500) {
                    AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (status == 105) {
                    showRetryDialog(this, getResources().getString(R.string.Connection_failure_title),
                            getResources().getString(R.string.Connection_failure_subtitle));
                } else
                    AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }


        } else if (FromClass.equals(RemoveUserFavoritesTask.ACTION_NAME)) {

            // retryAction 2 makes a retry repeat the removal.
            try {    retryAction=2;

                if (status == 200) {
                    if (!(jsonResponse.equals(""))) {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (!json.isNull("status")) {
                            VideoDao vids = new VideoDao(this);
                            vids.open();
                            // The stored row gets isFav "0". favoriteChanged makes finish() return
                            // result 200.
                            Video Vid =new Video();
                            Vid.videoId=videoId;
                            Vid.isFav="0";
                            vids.updateFavorite(Vid);
                            currentVideo = vids.getVideoById(videoId);
                            favoriteChanged = true;
                            vids.close();
                            favoriteMenuItem.setIcon(R.drawable.favorite_white);
                        }
                    }
                }  else if (status == 401) {
                    AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    showRetryDialog(this, getResources().getString(R.string.Connection_failure_title),
                            getResources().getString(R.string.Connection_failure_subtitle));
                } else if (status == 203) {
                    AppUtils.openSplashScreen(this);
                } else if (status == 400 || status == 500) {
                    AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else
                    AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));

            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }
        }
    }


    /**
     * Asks the content link endpoint for a playback URL and, when a cast session exists, loads it
     * on the receiver. The instance initialisers run on the UI thread when the task is created.
     */
    class VideoRequestTask extends AsyncTask<String, Void, Void> {
        Activity activity;
        int responseCode = 0;
        String responseBody = "";
        /**
         * Read for the stored "auth" token that is sent with the request.
         */
        SharedPreferences prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        /**
         * Shown as soon as the task is created and dismissed in onPostExecute, so each execute
         * pairs with exactly one dialog.
         */
        Dialog progressDialog = AppUtils.showSlowLoadingDialog(ShopVODDetailsActivity.this);

        public VideoRequestTask() {
        }

        //-------------------------------------------------------------------------
        protected Void doInBackground(String... args) {
            // Without a stored token nothing is sent and responseCode stays 0. onPostExecute then
            // falls to its last branch and shows the server issue dialog.
            try {
                String Auth = prefs.getString("auth", "");
                if (!Auth.equals("")) {
                    String urlString = AppConfig.contentLinkUrl;
                    URL url = new URL(urlString);

                        // LinkedHashMap keeps the order auth, service_id, video_id in the body.
                        Map<String, Object> params = new LinkedHashMap<>();
                        params.put("auth", Auth);
                        params.put("service_id", serviceId);
                        Log.v("ServiceId", "" + serviceId);
                        params.put("video_id", args[0]);
                        Log.v("video_id", "" + args[0]);

                        // Builds a form-encoded body. For example the values "a b", "5", "7" give
                        // "auth=a+b&service_id=5&video_id=7".
                        StringBuilder postData = new StringBuilder();
                        for (Map.Entry<String, Object> param : params.entrySet()) {
                            if (postData.length() != 0) postData.append('&');
                            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                            postData.append('=');
                            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                        }
                        byte[] postDataBytes = postData.toString().getBytes("UTF-8");

                        /* === Create The Actual Connection and set to POST === */
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // setDoOutput must be set before getOutputStream. Writing the body already
                        // opens the connection, so the connect call that follows has no further
                        // effect.
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        // Connect and read timeouts both use AppConfig.timeoutMillis.
                        conn.setConnectTimeout(AppConfig.timeoutMillis);
                        conn.setReadTimeout(AppConfig.timeoutMillis);

                        /* === Send the data === */
                        conn.getOutputStream().write(postDataBytes);

                        conn.connect();

                        responseCode = conn.getResponseCode();
                        InputStream is;
                        StringBuffer sb = new StringBuffer();
                        // For any status other than 200 the body is read from the error stream, so
                        // error JSON can still be parsed in onPostExecute.
                        if (responseCode == 200)
                            is = new BufferedInputStream(conn.getInputStream());
                        else
                            is = new BufferedInputStream(conn.getErrorStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String inputLine = "";
                        // readLine drops line breaks, so responseBody is the body joined into one
                        // line.
                        while ((inputLine = br.readLine()) != null) {
                            sb.append(inputLine);
                        }
                        responseBody = sb.toString();
                        Log.v("shopvodlllll", "" + responseBody);
                    }
            } catch (Exception ex) {
                // An exception before getResponseCode leaves responseCode at 0, which
                // onPostExecute reports as a server issue.
                Log.v("MainActivity Async", "" + ex.getMessage());
            }
            return null;
        }

        //-------------------------------------------------------
        protected void onPostExecute(Void result) {
            // Runs on the UI thread: it dismisses the loading dialog, then acts on responseCode
            // and responseBody.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }



                if (responseCode == 200) {
                    if (!(responseBody.equals(""))) {
                        JSONObject json = new JSONObject(responseBody);
                        if (!json.isNull("status")) {
                            String status = json.getString("status");
                            // On "Success" the "msg" field is the URL to play.
                            if(status.equals("Success")&&!json.isNull("msg")){
                                String URL;
                                // With no video name the link is saved on the service row.
                                // Otherwise the video is stored as unlocked. In both cases
                                // currentService is reloaded.
                                if(currentVideo.name.equals("")) {
                                    ServiceDatabase dbServ= new ServiceDatabase(ShopVODDetailsActivity.this);
                                    dbServ.open();
                                    Service2 srv = new Service2();
                                    srv.id = serviceId;
                                    srv.link = json.getString("msg");
                                    URL=srv.link;
                                    dbServ.updateServiceLink(srv);
                                    currentService = dbServ.getServiceById(serviceId);
                                    dbServ.close();
                                }else {
                                    VideoDao dbVideos = new VideoDao(ShopVODDetailsActivity.this);
                                    dbVideos.open();
                                    currentVideo.status = "unlocked";

                                    ServiceDatabase dbServ= new ServiceDatabase(ShopVODDetailsActivity.this);
                                    dbServ.open();

                                    Service2 srv = new Service2();
                                    srv.id = serviceId;
                                    srv.link = json.getString("msg");
                                    URL=srv.link;
                                    dbVideos.updateVideo(currentVideo);
                                    dbVideos.close();
                                    currentService = dbServ.getServiceById(serviceId);
                                    Log.v("serv.link",""+currentService.link);
                                    dbServ.close();
                                }


                                // The same cast logic as the series playlist branch: reuse a
                                // matching active session, or load the URL and open the expanded
                                // controls on the next status update.
                                if (CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                    && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().
                                    getCurrentCastSession().getRemoteMediaClient() != null) {
                                    final RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this)
                                            .getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                    int playerState = remoteMediaClient.getPlayerState();
                                    if (remoteMediaClient.getMediaInfo() != null
                                            && remoteMediaClient.getMediaInfo().getMetadata() != null
                                            && URL.equals(remoteMediaClient.getMediaInfo().getContentId())
                                            && playerState != MediaStatus.PLAYER_STATE_IDLE) {
                                        startActivity(new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class));
                                    } else {
                                        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                        metadata.putString(MediaMetadata.KEY_TITLE, currentVideo.title);
                                        metadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                        metadata.addImage(new WebImage(Uri.parse(currentVideo.logo)));
                                        metadata.addImage(new WebImage(Uri.parse(currentVideo.logo)));
                                        Log.v("serv.link URL", "" + URL);
                                        MediaInfo mediaInfo = new MediaInfo.Builder(URL)
                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                .setContentType("videos/mp4")
                                                .setMetadata(metadata)
                                                .build();

                                        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                                            @Override
                                            public void onStatusUpdated() {
                                                remoteMediaClient.removeListener(this);
                                                if (ShopVODDetailsActivity.this.isFinishing()) return;
                                                Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                startActivity(intent);
                                            }


                                            @Override
                                            public void onMetadataUpdated() {
                                            }

                                            @Override
                                            public void onQueueStatusUpdated() {
                                            }

                                            @Override
                                            public void onPreloadStatusUpdated() {
                                            }

                                            @Override
                                            public void onSendingRemoteMediaRequest() {
                                            }
                                        });
                                        remoteMediaClient.load(mediaInfo, true, 0);
                                    }
                                }
                            }
                        }
                    }
                } else if (responseCode == 204 ||  responseCode == 400 || responseCode == 401) {
                    if (!(responseBody.equals(""))) {
                        JSONObject json = new JSONObject(responseBody);
                        if (!json.isNull("status")) {
                            if(!currentVideo.name.equals("")) {
                                VideoDao vids = new VideoDao(ShopVODDetailsActivity.this);
                                vids.open();
                                vids.getVideoById(currentVideo.videoId);
                                if (currentVideo != null) {
                                    currentVideo.status = "locked";
                                    vids.updateVideo(currentVideo);
                                    Log.v("onPostExecute", " " + currentVideo.status.toString());
                                }
                                vids.close();
                                refreshView();
                            }
                        }
                    }
                } else if (responseCode == 203) {
                    AppUtils.openSplashScreen(ShopVODDetailsActivity.this);
                } else {
                    AppUtils.showServerIssueDialog(ShopVODDetailsActivity.this);
                    Log.v("Shop","1");
                }
            } catch (Exception e) {Log.v("Catch Shop","1");

            }
        }
    }


    //=====================================
    //      Here begins the menu
    //====================================
    private Locale locale;
    /**
     * Sets favoriteMenuItem, which the favorites responses later recolor. The starting icon
     * follows currentVideo.isFav.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // Create the menu items
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favorite_list, menu);
        favoriteMenuItem = menu.findItem(R.id.fav_white);
        if(currentVideo != null) {
            if(currentVideo.isFav.equals("1")) {
                favoriteMenuItem.setIcon(R.drawable.favorite_red);
            } else {
                favoriteMenuItem.setIcon(R.drawable.favorite_white);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Holds the return value; only the favorite item is handled here, and all others go to the
        // superclass.
        boolean z1 = true;
        int id = item.getItemId();
        if (id == R.id.fav_white) {
            // isFav is never null (the model starts it as ""): anything but "1" adds the video.
            if(currentVideo.isFav != null) {
                if(currentVideo.isFav.equals("1")) {
                    // Removal uses the stored favorite id, and adding uses the video name. Each
                    // response updates the row and the icon.
                    new RemoveUserFavoritesTask(this,this).execute(currentVideo.favId);
                } else {
                    new AddUserFavoritesTask(this,this).execute("video", videoName, serviceId);            // Add video to favorites
                }
            }
        } else {
            z1 = super.onOptionsItemSelected(item);
        }
        return z1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("onActivityResult", "1");
        // Back from a player started with request code 2000. For pay-per-view services the link is
        // requested again, and a 204/400/401 answer relocks the video.
        if (requestCode == 2000) {
            try {
                if (currentService != null && currentService.isPpv.equals("1")) {
                    new VideoRequestTask().execute(new String[]{currentVideo.videoId});
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }
        } else if(requestCode == PICK_GIFT_CONTACT_REQUEST) {
            // -1 is Activity.RESULT_OK. A cancelled picker shows nothing.
            if (resultCode == -1) {
                String phoneNo = null;
                String name = null;
                try {
                    // Strips spaces, dashes and parentheses and keeps the last nine characters.
                    // For example "(012) 345-6789" becomes "0123456789" and then "123456789".
                    // Fewer than nine characters make substring throw; the exception is caught and
                    // phoneNo keeps its cleaned value.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();

                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    phoneNo = cursor.getString(phoneIndex);
                    phoneNo = phoneNo.replace(" ", "");
                    phoneNo = phoneNo.replace("-", "");
                    phoneNo = phoneNo.replace("(", "");
                    phoneNo = phoneNo.replace(")", "");
                    phoneNo = phoneNo.substring(phoneNo.length() - 9);
                    name = cursor.getString(nameIndex);
                    Log.v("phoneNo", "" + phoneNo);
                    Log.v("phoneNo 1", "" + phoneNo);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.send_gift_layout, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                // Service and video are reloaded so the dialog and the gift request use the stored
                // values.
                ServiceDatabase servs = new ServiceDatabase(this);
                servs.open();
                currentService = servs.getServiceById(serviceId);
                servs.close();

                VideoDao vids = new VideoDao(this);
                vids.open();
                currentVideo = vids.getVideoById(videoId);
                vids.close();
                String VideoName = currentVideo.title;

                Button button = (Button) dialogView.findViewById(R.id.pick_contact);
                final Button Send = (Button) dialogView.findViewById(R.id.send);
                final Button Cancel = (Button) dialogView.findViewById(R.id.cancel);
                TextView view = (TextView) dialogView.findViewById(R.id.sendgift);
                TextView sendGiftSubTitle = (TextView) dialogView.findViewById(R.id.textview1);
                sendGiftSubTitle.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + VideoName + " " + getResources().getString(R.string.enter_phonenumber_gift1) + " " + name);
                phoneInput = (EditText) dialogView.findViewById(R.id.phonenumber);
                // The nine picked digits get the "963" prefix so they fit phoneNumberPattern. The
                // user can still edit the number before sending.
                String Pho = "963" + phoneNo;
                phoneInput.setText(Pho);
                Send.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        giftPhoneNumber = phoneInput.getText().toString();
                        Log.v("GiftPhoneNum", "" + giftPhoneNumber);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0); // Hide keyboard
                        if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
                            // The number typed at send time is checked, not the picked one. Any
                            // mismatch closes the dialog and shows the not-operator message.
                            if (giftPhoneNumber.matches(phoneNumberPattern)) {
                                // Same fields as a single-video purchase plus gift_to. The result
                                // arrives in the GiftVideoTask branch of onResponse.
                                new GiftVideoTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(
                                        new String[][]{
                                                {"service_id", serviceId},
                                                {"duration", currentVideo.duration},
                                                {"balance", currentVideo.price},
                                                {"object_name", currentVideo.name},
                                                {"gift_to", giftPhoneNumber}
                                        });
                                Log.v("service_id", serviceId + " " + currentVideo.price + " " + currentVideo.name + " " + giftPhoneNumber);
                                alertDialog.dismiss();
                            } else {
                                alertDialog.dismiss();
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
                            }
                        } else {
                            AppUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
                        }
                    }
                });
                Cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        } else  if (requestCode == PICK_PRICE_CONTACT_REQUEST) {
            // Same contact handling as the video gift. The send step differs: it gifts the price
            // plan chosen earlier.
            if (resultCode == -1) {
                String phoneNo = null;
                String name = null;
                try {
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();

                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    phoneNo = cursor.getString(phoneIndex);
                    phoneNo = phoneNo.replace(" ", "");
                    phoneNo = phoneNo.replace("-", "");
                    phoneNo = phoneNo.replace("(", "");
                    phoneNo = phoneNo.replace(")", "");
                    phoneNo = phoneNo.substring(phoneNo.length() - 9);
                    name = cursor.getString(nameIndex);
                    Log.v("phoneNo", "" + phoneNo);
                    Log.v("phoneNo 1", "" + phoneNo);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.send_gift_layout, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                ServiceDatabase servs = new ServiceDatabase(this);
                servs.open();
                currentService = servs.getServiceById(serviceId);
                servs.close();

                VideoDao vids = new VideoDao(this);
                vids.open();
                currentVideo = vids.getVideoById(videoId);
                vids.close();
                String VideoName = currentVideo.title;

                Button button = (Button) dialogView.findViewById(R.id.pick_contact);
                final Button Send = (Button) dialogView.findViewById(R.id.send);
                final Button Cancel = (Button) dialogView.findViewById(R.id.cancel);
                TextView view = (TextView) dialogView.findViewById(R.id.sendgift);
                TextView sendGiftSubTitle = (TextView) dialogView.findViewById(R.id.textview1);
                sendGiftSubTitle.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + VideoName + " " + getResources().getString(R.string.enter_phonenumber_gift1) + " " + name);
                phoneInput = (EditText) dialogView.findViewById(R.id.phonenumber);
                String Pho = "963" + phoneNo;
                phoneInput.setText(Pho);
                Send.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        giftPhoneNumber = phoneInput.getText().toString();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0); // Hide keyboard
                        if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
                            if (giftPhoneNumber.matches(phoneNumberPattern)) {
                                // selectedPriceIndex indexes pricesList as filled by the last
                                // price dialog. Opening the buy-service dialog in between refills
                                // that list.
                                ServicePrice PricesID = pricesList.get(selectedPriceIndex);
                                new GiftServiceTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(
                                        new String[][]{
                                                {"service_id", serviceId},
                                                {"duration", PricesID.duration},
                                                {"balance", PricesID.balance},
                                                {"disconnect_time", PricesID.disconnectTime},
                                                {"gift_to", giftPhoneNumber}
                                        });
                                alertDialog.dismiss();
                            } else {
                                alertDialog.dismiss();
                                AppUtils.showPurchaseConfirmationDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
                            }
                        } else {
                            AppUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
                        }
                    }
                });
                Cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Single-video gift confirmation. It reuses the purchase dialog, but Confirm leads to the
     * contact picker instead of buying.
     */
    void showSendGiftConfirmation() {
        if (currentVideo != null) {

            SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
            TextView Question = (TextView) dialogView.findViewById(R.id.name);
            TextView Amount = (TextView) dialogView.findViewById(R.id.titlee);
            TextView Amount1 = (TextView) dialogView.findViewById(R.id.titleee);
            TextView Amount2 = (TextView) dialogView.findViewById(R.id.titleeee);
            TextView duration = (TextView) dialogView.findViewById(R.id.duration);
            TextView PermanentAccessNote = (TextView) dialogView.findViewById(R.id.access_once);
            PermanentAccessNote.setText(getResources().getString(R.string.access_once));

            TextView balance = (TextView) dialogView.findViewById(R.id.balance);
            balance.setText(getResources().getString(R.string.balance) + " " + pref.getString("balance", "0"));
            if (AppConfig.statusActive.equals("1"))
                balance.setVisibility(View.GONE);
            else
                balance.setVisibility(View.VISIBLE);

            final Button cancel = (Button) dialogView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            final Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
            final Button recharge = (Button) dialogView.findViewById(R.id.recharge);
            recharge.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                    openRecharge();
                }
            });

            TextView Warning = (TextView) dialogView.findViewById(R.id.warning);
            // The same low-balance check as buying: too little balance hides Confirm and offers
            // Recharge instead.
            if (!AppConfig.statusActive.equals("1")) {
                try {
                    if (Integer.valueOf(currentVideo.price) > Integer.valueOf(pref.getString("balance", "0"))) {
                        Warning.setVisibility(View.VISIBLE);
                        Question.setText(R.string.Question);
                        Question.setTextColor(Color.RED);
                        confirmation.setVisibility(View.GONE);
                        recharge.setVisibility(View.VISIBLE);
                    } else {
                        Question.setText(R.string.send_gift);
                        confirmation.requestFocus();
                    }
                } catch (Exception ex) {
                    Log.v("Parse", "" + ex.getMessage());
                }
            }

            confirmation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Marks this as the video gift, so a permission grant later opens
                    // PICK_GIFT_CONTACT_REQUEST.
                    pickingPriceContact = false;
                    // When READ_CONTACTS is still needed, the picker opens only after the grant,
                    // from onRequestPermissionsResult.
                    if(hasContactsPermission()){
                        requestContactsPermission();
                    }else {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_GIFT_CONTACT_REQUEST);
                    }

                }
            });

            ServiceName.setText(getResources().getString(R.string.ServiceName) + " " + currentVideo.title + ".");  // Video Title
            Question.setText(R.string.send_gift);

            // Same day/hour breakdown as the buy dialog. Here the access-once note stays hidden in
            // both branches.
            if (currentService.isOwnership.equals("1")) {      //permanent access
                Amount.setText(getResources().getString(R.string.Amount) + " ");
                Amount1.setText(currentVideo.price + " " + getResources().getString(R.string.currency));
                Amount2.setText(" " + getResources().getString(R.string.permanent_access));
                duration.setVisibility(View.GONE);
                PermanentAccessNote.setVisibility(View.GONE);
            } else {   //one time access

                float duration_days = Float.parseFloat(currentVideo.duration) / 24;
                new BigDecimal(duration_days);
                float decimal_duration_days_float = duration_days - (int) duration_days;
                String decimal_duration_days_rounded = String.format("%.0f", Math.floor(duration_days));
                float decimal_duration_hours = decimal_duration_days_float * 24;
                String decimal_duration_hours_rounded = String.format("%.0f", decimal_duration_hours);

                Amount.setText(getResources().getString(R.string.Amount) + " ");
                Amount1.setText(currentVideo.price + " " + getResources().getString(R.string.currency));
                Amount2.setText(" " + getResources().getString(R.string.one_time_access));
                Amount2.setVisibility(View.GONE);
                if (duration_days != 0) {
                    if (duration_days < 1) {
                        duration.setText(getResources().getString(R.string.durations) + " " + getResources().getString(R.string.duration_one_time_access) + " " + decimal_duration_hours_rounded + " " + getResources().getString(R.string.hours));
                    } else if (duration_days >= 1) {
                        if (decimal_duration_hours > 0)
                            duration.setText(getResources().getString(R.string.durations) + " " + getResources().getString(R.string.duration_one_time_access) + " " + decimal_duration_days_rounded + " " + getResources().getString(R.string.days) + " " + decimal_duration_hours_rounded + " " + getResources().getString(R.string.hours));
                        else
                            duration.setText(getResources().getString(R.string.durations) + " " + getResources().getString(R.string.duration_one_time_access) + " " + decimal_duration_days_rounded + " " + getResources().getString(R.string.days));
                    }

                } else
                    duration.setVisibility(View.GONE);

                PermanentAccessNote.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Subscription gift: lists the service's videos and plan-0 prices. Tapping a price stores its
     * index and moves on to the contact picker.
     */
    void showSendGiftPrices() {
        if (AppUtils.isNetworkConnected(this)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            VideoDao vids = new VideoDao(this);
            vids.open();
            ServiceDatabase servs = new ServiceDatabase(this);
            servs.open();
            currentService = servs.getServiceById(serviceId);
            servs.close();
            ArrayList<Video> videos = vids.getVideosByService(serviceId);
            Log.v(" videos.size()", "" + videos.size());
            TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);

            // Unlike the buy-service dialog, the title is always the send-gift text, with no video
            // count.
            title.setText(getResources().getString(R.string.send_gift));   // Send Gift

            vids.close();
            TextView buyinbundle = (TextView) dialogView.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            ListView priceslist = (ListView) dialogView.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalscrollview.setVisibility(View.VISIBLE);
            LinearLayout bundleslayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
            bundleslayout.removeAllViewsInLayout();
            for (int i = 0; i < videos.size(); i++) {
                View rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                TextView bundleid = (TextView) rowView.findViewById(R.id.bundleid);
                bundleid.setText(videos.get(i).videoId);
                TextView bundlename = (TextView) rowView.findViewById(R.id.bundlename);
                bundlename.setText(videos.get(i).title);
                ImageView bundlebutton = (ImageView) rowView.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(videos.get(i).logo, bundlebutton, MainActivity.imageOptions);
                bundleslayout.addView(rowView);
            }

            selectedNames = new ArrayList<String>();
            selectedIds = new ArrayList<String>();
            pricesList.clear();
            ServicePricesDao servprices = new ServicePricesDao(this);
            servprices.open();
            servicePrices = servprices.getServicePricesPlan0(serviceId);
            servprices.close();
            pricesList.addAll(servicePrices);
            priceAdapter = new PriceListAdapter(this, pricesList);
            priceslist.setAdapter(priceAdapter);

            priceslist.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    alertDialog.dismiss();
                    // Kept in a field because the contact result arrives later in
                    // onActivityResult, where pricesList is read at this index.
                    selectedPriceIndex = position;
                    pickingPriceContact = true;
                    if(hasContactsPermission()){
                        requestContactsPermission();
                    }else {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_PRICE_CONTACT_REQUEST);
                    }
                }
            });
        } else {
            // Offline, this path shows a warning dialog instead of the not-connected dialog used
            // elsewhere.
            AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.check_connectivity));
        }
    }

    /**
     * An empty language leaves the locale unchanged. Otherwise the default locale and the base
     * context's resources switch to it, which affects resources loaded afterwards.
     */
    public void setLanguage(String lang) {
        if (!lang.equalsIgnoreCase("")) {
            locale = new Locale(lang);
            Log.v("changeLang", lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /*==============================================================================
     *                  Google Analytics Tracker
     *===========================================================================*/

    @Override
    protected void onStart() {
        // The stored language is applied again on every start, before analytics reports the
        // activity start.
        super.onStart();
        prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        String language = prefs.getString(AppConfig.languagesKey, "");
        setLanguage(language);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the screen was opened from a notification, returnTarget is non-empty. Destroying
        // the screen then starts SplashScreenActivity for "1" or MainActivity for any other value,
        // so the user is not left without a screen behind; a rotation recreates the screen instead.
        if (!returnTarget.equals("") && !isChangingConfigurations()) {   //pump back to menu
        if (returnTarget.equals("1")) {
                Intent i = new Intent(this, SplashScreenActivity.class);
                startActivity(i);
            } else{
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            }

        }
    }

    /**
     * Shows a message dialog whose OK button returns to MainActivity.
     **/
    public static void showAlert(final Activity activity,String Title,String Message) {

        // Static helper: a non-cancelable message dialog. OK clears the stack above MainActivity
        // and opens it with EXIT set to true.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);

        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);

        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        final Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setText(R.string.ok);

        confirmation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                //Move to main Activity
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                activity.startActivity(intent);
            }
        });

        ServiceName.setText(Title);
        Question.setText(Message);
    }

    /**
     * Retry dialog for favorites requests. Confirm finishes the given activity; Retry repeats the
     * add or the removal according to retryAction.
     */
    @SuppressLint("InflateParams")
    public void showRetryDialog(final Activity activity, String Title, String Message) {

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
        final Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
                alertDialog.dismiss();
            }
        });
        Button retry = (Button) dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // retryAction 1 adds the favorite again with videoName, and 2 removes it again by
                // favId. 0 does nothing.
                if(retryAction == 1)
                new AddUserFavoritesTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this).execute("video", videoName, serviceId);
                else if(retryAction == 2)
                new RemoveUserFavoritesTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this).execute(currentVideo.favId);
            }
        });
        ServiceName.setText(""+Title);
        Question.setText(""+Message);
    }


    /**
     * 0 means no request to repeat. The favorites branches of onResponse set it to 1 (add) or 2
     * (remove).
     */
    int retryAction = 0;





    /*
    =============================================================================
        -Read contacts permission
    ============================================================================
     */
    // True while READ_CONTACTS still has to be granted at runtime.
    @TargetApi(23)
    private boolean hasContactsPermission() {
        // Util.SDK_INT comes from ExoPlayer. Below API 23 the result is false, so the picker opens
        // without a runtime request.
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Sends the runtime request with code 150 only while the permission is missing. It returns
     * true when a request was sent.
     */
    @TargetApi(23)
    private boolean requestContactsPermission() {
        boolean result = true;
        if(hasContactsPermission()) {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 150);
        }else {
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the contacts request sent with code 150 and checks each returned permission in
        // turn.
        if (requestCode == 150) {
            for (String permission : permissions) {
                // A plain denial, where the system would still allow asking again, is only logged.
                // No picker opens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Log.e("denied", permission);
                } else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    if(!pickingPriceContact) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_GIFT_CONTACT_REQUEST);
                    }
                    else if(pickingPriceContact){
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_PRICE_CONTACT_REQUEST);
                    }
                   Log.e("allowed", permission);
                }
                else {
                    Log.e("set to never ask again", permission);
                    AppUtils.showReadContactPermissionDialog(this);
                }
            }
        }
    }
}
