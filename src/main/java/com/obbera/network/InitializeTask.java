/*
 * Fetches the app's startup data with one form-encoded POST to the bootstrap URL. When the JSON
 * reply carries a status, it either records an offered app update or stores the session fields in
 * shared preferences and rebuilds the local bundle, bundle-price, service, service-price,
 * bundle-service, playlist and menu tables from the reply's arrays. The caller passes the language
 * as the first execute argument. doInBackground does all network and database work off the UI
 * thread and leaves its outcome in status and response, which onPostExecute hands to the listener.
 * The static failed flag records exceptions other than timeouts.
 */
package com.obbera.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.BundleServiceDao;
import com.obbera.db.MenuDao;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.Credentials;
import com.obbera.model.MenuItem2;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitializeTask extends AsyncTask<String, Void, Void> {

    Context context;
    ResponseListener listener;
    SharedPreferences prefs;
    /**
     * HTTP response code, or 105 after a socket timeout. It stays 0 if the request throws before a
     * code is read, and stays 200 when parsing or storing fails after a 200 reply.
     */
    int status = 0;
    /**
     * Static, so it is shared by every instance and can be read after the task ends. This class
     * only ever sets it to true, in the general catch, so a true value from an earlier run carries
     * over.
     */
    public static boolean failed = false;
    /**
     * Tag passed to the listener so one ResponseListener can tell this task's result apart from
     * the other tasks, which use different names.
     */
    public static String taskName = "InitializeApp";
    /**
     * Raw reply body, read from the error stream on non-200 codes. It stays empty if the request
     * throws before reading.
     */
    String response = "";

    public InitializeTask(Context con, ResponseListener listener) {

        this.context = con;
        this.listener = listener;
        // The same preferences file supplies the auth token for the request and later receives the
        // session fields or the update info.
        prefs = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);

    }


    @Override
    protected Void doInBackground(String... params) {

        try {
            // Auth token saved by an earlier successful run further below; an empty string is sent
            // when none has been stored.
            String auth = prefs.getString("auth", "");
            String VersionNumber  ="" + AppUtils.getPackageInfo2(context).versionName ;
            String VersionNumber2 = Build.VERSION.RELEASE;

            if (VersionNumber == null) {
                VersionNumber = "" +AppUtils.getPackageInfo2(context).versionName;
            }

            Log.v("app version", VersionNumber);


            String urlString = AppConfig.bootstrapUrl;
            URL url = new URL(urlString);

            // LinkedHashMap keeps insertion order, so the body lists language, auth, then the
            // version field. When AppConfig.statusActive is "1" the version goes under
            // device_appversion; otherwise it goes under device_version and is_test is added with
            // AppConfig.statusInactive.
            Map<String, Object> params2 = new LinkedHashMap<>();

//            ++++++++++++++++++++++++++++++++ send parameters ++++++++++++++++++++++++++++++++++++++
            if(AppConfig.statusActive.equals("1")){
                // params[0] is required. With no execute arguments, the
                // ArrayIndexOutOfBoundsException lands in the general catch and sets failed.
                params2.put("language", params[0]);
                Log.v("language",params[0]);
                params2.put("auth",auth);
                params2.put("device_appversion", VersionNumber);
                Log.v("device version in",VersionNumber);
            }
            else {
                params2.put("language", params[0]);
                Log.v("language",params[0]);
                params2.put("auth",auth);
                params2.put("device_version", VersionNumber);
                Log.v("device version",VersionNumber);
                params2.put("is_test",AppConfig.statusInactive);
                Log.v("is_test",AppConfig.statusInactive);
            }

            // Builds a form-style body where each key and value is URL-encoded as UTF-8, e.g.
            // language "en" and auth "a b" become language=en&auth=a+b.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params2.entrySet()) {
                // The '&' is added before every pair except the first, so no separator leads or
                // trails.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // setDoOutput allows a request body; together with POST, the write below sends it.
            conn.setDoOutput(true);

            // Both the connect and read waits are bounded by AppConfig.timeoutMillis; exceeding
            // either raises SocketTimeoutException, which the end of the method maps to status
            // 105.
            conn.setConnectTimeout(AppConfig.timeoutMillis);
            conn.setReadTimeout(AppConfig.timeoutMillis);

            // Getting the output stream already opens the connection, so the connect() call after
            // it is ignored by HttpURLConnection.
            conn.getOutputStream().write(postDataBytes);
            conn.connect();
            try {
                // getResponseCode blocks until the server answers, and its value decides which
                // stream is read below.
                status = conn.getResponseCode();
            } catch (IOException e) {
                status = conn.getResponseCode();
            }

            StringBuffer sb = new StringBuffer();
            InputStream is;
            // Non-200 replies are read from the error stream so their body still reaches the
            // listener through response.
            if (status == 200) {
                is = new BufferedInputStream(conn.getInputStream());
            } else {
                is = new BufferedInputStream(conn.getErrorStream());
            }


            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            // readLine drops line breaks, so a multi-line body is joined into one line; JSON still
            // parses because breaks between tokens carry no meaning.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }

            response = sb.toString();

            Log.v("status", "status: " + status);
            Log.v("iii", "iiii1111");

            // Without a 200 and a non-empty body there is nothing to parse; the listener still
            // receives the code and any error text.
            if (status!=200 || response.equals("") ){
                return null;
            }


//          **********  check if update the app  *************
            Log.v("iii", "i");
            // A body that is not JSON throws JSONException here, which the general catch turns
            // into failed = true while status stays 200.
            JSONObject json = new JSONObject(response);
            // Storing happens only when status is present and non-null; a 200 reply without it is
            // passed to the listener and nothing is persisted.
            if(!json.isNull("status")) {

                Log.v("iii", "iii2222");

                // A non-null url means an update is offered: only version, url and the k marker
                // are stored, and the database rebuild is skipped, so earlier session values and
                // tables stay as they were.
                if(!json.isNull("url")) {

                    SharedPreferences.Editor ed = prefs.edit();

                    // A missing version key throws before commit, so none of the three update
                    // values are saved.
                    ed.putString(AppConfig.mobileVersionKey, json.getString("version"));

                    ed.putString(AppConfig.mobileUrlKey,json.getString("url"));

                    ed.putString("k","k");

                    // commit writes synchronously, which does not block the UI because this runs
                    // on the background thread.
                    ed.commit();

                    return null;
                }
                // getString throws if any session key below is missing or null. That jumps to the
                // general catch before commit, so none of these fields are saved and no table is
                // rebuilt.
                Log.v("iii", "iii2233");

                //write in shared preferences and start save data in database

                SharedPreferences.Editor ed = prefs.edit();
                //set to shared preferences
                //auth
                ed.putString("auth", json.getString("auth"));

                //user name
                ed.putString("user", json.getString("user"));
                Log.v("user", json.getString("user"));

                // msisdn
                ed.putString("msisdn", json.getString("msisdn"));
                Log.v("msisdn sharedpref", json.getString("msisdn"));

                // app version
                ed.putString("device_appversion", VersionNumber);
                // The version sent in the request is stored alongside the server's values.
                Log.v("device_appversion",VersionNumber);

                // bundle's interval time
                ed.putString("bundles_interval", json.getString("bundles_interval"));
                Log.v("bundles_interval", json.getString("bundles_interval"));

                // services interval time
                ed.putString("services_interval", json.getString("services_interval"));
                Log.v("services_interval", json.getString("services_interval"));

                // refresh interval time
                ed.putString("refresh_interval", json.getString("refresh_interval"));
                Log.v("refresh_interval", json.getString("refresh_interval"));

                //link device
                ed.putString("link_code", json.getString("link_code"));
                Log.v("link_device sharedpref",json.getString("link_code"));

                //update flag
                ed.putString("is_update", json.getString("is_update"));
                Log.v("is_update sharedpref" , json.getString("is_update"));

                // Balance is stored only in the device_version branch. getInt accepts a number or
                // a numeric string, and the value is saved as text, e.g. 150 becomes "150".
                if(!AppConfig.statusActive.equals("1")) {
                    //balance
                    ed.putString("balance", String.valueOf(json.getInt("user_balance")));
                    Log.v("user_balance", json.getString("user_balance"));
                }

                // Committed before any table work, so these preferences stay saved even if a later
                // section throws.
                ed.commit();


//                **************************  insert bundles into database       *********************

                JSONArray jsonBundles = json.getJSONArray("bundles");

                // Both bundle tables are emptied first, so after the loop they hold only what this
                // reply lists, minus entries skipped by errors.
                BundleDao bndls = new BundleDao(context);
                BundlePriceDao bndlprices = new BundlePriceDao(context);

                bndls.open();
                bndlprices.open();
                bndls.deleteAllBundles();
                bndlprices.deleteAllBundlePrices();


                // Each bundle has its own try, so a bad entry is logged and skipped while the rest
                // still load. A failure after saveBundle leaves that bundle stored with only the
                // prices saved before the failure.
                for (int i = 0; i < jsonBundles.length(); i++) {
                    try {
                        Bundle2 bundle = new Bundle2();
                        bundle.id = jsonBundles.getJSONObject(i).getString("bundle_id");
                        bundle.name = jsonBundles.getJSONObject(i).getString("bundle_name");
                        bundle.description = jsonBundles.getJSONObject(i).getString("bundle_description");
                        bundle.logo = jsonBundles.getJSONObject(i).getString("logo");
                        bundle.status = jsonBundles.getJSONObject(i).getString("status");
                        bundle.fromSearch = "0";
                        bundle.isHotNew = jsonBundles.getJSONObject(i).getString("is_hotnew");
                        bundle.logoBig = jsonBundles.getJSONObject(i).getString("logo_big");

                        bndls.saveBundle(bundle);

                        // A missing or non-array prices value fails this bundle after it has been
                        // saved, leaving it with no prices.
                        JSONArray ArrPrices = jsonBundles.getJSONObject(i).getJSONArray("prices");

                        bndlprices.deleteBundlePricesByBundle(bundle.id);

                        for (int j = 0; j < ArrPrices.length(); j++) {
                            BundlePrice price = new BundlePrice();
                            price.balance= ArrPrices.getJSONObject(j).getString("balance");
                            price.duration = ArrPrices.getJSONObject(j).getString("duration");
                            price.disconnectTime = ArrPrices.getJSONObject(j).getString("disconnect_time");
                            price.planModel = ArrPrices.getJSONObject(j).getString("plan_model");
                            // bundleId ties each price row to its bundle.
                            price.bundleId = bundle.id;
                            bndlprices.saveBundlePrice(price);
                        }
                    } catch (Exception e) {
                        Log.v("SQLITE INSERT BUNDLES","" + e.getMessage());
                    }
                }

                // Closed only after the loop, so both DAOs stay open across every bundle insert.
                bndlprices.close();
                bndls.close();

//            *************************  insert services into database  *************************
                ServiceDatabase serv = new ServiceDatabase(context);
                // Services and their prices are cleared before the services array is read. A reply
                // lacking that array throws to the general catch after the tables have been
                // emptied.
                ServicePricesDao servprices = new ServicePricesDao(context);
                servprices.open();
                serv.open();
                serv.deleteAllServices();
                servprices.deleteAllPrices();
                JSONArray jsonServices = json.getJSONArray("services");
                for (int i = 0; i < jsonServices.length(); i++) {
                    try {
                        JSONObject jsonServ = jsonServices.getJSONObject(i);
                        Service2 service = new Service2();
                        service.id = jsonServ.getString("service_id");
                        service.name = jsonServ.getString("service_name");
                        service.description = jsonServ.getString("service_description");
                        service.type = jsonServ.getString("service_type");
                        service.logo = jsonServ.getString("logo");
                        service.isPpm = jsonServ.getString("is_ppm");
                        service.isPpv = jsonServ.getString("is_ppv");
                        service.isFree = jsonServ.getString("is_free");
                        service.status = jsonServ.getString("status");
                        service.favId=jsonServ.getString("fav_id");
                        service.isFav=jsonServ.getString("is_fav");
                        service.logoBig = jsonServ.getString("logo_big");
                        // service_price is optional: when it is absent or null, the field is left
                        // unassigned instead of throwing.
                        if (!jsonServ.isNull("service_price"))
                            service.price = jsonServ.getString("service_price");
                        // link and fromSearch are fixed values rather than taken from the reply.
                        service.link = "";
                        service.isMovie = jsonServ.getString("is_movie");
                        service.isOwnership = jsonServ.getString("is_ownership");
                        service.fromSearch = "0";
                        service.isHotNew = jsonServ.getString("is_hotnew");
                        serv.saveService(service);
                        // Each service price row links back through serviceId. A failure partway
                        // keeps the service and the prices saved so far.
                        JSONArray ArrPrices = jsonServ.getJSONArray("prices");
                        for (int j = 0; j < ArrPrices.length(); j++) {
                            JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                            ServicePrice servprice = new ServicePrice();
                            servprice.serviceId = service.id;
                            servprice.balance = jsonPrice.getString("balance");
                            servprice.duration = jsonPrice.getString("duration");
                            servprice.disconnectTime = jsonPrice.getString("disconnect_time");
                            servprice.planModel = jsonPrice.getString("plan_model");
                            servprices.savePrice(servprice);
                        }
                    } catch (Exception e) {
                        Log.v("SQLITE INSERT SERVICESssss", "" + e.getMessage());
                    }
                }

                servprices.close();
                serv.close();


//            ************************* insert Bundle Services into database  **************************
                JSONArray jsonBundlesServices = json.getJSONArray("bundle_services");
                // Links are stored as Credentials pairs, with value holding bundle_id and key
                // holding service_id. Code reading this table must use the same mapping.
                BundleServiceDao bndlserv = new BundleServiceDao(context);
                bndlserv.open();
                bndlserv.deleteAllBundleServices();
                for (int i = 0; i < jsonBundlesServices.length(); i++) {
                    try {
                        JSONObject bndlsrv = jsonBundlesServices.getJSONObject(i);
                        Credentials rel = new Credentials();
                        rel.value = bndlsrv.getString("bundle_id");
                        rel.key = bndlsrv.getString("service_id");
                        if(rel.value.equals("27"))
                            Log.v("insert bundleservices" , rel.value );
                        bndlserv.saveBundleService(rel);
                    } catch (Exception e) {
                        Log.v("INSERT BUNDLES SERVICES","" + e.getMessage());
                    }
                }

                bndlserv.close();

//            ************************** insert Playlist into database *****************************

                JSONArray jsonPlaylist = json.getJSONArray("playlist");


                // The playlist table is replaced wholesale; an entry missing service_id,
                // service_name, url or logo is logged and skipped.
                PlaylistDao Playlist = new PlaylistDao(context);

                Playlist.open();
                Playlist.deleteAllPlaylist();

                for (int i = 0; i < jsonPlaylist.length(); i++) {
                    try {

                        PlaylistItem pl = new PlaylistItem();

                        pl.serviceId = jsonPlaylist.getJSONObject(i).getString("service_id");

                        pl.name = jsonPlaylist.getJSONObject(i).getString("service_name");

                        pl.url = jsonPlaylist.getJSONObject(i).getString("url");

                        pl.logo = jsonPlaylist.getJSONObject(i).getString("logo");

                        Playlist.savePlaylistEntry(pl);
                    } catch (Exception e) {
                        Log.v("SQLITE INSERT Playlist","" + e.getMessage());
                    }
                }

                Playlist.close();

                //            ************************** insert Menu Items into database *****************************

                JSONArray jsonMenu = json.getJSONArray("menu");


                // Menu rows are cleared and reinserted from the reply, with order kept as the
                // reply's string value.
                MenuDao menu = new MenuDao(context);

                menu.open();

                menu.clearMenus();

                for (int i = 0; i < jsonMenu.length(); i++) {
                    try {
                        MenuItem2 mn = new MenuItem2();

                        mn.menuId = jsonMenu.getJSONObject(i).getString("id");

                        mn.name = jsonMenu.getJSONObject(i).getString("name");

                        mn.logo = jsonMenu.getJSONObject(i).getString("logo");

                        mn.order = jsonMenu.getJSONObject(i).getString("order");

                        mn.imageUrl = jsonMenu.getJSONObject(i).getString("mobile_logo");

                        mn.tabColor = jsonMenu.getJSONObject(i).getString("mobile_color");
                        menu.insertMenu(mn);
                        Log.v("Initialize ",  mn.name + " " + mn.order + " " + mn.imageUrl + " "+ mn.tabColor + " ");
                    } catch (Exception e) {
                        Log.v("SQLITE INSERT MENU","" + e.getMessage());
                    }
                }

                menu.close();

                // Reached only when every section ran without an exception reaching the outer
                // catch, so the saved refresh time marks a completed rebuild, even if single items
                // were skipped.
                AppUtils.saveRefreshTime(context);
            }

        } catch (SocketTimeoutException e) {
            // 105 is the code this task reports for a timeout; failed is not set in this case.
            status = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + status);
        } catch (Exception e) {
            // Any other exception, including JSON errors after a 200 reply, sets the shared flag
            // while status keeps its last value.
            failed = true;
            Log.v("RefreshService Async", "" + e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
            // Runs on the UI thread after doInBackground. Every outcome, including timeouts and
            // failures, reaches the listener only through the status code and the raw response.
            listener.onResponse(taskName, status, response);
        Log.v("onPostExecute", "onPostExecute");
        }
}
