/*
 * Posts a bootstrap request and, on a 200 reply, either replaces the stored VOD services, their
 * prices and the playlist with the server's lists, or stores an update version and URL when the
 * reply carries a url. Which fields are posted depends on whether an auth token is saved and on
 * AppConfig.statusActive. Session values from the reply are committed to SharedPreferences before
 * the database writes, so a later database failure still leaves them saved. The listener then gets
 * the tag, status and raw body on the UI thread, and callers can read the public failed flag.
 */
package com.obbera.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;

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

public class VodRefreshTask extends AsyncTask<String, Void, Void> {

	Context context;
	ResponseListener listener;
	SharedPreferences prefs;
	public static String vodRefreshTag = "VODPullToRefresh";
	String response = "";
	int statusCode = 0;
	/**
	 * Set when anything in doInBackground throws outside the per-item catches, such as a missing
	 * JSON key or a parse error; it is never reset.
	 */
	public boolean failed = false;

	public VodRefreshTask(Context context, ResponseListener listener) {
		this.context = context;
		this.listener = listener;
		prefs = context.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
	}

	@Override
	protected Void doInBackground(String... params) {

		try {
			// params[0] is the is_movie value that selects which VOD services are replaced, and
			// params[1] is the language; both must be given.
			String is_movie = params[0];
			String auth = prefs.getString("auth", "");

			// Concatenating with an empty string turns a null versionName into the text null
			// rather than a null reference.
			String VersionNumber = "" + AppUtils.getPackageInfo2(context).versionName;
			String release = Build.VERSION.RELEASE;

		    if(VersionNumber == null){
		    	VersionNumber = "" + AppUtils.getPackageInfo2(context).versionName;
		    }
		    
		    Log.v("app version", VersionNumber);

			String urlString = AppConfig.bootstrapUrl;
			URL url = new URL(urlString);

			Map<String, Object> parameters = new LinkedHashMap<>();

			// With no saved token the device registers itself, using the wlan0 MAC address as both
			// username and device id; if that lookup throws, both are sent as empty strings.
			if (auth.equals("")) {

				String macAddress = "";
				try {

					macAddress = AppUtils.getMacAddress("wlan0");

				} catch (Exception e) {
					Log.v("get device id", "" + e.getMessage());
				}
				
				
				parameters.put("language", params[1]);
				Log.v("language", params[1]);

				parameters.put("username", macAddress);
				parameters.put("device_id", macAddress);
				parameters.put("device_type", "Mobile");
				parameters.put("device_version", VersionNumber);
				parameters.put("is_test", AppConfig.statusInactive);
				Log.v("username", macAddress);
				Log.v("device id", macAddress);
				Log.v("type", "Mobile");
				Log.v("version number", VersionNumber);
				Log.v("is_test", AppConfig.statusInactive);
			}
			else if(AppConfig.statusActive.equals("1")){
				parameters.put("language", params[1]);
				Log.v("language", params[1]);
				parameters.put("auth", auth);
				
				parameters.put("device_appversion", VersionNumber);
				Log.v("device version in", VersionNumber);
			}
			else {
				parameters.put("language", params[1]);
				Log.v("language", params[1]);
				parameters.put("auth", auth);
				parameters.put("device_version", VersionNumber);
				Log.v("device version", VersionNumber);
				parameters.put("is_test", AppConfig.statusInactive);
				Log.v("is_test", AppConfig.statusInactive);
			}

		    StringBuilder postData = new StringBuilder();
		    // Form-encodes the fields in the order they were put, so language always comes first.
		    for (Map.Entry<String, Object> param : parameters.entrySet()) {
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
			
			StringBuffer sb= new StringBuffer();
			InputStream is;
			if (statusCode == HttpURLConnection.HTTP_OK){
				is = new BufferedInputStream(conn.getInputStream());
			}else {
				is = new BufferedInputStream(conn.getErrorStream());
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			while ((inputLine = br.readLine()) != null){
				sb.append(inputLine);
			}
			
			response = sb.toString();
			Log.v("status" , "status: "+ statusCode );
			Log.v("llll", "[hidden]");
			Log.v("iii", "iiii1111");
			// Only a 200 reply with a non-empty body is parsed; any other reply is passed on to
			// the listener unparsed.
			if(statusCode == 200 && !response.equals("")){
				Log.v("iii", "i");
				
				JSONObject json = new JSONObject(response);
				// A reply whose status is missing or null is not applied and only reaches the
				// listener.
				if(!json.isNull("status")){
					Log.v("iii", "iii2222");

					// A missing or null url means a normal bootstrap, while a url means an update
					// notice, which is handled in the else branch.
					if(json.isNull("url")){
						Log.v("iii", "iii2233");
						SharedPreferences.Editor ed = prefs.edit();
						// getString throws if any of these keys is absent; that ends the refresh
						// before commit, leaving the preferences and database unchanged and failed
						// set to true.
						ed.putString("auth", json.getString("auth"));
						ed.putString("user", json.getString("user"));
						Log.v("user", json.getString("user"));
						ed.putString("msisdn", json.getString("msisdn"));
						Log.v("msisdn sharedpref", json.getString("msisdn"));
						ed.putString("bundles_interval", json.getString("bundles_interval"));
						Log.v("bundles_interval", json.getString("bundles_interval"));
						ed.putString("services_interval", json.getString("services_interval"));
						Log.v("services_interval", json.getString("services_interval"));
						ed.putString("refresh_interval", json.getString("refresh_interval"));
						Log.v("refresh_interval", json.getString("refresh_interval"));

						// The balance is stored only when statusActive is not 1, and user_balance
						// must be numeric or getInt throws before commit.
						if(!AppConfig.statusActive.equals("1")){
							ed.putString("balance", String.valueOf(json.getInt("user_balance")));
							Log.v("user_balance", json.getString("user_balance"));
						}
						ed.commit();


						//save services in the DB
						ServiceDatabase serv = new ServiceDatabase(context);
						ServicePricesDao servprices = new ServicePricesDao(context);
						servprices.open();
						serv.open();

						// Old rows for this is_movie value are deleted first; if the services
						// array is then missing, the tables are left empty for that value.
						servprices.deletePricesForVodMovie(is_movie);
						serv.deleteVodServices(is_movie);

						JSONArray jsonServices = json.getJSONArray("services");
						for(int i =0; i<jsonServices.length(); i++){
							// A bad entry is logged and skipped without stopping the loop; if it
							// fails after saveService, that service stays stored with only some of
							// its prices.
							try{
								JSONObject jsonServ = jsonServices.getJSONObject(i);

								// Only entries of type vod whose is_movie matches params[0] are
								// stored; with is_movie 1, a vod entry with is_movie 0 is skipped.
								if(jsonServ.getString("service_type").equals("vod") && jsonServ.getString("is_movie").equals(is_movie) ){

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
									service.favId = jsonServ.getString("fav_id");
									service.isFav = jsonServ.getString("is_fav");
									service.logoBig = jsonServ.getString("logo_big");
									// service_price is optional, and when it is absent or null the
									// price keeps its default.
									if(!jsonServ.isNull("service_price"))
										service.price = jsonServ.getString("service_price");
									service.link = "";
									service.isMovie = jsonServ.getString("is_movie");
									service.isOwnership = jsonServ.getString("is_ownership");
									// link and fromSearch are always stored as "" and "0" here,
									// whatever the server sends.
									service.fromSearch = "0";
									service.isHotNew = jsonServ.getString("is_hotnew");

									serv.saveService(service);

									// Each price is keyed by service.id, which links it to the
									// service row just saved.
									JSONArray ArrPrices = jsonServ.getJSONArray("prices");
									for(int j =0; j< ArrPrices.length(); j++){
										JSONObject jsonPrice = ArrPrices.getJSONObject(j);

										ServicePrice servprice = new ServicePrice();
										servprice.serviceId = service.id;
										servprice.balance = jsonPrice.getString("balance");
										servprice.duration = jsonPrice.getString("duration");
										servprice.disconnectTime = jsonPrice.getString("disconnect_time");
										servprice.planModel = jsonPrice.getString("plan_model");

										servprices.savePrice(servprice);
									}


								}




							}catch (Exception ex) {
								Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
							}
						}
						servprices.close();
						serv.close();

						//save playlist

						JSONArray jsonPlaylist = json.getJSONArray("playlist");

						// The playlist is cleared and refilled as a whole and, unlike services, is
						// not filtered by is_movie.
						PlaylistDao Playlist = new PlaylistDao(context);
						Playlist.open();
						Playlist.deleteAllPlaylist();

						for(int kk =0; kk< jsonPlaylist.length(); kk++){
							try{
								PlaylistItem pl = new PlaylistItem();
								pl.serviceId = jsonPlaylist.getJSONObject(kk).getString("service_id");
								pl.name = jsonPlaylist.getJSONObject(kk).getString("service_name");
								pl.url = jsonPlaylist.getJSONObject(kk).getString("url");

								Playlist.savePlaylistEntry(pl);
							}catch (Exception ex) {
								Log.v("SQLITE INSERT Playlist", "" + ex.getMessage());
							}
						}
						Playlist.close();

						// The refresh time is recorded only after both the services and the
						// playlist have been written.
						AppUtils.saveRefreshTime(context);
					}else{

						SharedPreferences.Editor ed = prefs.edit();
						// The update branch stores version and url under the AppConfig keys and
						// leaves the session values, services and playlist untouched.
						ed.putString(AppConfig.mobileVersionKey, json.getString("version"));
						ed.putString(AppConfig.mobileUrlKey, json.getString("url"));
						ed.putString("k", "k");
						ed.commit();

					}
				}
			}
		} catch (Exception ex) {
			failed = true;
			Log.v("RefreshService Async", "" + ex.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The listener is called even when parsing or saving failed behind a 200 status, so it
		// must read failed to detect that case.
		listener.onResponse(vodRefreshTag, statusCode, response);
		Log.v("onPostExecute", "onPostExecute");
	}
}
