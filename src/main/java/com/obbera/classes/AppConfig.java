/*
 * Holds app-wide settings as static fields: status codes, service endpoint URLs, local storage and
 * preference key names, chat server settings, font paths and a timeout. Each endpoint URL is the
 * host, then a fixed API path segment, then a per-call suffix, and it is built once when the class
 * initializes. Changing camHostUrl later does not update the endpoints already built. The host,
 * chat host and chat port can be overridden through the JVM system properties obbera.camHostUrl,
 * obbera.chatServerHost and obbera.chatServerPort. Apart from reportUrl, the fields are not final,
 * so any code can reassign them at runtime.
 */
package com.obbera.classes;

/**
 * This class holds static configuration definitions.
 */
public class AppConfig {

    /*
        Status values.
     */
    public static String statusInactive =       "0";
    /**
     * The status codes are strings, not numbers, so compare them with equals() rather than == or a
     * numeric check.
     */
    public static String statusActive   =       "1";
    /*
        This points to the online service address.
     */
    static String camHostUrl=                    System.getProperty("obbera.camHostUrl", "http://portal.service.example/");
    /**
     * The segment ends with a slash so that call suffixes can be appended directly. The default
     * host also ends with a slash, so joining the two gives exactly one separator. A host override
     * without a trailing slash would run the host and the segment together.
     */
    static String apiPathSegment=                "crudAPI_mobile/";
    /**
     * Static fields initialize in textual order, so this line must stay below camHostUrl and
     * apiPathSegment. If it were moved above them, both would still be null and the base would
     * become the literal text "nullnull".
     */
    static String apiBaseUrl=                   AppConfig.camHostUrl + AppConfig.apiPathSegment;
    // report url
    public static final String reportUrl =		"http://media.provider.example/mabl/report/report.php";

    /**
     * Each endpoint is the base URL plus a call name and a trailing slash. With the default host,
     * this one ends in crudAPI_mobile/aplitv_bootstrap/.
     */
    public static String bootstrapUrl=          AppConfig.apiBaseUrl + "aplitv_bootstrap/";
    public static String userProfileUrl=        AppConfig.apiBaseUrl + "aplitv_getUserProfile/";
    public static String contentLinkUrl=        AppConfig.apiBaseUrl + "aplitv_getContentLink/";
    public static String contentPlaylistUrl=    AppConfig.apiBaseUrl + "aplitv_getcontentplaylist/";
    public static String usePrepaidCardUrl=     AppConfig.apiBaseUrl + "aplitv_usePrepaidCard/";
    public static String processNewOrderUrl=    AppConfig.apiBaseUrl + "aplitv_processNewOrder/";
    public static String userTransactionLogsUrl=AppConfig.apiBaseUrl + "aplitv_getUserTransactionLogs/";
    public static String videosOfServiceUrl=    AppConfig.apiBaseUrl + "aplitv_getVideosOfService/";
    public static String channelEpgUrl =        AppConfig.apiBaseUrl + "aplitv_getChannelEPG/";
    public static String seriesPlaylistUrl =    AppConfig.apiBaseUrl + "aplitv_getSeriesPlaylist/";
    public static String releaseUserDeviceUrl=  AppConfig.apiBaseUrl + "aplitv_releaseUserDevice/";
    public static String saveVideoBookmarkUrl=  AppConfig.apiBaseUrl + "aplitv_saveVideoBookmark/";
    public static String linkUserDeviceUrl=     AppConfig.apiBaseUrl + "aplitv_linkUserDevice/";
    public static String getSetUserSettingsUrl= AppConfig.apiBaseUrl + "aplitv_getSetUserSettings/";
    public static String toggleOrderRenewUrl  = AppConfig.apiBaseUrl + "aplitv_toggleOrderRenew/";
    public static String connectedDevicesUrl  = AppConfig.apiBaseUrl + "aplitv_getConnectedDevices/";
    public static String loadMoreBundlesUrl  =  AppConfig.apiBaseUrl + "aplitv_loadMoreBundles/";
    public static String servicesOfBundleUrl  = AppConfig.apiBaseUrl + "aplitv_getServicesOfBundle/";
    /**
     * Suffixes are used exactly as written. This one and tvVideosOfServiceUrl start with apliTV_,
     * while the others start with aplitv_.
     */
    public static String loadMoreServicesUrl  = AppConfig.apiBaseUrl + "apliTV_loadMoreServices/";
    /**
     * This URL differs from videosOfServiceUrl only in the letter case of its prefix.
     */
    public static String tvVideosOfServiceUrl = AppConfig.apiBaseUrl + "apliTV_getVideosOfService/";
    public static String searchAvailableBundlesUrl  =    AppConfig.apiBaseUrl + "aplitv_searchAvailableBundles/";
    public static String searchAvailableServicesUrl =    AppConfig.apiBaseUrl + "apliTV_searchAvailableServices/";
    public static String searchAvailableVideosUrl =      AppConfig.apiBaseUrl + "aplitv_searchAvailableVideos/";
    public static String searchAllAvailableVideosUrl =   AppConfig.apiBaseUrl + "aplitv_searchAllAvailableVideos/";
    public static String contentInfoUrl =                AppConfig.apiBaseUrl + "aplitv_getContentInfo/";
    public static String saveUserFeedbackUrl =           AppConfig.apiBaseUrl + "aplitv_saveUserFeedback/";
    public static String addUserFavoritesUrl =           AppConfig.apiBaseUrl + "aplitv_addUserFavorites/";
    public static String removeUserFavoritesUrl =        AppConfig.apiBaseUrl + "aplitv_removeUserFavorites/";
    public static String userFavoritesUrl =              AppConfig.apiBaseUrl + "aplitv_getUserFavorites/";
    /**
     * This is an API call under apiBaseUrl. profilePicturesUrl below is built directly from
     * camHostUrl, without the API segment.
     */
    public static String storeProfilePictureUrl =        AppConfig.apiBaseUrl + "aplitv_storeProfilePicture/";

    //database name
    public static String databaseName="syriateldb";
    //database version
    public static int databaseVersion=28;
    //mobile app shared preferences name
    public static String preferencesName="syriatelprefs";
    //app version key
    public static String mobileVersionKey="mobileversion";
    //server url key
    public static String mobileUrlKey="syriatelmobileurl";
    /**
     * These strings are storage key names. Renaming one leaves any value already saved under the
     * old name unreachable.
     */
    public static String tutorialFlagKey="obberaTutorialFlag";
    public static String languagesKey = "syriatelmobileLanguagess";
    public static String mobileBlueKey = "syriatelmobileblue";
    public static String themeKey = "syriatelmobiletheme";
    public static String renewKey = "syriatelis_renew";
    public static String notificationCountKey = "notification_count_Obbera";
    public static String notificationPrefKey = "Syriatelnotification_pref";

    // Google Play store link
    public static String playStoreUrl =                  "https://play.google.com/store/apps/details?id=com.obbera.mobile";

    //profile pictures URL
    public static String profilePicturesUrl =            AppConfig.camHostUrl + "media/profiles/";

    /**
     * The value starts with "@" so it can be appended straight to a room name to form a full
     * address.
     */
    public static String conferenceDomain =              "@conference.media.provider.example";
    /**
     * The default host applies only when the system property is not set.
     */
    public static String chatServerHost   =              System.getProperty("obbera.chatServerHost", "media.provider.example");
    /**
     * Integer.getInteger returns 5222 when the property is missing or cannot be parsed as an
     * integer.
     */
    public static int chatServerPort =                   Integer.getInteger("obbera.chatServerPort", 5222);
    
    // The application name
    public static String appName = "iShow";

    public static String clientId ="CC1AD845";
    
    public static boolean defaultEnabled = true;

    // Font path
    public static String blackFontPath =                  "fonts/itcblkad.ttf";
    public static String andalusFontPath =               "fonts/andlso.ttf";
    
    // Timeout (30 seconds.)
    public static int timeoutMillis =                            30000;
}
