/*
 * Plays a channel playlist's HLS streams with ExoPlayer, either full-screen or in a 16:9 portrait
 * frame. When a Cast session exists it hands the current channel to the Cast receiver instead, and
 * in portrait it runs an XMPP group-chat room for each channel below the video. Channels change
 * through list taps, vertical swipes in landscape, EPG entries, the channel-error dialog and
 * purchase replies; each path moves currentChannelIndex and calls releasePlayer before
 * startPlayback, which does nothing while a player exists, and usually then calls prepareChatRoom
 * and saveLastChannel. The channels list, currentChannelIndex, the player and the flags
 * channelListOpen, rightPanelOpen, controllerHidden and controlsShown are shared by every handler,
 * and they decide what each tap or swipe does. Server replies for the EPG and purchase tasks come
 * back through onResponse, while receivers registered in onResume and unregistered in onPause
 * react to battery, connectivity and purchase-limit broadcasts.
 */
package com.obbera.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.AppVisibilityListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.BundleServiceDao;
import com.obbera.db.PlaylistDao;
import com.obbera.model.Bundle2;
import com.obbera.model.Bundle3;
import com.obbera.model.BundlePrice;
import com.obbera.model.Channel;
import com.obbera.model.Credentials;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.network.EpgTask;
import com.obbera.network.BundlePurchaseTask;
import com.obbera.network.PurchaseServiceTask;
import com.obbera.network.ResponseListener;
import com.obbera.classes.AppUtils;
import com.obbera.classes.AppConfig;
import com.obbera.classes.ConnectivityChecker;
import com.obbera.mobile.adapters2.BundlePriceAdapter;
import com.obbera.mobile.adapters2.ChatAdapter;
import com.obbera.mobile.adapters2.EpgAdapter;
import com.obbera.mobile.adapters2.PriceListAdapter;
import com.obbera.swipe.SwipeListener;
import com.obbera.swipe.SwipeDetector;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, ExoPlayer.EventListener,
    SimpleExoPlayer.VideoListener, AudioRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
    ExtractorMediaSource.EventListener, PlaybackControlView.VisibilityListener, VideoRendererEventListener, AppVisibilityListener,
    CastStateListener, SessionManagerListener<Session>, ResponseListener, SwipeListener
{
  public static ListView channelsListView;
  /**
   * Static, so every instance of this activity shares one bandwidth estimate. startPlayback hands
   * it to both the adaptive track selection and the data source factory, so the estimate carries
   * over from one player build to the next.
   */
  private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
  /**
   * Installed as the process-wide default CookieHandler in onCreate; its policy is set once in the
   * static block below.
   */
  private static final CookieManager cookieManager = new CookieManager();
  /**
   * Within this activity only castCurrentChannel writes this, and always to "1".
   */
  public static String playbackMode = "1";
  public static com.nostra13.universalimageloader.core.ImageLoader imageLoader;
  /**
   * Rebuilt on every onCreate: one placeholder drawable for loading, empty URI and failure, exact
   * scaling, RGB_565 bitmaps, and both memory and disk caching.
   */
  public static com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
  /**
   * Null until loadPlaylist fills it from PlaylistDao, and castCurrentChannel reloads it from the
   * database. Every channel switch indexes it with currentChannelIndex, and the error and ready
   * callbacks change errorCount on its items in place.
   */
  ArrayList<PlaylistItem> channels;
  /**
   * Channel names in playlist order, rebuilt by loadPlaylist alongside channels.
   */
  ArrayList<String> channelNames = new ArrayList<>();
  SimpleExoPlayer player;
  SimpleExoPlayerView playerView;
  LinearLayout controlsRoot;
  private TextView debugTextView;
  private DataSource.Factory dataSourceFactory;
  /**
   * Carried across player rebuilds: releasePlayer copies the old player's flag here and
   * startPlayback applies it to the new player, so a paused stream stays paused after a restart.
   */
  private boolean playWhenReady;
  private DefaultTrackSelector trackSelector;
  /**
   * Created with each player in startPlayback and nulled by releasePlayer; the captions dialog
   * uses it to open the track picker.
   */
  private TrackSelectionHelper trackDialogHelper;
  /**
   * Set by onPlayerError and cleared by the live path of startPlayback; while it is set,
   * onPositionDiscontinuity keeps the resume point current.
   */
  private boolean positionNeedsSave;
  /**
   * Resume point used by startPlayback. C.INDEX_UNSET here, with C.TIME_UNSET in resumePosition,
   * means no saved point, so the stream is prepared from its default position.
   */
  private int resumeWindow;
  private long resumePosition;
  /**
   * Delivers HLS and extractor media-source events to this activity's listener methods on the main
   * thread, the thread that created it.
   */
  private Handler eventHandler;
  /**
   * Set by buildMediaSource to the last stream URI and passed to the storage permission check.
   */
  private Uri sourceUri;
  /**
   * Result of the Play services check in onCreate. Cast calls are made only when this equals
   * SUCCESS, or from Cast listeners that were registered under that same condition.
   */
  int playServicesStatus;
  /**
   * Index into channels of the channel being played or cast. List taps, swipes, the error dialog
   * and number entry move it, and the swipe and Next paths wrap around at both ends.
   */
  int currentChannelIndex = 0;
  /**
   * Holds the serviceId saved under the lastchannelname preference; loadPlaylist uses it to
   * restore the previous channel.
   */
  String lastChannelName = "";
  /**
   * Position in epgItems last chosen; 0 is the live entry that onResponse always inserts first.
   */
  int selectedEpgIndex = 0;
  private Locale locale;
  /**
   * Only ever assigned C.TYPE_HLS, and startPlayback resets it to that before each build, so
   * buildMediaSource always takes its HLS branch.
   */
  private int streamType = C.TYPE_HLS;
  Tracker analyticsTracker;
  MediaRouteButton mediaRouteButton;
  LinearLayout castingLayout;
  LinearLayout epgMenu;
  LinearLayout epgLeftMenu;
  LinearLayout epgPortraitMenu;
  ListView epgList;
  ListView chatList;
  ListView channelMenuList;
  ListView channelPortraitList;
  LinearLayout reconnectLayout;
  Button reconnectButton;
  TextView statusText;
  EditText messageInput;
  TextView sideMenuTitle;
  TextView epgTitle;
  TextView channelNumberText;
  RelativeLayout playerContainer;
  View overlayView;
  View blackOverlay;
  ImageView loadingIndicator;
  ProgressBar epgProgress;
  EpgAdapter epgAdapter;
  ImageView openChannelsLandscapeButton;
  ArrayAdapter<PlaylistItem> channelListAdapter;
  AnimationDrawable loadingAnimation;
  /**
   * Sampled once in onCreate; later connectivity checks query the system directly.
   */
  Boolean networkAvailable = false;
  /**
   * Guard that keeps handleChannelError from running a second time while it is building its
   * dialog.
   */
  boolean errorHandling = false;
  ImageView sdIcon;
  ImageView hdIcon;
  LinearLayout lowerMenu;
  LinearLayout upperMenu;
  ImageView screenRotationButton;
  ImageView ccSettingsButton;
  ImageView wifiIcon;
  ImageView batteryIcon;
  ImageButton sendButton;
  Dialog loadingDialog;
  Button adaptiveBitrateOnButton;
  Button adaptiveBitrateOffButton;
  Button captionsOnButton;
  Button captionsOffButton;
  /**
   * True while the EPG side panel is visible; showEpgPanel and hideEpgPanel keep it in step.
   */
  boolean rightPanelOpen = false;
  /**
   * True while either the landscape or the portrait channel list is visible; both show methods and
   * all three hide paths write it.
   */
  boolean channelListOpen = false;
  /**
   * Backing list for epgAdapter. Item 0 is a live entry whose name holds the channel URL.
   * Programme items store the title in id, start in url, stop in logo and the playable link in
   * name, so a row click always plays the item's name.
   */
  ArrayList<Channel> epgItems = new ArrayList<>();
  /**
   * Portrait player height: the screen width scaled to 16:9 with integer division, so a width of
   * 1080 px gives 1080 * 9 / 16 = 607.
   */
  int playerHeight;
  int pendingIndex = 0;
  /**
   * True when the current stream came from the EPG list. Vertical swipes do nothing while it is
   * set, and a landscape list tap on the current channel restarts live playback only when it is
   * set.
   */
  boolean playingFromEpg = false;
  Toast toast;
  Bundle intentExtras;
  SwipeDetector swipeDetector;
  /**
   * Service id passed in the serviceid extra. loadPlaylist prefers it over the saved last channel,
   * and the service price dialog looks up bundles by it.
   */
  String initialServiceId = "";
  ArrayAdapter<PlaylistItem> sideMenuAdapter;
  AlertDialog channelErrorDialog;
  Boolean fullscreenFlag;
  ConnectivityChecker networkHelper;
  /**
   * One shared slot for the 4-second timers that hide the landscape channel button, the DVR
   * controller or the tap menus. clickEvent, onBackPressed and onPause cancel it; other places
   * overwrite it.
   */
  CountDownTimer hideControlsTimer;
  /**
   * When true, the channel adapter highlights currentChannelIndex and records it in
   * selectedChannelIndex; when false, it highlights selectedChannelIndex instead. Every assignment
   * in this class sets it to true.
   */
  private Boolean highlightSelected = true;
  ArrayList<String> messageHistory = new ArrayList<>();
  String fromBundle = "";
  /**
   * Whether the tap overlay menus are up; clickEvent toggles it and its timer clears it after 4
   * seconds.
   */
  boolean controlsShown = false;
  SharedPreferences sharedPrefs;
  /**
   * All three values are read from the same msisdn preference. connectChat logs in with userMsisdn
   * as the user name and userPassword as the password, and the msisdn is also the room nickname.
   */
  String userMsisdn = "";
  String userPassword = "";
  String userPhone = "";
  /**
   * Worker started by connectChat; onBackPressed, onDestroy and the offline branch of the
   * connectivity receiver interrupt it and drop the reference.
   */
  Thread xmppThread;
  ConnectionConfiguration MjXmppConfig;
  XMPPConnection xmppConnection;
  /**
   * Room address built by saveLastChannel as the saved serviceId plus AppConfig.conferenceDomain.
   * connectChat joins this room, so saveLastChannel must run before connectChat.
   */
  String channelRoomName = "";
  /**
   * Created when the activity object is constructed on the main thread, so runnables posted from
   * the XMPP listener run there.
   */
  private Handler uiHandler = new Handler();
  /**
   * Room joined by connectChat; prepareChatRoom swaps it for the current channel's room, but only
   * once it exists.
   */
  org.jivesoftware.smackx.muc.MultiUserChat multiChatRoom;
  /**
   * Row the adapter last highlighted while highlightSelected was true.
   */
  private int selectedChannelIndex;
  SharedPreferences preferences;
  String channelTag;
  /**
   * Bundle id from the latest Bundle notification; it is sent with the bundle purchase and used to
   * name the bundle in a 403 reply.
   */
  String selectedBundleId;
  LinearLayout messageBoxLayout;
  ImageButton openChannelsButton;
  /**
   * Backing list for chatAdapter; cleared on room changes, on connectivity changes and when a
   * connection closes.
   */
  ArrayList<Bundle3> chatMessages = new ArrayList<>();
  ChatAdapter chatAdapter;
  BundlePriceAdapter bundlePricesAdapter;
  PriceListAdapter servicePricesAdapter;
  ArrayList<ServicePrice> servicePrices = new ArrayList<>();
  ArrayList<BundlePrice> bundlePrices = new ArrayList<>();
  AlertDialog servicePricesDialog;
  AlertDialog bundlePricesDialog;
  /**
   * Flag flipped together with showController and hideController. The player's touch listener
   * shows the controller when it is false and hides it when it is true, so whichever handler sets
   * it last decides what the next touch does.
   */
  boolean controllerHidden = false;

  static
  {
    // Accept cookies only from the server that set them; applied once, when the class loads.
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Wires views, gestures, Cast and chat controls and loads the playlist, but does not start
   * playback. Playback starts later from the connectivity receiver, a Cast state change, a list
   * tap or a permission result. Steps that read channels must come after loadPlaylist, which fills
   * it.
   */
  @SuppressLint("ClickableViewAccessibility")
  @TargetApi(Build.VERSION_CODES.M)
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player_exo_watch_now);

    // Starts with no resume point, so the first prepare begins at the stream's default position.
    resetPlaybackPosition();
    // Initial factory only; startPlayback replaces it with a DefaultDataSourceFactory on every
    // build.
    dataSourceFactory = buildDataSourceFactory(true);
    playWhenReady = true;
    eventHandler = new Handler();
    // Installs the cookie manager only when it is not already the default, so a second onCreate
    // leaves it in place.
    if (CookieHandler.getDefault() != cookieManager)
    {
      CookieHandler.setDefault(cookieManager);
    }

    // Keeps the screen on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Optional extras from_bundle and serviceid; missing keys leave the empty-string defaults.
    intentExtras = getIntent().getExtras();
    if (intentExtras != null)
    {
      if (intentExtras.containsKey("from_bundle"))
      {
        fromBundle = intentExtras.getString("from_bundle");
      }
      if (intentExtras.containsKey("serviceid"))
      {
        initialServiceId = intentExtras.getString("serviceid");
      }
    }
    networkHelper = new ConnectivityChecker(getApplicationContext());
    networkAvailable = networkHelper.isNetworkAvailable(this);

    imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ppppp)
        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
        .showImageForEmptyUri(R.drawable.ppppp)
        .showImageOnFail(R.drawable.ppppp)
        .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
        .cacheInMemory(true).build();

    // Applies the saved language. The layout was already inflated above, so this affects only
    // resources looked up from here on, such as dialog and toast strings.
    preferences = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
    applyLanguage(preferences.getString(AppConfig.languagesKey, ""));

    lowerMenu = (LinearLayout) findViewById(R.id.downsidemenu);
    screenRotationButton = (ImageView) findViewById(R.id.screenrotation);
    controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
    channelNumberText = (TextView) findViewById(R.id.channelnumber);
    sdIcon = (ImageView) findViewById(R.id.imageViewSD);
    hdIcon = (ImageView) findViewById(R.id.imageViewHD);
    playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    debugTextView = (TextView) findViewById(R.id.debug_text_view);
    playerContainer = (RelativeLayout) findViewById(R.id.r);
    upperMenu = (LinearLayout) findViewById(R.id.upsidemenu);
    ccSettingsButton = (ImageView) findViewById(R.id.cc_settings);
    wifiIcon = (ImageView) findViewById(R.id.wifi);

    // The Cast button and Cast listeners exist only when Play services report SUCCESS, and
    // onDestroy removes the listeners under the same test. The button layout is inserted at child
    // index 2 of the upper menu.
    playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    if (playServicesStatus == ConnectionResult.SUCCESS)
    {
      LayoutInflater inflater = this.getLayoutInflater();
      ViewGroup header = (ViewGroup) inflater.inflate(R.layout.mediarouter_chromecast_layout, upperMenu, false);
      upperMenu.addView(header, 2);
      mediaRouteButton = (MediaRouteButton) header.findViewById(R.id.media_route_button);
      //Get a reference to the CastContext and pass it to the CastButtonFactory method.
      CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
      CastContext.getSharedInstance(this).addCastStateListener(this);
      CastContext.getSharedInstance(this).addAppVisibilityListener(this);
      CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);
    }

    ccSettingsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showCaptionsDialog();
      }
    });

    // Flips the requested orientation between sensor portrait and sensor landscape, based on the
    // orientation currently in effect.
    screenRotationButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else
        {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
      }
    });

    loadingIndicator = (ImageView) findViewById(R.id.executing);
    // Builds a 14-frame loop at 100 ms per frame, one cycle every 1.4 s. If any drawable is not a
    // BitmapDrawable, the cast throws, the error is logged, and the indicator below is still made
    // visible.
    try
    {
      BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
      BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
      BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
      BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
      BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
      BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
      BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
      BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
      BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
      BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
      BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
      BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
      BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
      BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

      loadingAnimation = new AnimationDrawable();
      loadingAnimation.addFrame(frame1, 100);
      loadingAnimation.addFrame(frame2, 100);
      loadingAnimation.addFrame(frame3, 100);
      loadingAnimation.addFrame(frame4, 100);
      loadingAnimation.addFrame(frame5, 100);
      loadingAnimation.addFrame(frame6, 100);
      loadingAnimation.addFrame(frame7, 100);
      loadingAnimation.addFrame(frame8, 100);
      loadingAnimation.addFrame(frame9, 100);
      loadingAnimation.addFrame(frame10, 100);
      loadingAnimation.addFrame(frame11, 100);
      loadingAnimation.addFrame(frame12, 100);
      loadingAnimation.addFrame(frame13, 100);
      loadingAnimation.addFrame(frame14, 100);
      loadingAnimation.setOneShot(false);
      // setBackground exists from API 16; older devices fall back to the deprecated
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= 16)
      {
        loadingIndicator.setBackground(loadingAnimation);
      }
      else
      {
        loadingIndicator.setBackgroundDrawable(loadingAnimation);
      }
      loadingAnimation.start();
    } catch (Exception e1)
    {
      Log.e("Error: Anim", "" + e1.getMessage());
    }
    loadingIndicator.setVisibility(View.VISIBLE);

    // This activity is the SwipeListener. The player view and the landscape channel button feed it
    // touches, and it reports back through top2bottom, bottom2top, left2right, right2left and
    // clickEvent.
    swipeDetector = new SwipeDetector(this);

    castingLayout = (LinearLayout) findViewById(R.id.casting_image);
    epgLeftMenu = (LinearLayout) findViewById(R.id.epgsidemenuleft);
    epgPortraitMenu = (LinearLayout) findViewById(R.id.epgsidemenuleft_portrait);
    channelMenuList = (ListView) findViewById(R.id.sidemenulist1);
    channelPortraitList = (ListView) findViewById(R.id.sidemenulist_portrait);
    epgTitle = (TextView) findViewById(R.id.side_menu_title1);
    sideMenuTitle = (TextView) findViewById(R.id.side_menu_title);
    epgMenu = (LinearLayout) findViewById(R.id.epgsidemenu);
    epgList = (ListView) findViewById(R.id.sidemenulist);
    epgProgress = (ProgressBar) findViewById(R.id.loadingprogress);
    epgAdapter = new EpgAdapter(this, epgItems);

    epgList.setAdapter(epgAdapter);

    // Choosing a different EPG row rebuilds the player in EPG mode on that row's name: the live
    // URL for row 0, the programme link otherwise. Tapping the row already playing goes through
    // appendChannelDigit with currentChannelIndex, which retunes the current channel's live stream
    // when the number field is empty. Either way the panel closes and the row's id goes to
    // analytics.
    epgList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (selectedEpgIndex != position)
        {
          selectedEpgIndex = position;
          // startPlayback does nothing while a player exists, so the old one is released first.
          releasePlayer();
          startPlayback(epgItems.get(selectedEpgIndex).name, true);
          hideEpgPanel();
        }
        else
        {
          appendChannelDigit(currentChannelIndex);
          hideEpgPanel();
        }

        analyticsTracker.send(new HitBuilders.EventBuilder()
            .setCategory("WatchNowActivity")
            .setAction("WatchNow Player EPG name: " + epgItems.get(selectedEpgIndex).id)
            .build());
      }
    });
    epgList.setBackgroundColor(ContextCompat.getColor(this, R.color.light_grey));
    // All three panels start hidden, which also sets rightPanelOpen and channelListOpen to false.
    hideEpgPanel();
    hideLandscapeChannelList();
    hidePortraitChannelList();

    // The touch listener below returns true and so consumes every event; this click handler only
    // logs.
    playerView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Log.v("setOnClickListener", "onClick");
      }
    });

    // onVisibilityChange receives the controller's show and hide events. A negative timeout keeps
    // the controller up until code hides it.
    playerView.setControllerVisibilityListener(this);
    playerView.setControllerShowTimeoutMs(-1);
    playerView.requestFocus();
    // Feeds each touch to the swipe detector first, then shows or hides the controller according
    // to controllerHidden, and consumes the event.
    playerView.setOnTouchListener(new View.OnTouchListener()
    {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        swipeDetector.onTouch(v, event);
        if (controllerHidden == false)
        {
          playerView.showController();
        }
        else
        {
          playerView.hideController();
        }
        return true;
      }
    });

    batteryIcon = (ImageView) findViewById(R.id.battery);

    // Must come before the analytics lines below, which read channels.get(currentChannelIndex);
    // with an empty playlist that call throws here.
    loadPlaylist();

    analyticsTracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
    analyticsTracker.setScreenName("VideoPlayerExoWatchNow: " + channels.get(currentChannelIndex).name);
    analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

    sharedPrefs = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
    userMsisdn = sharedPrefs.getString("msisdn", "");
    userPassword = sharedPrefs.getString("msisdn", "");
    userPhone = sharedPrefs.getString("msisdn", "");

    reconnectLayout = (LinearLayout) findViewById(R.id.reconnect_relativelayout);
    messageBoxLayout = (LinearLayout) findViewById(R.id.msg_box);
    sendButton = (ImageButton) findViewById(R.id.send);
    openChannelsButton = (ImageButton) findViewById(R.id.open_channels);
    openChannelsLandscapeButton = (ImageView) findViewById(R.id.open_channels_landscape);

    // Each touch event feeds the swipe detector and opens the landscape list. Returning false lets
    // the click listener below run too, and openLandscapeChannels does nothing once the list is
    // already open.
    openChannelsLandscapeButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        try
        {
          swipeDetector.onTouch(view, motionEvent);
          openLandscapeChannels();
        }
        catch (Exception ex)
        {
          Log.v("setOnTouchListener Ex", "" + ex.getMessage());
        }
        return false;
      }
    });

    openChannelsLandscapeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          openLandscapeChannels();
        }
        catch (Exception ex)
        {
          Log.v("left2right Ex", "" + ex.getMessage());
        }
      }
    });

    reconnectButton = (Button) findViewById(R.id.reconnect);
    statusText = (TextView) findViewById(R.id.textView);
    messageInput = (EditText) findViewById(R.id.message);
    chatList = (ListView) findViewById(R.id.chat_listview);
    blackOverlay = findViewById(R.id.view_black);
    chatAdapter = new ChatAdapter(this, chatMessages);

    chatList.setAdapter(chatAdapter);

    // Touching the chat hides the keyboard and any open portrait channel list; returning false
    // keeps normal list scrolling.
    chatList.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

        if (channelListOpen == true)
        {
          hidePortraitChannelList();
        }
        return false;
      }
    });

    // Reconnects only when the network is up and a connection object exists: it disconnects the
    // old connection, restores the chat views and lets connectChat build a fresh one. With no
    // connection yet, the tap does nothing.
    reconnectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this))
        {
          if (xmppConnection != null)
          {
            xmppConnection.disconnect();
            reconnectLayout.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
            messageBoxLayout.setVisibility(View.VISIBLE);
            connectChat();
          }
        }
      }
    });

    // Each tap registers another ConnectionListener on the current connection before sending. When
    // the connection closes, normally or on error, those listeners clear the chat and show the
    // reconnect panel on the UI thread. If xmppConnection is null, the registration throws and the
    // outer catch shows the reconnect panel instead.
    sendButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          if (AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this))
          {
            xmppConnection.addConnectionListener(new ConnectionListener()
            {
              @Override
              public void connectionClosed()
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    try
                    {
                      chatMessages.clear();
                      reconnectLayout.setVisibility(View.VISIBLE);
                      chatList.setVisibility(View.GONE);
                      messageBoxLayout.setVisibility(View.GONE);
                      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                      imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    }
                    catch (Exception ex)
                    {
                      Log.v("connectionClosed", "" + ex.getMessage());
                    }
                  }
                });
              }

              @Override
              public void connectionClosedOnError(Exception e)
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    try
                    {
                      chatMessages.clear();
                      reconnectLayout.setVisibility(View.VISIBLE);
                      chatList.setVisibility(View.GONE);
                      messageBoxLayout.setVisibility(View.GONE);
                      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                      imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    }
                    catch (Exception e1)
                    {
                      Log.v("connectionClosedOnError", e1.getMessage() + e1.getMessage());
                    }
                  }
                });
              }

              @Override
              public void reconnectionSuccessful()
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    sendButton.setEnabled(true);
                  }
                });
              }

              @Override
              public void reconnectionFailed(Exception e)
              {

              }

              @Override
              public void reconnectingIn(int i)
              {

              }
            });

            // The group-chat target is the current channel's serviceId plus the conference domain,
            // the same room that prepareChatRoom joins. An empty input sends nothing.
            String to = channels.get(currentChannelIndex).serviceId + AppConfig.conferenceDomain;
            Log.v("tooooo", "" + to);
            String MSG = messageInput.getText().toString();
            if (!MSG.equals(""))
            {
              org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(to, org.jivesoftware.smack.packet.Message.Type.groupchat);
              msg.setBody(MSG);
              try
              {
                // The message is sent through the joined room object; this null test only checks
                // the connection.
                if (xmppConnection != null)
                {
                  multiChatRoom.sendMessage(msg);
                }
                else
                {
                  reconnectLayout.setVisibility(View.VISIBLE);
                  chatList.setVisibility(View.GONE);
                  messageBoxLayout.setVisibility(View.GONE);
                }
              }
              catch (XMPPException e)
              {
                e.printStackTrace();
              }
              // Builds a local entry with the msisdn as name and the text as url, refreshes the
              // adapter, then clears the input.
              Bundle3 chat = new Bundle3();
              chat.name = userMsisdn;
              chat.url = MSG;
              chatAdapter.notifyDataSetChanged();
              messageInput.setText("");
            }
          }
          else
          {
            AppUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
          }
        }
        catch (Exception ex)
        {
          reconnectLayout.setVisibility(View.VISIBLE);
          chatList.setVisibility(View.GONE);
          messageBoxLayout.setVisibility(View.GONE);
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
      }
    });

    // The portrait height is derived from the current width at 16:9; see playerHeight for a worked
    // value.
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    playerHeight = width * 9 / 16;

    // Initial landscape layout: fullscreen, the player fills its container, the chat views are
    // hidden, and the channel button is shown for 4 seconds.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      if (channelListOpen == true)
      {
        hidePortraitChannelList();
      }
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      playerContainer.setLayoutParams(lp);

      blackOverlay.setVisibility(View.GONE);
      reconnectLayout.setVisibility(View.GONE);
      chatList.setVisibility(View.GONE);
      messageBoxLayout.setVisibility(View.GONE);
      openChannelsLandscapeButton.setVisibility(View.VISIBLE);
      hideControlsTimer = new CountDownTimer(4000, 1000)
      {
        public void onTick(long millisUntilFinished)
        {
        }

        public void onFinish()
        {
          openChannelsLandscapeButton.setVisibility(View.GONE);
        }
      }.start();
    }
    else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    {
      // Initial portrait layout: fullscreen is cleared and the player container is held at
      // playerHeight, so the chat fits below it.
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(attrs);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      messageInput.setVisibility(View.VISIBLE);
      sendButton.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
      playerContainer.setLayoutParams(lp);
    }

    // Toggles the portrait channel list based on its current visibility rather than on
    // channelListOpen. The list is invalidated first so its highlight matches currentChannelIndex.
    openChannelsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        channelPortraitList.invalidateViews();
        if (epgPortraitMenu.getVisibility() == View.GONE)
        {
          showPortraitChannelList();
        }
        else
        {
          hidePortraitChannelList();
        }
      }
    });

    messageInput.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (channelListOpen == true)
        {
          hidePortraitChannelList();
        }
      }
    });

    // A leading space clears the whole input, so a message cannot start with a space. The setText
    // call runs this watcher again with empty text, which does not match, so it stops there.
    messageInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (s.toString().startsWith(" "))
        {
          messageInput.setText("");
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {

      }
    });
  }

  /**
   * Works only in landscape. With the list closed, an open EPG panel is closed first and the list
   * stays shut until the next call; otherwise the controller is hidden and the list opens. With
   * the list already open, only the menus and the button are hidden.
   */
  public void openLandscapeChannels()
  {
    try
    {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        upperMenu.setVisibility(View.GONE);
        lowerMenu.setVisibility(View.GONE);
        openChannelsLandscapeButton.setVisibility(View.GONE);

        if (channelListOpen == false)
        {
          if (rightPanelOpen == true)
          {
            hideEpgPanel();
          }
          else
          {
            if (controllerHidden == false)
            {
              controllerHidden = true;
              playerView.hideController();
            }
            showLandscapeChannelList();
          }
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("OpenLandscapeChannels() Ex", "" + ex.getMessage());
    }
  }

  // Activity lifecycle

  @Override
  protected void onRestart()
  {
    super.onRestart();
  }

  /**
   * A new intent only tears down the player and clears the resume point; its extras are not read
   * again and playback is not restarted here.
   */
  @Override
  public void onNewIntent(Intent intent)
  {
    releasePlayer();
    playWhenReady = true;
    resetPlaybackPosition();
    setIntent(intent);
  }

  /**
   * Dismisses any price dialog left open, then registers the battery, connectivity and
   * purchase-notification receivers. onPause unregisters all three, so the two methods must stay
   * paired.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    if (servicePricesDialog != null && servicePricesDialog.isShowing())
    {
      servicePricesDialog.dismiss();
    }
    if (bundlePricesDialog != null && bundlePricesDialog.isShowing())
    {
      bundlePricesDialog.dismiss();
    }
    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    IntentFilter wifiFilter = new IntentFilter();
    wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(receiver, wifiFilter);
    IntentFilter filter = new IntentFilter();
    // Purchase-limit notifications arrive as broadcasts with the plain action "Action" in the
    // default category.
    filter.addAction("Action");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    registerReceiver(notificationReceiver, filter);
  }

  /**
   * Each press closes one layer. A running chat connect is interrupted first; then an open channel
   * list closes, or else the EPG panel; otherwise the timers and toast are cancelled, the player
   * is released and the activity finishes.
   */
  @Override
  public void onBackPressed()
  {
    try
    {
      if (xmppThread != null)
      {
        xmppThread.interrupt();
        xmppThread = null;
        if (loadingDialog != null && loadingDialog.isShowing())
        {
          loadingDialog.dismiss();
        }
      }

      if (channelListOpen == true)
      {
        hideLandscapeChannelList();
        hidePortraitChannelList();
      }
      else if (rightPanelOpen == true)
      {
        hideEpgPanel();
      }
      else
      {
        if (toast != null)
        {
          toast.cancel();
          toast = null;
        }
        if (hideControlsTimer != null)
        {
          hideControlsTimer.cancel();
          hideControlsTimer = null;
        }
        releasePlayer();
        finish();
      }
    }
    catch (Exception ex)
    {
      Log.v("onBackPressed Catch", "" + ex.getMessage());
    }
  }

  /**
   * Reloads the playlist from the database, shows the casting overlay and joins the channel's
   * chat. The receiver is reloaded when it plays another URL, has no media, or holds this URL but
   * is idle; the same URL in any other state is left alone. A missing session makes the call chain
   * throw, which is caught and logged.
   */
  public void castCurrentChannel()
  {
    try
    {
      castingLayout.setVisibility(View.VISIBLE);
      playbackMode = "1";
      RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
      PlaylistDao Playlist = new PlaylistDao(this);
      Playlist.open();
      channels = Playlist.getPlaylist();
      Playlist.close();
      String castingURL = channels.get(currentChannelIndex).url;

      if (Playlist != null)
      {
        int playerState = remoteMediaClient.getPlayerState();
        prepareChatRoom();
        loadingIndicator.setVisibility(View.GONE);

        if (remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null)
        {
          if (castingURL.equals(remoteMediaClient.getMediaInfo().getContentId()))
          {
            if (playerState == MediaStatus.PLAYER_STATE_IDLE)
            {
              loadMediaToCast();
            }
          }
          else if (!castingURL.equals(remoteMediaClient.getMediaInfo().getContentId()))
          {
            loadMediaToCast();
          }
        }
        else
        {
          loadMediaToCast();
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("castingchange ex", "" + ex.getMessage());
    }
  }

  public void loadMediaToCast()
  {
    // Spaces in the logo URL become %20 so that Uri.parse keeps the whole address.
    String Logo = channels.get(currentChannelIndex).logo.replaceAll(" ", "%20");
    // Local playback stops before the stream is handed to the receiver.
    releasePlayer();
    RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    metadata.putString(MediaMetadata.KEY_TITLE, channels.get(currentChannelIndex).name);
    metadata.putString(MediaMetadata.KEY_SUBTITLE, "");
    metadata.addImage(new WebImage(Uri.parse(Logo)));
    metadata.addImage(new WebImage(Uri.parse(Logo)));
    // The channel URL doubles as the content id that castCurrentChannel compares when deciding
    // whether to reload.
    MediaInfo mediaInfo = new MediaInfo.Builder(channels.get(currentChannelIndex).url)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType("videos/mp4")
        .setMetadata(metadata)
        .build();
    remoteMediaClient.load(mediaInfo);
  }

  @Override
  public void onSessionStarting(Session arg0)
  {
    Log.e("Tuts+", "onSessionsStarting");
  }

  /**
   * Starts casting only once the new session has a remote media client.
   */
  @Override
  public void onSessionStarted(Session arg0, String arg1)
  {
    if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null)
    {
      if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
      {
        castCurrentChannel();
      }
    }
  }

  @Override
  public void onSessionStartFailed(Session arg0, int arg1)
  {
    Log.v("Tuts+", "onSessionStartFailed");
  }

  @Override
  public void onSessionEnding(Session arg0)
  {
    Log.v("onSessionEnding+", "onSessionEnding");
  }

  @Override
  public void onSessionEnded(Session arg0, int arg1)
  {
    Log.e("onSessionEnded+", "onSessionEnded");
  }

  @Override
  public void onSessionResuming(Session arg0, String arg1)
  {
    Log.e("onSessionResuming+", "onSessionResuming");
  }

  @Override
  public void onSessionResumed(Session arg0, boolean arg1)
  {
    Log.e("Tuts+", "onSessionResumed");
    // A resumed session is given the current channel again.
    castCurrentChannel();
  }

  @Override
  public void onSessionResumeFailed(Session arg0, int arg1)
  {
    Log.e("Tuts+", "onSessionResumeFailed");
  }

  @Override
  public void onSessionSuspended(Session arg0, int arg1)
  {
    Log.e("Tuts+", "onSessionSuspended");
  }

  @Override
  public void onAppEnteredForeground()
  {
    Log.e("Tuts+", "onAppEnteredForeground");
  }

  @Override
  public void onAppEnteredBackground()
  {
    Log.e("Tuts+", "onAppEnteredBackground");
  }

  /**
   * Cast state drives local playback. When the connection is lost while the app is in the
   * foreground, local playback restarts if no player exists; in the background, the player is
   * released.
   */
  @Override
  public void onCastStateChanged(int state)
  {
    Log.v("onCastStateChanged+", "onCastStateChanged");
    switch (state)
    {
      case CastState.NO_DEVICES_AVAILABLE:
      {
        Log.v("CastState+", "NO_DEVICES_AVAILABLE");
        break;
      }
      // With no break, CONNECTING runs on into the NOT_CONNECTED handling below.
      case CastState.CONNECTING:
      {
        Log.v("CastState+", "CONNECTING");
      }
      case CastState.NOT_CONNECTED:
      {
        Log.v("CastState+", "NOT_CONNECTED");
        if (AppForegroundState.getInstance().isForeground())
        {
          castingLayout.setVisibility(View.GONE);
          if (player == null)
          {
            startPlayback(channels.get(currentChannelIndex).url, false);
          }
        }
        else
        {
          castingLayout.setVisibility(View.GONE);
          releasePlayer();
        }
        break;
      }
      case CastState.CONNECTED:
      {
        Log.v("CastState+", "CONNECTED");
        break;
      }
      default:
        break;
    }
  }

  /**
   * Saves the current serviceId under lastchannelname with a synchronous commit, reads it back and
   * derives channelRoomName from it, so connectChat joins the saved channel's room.
   */
  public void saveLastChannel()
  {
    sharedPrefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = sharedPrefs.edit();
    ed.putString("lastchannelname", channels.get(currentChannelIndex).serviceId);
    ed.commit();
    String MGroupName = sharedPrefs.getString("lastchannelname", "");
    Log.v("lastchannelname11", lastChannelName + " " + currentChannelIndex);
    channelRoomName = MGroupName + AppConfig.conferenceDomain;
  }

  /**
   * Disconnects chat, unregisters the three receivers, cancels the timer and toast, and releases
   * the player. All steps share one try, so if an earlier step throws, for example when
   * unregistering a receiver that is not registered, the later steps are skipped.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    try
    {
      if (xmppConnection != null)
      {
        xmppConnection.disconnect();
      }
      Log.v("onPause watch now", "onPause");
      unregisterReceiver(batteryReceiver);
      unregisterReceiver(receiver);
      unregisterReceiver(notificationReceiver);
      if (hideControlsTimer != null)
      {
        hideControlsTimer.cancel();
        hideControlsTimer = null;
      }
      if (toast != null)
      {
        toast.cancel();
        toast = null;
      }
      releasePlayer();
    }
    catch (Exception ex)
    {
      Log.v("Videowatchnow OnPause Exception", " " + ex.getMessage());
    }
  }

  /**
   * On API levels above 23, the player is also released at stop; releasePlayer does nothing if
   * onPause already released it.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    try
    {
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      if (Util.SDK_INT > 23)
      {
        releasePlayer();
      }
    }
    catch (Exception ex)
    {
      Log.v("onStop", "" + ex.getMessage());
    }
  }

  /**
   * Removes the Cast listeners under the same Play services test that added them, then drops the
   * chat connection, the connect thread, the loading dialog and the player.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    try
    {
      if (playServicesStatus == ConnectionResult.SUCCESS)
      {
        CastContext.getSharedInstance(this).removeAppVisibilityListener(this);
        CastContext.getSharedInstance(this).removeCastStateListener(this);
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
      }
      Log.v("onDestroy", "onDestroy");
      if (xmppConnection != null)
      {
        xmppConnection.disconnect();
      }
      if (xmppThread != null)
      {
        xmppThread.interrupt();
        xmppThread = null;
      }
      if (loadingDialog != null && loadingDialog.isShowing())
      {
        loadingDialog.dismiss();
      }
      releasePlayer();
    }
    catch (Exception e)
    {
      Log.e("UnRegister Receiver Error", "> " + e.getMessage());
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // Analytics activity reporting starts here and is stopped in onStop.
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }

  /**
   * Only the first result is read. A grant restarts the current channel; a denial, or an empty
   * result as when the request is cancelled, closes the activity.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    {
      startPlayback(channels.get(currentChannelIndex).url, false);
    }
    else
    {
      finish();
    }
  }

  // PlaybackControlView.VisibilityListener implementation

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // See whether the player view wants to handle media or DPAD keys events.
    return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
  }

  /**
   * The ExoPlayer controller may stay up only for URLs containing DVR; for other channels it is
   * hidden as soon as it appears. controlsRoot mirrors whatever visibility is reported.
   */
  @Override
  public void onVisibilityChange(int visibility)
  {
    if (visibility == View.VISIBLE)
    {
      if (!channels.get(currentChannelIndex).url.contains("DVR"))
      {
        playerView.hideController();
      }
    }
    controlsRoot.setVisibility(visibility);
  }

  /**
   * Slides the portrait list out and clears channelListOpen.
   */
  void hidePortraitChannelList()
  {
    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
    epgPortraitMenu.startAnimation(slideDown);
    epgPortraitMenu.setVisibility(View.GONE);
    channelListOpen = false;
  }

  /**
   * Slides the portrait list in, scrolled to the current channel.
   */
  void showPortraitChannelList()
  {
    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_up);
    epgPortraitMenu.startAnimation(slideUp);
    epgPortraitMenu.setVisibility(View.VISIBLE);
    channelPortraitList.setSelection(currentChannelIndex);
    channelPortraitList.smoothScrollToPosition(currentChannelIndex);
    channelListOpen = true;
  }

  /**
   * Hides only the landscape list, but clears the flag shared with the portrait list.
   */
  void hideLandscapeChannelList()
  {
    epgLeftMenu.setVisibility(View.GONE);
    channelListOpen = false;
  }

  /**
   * Requests the current channel's EPG from the server. The reply reaches onResponse under
   * EpgTask.tag, which fills epgItems; meanwhile the panel becomes visible at once, showing
   * whatever the list held before.
   */
  void showEpgPanel()
  {
    new EpgTask(VideoPlayerEXOWatchNow.this, this).execute(new String[]{channels.get(currentChannelIndex).serviceId});
    epgMenu.setVisibility(View.VISIBLE);
    rightPanelOpen = true;
  }

  void hideEpgPanel()
  {
    epgMenu.setVisibility(View.GONE);
    rightPanelOpen = false;
  }

  /**
   * Shows the landscape list scrolled to the current channel.
   */
  void showLandscapeChannelList()
  {
    epgLeftMenu.setVisibility(View.VISIBLE);
    channelMenuList.setSelection(currentChannelIndex);
    channelMenuList.smoothScrollToPosition(currentChannelIndex);
    channelPortraitList.setFastScrollEnabled(true);
    channelListOpen = true;
  }

  /**
   * Reads the playlist from the database and chooses the starting channel: a serviceId from the
   * intent wins, then the saved last channel, then index 0. With ids a, b, c, an intent id c and a
   * saved b, the index is 2; with no intent id it would be 1. If several entries match, the last
   * one wins.
   */
  void loadPlaylist()
  {
    sharedPrefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    int channelIndexPref = -1;
    int ServiceChannelIndex = -1;
    if (sharedPrefs.contains("lastchannelname"))
    {
      lastChannelName = sharedPrefs.getString("lastchannelname", "");
      Log.v("lastchannelname", lastChannelName + " " + currentChannelIndex);
    }

    PlaylistDao Playlist = new PlaylistDao(VideoPlayerEXOWatchNow.this);
    Playlist.open();
    channels = Playlist.getPlaylist();
    // fill channel names
    channelNames.clear();
    for (int i = 0; i < channels.size(); i++)
    {
      channelNames.add(channels.get(i).name);
      Log.v("InitPlaylist", i + " -- " + channels.get(i).name);
      if (initialServiceId.equals(channels.get(i).serviceId))
      {
        ServiceChannelIndex = i;
      }
      else if (lastChannelName.equals(channels.get(i).serviceId))
      {
        channelIndexPref = i;
      }
    }
    if (ServiceChannelIndex != -1)
    {
      currentChannelIndex = ServiceChannelIndex;
    }
    else if (channelIndexPref != -1)
    {
      currentChannelIndex = channelIndexPref;
    }
    else
    {
      currentChannelIndex = 0;
    }
    Playlist.close();

    // Fill menu list.
    sideMenuAdapter = new ArrayAdapter<PlaylistItem>(this, R.layout.playlistitem, channels)
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View view;
        // Rows are inflated fresh on every call. A channel whose errorCount has reached 1 gets the
        // warning layout, and the highlighted row gets the highlight colour.
        if (channels.get(position).errorCount < 1)
        {
          view = getLayoutInflater().inflate(R.layout.playlistitem, null);
        }
        else
        {
          view = getLayoutInflater().inflate(R.layout.playlistitem_warning, null);
        }
        TextView name = (TextView) view.findViewById(R.id.playlistitem);
        name.setText(channels.get(position).name);
        if (highlightSelected == true && position == currentChannelIndex)
        {
          selectedChannelIndex = position;
          name.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.redd));
        }
        else if (highlightSelected == false && position == selectedChannelIndex)
        {
          name.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.redd));
        }
        channelMenuList.invalidateViews();
        channelPortraitList.invalidateViews();
        return view;
      }
    };
    channelMenuList.setAdapter(sideMenuAdapter);
    channelPortraitList.setAdapter(sideMenuAdapter);

    // Landscape list tap. With a live Cast client, the index moves and the channel is cast.
    // Otherwise a new channel plays from its default position, while tapping the current channel
    // restarts its live stream only if an EPG programme was playing. The channel is then saved,
    // the list closed and the tap logged.
    channelMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        highlightSelected = true;
        if (playServicesStatus == ConnectionResult.SUCCESS)
        {
          if (CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null)
          {
            if (CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
            {
              // Cast branch: moving the index is enough, because castCurrentChannel loads that
              // channel on the receiver.
              if (currentChannelIndex != position)
              {
                epgItems.clear();
                currentChannelIndex = position;
              }
              else if (currentChannelIndex == position && playingFromEpg == true)
              {
                epgItems.clear();
                currentChannelIndex = position;
              }
              saveLastChannel();
              hideLandscapeChannelList();
              castCurrentChannel();

              analyticsTracker.send(new HitBuilders.EventBuilder()
                  .setCategory("WatchNowActivity")
                  .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                  .build());
            }
            else
            {
              if (currentChannelIndex != position)
              {
                epgItems.clear();
                currentChannelIndex = position;
                releasePlayer();
                // Clearing the resume point makes the new channel start at its default position
                // rather than at the old channel's position.
                resetPlaybackPosition();
                startPlayback(channels.get(currentChannelIndex).url, false);
                prepareChatRoom();
              }
              else if (currentChannelIndex == position && playingFromEpg == true)
              {
                // Same channel while an EPG programme plays: the player is rebuilt on the live URL
                // and keeps the saved resume point.
                epgItems.clear();
                currentChannelIndex = position;
                releasePlayer();
                startPlayback(channels.get(currentChannelIndex).url, false);
                prepareChatRoom();
              }
              saveLastChannel();
              hideLandscapeChannelList();
              analyticsTracker.send(new HitBuilders.EventBuilder()
                  .setCategory("WatchNowActivity")
                  .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                  .build());
            }
          }
          else
          {
            if (currentChannelIndex != position)
            {
              epgItems.clear();
              currentChannelIndex = position;
              releasePlayer();
              resetPlaybackPosition();
              startPlayback(channels.get(currentChannelIndex).url, false);
              prepareChatRoom();
            }
            else if (currentChannelIndex == position && playingFromEpg == true)
            {
              epgItems.clear();
              currentChannelIndex = position;
              releasePlayer();
              startPlayback(channels.get(currentChannelIndex).url, false);
              prepareChatRoom();
            }
            saveLastChannel();
            hideLandscapeChannelList();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("WatchNowActivity")
                .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                .build());
          }
        }
        else
        {
          if (currentChannelIndex != position)
          {
            epgItems.clear();
            currentChannelIndex = position;
            releasePlayer();
            resetPlaybackPosition();
            startPlayback(channels.get(currentChannelIndex).url, false);
            prepareChatRoom();
          }
          else if (currentChannelIndex == position && playingFromEpg == true)
          {
            epgItems.clear();
            currentChannelIndex = position;
            releasePlayer();
            startPlayback(channels.get(currentChannelIndex).url, false);
            prepareChatRoom();
          }
          saveLastChannel();
          hideLandscapeChannelList();
          analyticsTracker.send(new HitBuilders.EventBuilder()
              .setCategory("WatchNowActivity")
              .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
              .build());
        }
      }
    });

    // Portrait list tap. Unlike the landscape list, tapping the current channel without a Cast
    // client does nothing and the list stays open; only a different channel is played, saved and
    // logged.
    channelPortraitList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        highlightSelected = true;
        if (playServicesStatus == ConnectionResult.SUCCESS)
        {
          if (CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null)
          {
            if (CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
            {
              if (currentChannelIndex != position)
              {
                epgItems.clear();
                currentChannelIndex = position;
              }
              else if (currentChannelIndex == position && playingFromEpg == true)
              {
                epgItems.clear();
                currentChannelIndex = position;
              }
              saveLastChannel();
              hidePortraitChannelList();
              castCurrentChannel();

              analyticsTracker.send(new HitBuilders.EventBuilder()
                  .setCategory("WatchNowActivity")
                  .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                  .build());
            }
            else
            {
              if (currentChannelIndex != position)
              {
                epgItems.clear();
                currentChannelIndex = position;
                releasePlayer();
                resetPlaybackPosition();
                startPlayback(channels.get(currentChannelIndex).url, false);
                prepareChatRoom();
                saveLastChannel();
                hidePortraitChannelList();

                analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("WatchNowActivity")
                    .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                    .build());
              }
            }
          }
          else
          {
            if (currentChannelIndex != position)
            {
              epgItems.clear();
              currentChannelIndex = position;
              releasePlayer();
              resetPlaybackPosition();
              startPlayback(channels.get(currentChannelIndex).url, false);
              prepareChatRoom();
              saveLastChannel();
              hidePortraitChannelList();

              analyticsTracker.send(new HitBuilders.EventBuilder()
                  .setCategory("WatchNowActivity")
                  .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                  .build());
            }
          }
        }
        else
        {
          if (currentChannelIndex != position)
          {
            epgItems.clear();
            currentChannelIndex = position;
            releasePlayer();
            resetPlaybackPosition();
            startPlayback(channels.get(currentChannelIndex).url, false);
            prepareChatRoom();
            saveLastChannel();
            hidePortraitChannelList();

            analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("WatchNowActivity")
                .setAction("WatchNow Player channel name: " + channels.get(currentChannelIndex).name)
                .build());
          }
        }
      }
    });

    channelMenuList.setBackgroundColor(ContextCompat.getColor(this, R.color.light_grey));
    channelPortraitList.setBackgroundColor(ContextCompat.getColor(this, R.color.light_grey));
  }

  // Internal methods
  private void startPlayback(String url, boolean fromEPGList)
  {
    // Does nothing while a player exists, so every caller that changes streams must call
    // releasePlayer first.
    if (player == null)
    {
      // Clears any captions left over from the previous stream.
      playerView.getSubtitleView().onCues(new ArrayList<>());
      // Records whether this stream came from the EPG; swipes and list taps read this.
      playingFromEpg = fromEPGList;
      loadingIndicator.setVisibility(View.VISIBLE);
      streamType = C.TYPE_HLS;

      String userAgent = Util.getUserAgent(this, AppConfig.appName);
      // A new adaptive track selector, load control and track helper are built for each player,
      // all fed by the shared bandwidth meter.
      TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
      LoadControl loadControl = new DefaultLoadControl();

      trackDialogHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
      player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl, null);
      player.addListener(this);
      player.setAudioDebugListener(this);
      player.setVideoDebugListener(this);
      player.setMetadataOutput(this);

      // The factory is replaced on every build so it uses the current user agent and the bandwidth
      // meter.
      dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
      MediaSource videoSource = buildMediaSource(url);

      playerView.setPlayer(player);
      player.setPlayWhenReady(playWhenReady);

      // If storage permission is missing on API 23 or later, a request is made and this player is
      // discarded; onRequestPermissionsResult restarts playback once permission is granted.
      if (requestStoragePermissionIfNeeded())
      {
        player.release();
        player = null;
        return;
      }
      // Live path: seeks to the saved point if there is one, then records the position as soon as
      // prepare has been called.
      if (!fromEPGList)
      {
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition)
        {
          player.seekTo(resumeWindow, resumePosition);
        }
        // resetPosition is true only when there is no resume point, so a seek made just above is
        // kept.
        player.prepare(videoSource, !haveResumePosition, false);
        positionNeedsSave = false;
        savePlaybackPosition();
      }
      else if (fromEPGList)
      {
        // The EPG path prepares without seeking, so a programme link starts from the new player's
        // default position.
        player.prepare(videoSource, false, false);
        controllerHidden = true;
        playerView.showController();
      }
      // Controller policy: hidden for URLs without DVR, shown for 4 seconds for DVR URLs.
      if (!url.contains("DVR"))
      {
        controllerHidden = true;
        playerView.hideController();
      }
      else
      {
        controllerHidden = false;
        playerView.showController();
        hideControlsTimer = new CountDownTimer(4000, 1000)
        {
          public void onTick(long millisUntilFinished)
          {
          }

          public void onFinish()
          {
            controllerHidden = true;
            playerView.hideController();
          }
        }.start();
      }
    }
  }

  public void onSessionPaused()
  {

  }

  public void onSessionIdle()
  {

  }

  /**
   * Parses the URL into sourceUri and builds an HLS source, or an extractor source for other
   * types; both report load events to this activity through eventHandler.
   */
  private MediaSource buildMediaSource(String uri)
  {
    MediaSource ts_source;
    switch (streamType)
    {
      case C.TYPE_HLS:
      {
        sourceUri = Uri.parse(uri);
        Log.v("HlsMediaSource link", "" + sourceUri);
        ts_source = new HlsMediaSource(sourceUri, dataSourceFactory, eventHandler, this);
        return ts_source;
      }
      case C.TYPE_OTHER:
      {
        sourceUri = Uri.parse(uri);
        ts_source = new ExtractorMediaSource(sourceUri, dataSourceFactory, new DefaultExtractorsFactory(), eventHandler, this);
        return ts_source;
      }
      default:
      {
        sourceUri = Uri.parse(uri);
        ts_source = new ExtractorMediaSource(sourceUri, dataSourceFactory, new DefaultExtractorsFactory(), eventHandler, this);
        return ts_source;
      }
    }
  }

  /**
   * Keeps playWhenReady and the resume point from the player before releasing it, then drops the
   * player and its track helpers. With no player it does nothing.
   */
  private void releasePlayer()
  {
    if (player != null)
    {
      playWhenReady = player.getPlayWhenReady();
      savePlaybackPosition();
      player.release();
      player = null;
      trackSelector = null;
      trackDialogHelper = null;
    }
  }

  /**
   * Stores the current window and a position clamped at 0, or C.TIME_UNSET when the window is not
   * seekable; a seekable window at 12345 ms stores 12345.
   */
  private void savePlaybackPosition()
  {
    if (player != null)
    {
      resumeWindow = player.getCurrentWindowIndex();
      resumePosition = player.isCurrentWindowSeekable() ? Math.max(0L, player.getCurrentPosition()) : C.TIME_UNSET;
    }
  }

  /**
   * Clears the resume point, so the next live-path startPlayback prepares from the default
   * position.
   */
  private void resetPlaybackPosition()
  {
    resumeWindow = C.INDEX_UNSET;
    resumePosition = C.TIME_UNSET;
  }

  // ExoPlayer.EventListener implementation

  @Override
  public void onLoadingChanged(boolean isLoading)
  {
    // Do nothing.
  }

  /**
   * Delegates to the application object, passing the shared meter or null.
   */
  private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter)
  {
    return ((ApplicationClass) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  private HttpDataSource.Factory buildHttpFactory(boolean useBandwidthMeter)
  {
    return ((ApplicationClass) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  /**
   * Hides the indicator on every state change, then shows it again only while buffering. An ended
   * stream is restarted from its default position. Reaching READY clears the channel's errorCount,
   * so its list row drops the warning layout.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
  {
    loadingIndicator.setVisibility(View.GONE);

    if (playbackState == ExoPlayer.STATE_IDLE)
      Log.v("STATE_IDLE", "STATE_IDLE");

    if (playbackState == ExoPlayer.STATE_ENDED)
    {
      releasePlayer();
      resetPlaybackPosition();
      startPlayback(channels.get(currentChannelIndex).url, false);
    }
    if (playbackState == ExoPlayer.STATE_BUFFERING)
    {
      loadingIndicator.setVisibility(View.VISIBLE);
    }

    if (playbackState == ExoPlayer.STATE_READY)
    {
      channels.get(currentChannelIndex).errorCount = 0;
      loadingIndicator.setVisibility(View.GONE);
    }
  }

  /**
   * A discontinuity refreshes the resume point only after an error has set positionNeedsSave.
   */
  @Override
  public void onPositionDiscontinuity()
  {
    if (positionNeedsSave)
    {
      savePlaybackPosition();
    }
  }

  public void onAudioTrackWriteError(AudioTrack.WriteException e)
  {
  }

  public void onAudioTrackInitializationError(AudioTrack.InitializationException e)
  {
  }

  public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e)
  {
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest)
  {
    // Do nothing.
  }

  /**
   * Errors are handled only when nothing is being cast. Decoder failures get a specific toast.
   * Falling behind the live window clears the resume point, while any other error keeps the
   * current point; handleChannelError then decides between the offline dialog and the retry
   * dialog.
   */
  @Override
  public void onPlayerError(ExoPlaybackException e)
  {
    String errorString = null;
    // True when Play services are unavailable, when there is no Cast session, or when the session
    // has no remote client. Because of short-circuit evaluation, the third test runs only when a
    // session exists.
    if (playServicesStatus != ConnectionResult.SUCCESS
        || playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null
        || playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
    {
      if (e.type == ExoPlaybackException.TYPE_RENDERER)
      {
        Exception cause = e.getRendererException();
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException)
        {
          // Special case for decoder initialization failures.
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
              (MediaCodecRenderer.DecoderInitializationException) cause;
          // A null decoderName means no decoder could be found, and the cause separates a failed
          // decoder query, a required secure decoder, and a plain missing decoder for the MIME
          // type. A named decoder that failed to start gets its own message.
          if (decoderInitializationException.decoderName == null)
          {
            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)
            {
              errorString = getString(R.string.error_querying_decoders);
            }
            else if (decoderInitializationException.secureDecoderRequired)
            {
              errorString = getString(R.string.error_no_secure_decoder,
                  decoderInitializationException.mimeType);
            }
            else
            {
              errorString = getString(R.string.error_no_decoder,
                  decoderInitializationException.mimeType);
            }
          }
          else
          {
            errorString = getString(R.string.error_instantiating_decoder,
                decoderInitializationException.decoderName);
          }
        }
      }
      if (errorString != null)
      {
        showToast(errorString);
      }
      positionNeedsSave = true;
      if (isBehindLiveWindow(e))
      {
        resetPlaybackPosition();
      }
      else
      {
        savePlaybackPosition();
      }
      handleChannelError();
    }
  }

  /**
   * Warns when the mapped tracks include video or audio that this device cannot play, the case
   * that the support value 1 and the toast text describe.
   */
  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
  {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null)
    {
      if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == 1)
      {
        showToast("Media includes video tracks, but none are playable by this device");
      }
      if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == 1)
      {
        showToast("Media includes audio tracks, but none are playable by this device");
      }
    }
  }

  /**
   * Creates a fresh toast each time, separate from the toast field that the lifecycle methods
   * cancel.
   */
  private void showToast(String message)
  {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  /**
   * Walks the cause chain of a source error looking for BehindLiveWindowException; any other error
   * type returns false.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e)
  {
    if (e.type != ExoPlaybackException.TYPE_SOURCE)
    {
      return false;
    }
    Throwable cause = e.getSourceException();
    while (cause != null)
    {
      if (cause instanceof BehindLiveWindowException)
      {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  // SurfaceHolder.Callback implementation

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    Log.v("Error surfaceCreated", "surfaceCreated");
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    Log.v("Error surfaceChanged", "surfaceChanged");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    Log.v("Error surfaceDestroyed", "surfaceDestroyed");
  }

  /**
   * Empty input leaves the locale alone. Otherwise the JVM default locale and the base context
   * resources switch to the given language code, so strings fetched later use it.
   */
  public void applyLanguage(String lang)
  {
    if (!lang.equalsIgnoreCase(""))
    {
      locale = new Locale(lang);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
  }

  // VideoRendererEventListener implementation

  @Override
  public void onVideoEnabled(DecoderCounters counters)
  {
    Log.v("Error onVideoEnabled", "onVideoEnabled");
  }

  @Override
  public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
      long initializationDurationMs)
  {
    Log.v("Error onVideoDecoderInitialized", "onVideoDecoderInitialized");
  }

  @Override
  public void onVideoInputFormatChanged(Format format)
  {
    Log.v("Error onVideoInputFormatChanged", "onVideoInputFormatChanged");
  }

  @Override
  public void onDroppedFrames(int count, long elapsedMs)
  {
    Log.v("Error onDroppedFrames", "onDroppedFrames");
  }

  @Override
  public void onRenderedFirstFrame(Surface surface)
  {
  }

  @Override
  public void onVideoDisabled(DecoderCounters counters)
  {
  }

  /**
   * A decoded video size counts as success: the channel's errorCount is cleared and the EPG list
   * redrawn. For 3 seconds the badge shows HD when the height is 720 or more and SD otherwise,
   * then both hide; 1280x720 gives HD and 854x480 gives SD.
   */
  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
  {
    Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);
    channels.get(currentChannelIndex).errorCount = 0;
    epgAdapter.notifyDataSetChanged();
    new CountDownTimer(3000, 1000)
    {
      public void onTick(long millisUntilFinished)
      {
        if (height >= 720)
        {
          sdIcon.setVisibility(View.GONE);
          hdIcon.setVisibility(View.VISIBLE);
        }
        else
        {
          sdIcon.setVisibility(View.VISIBLE);
          hdIcon.setVisibility(View.GONE);
        }
      }

      public void onFinish()
      {
        sdIcon.setVisibility(View.GONE);
        hdIcon.setVisibility(View.GONE);
      }
    }.start();
  }

  @Override
  public void onRenderedFirstFrame()
  {
  }

  /**
   * Returns true when it has just asked for READ_EXTERNAL_STORAGE, which tells startPlayback to
   * abandon this build and wait for onRequestPermissionsResult.
   */
  @TargetApi(23)
  private boolean requestStoragePermissionIfNeeded()
  {
    boolean result = false;
    if (isStoragePermissionMissing(sourceUri))
    {
      requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
      result = true;
    }
    return result;
  }

  /**
   * Missing means API 23 or later without READ_EXTERNAL_STORAGE granted; the uri argument is not
   * consulted.
   */
  @TargetApi(23)
  private boolean isStoragePermissionMissing(Uri uri)
  {
    return Util.SDK_INT >= 23
        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
  }

  // SwipeListener methods

  @Override
  public void top2bottom(View v)
  {
    // Downward swipe in landscape, acted on only while not casting and not playing an EPG
    // programme. It closes the panels and moves to the previous channel, wrapping from index 0 to
    // the last one (0 to 9 with ten channels), then plays and saves it and rejoins chat.
    try
    {
      if (playServicesStatus != ConnectionResult.SUCCESS
          || playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null
          || playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
      {
        Log.v("top2bottom", "top2bottom");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          if (playingFromEpg == false)
          {
            highlightSelected = true;
            channelMenuList.invalidateViews();
            if (rightPanelOpen == true)
            {
              hideEpgPanel();
            }
            if (channelListOpen == true)
            {
              hideLandscapeChannelList();
            }
            openChannelsLandscapeButton.setVisibility(View.GONE);
            // releasePlayer saves the old position, resetPlaybackPosition clears it, and
            // savePlaybackPosition then finds no player and leaves it cleared, so the new channel
            // starts at its default position.
            releasePlayer();
            resetPlaybackPosition();
            savePlaybackPosition();
            if (currentChannelIndex > 0)
            {
              currentChannelIndex--;
            }
            else if (currentChannelIndex == 0)
            {
              // From the first channel, the swipe wraps to the last one.
              currentChannelIndex = channels.size() - 1;
            }
            startPlayback(channels.get(currentChannelIndex).url, false);
            saveLastChannel();
            channelMenuList.smoothScrollToPosition(currentChannelIndex);
            prepareChatRoom();
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.v("top2bottom Ex", "" + e.getMessage());
    }
  }

  /**
   * Upward swipe with the same conditions; it moves to the next channel and wraps from the last
   * back to 0, so 9 becomes 0 with ten channels.
   */
  @Override
  public void bottom2top(View v)
  {
    try
    {
      if (playServicesStatus != ConnectionResult.SUCCESS
          || playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null
          || playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
      {
        Log.v("bottom2top", "bottom2top");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

          if (playingFromEpg == false)
          {
            highlightSelected = true;
            channelMenuList.invalidateViews();
            if (rightPanelOpen == true)
            {
              hideEpgPanel();
            }
            if (channelListOpen == true)
            {
              hideLandscapeChannelList();
            }
            openChannelsLandscapeButton.setVisibility(View.GONE);
            releasePlayer();
            resetPlaybackPosition();
            savePlaybackPosition();
            if (currentChannelIndex + 1 < channels.size())
            {
              currentChannelIndex++;
            }
            else if (currentChannelIndex + 1 == channels.size())
            {
              currentChannelIndex = 0;
            }
            startPlayback(channels.get(currentChannelIndex).url, false);
            saveLastChannel();
            channelMenuList.smoothScrollToPosition(currentChannelIndex);
            prepareChatRoom();
          }
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("bottom2top Ex", "" + ex.getMessage());
    }
  }

  /**
   * Rightward swipe in landscape opens the channel list like openLandscapeChannels, but shows the
   * controller where that method hides it. An open EPG panel is only closed by this swipe.
   */
  @Override
  public void left2right(View v)
  {
    try
    {
      Log.v("left2right", "left2right");
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        upperMenu.setVisibility(View.GONE);
        lowerMenu.setVisibility(View.GONE);
        openChannelsLandscapeButton.setVisibility(View.GONE);
        if (channelListOpen == false)
        {
          if (rightPanelOpen == true)
          {
            hideEpgPanel();
          }
          else
          {
            if (controllerHidden == false)
            {
              controllerHidden = true;
              playerView.showController();
            }
            showLandscapeChannelList();
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.v("left2right Ex", "" + e.getMessage());
    }
  }

  /**
   * Leftward swipe in landscape closes an open channel list, or opens the EPG panel when both
   * panels are shut; with the EPG already open, only the menus are hidden. A 4-second timer also
   * hides the channel button again.
   */
  @Override
  public void right2left(View v)
  {
    try
    {
      Log.v("right2left", "right2left");
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        upperMenu.setVisibility(View.GONE);
        lowerMenu.setVisibility(View.GONE);
        openChannelsLandscapeButton.setVisibility(View.GONE);

        hideControlsTimer = new CountDownTimer(4000, 1000)
        {
          public void onTick(long millisUntilFinished)
          {
          }

          public void onFinish()
          {
            openChannelsLandscapeButton.setVisibility(View.GONE);
          }
        }.start();

        if (rightPanelOpen == false)
        {
          if (channelListOpen == true)
          {
            hideLandscapeChannelList();
          }
          else
          {
            if (controllerHidden == false)
            {
              controllerHidden = true;
              playerView.showController();
            }
            showEpgPanel();
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.v("right2left Ex", "" + e.getMessage());
    }
  }

  /**
   * Single-tap handler. It first toggles the ExoPlayer controller, which only DVR URLs may show,
   * then toggles the overlay menus for the current orientation with a 4-second auto-hide, and in
   * landscape closes whichever side panel was open.
   */
  @Override
  public void clickEvent(View v)
  {
    try
    {
      // Empties controlsRoot on every tap.
      controlsRoot.removeAllViews();
      if (channels.get(currentChannelIndex).url.contains("DVR"))
      {
        // A pending DVR auto-hide timer is cancelled and the controller hidden first.
        if (hideControlsTimer != null)
        {
          controllerHidden = false;
          playerView.hideController();
          hideControlsTimer.cancel();
          hideControlsTimer = null;
        }

        if (controllerHidden == false)
        {
          controllerHidden = true;
          playerView.showController();
        }
        else
        {
          controllerHidden = false;
          playerView.hideController();
        }
      }
      else
      {
        controllerHidden = true;
        playerView.hideController();
      }

      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (controlsShown == false)
        {
          if (hideControlsTimer != null)
          {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
          }
          controlsShown = true;

          // Called for its side effect of updating the network icon; the result is ignored.
          isNetworkAvailable(VideoPlayerEXOWatchNow.this);

          upperMenu.setVisibility(View.VISIBLE);
          screenRotationButton.setImageResource(R.drawable.exit_rotation);
          lowerMenu.setVisibility(View.GONE);
          openChannelsLandscapeButton.setVisibility(View.VISIBLE);

          if (channels.get(currentChannelIndex).url.contains("DVR"))
          {
            controllerHidden = false;
            playerView.showController();
          }
          else
          {
            controllerHidden = true;
            playerView.hideController();
          }

          hideEpgPanel();
          hideLandscapeChannelList();

          // After 4 seconds this resets controlsShown and hides the menus and the controller.
          hideControlsTimer = new CountDownTimer(4000, 1000)
          {
            public void onTick(long millisUntilFinished)
            {
            }

            public void onFinish()
            {
              controlsShown = false;
              upperMenu.setVisibility(View.GONE);
              lowerMenu.setVisibility(View.GONE);
              openChannelsLandscapeButton.setVisibility(View.GONE);
              controllerHidden = true;
              playerView.hideController();
            }
          }.start();
        }
        else
        {
          // A second tap while the menus are up hides everything and cancels the auto-hide.
          controlsShown = false;
          upperMenu.setVisibility(View.GONE);
          lowerMenu.setVisibility(View.GONE);
          openChannelsLandscapeButton.setVisibility(View.GONE);
          controllerHidden = true;
          playerView.hideController();
          if (hideControlsTimer != null)
          {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
          }
        }

        // In landscape a tap also closes an open side panel, the EPG panel first; while an EPG
        // programme plays, the controller follows controllerHidden.
        if (rightPanelOpen == true)
        {
          upperMenu.setVisibility(View.GONE);
          hideEpgPanel();
        }
        else if (channelListOpen == true)
        {
          upperMenu.setVisibility(View.GONE);
          hideLandscapeChannelList();
        }
        else if (playingFromEpg == true)
        {
          if (controllerHidden == false)
          {
            playerView.showController();
          }
          else
          {
            playerView.hideController();
          }
        }
      }
      else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        // Portrait: hides the keyboard and any open channel list before toggling the menus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        openChannelsLandscapeButton.setVisibility(View.GONE);

        if (channelListOpen == true)
        {
          hidePortraitChannelList();
        }

        if (controlsShown == false)
        {
          isNetworkAvailable(VideoPlayerEXOWatchNow.this);
          controlsShown = true;
          upperMenu.setVisibility(View.VISIBLE);
          screenRotationButton.setImageResource(R.drawable.screen_rotation);
          lowerMenu.setVisibility(View.GONE);

          if (channels.get(currentChannelIndex).url.contains("DVR"))
          {
            controllerHidden = false;
            playerView.showController();
          }
          else
          {
            controllerHidden = true;
            playerView.hideController();
          }
          hideControlsTimer = new CountDownTimer(4000, 1000)
          {
            public void onTick(long millisUntilFinished)
            {
            }

            public void onFinish()
            {
              controlsShown = false;
              lowerMenu.setVisibility(View.GONE);
              upperMenu.setVisibility(View.GONE);
              controllerHidden = true;
              playerView.hideController();
            }
          }.start();
        }
        else
        {
          controlsShown = false;
          lowerMenu.setVisibility(View.GONE);
          upperMenu.setVisibility(View.GONE);
          controllerHidden = true;
          playerView.hideController();
          if (hideControlsTimer != null)
          {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
          }
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("ClickEvent", "" + ex.getMessage());
    }
  }

  /**
   * Handles server replies for the service purchase, bundle purchase and EPG tasks, told apart by
   * the tag each task passes. Parse errors and missing fields are caught and only logged.
   */
  @Override
  public void onResponse(String FromClass, int status, String jsonResponse)
  {
    if (FromClass.equals(PurchaseServiceTask.tag))
    {
      try
      {
        // A 200 reply with a status field is either a Failed message shown to the user or a
        // successful purchase, after which the current channel plays again, on the receiver when
        // casting. An empty 200 body does nothing.
        if (status == 200)
        {
          if (!jsonResponse.equals(""))
          {
            JSONObject json = new JSONObject(jsonResponse);
            if (!json.isNull("status"))
            {
              if (json.getString("status").equals("Failed"))
              {
                AppUtils.showPurchaseConfirmationDialog(
                    VideoPlayerEXOWatchNow.this,
                    "Failed",
                    json.getString("msg")
                );
              }
              else
              {
                if (playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
                {
                  loadMediaToCast();
                }
                else
                {
                  // A service purchase restarts on the live path, reusing any saved resume point.
                  releasePlayer();
                  startPlayback(channels.get(currentChannelIndex).url, false);
                  prepareChatRoom();
                }
              }
            }
          }
        }
        else if (status == 401)
        {
          // 401 asks the user to register, 203 returns to the splash screen, 400 and 500 report a
          // server issue, 403 maps the body's code to a message, and any other status shows the
          // not-connected notice.
          AppUtils.showRegistrationDialog(
              VideoPlayerEXOWatchNow.this,
              getResources().getString(R.string.failed),
              getResources().getString(R.string.unauthorized_access)
          );
        }
        else if (status == 203)
        {
          AppUtils.openSplashScreen(VideoPlayerEXOWatchNow.this);
        }
        else if (status == 400 || status == 500)
        {
          AppUtils.showNoticeDialog(VideoPlayerEXOWatchNow.this,
              getResources().getString(R.string.server_issue),
              getResources().getString(R.string.please_try_again_later));
        }
        else if (status == 403)
        {
          // Code -6 maps to the not_enough_balance text and -43 or -44 to insufficient_quota, both
          // naming the current channel; 14020008 maps to failure_account_subtitle and anything
          // else to no_balance.
          JSONObject json = new JSONObject(jsonResponse);
          if (json.getString("code").equals("-6"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.not_enough_balance) + " " + channels.get(currentChannelIndex).name +
                    " " + getResources().getString(R.string.not_enough_balance1)
            );
          }
          else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.insufficient_quota) + " " + channels.get(currentChannelIndex).name +
                    " " + getResources().getString(R.string.insufficient_quota1)
            );
          }
          else if (json.getString("code").equals("14020008"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.failure_account_subtitle)
            );
          }
          else
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.no_balance));
          }
        }
        else
        {
          AppUtils.showNoticeDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected),
              getResources().getString(R.string.please_go_to_settings_and_connect));
        }
      }
      catch (Exception ex)
      {
        Log.v("Exception", "" + ex.getMessage());
      }
    }
    else if (FromClass.equals(BundlePurchaseTask.tag))
    {
      try
      {
        if (status == 200)
        {
          if (!jsonResponse.equals(""))
          {
            JSONObject json = new JSONObject(jsonResponse);
            if (!json.isNull("status"))
            {
              if (json.getString("status").equals("Failed"))
              {
                AppUtils.showPurchaseConfirmationDialog(
                    VideoPlayerEXOWatchNow.this,
                    getResources().getString(R.string.failed),
                    json.getString("msg")
                );
              }
              else
              {
                if (playServicesStatus == ConnectionResult.SUCCESS && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
                {
                  loadMediaToCast();
                }
                else
                {
                  releasePlayer();
                  // A bundle purchase restarts on the EPG path, so no resume point is used and the
                  // controller is shown.
                  startPlayback(channels.get(currentChannelIndex).url, true);
                  prepareChatRoom();
                }
              }
            }
          }
        }
        else if (status == 401)
        {
          AppUtils.showRegistrationDialog(
              VideoPlayerEXOWatchNow.this,
              getResources().getString(R.string.failed),
              getResources().getString(R.string.unauthorized_access)
          );
        }
        else if (status == 203)
        {
          AppUtils.openSplashScreen(VideoPlayerEXOWatchNow.this);
        }
        else if (status == 400 || status == 500)
        {
          AppUtils.showNoticeDialog(VideoPlayerEXOWatchNow.this,
              getResources().getString(R.string.server_issue),
              getResources().getString(R.string.please_try_again_later));
        }
        else if (status == 403)
        {
          // Looks up the bundle's name for the message; an unknown id leaves the name empty.
          JSONObject json = new JSONObject(jsonResponse);
          BundleDao bun = new BundleDao(this);
          bun.open();
          Bundle2 bundle = bun.getBundle(selectedBundleId);
          String BundleName = "";
          if (bundle != null)
          {
            BundleName = bundle.name;
          }
          bun.close();
          if (json.getString("code").equals("-6"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.not_enough_balance) + " " + BundleName +
                    " " + getResources().getString(R.string.not_enough_balance1)
            );
          }
          else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.insufficient_quota) + " " + BundleName +
                    " " + getResources().getString(R.string.insufficient_quota1)
            );
          }
          else if (json.getString("code").equals("14020008"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.failure_account_subtitle)
            );
          }
          else
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.no_balance));
          }
        }
        else
        {
          AppUtils.showNoticeDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected),
              getResources().getString(R.string.please_go_to_settings_and_connect));
        }
      }
      catch (Exception ex)
      {
        Log.v("Exception", "" + ex.getMessage());
      }
    }
    else if (FromClass.equals(EpgTask.tag))
    {
      // EPG reply. On success the list is rebuilt with the live entry first, the progress bar is
      // hidden and the list gets focus.
      try
      {
        if (status == 200)
        {
          if (!jsonResponse.equals(""))
          {
            JSONObject json = new JSONObject(jsonResponse);
            if (!json.isNull("status"))
            {
              if (json.getString("status").equals("Failed"))
              {
                AppUtils.showPurchaseConfirmationDialog(
                    VideoPlayerEXOWatchNow.this,
                    getResources().getString(R.string.failed),
                    json.getString("msg")
                );
              }
              else
              {
                JSONArray JsonVideos = json.getJSONArray("msg");
                epgItems.clear();
                selectedEpgIndex = 0;
                // Live entry: its name is the channel URL, so choosing row 0 plays the live stream
                // through startPlayback.
                Channel ep = new Channel();
                ep.name = channels.get(currentChannelIndex).url;
                ep.id = "Live Channel";
                epgItems.add(ep);
                // Each programme is stored with title in id, start in url, stop in logo and link
                // in name. A missing key throws, leaving the list as built so far and skipping the
                // UI update below.
                for (int i = 0; i < JsonVideos.length(); i++)
                {
                  JSONObject jsonVid = JsonVideos.getJSONObject(i);
                  Channel epg = new Channel();
                  epg.id = jsonVid.getString("title");
                  epg.url = jsonVid.getString("start");
                  epg.logo = jsonVid.getString("stop");
                  epg.name = jsonVid.getString("link");
                  epgItems.add(epg);
                  Log.v("EPG", "" + epg.name.toString());
                }
                epgAdapter.notifyDataSetChanged();
                epgProgress.setVisibility(View.GONE);
                epgList.setVisibility(View.VISIBLE);
                epgList.requestFocus();
                sideMenuTitle.setVisibility(View.VISIBLE);
                epgTitle.setVisibility(View.GONE);
              }
            }
          }
        }
        else if (!jsonResponse.equals(""))
        {
          // Non-200 replies are acted on only when there is a body, and it must parse as JSON or
          // the catch swallows it. 400 means the channel has no active EPG, and that text is shown
          // in place of the list.
          new JSONObject(jsonResponse);
          if (status == 400)
          {
            epgTitle.setVisibility(View.VISIBLE);
            epgTitle.setText(getResources().getString(R.string.inactive_epg_alert));
            epgProgress.setVisibility(View.GONE);
            epgList.setVisibility(View.GONE);
            sideMenuTitle.setVisibility(View.GONE);
          }
          else if (status == 401)
          {
            AppUtils.showRegistrationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.failed),
                getResources().getString(R.string.unauthorized_access)
            );
          }
          else if (status == 203)
          {
            AppUtils.openSplashScreen(VideoPlayerEXOWatchNow.this);
          }
          else if (status == 500)
          {
            AppUtils.showNoticeDialog(VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.server_issue),
                getResources().getString(R.string.please_try_again_later));
          }
          else
          {
            AppUtils.showNoticeDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected),
                getResources().getString(R.string.please_go_to_settings_and_connect));
          }
        }
      }
      catch (Exception ex)
      {
        Log.v("Exception", "" + ex.getMessage());
      }
    }
  }

  /**
   * Appends number + 1 to the typed channel number and tunes to that entry when it exists, as long
   * as the digits plus number stay below 1000. From an empty field with number 4: the check reads
   * 4, the field becomes 5, nbr is 4, and index 4 plays from its default position. Within this
   * branch the field is emptied afterwards.
   */
  void appendChannelDigit(int number)
  {
    try
    {
      if (Integer.valueOf(channelNumberText.getText().toString() + number) < 1000)
      {
        channelNumberText.setText("" + channelNumberText.getText() + (number + 1));
        channelNumberText.setVisibility(View.GONE);
        int nbr = Integer.valueOf(channelNumberText.getText().toString()) - 1;
        if (channels.size() > nbr)
        {
          currentChannelIndex = nbr;
          channelMenuList.setSelection(currentChannelIndex);
          releasePlayer();
          resetPlaybackPosition();
          startPlayback(channels.get(currentChannelIndex).url, false);
          selectedEpgIndex = 0;
          epgList.setSelection(0);
        }
        channelNumberText.setText("");
        channelNumberText.setVisibility(View.GONE);
      }
    }
    catch (Exception ex)
    {
      Log.v("ChangeChannel Exception", "" + ex.getMessage());
    }
  }

  /**
   * When offline, only the Wi-Fi dialog is shown. Otherwise the channel's errorCount goes up and a
   * dialog offers Retry on the same channel, Next with wrap-around to 0, or Exit. errorHandling is
   * cleared as soon as the dialog is built, not when it closes.
   */
  private void handleChannelError()
  {
    try
    {
      if (!AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this))
      {
        AppUtils.showWifiNotConnectedDialog(VideoPlayerEXOWatchNow.this);
      }
      else if (errorHandling == false)
      {
        errorHandling = true;
        // After the increment, a count of 1 or more opens the dialog; the count returns to 0 once
        // the channel reaches READY or reports a video size.
        channels.get(currentChannelIndex).errorCount++;
        if (channels.get(currentChannelIndex).errorCount >= 1)
        {
          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
          View dialogView = getLayoutInflater().inflate(R.layout.watchnow_display_error, null);
          dialogBuilder.setView(dialogView);
          channelErrorDialog = dialogBuilder.create();
          channelErrorDialog.show();
          channelErrorDialog.setCancelable(true);
          channelErrorDialog.setCanceledOnTouchOutside(false);

          TextView icon_desc = (TextView) dialogView.findViewById(R.id.icon_type_description);
          icon_desc.setText(R.string.inactive_channel_alert_description);
          Button retry = (Button) dialogView.findViewById(R.id.retry);
          retry.setText(R.string.retry);
          Button next = (Button) dialogView.findViewById(R.id.next);
          next.setText(R.string.next);
          Button cancel = (Button) dialogView.findViewById(R.id.cancel);
          cancel.setText(R.string.options_exit);
          retry.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              channelErrorDialog.dismiss();
              releasePlayer();
              startPlayback(channels.get(currentChannelIndex).url, false);
              sideMenuAdapter.notifyDataSetChanged();
            }
          });
          next.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              channelErrorDialog.dismiss();

              // Next wraps from the last channel to index 0, keeps the resume point, closes the
              // landscape list, and moves the chat room and the saved channel along.
              if (currentChannelIndex + 1 < channels.size())
              {
                currentChannelIndex++;
                releasePlayer();
                startPlayback(channels.get(currentChannelIndex).url, false);
                sideMenuAdapter.notifyDataSetChanged();
              }
              else
              {
                currentChannelIndex = 0;
                releasePlayer();
                startPlayback(channels.get(currentChannelIndex).url, false);
                sideMenuAdapter.notifyDataSetChanged();
              }
              if (channelListOpen)
              {
                hideLandscapeChannelList();
              }

              prepareChatRoom();
              saveLastChannel();
            }
          });
          cancel.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              channelErrorDialog.dismiss();
              releasePlayer();
              finish();
            }
          });
        }
        else if (channels.get(currentChannelIndex).errorCount < 1)
        {
          Log.v("nnnn", "<1");
          releasePlayer();
          startPlayback(channels.get(currentChannelIndex).url, false);
        }

        boolean cont = false;
        for (int i = 0; i < channels.size(); i++)
        {
          if (channels.get(i).errorCount < 1)
          {
            cont = true;
          }
        }
        // Redraws the lists so the failing channel shows the warning row.
        sideMenuAdapter.notifyDataSetChanged();
        errorHandling = false;
      }
    }
    catch (Exception ex)
    {
      Log.v("Exception", "" + ex.getMessage());
    }
  }

  /**
   * Re-applies the saved language, then opens a borderless dialog sized to the display minus 120
   * px in width and 140 px in height, so 1080x1920 gives 960x1780. The caption and quality buttons
   * are chosen from the player's state, and each opens the track picker for the matching renderer.
   */
  public void showCaptionsDialog()
  {
    SharedPreferences prefs = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
    applyLanguage(prefs.getString(AppConfig.languagesKey, ""));

    final Dialog view = new Dialog(VideoPlayerEXOWatchNow.this);
    view.requestWindowFeature(Window.FEATURE_NO_TITLE);

    int dialogWidth = getResources().getDisplayMetrics().widthPixels - 120;
    int dialogHeight = getResources().getDisplayMetrics().heightPixels - 140;
    Window window = view.getWindow();
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.gravity = Gravity.CENTER;
    lp.height = dialogHeight;
    lp.width = dialogWidth;
    window.setAttributes(lp);

    view.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    view.setContentView(R.layout.cc_vod_menu_bar);
    view.setCanceledOnTouchOutside(true);
    view.show();

    captionsOnButton = (Button) view.findViewById(R.id.buttoncc);
    captionsOffButton = (Button) view.findViewById(R.id.buttonccdisable);
    adaptiveBitrateOnButton = (Button) view.findViewById(R.id.adaptive_bitrate_enabled);
    adaptiveBitrateOffButton = (Button) view.findViewById(R.id.adaptive_bitrate_disabled);

    // Disable Adaptive Bitrate while the player is idle or buffering.
    if (player != null)
    {
      // Shows the disabled quality button while the player is idle or buffering; the mapped track
      // info below can override this.
      if (player.getPlaybackState() == ExoPlayer.STATE_IDLE || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING)
      {
        adaptiveBitrateOnButton.setVisibility(View.GONE);
        adaptiveBitrateOffButton.setVisibility(View.VISIBLE);
      }

      MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      if (mappedTrackInfo != null)
      {
        // Buttons are chosen by whether renderer index 2 has more than one track group and whether
        // renderer index 1 has any; without mapped info, both fall back to their disabled forms.
        if (mappedTrackInfo.getTrackGroups(2).length > 1)
        {
          captionsOnButton.setVisibility(View.VISIBLE);
          captionsOffButton.setVisibility(View.GONE);
        }
        else
        {
          captionsOnButton.setVisibility(View.GONE);
          captionsOffButton.setVisibility(View.VISIBLE);
        }
        if (mappedTrackInfo.getTrackGroups(1).length > 0)
        {
          adaptiveBitrateOnButton.setVisibility(View.VISIBLE);
          adaptiveBitrateOffButton.setVisibility(View.GONE);
        }
        else
        {
          adaptiveBitrateOnButton.setVisibility(View.GONE);
          adaptiveBitrateOffButton.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        captionsOnButton.setVisibility(View.GONE);
        captionsOffButton.setVisibility(View.VISIBLE);
        adaptiveBitrateOnButton.setVisibility(View.GONE);
        adaptiveBitrateOffButton.setVisibility(View.VISIBLE);
      }
    }
    // Both caption buttons end up hidden whatever was chosen above, so only the quality buttons
    // appear.
    captionsOnButton.setVisibility(View.GONE);
    captionsOffButton.setVisibility(View.GONE);
    // Finds the renderer whose type is text, tags the button with that renderer index and opens
    // the track picker on it. v is this button, so its tag is the index just set.
    captionsOnButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          view.dismiss();
          if (player != null)
          {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null)
            {
              for (int i = 0; i < mappedTrackInfo.length; i++)
              {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length != 0)
                {
                  int label;
                  switch (player.getRendererType(i))
                  {
                    case C.TRACK_TYPE_TEXT:
                      label = R.string.choose_captions;
                      captionsOnButton.setText(label);
                      captionsOnButton.setTag(i);

                      mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                      if (mappedTrackInfo != null)
                      {
                        trackDialogHelper.show(
                            VideoPlayerEXOWatchNow.this,
                            captionsOnButton.getText(),
                            trackSelector.getCurrentMappedTrackInfo(),
                            (int) v.getTag());
                      }
                      break;
                      default:
                        break;
                  }
                }
              }
            }
          }
        }
        catch (Exception ex)
        {
          Log.v("CCButtonEnabled", "" + ex.getMessage());
        }
      }
    });

    // Same search for the video renderer, opening the quality picker.
    adaptiveBitrateOnButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          view.dismiss();
          if (player != null)
          {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null)
            {
              for (int i = 0; i < mappedTrackInfo.length; i++)
              {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length != 0)
                {
                  int label;
                  switch (player.getRendererType(i))
                  {
                    case C.TRACK_TYPE_VIDEO:
                      label = R.string.quality;
                      adaptiveBitrateOnButton.setText(label);
                      adaptiveBitrateOnButton.setTag(i);
                      Log.v("button Tag", "" + adaptiveBitrateOnButton.getTag());

                      mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                      if (mappedTrackInfo != null)
                      {
                        trackDialogHelper.show(
                            VideoPlayerEXOWatchNow.this,
                            adaptiveBitrateOnButton.getText(),
                            trackSelector.getCurrentMappedTrackInfo(),
                            (int) v.getTag());
                      }
                      break;
                      default:
                        break;
                  }
                }
              }
            }
          }
        }
        catch (Exception ex)
        {
          Log.v("CCButtonEnabled", "" + ex.getMessage());
        }
      }
    });
  }

  /**
   * True only when a network is connected and updateNetworkIcon accepts its type; the call also
   * refreshes the icon.
   */
  public boolean isNetworkAvailable(Context context)
  {
    NetworkInfo networkInfo = ConnectivityChecker.getActiveNetworkInfo(context);
    return (networkInfo != null && networkInfo.isConnected() &&
        updateNetworkIcon(networkInfo.getType(), networkInfo.getSubtype()));
  }

  /**
   * Sets the status icon and returns true for Wi-Fi and for the UMTS, EVDO 0/A/B, HSDPA, HSUPA,
   * EHRPD, HSPA, LTE and HSPA+ mobile types. It returns false for GPRS, EDGE, CDMA, 1xRTT, iDEN,
   * any other mobile subtype and any other network kind. Some accepted types keep the previous
   * icon.
   */
  public boolean updateNetworkIcon(int netType, int networkType)
  {
    boolean mobile_network = true;
    if (netType == ConnectivityManager.TYPE_WIFI)
    {
      wifiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi));
    }
    else if (netType == ConnectivityManager.TYPE_MOBILE)
    {
      switch (networkType)
      {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        {
          mobile_network = false;
          break;
        }
        case TelephonyManager.NETWORK_TYPE_EDGE:
        {
          wifiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
          mobile_network = false;
          break;
        }
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        {
          break;
        }
        case TelephonyManager.NETWORK_TYPE_CDMA:
        {
          mobile_network = false;
          break;
        }
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        {
          mobile_network = false;
          break;
        }
        case TelephonyManager.NETWORK_TYPE_HSPA:
        {
          wifiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h));
          break;
        }
        case TelephonyManager.NETWORK_TYPE_IDEN:
        {
          wifiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
          mobile_network = false;
          break;
        }
        case TelephonyManager.NETWORK_TYPE_LTE:
        {
          wifiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lte));
          break;
        }
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        {
          wifiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h_plus));
          break;
        }
        default:
        {
          mobile_network = false;
        }
      }
    }
    else
    {
      mobile_network = false;
    }
    return mobile_network;
  }

  /**
   * Rearranges the layout for the new orientation. Landscape goes fullscreen with chat hidden and
   * shows the channel button for 4 seconds. Portrait closes the track dialog and side panels,
   * recomputes the 16:9 height, and shows the chat when online or the reconnect panel otherwise.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      if (channelListOpen == true)
      {
        hidePortraitChannelList();
      }
      openChannelsLandscapeButton.setVisibility(View.VISIBLE);
      hideControlsTimer = new CountDownTimer(4000, 1000)
      {
        public void onTick(long millisUntilFinished)
        {
        }

        public void onFinish()
        {
          openChannelsLandscapeButton.setVisibility(View.GONE);
        }
      }.start();

      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      playerContainer.setLayoutParams(lp);

      blackOverlay.setVisibility(View.GONE);
      reconnectLayout.setVisibility(View.GONE);
      chatList.setVisibility(View.GONE);
      messageBoxLayout.setVisibility(View.GONE);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

      lowerMenu.setVisibility(View.GONE);
    }
    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    {
      if (TrackSelectionHelper.dialog != null && TrackSelectionHelper.dialog.isShowing())
      {
        TrackSelectionHelper.dialog.dismiss();
      }
      openChannelsLandscapeButton.setVisibility(View.GONE);
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(attrs);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

      lowerMenu.setVisibility(View.GONE);
      upperMenu.setVisibility(View.GONE);
      hideEpgPanel();
      hideLandscapeChannelList();

      blackOverlay.setVisibility(View.VISIBLE);

      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int width = size.x;
      playerHeight = width * 9 / 16;
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
      playerContainer.setLayoutParams(lp);

      if (AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this))
      {
        chatList.setVisibility(View.VISIBLE);
        messageBoxLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        reconnectLayout.setVisibility(View.VISIBLE);
        chatList.setVisibility(View.GONE);
        messageBoxLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Stores the connection and adds a listener for group-chat messages. Smack calls the listener
   * off the main thread, so each accepted message is posted through uiHandler before the adapter
   * is touched. Messages whose full sender equals the msisdn, or that have no body, are skipped.
   */
  public void listenForChat(final XMPPConnection mXmppConnection)
  {
    xmppConnection = mXmppConnection;
    if (mXmppConnection != null)
    {
      PacketFilter filter = new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.groupchat);
      mXmppConnection.addPacketListener(new org.jivesoftware.smack.PacketListener()
      {
        @Override
        public void processPacket(org.jivesoftware.smack.packet.Packet packet)
        {
          final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
          String SenderPhone = message.getFrom();
          Log.v("SenderPhone", "" + StringUtils.parseResource(SenderPhone));
          final String userRecivedFrom = StringUtils.parseResource(SenderPhone);

          if ((!userMsisdn.equals(SenderPhone)) && (message.getBody() != null))
          {
            String fromName = StringUtils.parseBareAddress(message.getFrom());
            final String MSG = message.getBody();
            Log.i("XMPPChatDemoActivity ", " Text Recieved "
                + message.getBody() + " from " + fromName
                + " NickName: " + mXmppConnection.getUser()
                + "   SenderPhone: " + userRecivedFrom);
            uiHandler.post(new Runnable()
            {
              @Override
              public void run()
              {
                Bundle3 chat = new Bundle3();
                chat.name = userRecivedFrom;
                chat.url = MSG;
                // Evicts the sender's cached profile picture from memory and disk, so the latest
                // one is loaded for this message.
                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AppConfig.profilePicturesUrl + chat.name, MainActivity.imageLoader.getMemoryCache());
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AppConfig.profilePicturesUrl + chat.name, MainActivity.imageLoader.getDiskCache());

                chat.logo = AppConfig.profilePicturesUrl + chat.name;
                Log.v("eee recieved  ", "" + chat.name);
                chatMessages.add(chat);
                chatAdapter.notifyDataSetChanged();
              }
            });
          }
        }
      }, filter);
    }
  }

  /**
   * Shows a loading dialog and connects on a new thread: TLS required, SASL PLAIN, login with the
   * stored msisdn, available presence, the message listener, then joining channelRoomName under
   * the msisdn. XMPP failures, and state errors after login, show the reconnect panel on the UI
   * thread; the dialog is dismissed at the end.
   */
  public void connectChat()
  {
    loadingDialog = AppUtils.showHiddenLoadingDialog(this);
    xmppThread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        //Create a connection
        System.setProperty("smack.debugEnabled", "true");
        XMPPConnection.DEBUG_ENABLED = true;
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        MjXmppConfig = new ConnectionConfiguration(AppConfig.chatServerHost, AppConfig.chatServerPort);
        MjXmppConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        MjXmppConfig.setSASLAuthenticationEnabled(true);
        MjXmppConfig.setDebuggerEnabled(true);
        MjXmppConfig.setServiceName("chat.example");
        xmppConnection = new XMPPConnection(MjXmppConfig);
        try
        {
          if (xmppConnection != null)
          {
            // The new connection is disconnected before connecting; a connect failure here is only
            // logged.
            xmppConnection.disconnect();
            try
            {
              if (xmppConnection != null)
              {
                xmppConnection.connect();
              }
            }
            catch (Exception ex)
            {
              Log.e("mXmppConnection Ex", "" + ex.getMessage());
            }
          }
          else
          {
            xmppConnection.connect();
          }
          try
          {
            // An IllegalStateException from login is logged, and the code carries on to presence
            // and joining the room.
            xmppConnection.login(userMsisdn, userPassword, "Android");
          }
          catch (IllegalStateException e)
          {
            Log.e("MessagingService", "Already Logged in as " + xmppConnection.getUser());
          }

          try
          {
            org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available);
            xmppConnection.sendPacket((org.jivesoftware.smack.packet.Packet) presence);
            listenForChat(xmppConnection);

            multiChatRoom = new org.jivesoftware.smackx.muc.MultiUserChat(xmppConnection, channelRoomName);
            multiChatRoom.join(userMsisdn);

            sendButton.setEnabled(true);
          }
          catch (IllegalStateException e)
          {
            Log.e("presence", "" + e.getMessage());
            runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                reconnectLayout.setVisibility(View.VISIBLE);
                chatList.setVisibility(View.GONE);
                messageBoxLayout.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
              }
            });
          }
          catch (Exception e)
          {
            Log.e("presence e", "" + e.getMessage());
          }
        }
        catch (XMPPException e)
        {
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              reconnectLayout.setVisibility(View.VISIBLE);
              chatList.setVisibility(View.GONE);
              messageBoxLayout.setVisibility(View.GONE);
              getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
          });
        }
        if (loadingDialog != null && loadingDialog.isShowing())
        {
          loadingDialog.dismiss();
        }
      }
    });
    // The thread was created just above, so it is always NEW and starts here.
    if (xmppThread.getState().equals(Thread.State.NEW))
    {
      xmppThread.start();
    }
    loadingDialog.show();
  }

  /**
   * Does nothing until connectChat has created a room. Otherwise it leaves the old room, clears
   * the messages and joins the current channel's room with the msisdn as nickname; failures are
   * only logged.
   */
  public void prepareChatRoom()
  {
    if (multiChatRoom != null)
    {
      try
      {
        if (multiChatRoom.isJoined())
        {
          multiChatRoom.leave();
        }
        chatMessages.clear();

        multiChatRoom = new org.jivesoftware.smackx.muc.MultiUserChat(xmppConnection, channels.get(currentChannelIndex).serviceId + AppConfig.conferenceDomain);
        multiChatRoom.join(userMsisdn);
        chatAdapter.notifyDataSetChanged();
      }
      catch (Exception ex)
      {
        Log.v("Prepare player multichat error", "" + ex.getMessage());
      }
    }
  }

  // AudioRendererEventListener implementation

  @Override
  public void onAudioEnabled(DecoderCounters counters)
  {

  }

  @Override
  public void onAudioSessionId(int audioSessionId)
  {

  }

  @Override
  public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs)
  {

  }

  @Override
  public void onAudioInputFormatChanged(Format format)
  {

  }

  @Override
  public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs)
  {

  }

  @Override
  public void onAudioDisabled(DecoderCounters counters)
  {

  }

  @Override
  public void onMetadata(Metadata metadata)
  {
    Log.v("Error onMetadata", "onMetadata");
  }

  // AdaptiveMediaSourceEventListener implementation

  @Override
  public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
      int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
      long elapsedRealtimeMs)
  {
    Log.v("Error onLoadStarted", "onLoadStarted");
  }

  @Override
  public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
      int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
      long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded)
  {
  }

  @Override
  public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
      int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
      long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded)
  {
    Log.v("Error onLoadCanceled", "onLoadCanceled");
  }

  @Override
  public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
      int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
      long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled)
  {
    Log.v("Error onLoadError", "onLoadError");
  }

  @Override
  public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs)
  {
  }

  @Override
  public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
      Object trackSelectionData, long mediaTimeMs)
  {
  }

  // ExtractorMediaSource.EventListener implementation

  @Override
  public void onLoadError(IOException error)
  {
    Log.v("Error onLoadError", "onLoadError");
  }

  /**
   * Reads the level extra as a percentage and maps it to one of four icons in 25-point bands:
   * 1-25, 26-50, 51-75 and 76-100. A level of 0 or above 100 leaves the icon as it was; 60 shows
   * battery2.
   */
  private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context ctxt, Intent intent)
    {
      int level = intent.getIntExtra("level", 0);
      if (level > 0 && level <= 25)
      {
        batteryIcon.setImageResource(R.drawable.battery3);
      }
      else if (level > 25 && level <= 50)
      {
        batteryIcon.setImageResource(R.drawable.battery1);
      }
      else if (level > 50 && level <= 75)
      {
        batteryIcon.setImageResource(R.drawable.battery2);
      }
      else if (level > 75 && level <= 100)
      {
        batteryIcon.setImageResource(R.drawable.battery);
      }
    }
  };

  /**
   * On each connectivity broadcast this saves the channel and room name and resets the chat views
   * for the orientation. With a network it reconnects chat and resumes casting or local playback;
   * without one it releases the player, stops the connect thread and shows the offline notice.
   */
  BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      try
      {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null)
        {
          NetworkInfo info = conn.getActiveNetworkInfo();
          // Refreshes channelRoomName before connectChat below joins it.
          saveLastChannel();

          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
          {
            reconnectLayout.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
            messageBoxLayout.setVisibility(View.VISIBLE);
            openChannelsLandscapeButton.setVisibility(View.GONE);

            chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
          }
          else
          {
            reconnectLayout.setVisibility(View.GONE);
            chatList.setVisibility(View.GONE);
            messageBoxLayout.setVisibility(View.GONE);
          }

          if (info != null && info.isConnectedOrConnecting())
          {
            connectChat();
            if (playServicesStatus == ConnectionResult.SUCCESS
                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null
                && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
            {
              castCurrentChannel();
              chatMessages.clear();
              chatAdapter.notifyDataSetChanged();
            }
            else
            {
              castingLayout.setVisibility(View.GONE);
              // With no player, a build is attempted after the permission check. With a player
              // already present, startPlayback does nothing, so the running stream is kept.
              if (player == null)
              {
                releasePlayer();
                if (!requestStoragePermissionIfNeeded())
                {
                  startPlayback(channels.get(currentChannelIndex).url, false);
                }
              }
              else
              {
                startPlayback(channels.get(currentChannelIndex).url, false);
              }
            }
          }
          else
          {
            releasePlayer();
            loadingIndicator.setVisibility(View.GONE);
            if (xmppThread != null)
            {
              xmppThread.interrupt();
              xmppThread = null;
            }

            chatMessages.clear();

            reconnectLayout.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.GONE);
            messageBoxLayout.setVisibility(View.GONE);

            if (channelListOpen == true)
            {
              hidePortraitChannelList();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            AppUtils.showNoticeDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.not_connected),
                getResources().getString(R.string.please_go_to_settings_and_connect));
          }
        }
      }
      catch (Exception ex)
      {
        Log.v("Wifi Broadcast", "" + ex.getMessage());
      }
    }
  };

  /**
   * Reacts to purchase-limit notifications. Open price dialogs are dismissed first. A Service
   * notice is acted on only for the current channel's service, and a Bundle notice only when the
   * bundle contains that service. Notification_type 0 shows the daily-limit message; 1 offers
   * prices from the database, or a limit-reached message when there are none.
   */
  private BroadcastReceiver notificationReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context ctxt, Intent intent)
    {
      String type = intent.getExtras().getString("type");
      String Notification_type = intent.getExtras().getString("Notification_type");
      Log.v("typetypetype", " " + type);
      Log.v("Notification_type", " " + Notification_type);

      if (servicePricesDialog != null && servicePricesDialog.isShowing())
      {
        servicePricesDialog.dismiss();
      }
      if (bundlePricesDialog != null && bundlePricesDialog.isShowing())
      {
        bundlePricesDialog.dismiss();
      }

      if (intent != null && type.equals("Service"))
      {
        final String serviceid = intent.getExtras().getString("serviceid");
        if (channels.get(currentChannelIndex).serviceId.equals(serviceid))
        {
          // Playback stops and any channel-error dialog closes before the purchase prompt appears.
          if (player != null)
          {
            releasePlayer();
            loadingIndicator.setVisibility(View.GONE);
          }
          if (channelErrorDialog != null && channelErrorDialog.isShowing())
          {
            channelErrorDialog.dismiss();
          }

          if (Notification_type.equals("0"))
          {
            preferences = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
            applyLanguage(preferences.getString(AppConfig.languagesKey, ""));

            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.daily_limit_reached),
                getResources().getString(R.string.free_channels_time_limit)
            );
          }
          else if (Notification_type.equals("1"))
          {
            ServicePricesDao prcs = new ServicePricesDao(VideoPlayerEXOWatchNow.this);
            prcs.open();
            // Plan prices for this service fill the dialog's list. Bundles containing
            // initialServiceId are added as rows that open the bundle's detail screen and finish
            // this activity, inside a scroll view that is set hidden here.
            ArrayList<ServicePrice> dbprices = prcs.getServicePricesPlan1(serviceid);
            if (dbprices.size() > 0)
            {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
              LayoutInflater inflater = getLayoutInflater();
              final View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
              dialogBuilder.setView(dialogView);
              servicePricesDialog = dialogBuilder.create();
              servicePricesDialog.setCanceledOnTouchOutside(false);
              servicePricesDialog.show();

              servicePrices.clear();
              servicePrices.addAll(dbprices);
              prcs.close();

              TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);
              title.setText(getResources().getString(R.string.watchnow_limit_reached));
              title.setVisibility(View.VISIBLE);
              TextView buyinbundle = (TextView) dialogView.findViewById(R.id.buyinbundle);
              final ListView priceslist = (ListView) dialogView.findViewById(R.id.priceslist);
              servicePricesAdapter = new PriceListAdapter(VideoPlayerEXOWatchNow.this, servicePrices);
              priceslist.setAdapter(servicePricesAdapter);

              BundleDao bndls = new BundleDao(VideoPlayerEXOWatchNow.this);
              bndls.open();
              final ArrayList<Bundle2> bundles = bndls.getBundlesByService(initialServiceId);
              buyinbundle.setVisibility(View.GONE);
              if (bundles.size() > 0)
              {
                buyinbundle.setVisibility(View.GONE);
                HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
                horizontalscrollview.setVisibility(View.GONE);
                LinearLayout bundleslayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
                bundleslayout.removeAllViewsInLayout();
                for (int i = 0; i < bundles.size(); i++)
                {
                  View rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                  final TextView bundleid = (TextView) rowView.findViewById(R.id.bundleid);
                  bundleid.setText(bundles.get(i).id);
                  TextView bundlename = (TextView) rowView.findViewById(R.id.bundlename);
                  bundlename.setText(bundles.get(i).name);
                  ImageView bundlebutton = (ImageView) rowView.findViewById(R.id.bundlebutton);
                  MainActivity.imageLoader.displayImage(bundles.get(i).logo, bundlebutton, MainActivity.imageOptions);
                  bundleslayout.addView(rowView);
                  rowView.setOnClickListener(new View.OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                    {
                      servicePricesDialog.dismiss();
                      Bundle b = new Bundle();
                      b.putString("bundleid", bundleid.getText().toString());
                      Intent i = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                      i.putExtras(b);
                      startActivity(i);
                      VideoPlayerEXOWatchNow.this.finish();
                    }
                  });
                }
              }
              bndls.close();

              priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                @SuppressLint("InflateParams")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                  // Buys the chosen duration; the reply arrives in onResponse under
                  // PurchaseServiceTask.tag.
                  servicePricesDialog.dismiss();
                  ServicePrice PricesID = servicePrices.get(position);
                  new PurchaseServiceTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(
                      new String[][]{{"service_id", serviceid},
                          {"duration", PricesID.duration},
                          {"balance", PricesID.balance},
                          {"disconnect_time", PricesID.disconnectTime}
                      });
                }
              });
            }
            else
            {
              preferences = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
              applyLanguage(preferences.getString(AppConfig.languagesKey, ""));

              AppUtils.showPurchaseConfirmationDialog(
                  VideoPlayerEXOWatchNow.this,
                  getResources().getString(R.string.limit_reached),
                  getResources().getString(R.string.limit_reached_description)
              );
            }
          }
        }
      }
      else if (intent != null && type.equals("Bundle"))
      {
        selectedBundleId = intent.getExtras().getString("bundleid");

        BundleServiceDao bundleServices = new BundleServiceDao(VideoPlayerEXOWatchNow.this);
        bundleServices.open();
        // A non-null result means the bundle includes the current channel's service; only then is
        // the notice handled.
        Credentials bundleservices = bundleServices.getBundleService(selectedBundleId, channels.get(currentChannelIndex).serviceId);
        bundleServices.close();

        if (bundleservices != null)
        {
          if (player != null)
          {
            releasePlayer();
            loadingIndicator.setVisibility(View.GONE);
          }
          if (channelErrorDialog != null && channelErrorDialog.isShowing())
          {
            channelErrorDialog.dismiss();
          }

          if (Notification_type.equals("0"))
          {
            AppUtils.showPurchaseConfirmationDialog(
                VideoPlayerEXOWatchNow.this,
                getResources().getString(R.string.daily_limit_reached),
                getResources().getString(R.string.free_channels_time_limit)
            );
          }
          else if (Notification_type.equals("1"))
          {
            BundlePriceDao bundlesprices = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
            bundlesprices.open();
            final ArrayList<BundlePrice> prcs = bundlesprices.getPlanModel1Prices(selectedBundleId);
            if (prcs.size() > 0)
            {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
              LayoutInflater inflater = getLayoutInflater();
              View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
              dialogBuilder.setView(dialogView);
              bundlePricesDialog = dialogBuilder.create();
              bundlePricesDialog.setCanceledOnTouchOutside(false);
              bundlePricesDialog.show();

              // Lists the bundle's services as display rows; unlike the service dialog's bundle
              // rows, they have no click action.
              ServiceDatabase serv = new ServiceDatabase(VideoPlayerEXOWatchNow.this);
              serv.open();
              final ArrayList<Service2> services = serv.getServicesByBundle(selectedBundleId);
              TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);
              title.setText(getResources().getString(R.string.watchnow_limit_reached));
              title.setVisibility(View.VISIBLE);
              serv.close();

              TextView buyinbundle = (TextView) dialogView.findViewById(R.id.buyinbundle);
              buyinbundle.setVisibility(View.GONE);
              final ListView priceslist = (ListView) dialogView.findViewById(R.id.priceslist);
              HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
              horizontalscrollview.setVisibility(View.GONE);
              LinearLayout bundleslayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
              bundleslayout.removeAllViewsInLayout();
              for (int i = 0; i < services.size(); i++)
              {
                View rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                final TextView bundleid = (TextView) rowView.findViewById(R.id.bundleid);
                bundleid.setText(services.get(i).id);
                TextView bundlename = (TextView) rowView.findViewById(R.id.bundlename);
                bundlename.setText(services.get(i).name);
                ImageView bundlebutton = (ImageView) rowView.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(services.get(i).logo, bundlebutton, MainActivity.imageOptions);
                bundleslayout.addView(rowView);
              }

              bundlePrices.clear();
              bundlePrices.addAll(prcs);
              bundlesprices.close();

              bundlePricesAdapter = new BundlePriceAdapter(VideoPlayerEXOWatchNow.this, bundlePrices);
              priceslist.setAdapter(bundlePricesAdapter);

              priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                  // Buys the chosen bundle price; the reply arrives in onResponse under
                  // BundlePurchaseTask.tag.
                  bundlePricesDialog.dismiss();
                  BundlePrice PricesID = bundlePrices.get(position);
                  new BundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(
                      new String[][]{{"bundle_id", selectedBundleId},
                          {"balance", PricesID.balance},
                          {"duration", PricesID.duration},
                          {"disconnect_time", PricesID.disconnectTime}
                      });
                }
              });
            }
            else
            {
              preferences = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
              applyLanguage(preferences.getString(AppConfig.languagesKey, ""));

              AppUtils.showPurchaseConfirmationDialog(
                  VideoPlayerEXOWatchNow.this,
                  getResources().getString(R.string.limit_reached),
                  getResources().getString(R.string.limit_reached_description)
              );
            }
          }
        }
      }
    }
  };
}
