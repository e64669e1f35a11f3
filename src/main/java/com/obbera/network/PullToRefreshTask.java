/*
 * Sends a bootstrap request whose fields depend on whether an auth token is already stored, and on
 * a successful reply refreshes local state from it. A reply carrying a url field only stores the
 * offered version and url. Any other reply with a status field stores the session values in shared
 * preferences. It then replaces the local bundles, bundle prices, live services with their prices,
 * bundle-service links and playlist, and records the refresh time. Whatever the outcome,
 * onPostExecute hands the tag, HTTP code and raw body to the listener. The public hasError flag
 * tells callers whether the whole refresh was aborted.
 */
package com.obbera.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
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

import org.json.JSONArray;
import org.json.JSONObject;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.BundleServiceDao;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.Credentials;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;

public class PullToRefreshTask extends AsyncTask<String, Void, Void> {

    /**
     * Identifies this task's answers to a listener that several tasks share.
     */
    public static String tag = "BundlePullToRefresh";
    String response = "";
    int statusCode = 0;
    /**
     * Set only when an exception reaches the outer catch, such as malformed JSON or a missing
     * top-level key. A bad single bundle, service, link or playlist row is only logged and does
     * not set it. Read it after onPostExecute.
     */
    public boolean hasError = false;

    Context context;
    ResponseListener listener;
    SharedPreferences prefs;

    public PullToRefreshTask(Context context, ResponseListener listener){
        this.context = context;
        this.listener = listener;
        prefs = context.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            // An empty token selects the first-contact branch below, and a stored token selects
            // the authenticated one.
            String auth = prefs.getString("auth", "");
            // The string concatenation turns the version name into a String; a null name becomes
            // the text "null".
            String version = ""+ AppUtils.getPackageInfo2(context).versionName;
            String appversion = Build.VERSION.RELEASE;

            if (version == null)
                version = ""+ AppUtils.getPackageInfo2(context).versionName;

            Log.v("app version",version);

            String urlString = AppConfig.bootstrapUrl;

            URL url = new URL(urlString);

            Map<String,Object> params = new LinkedHashMap<>();

            // With no token, the device identifier is sent as both username and device_id,
            // together with a fixed device type and the is_test flag.
            if(auth.equals("")) {
                String mac = "";
                try {
                    // If the lookup throws, mac stays empty and is still sent for both fields.
                    mac = AppUtils.getMacAddress("wlan0");
                }catch(Exception ex){
                    Log.v("get device id", "" + ex.getMessage());
                }
                // args[0] is the language and is read in every branch, so execute must be given at
                // least one argument.
                params.put("language", args[0]);
                params.put("username", mac);
                params.put("device_id", mac);
                params.put("device_type", "Mobile");
                params.put("device_version", version);
                params.put("is_test", AppConfig.statusInactive);

                Log.v("language", args[0]);
                Log.v("username", mac);
                Log.v("device id", mac);
                Log.v("type", "Mobile");
                Log.v("version number", version);
                Log.v("is_test", AppConfig.statusInactive);
            }

            else{

                // With a token, the keys depend on AppConfig.statusActive: "1" sends
                // device_appversion, and any other value sends device_version plus is_test.
                if(AppConfig.statusActive.equals("1")){

                    params.put("language", args[0]);
                    Log.v("language", args[0]);
                    params.put("auth",auth);
                    Log.v("auth initialize","[hidden]");
                    params.put("device_appversion", version);
                    Log.v("device version in",version);
                }else {


                    params.put("language", args[0]);
                    Log.v("language", args[0]);
                    params.put("auth", auth);
                    Log.v("auth","[hidden]");
                    params.put("device_version", version);
                    Log.v("device version",version);
                    params.put("is_test", AppConfig.statusInactive);
                    Log.v("is_test", AppConfig.statusInactive);
                }
            }

            // Same form encoding as in LoadMoreTask, in map insertion order, e.g.
            // "language=en&auth=...&device_appversion=2.1".
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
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
            conn.getOutputStream().write(postDataBytes);
            conn.connect();

            statusCode = conn.getResponseCode();

            InputStream in;

            StringBuffer sb = new StringBuffer();

            // For non-200 codes the error stream is read, so the listener still gets the server's
            // error body.
            if(statusCode == 200)
                in = new BufferedInputStream(conn.getInputStream());
            else
                in = new BufferedInputStream(conn.getErrorStream());


            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String inputLine = "";

            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            response = sb.toString();

            Log.v("BundlePullToRefresh Response", "length: " + response.length());
            Log.v("status", "status: " + statusCode);
            Log.v("llll", "[hidden]");
            Log.v("iii", "iiii1111");
            // Parsing happens only for HTTP 200 with a non-empty body; otherwise nothing local
            // changes and only the raw text reaches the listener.
            if(statusCode == 200 && !response.equals("")){
                Log.v("iii","i");
                JSONObject json = new JSONObject(response);
                // A reply without a non-null status key changes nothing locally and does not set
                // hasError.
                if(!json.isNull("status")){
                    Log.v("iii", "iii2222");

                    // A non-null url means an update reply: only the version and url are stored,
                    // and the tables and refresh time are left as they were. A missing version key
                    // throws before commit, so nothing is saved.
                    if(!json.isNull("url")){
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString(AppConfig.mobileVersionKey, json.getString("version"));
                        e.putString(AppConfig.mobileUrlKey, json.getString("url"));
                        e.putString("k","k");
                        e.commit();
                    } else {

                        Log.v("iii","iii2233");

                        // Each getString throws if its key is missing. That happens before commit,
                        // so none of these values are saved and no table is touched.
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString("auth", json.getString("auth"));
                        Log.v("auth initialize","[hidden]");
                        e.putString("user", json.getString("user"));
                        Log.v("user", json.getString("user"));
                        e.putString("msisdn", json.getString("msisdn"));
                        Log.v("msisdn sharedpref", json.getString("msisdn"));
                        e.putString("bundles_interval", json.getString("bundles_interval"));
                        Log.v("bundles_interval", json.getString("bundles_interval"));
                        e.putString("services_interval", json.getString("services_interval"));
                        Log.v("services_interval", json.getString("services_interval"));
                        e.putString("refresh_interval", json.getString("refresh_interval"));
                        Log.v("refresh_interval", json.getString("refresh_interval"));
                        if(AppConfig.statusActive.equals("1")){
                        }else {
                            // Balance is stored only when statusActive is not "1". getInt then
                            // String.valueOf normalises it, so a JSON value of "25" or 25 is
                            // stored as "25".
                            e.putString("balance", String.valueOf(json.getInt("user_balance")));
                            Log.v("user_balance", json.getString("user_balance"));
                        }
                        // commit writes synchronously, and before any table work, so the session
                        // values stay saved even if a later table step aborts.
                        e.commit();


                        // The bundles array is read before anything is deleted, so a missing key
                        // leaves the old bundle rows intact.
                        JSONArray jArray = json.getJSONArray("bundles");
                        BundleDao bd = new BundleDao(context);
                        BundlePriceDao bpd = new BundlePriceDao(context);
                        bd.open();
                        bpd.open();
                        // All prices and bundles are cleared, and then the tables are rebuilt only
                        // from this reply.
                        bpd.deleteAllBundlePrices();
                        bd.deleteAllBundles();
                        for (int i = 0; i < jArray.length(); i++) {

                            // A malformed bundle is logged and skipped. Its bundle row may already
                            // be saved if only its prices fail.
                            try {

                                Bundle2 b = new Bundle2();

                                b.id = jArray.getJSONObject(i).getString("bundle_id");
                                b.name = jArray.getJSONObject(i).getString("bundle_name");
                                b.description = jArray.getJSONObject(i).getString("bundle_description");
                                b.logo = jArray.getJSONObject(i).getString("logo");
                                b.status = jArray.getJSONObject(i).getString("status");
                                // Rows from this feed are marked fromSearch "0".
                                b.fromSearch = "0";
                                b.isHotNew = jArray.getJSONObject(i).getString("is_hotnew");
                                b.logoBig = jArray.getJSONObject(i).getString("logo_big");
                                bd.saveBundle(b);

                                JSONArray prices = jArray.getJSONObject(i).getJSONArray("prices");
                                bpd.deleteBundlePricesByBundle(b.id);
                                for (int j = 0; j < prices.length(); j++) {
                                    BundlePrice p = new BundlePrice();
                                    p.balance = prices.getJSONObject(j).getString("balance");
                                    p.duration = prices.getJSONObject(j).getString("duration");
                                    p.disconnectTime = prices.getJSONObject(j).getString("disconnect_time");
                                    p.planModel = prices.getJSONObject(j).getString("plan_model");
                                    // Each price is tied to its bundle by the bundle id saved just
                                    // above.
                                    p.bundleId = b.id;

                                    bpd.saveBundlePrice(p);
                                }

                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT BUNDLES", "" + ex.getMessage());
                            }
                        }

                        bpd.close();
                        bd.close();

                        //Insert services here
                        ServiceDatabase sd = new ServiceDatabase(context);
                        ServicePricesDao spd = new ServicePricesDao(context);
                        spd.open();
                        sd.open();
                        // Only live services and live prices are cleared, and the check below
                        // saves only live entries, so other service types are untouched. The
                        // services array is read after these deletes, so if it is missing the live
                        // rows stay cleared and the outer catch ends the refresh.
                        spd.deleteLivePrices();
                        sd.deleteLiveServices();
                        JSONArray ja = json.getJSONArray("services");
                        for (int j = 0; j < ja.length(); j++) {
                            try {
                                JSONObject so = ja.getJSONObject(j);
                                if (so.getString("service_type").equals("live")) {
                                    Service2 s = new Service2();
                                    s.id = so.getString("service_id");
                                    s.name = so.getString("service_name");
                                    s.description = so.getString("service_description");
                                    s.type = so.getString("service_type");
                                    s.logo = so.getString("logo");
                                    s.isPpm = so.getString("is_ppm");
                                    s.isPpv = so.getString("is_ppv");
                                    s.isFree = so.getString("is_free");
                                    s.status = so.getString("status");
                                    s.logoBig = so.getString("logo_big");
                                    // service_price is optional; when it is null or absent,
                                    // s.price keeps whatever default Service2 gives it.
                                    if (!so.isNull("service_price")) {
                                        s.price = so.getString("service_price");
                                    }
                                    // Services from this feed are always stored with an empty
                                    // link.
                                    s.link = "";
                                    s.isMovie = so.getString("is_movie");
                                    s.isOwnership = so.getString("is_ownership");

                                    s.fromSearch = "0";
                                    s.isHotNew = so.getString("is_hotnew");
                                    s.favId = so.getString("fav_id");
                                    s.isFav = so.getString("is_fav");
                                    sd.saveService(s);


                                    JSONArray prices = so.getJSONArray("prices");
                                    // The prices need no per-service delete because
                                    // deleteLivePrices already cleared them. Each one is keyed to
                                    // the service through s.id.
                                    for (int k = 0; k < prices.length(); k++) {
                                        JSONObject po = prices.getJSONObject(k);
                                        ServicePrice servprice = new ServicePrice();
                                        servprice.serviceId = s.id;
                                        servprice.balance = po.getString("balance");
                                        servprice.duration = po.getString("duration");
                                        servprice.disconnectTime = po.getString("disconnect_time");
                                        servprice.planModel = po.getString("plan_model");

                                        spd.savePrice(servprice);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                            }
                        }

                        spd.close();
                        sd.close();

                        //Insert bundle services here

                        JSONArray jbs = json.getJSONArray("bundle_services");
                        BundleServiceDao bsd = new BundleServiceDao(context);
                        bsd.open();
                        bsd.deleteAllBundleServices();
                        for (int c = 0; c < jbs.length(); c++) {
                            try {
                                JSONObject jo = jbs.getJSONObject(c);
                                Credentials cr = new Credentials();
                                cr.value = jo.getString("bundle_id");
                                // Credentials is reused as a pair, with value holding the bundle
                                // id and key holding the service id.
                                cr.key = jo.getString("service_id");

                                if (cr.value.equals("27")) {
                                    Log.v("insert bundleservices", cr.value);
                                }

                                bsd.saveBundleService(cr);
                            } catch (Exception ex) {
                                Log.v("INSERT BUNDLES SERVICES", "" + ex.getMessage());
                            }
                        }

                        bsd.close();

                        // Same read-then-clear-then-rebuild order as the other tables, and one bad
                        // entry skips only itself.
                        JSONArray jplaylist = json.getJSONArray("playlist");
                        PlaylistDao pldao = new PlaylistDao(context);
                        pldao.open();
                        pldao.deleteAllPlaylist();
                        for (int kk = 0; kk < jplaylist.length(); kk++) {
                            try {
                                PlaylistItem pl = new PlaylistItem();
                                pl.serviceId = jplaylist.getJSONObject(kk).getString("service_id");
                                pl.name = jplaylist.getJSONObject(kk).getString("service_name");
                                pl.url = jplaylist.getJSONObject(kk).getString("url");
                                pl.logo = jplaylist.getJSONObject(kk).getString("logo");

                                pldao.savePlaylistEntry(pl);

                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Playlist", "" + ex.getMessage());
                            }
                        }

                        pldao.close();

                        // Reached only after all five tables are rebuilt without an uncaught
                        // exception, so the update-url reply and aborted refreshes do not record a
                        // refresh time.
                        AppUtils.saveRefreshTime(context);
                    }
                }
            }

        } catch (Exception ex) {
            // Marks the whole refresh as aborted. Any preference commit or table rebuild done
            // before this point stays in place.
            hasError = true;
            Log.v("RefreshService Async", "" + ex.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Called in every case, including when hasError is true; unlike LoadMoreTask, there is no
        // dialog to dismiss.
        listener.onResponse(tag, statusCode, response);

        Log.v("onPostExecute", "onPostExecute");
    }
}
