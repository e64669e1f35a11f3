/*
 * Refreshes session and channel data from AppConfig.bootstrapUrl. doInBackground posts a device
 * registration form when no auth token is stored, and otherwise the token with the language and
 * app version. On a 200 reply it parses the JSON and either records an update version and url in
 * preferences, or stores session fields in preferences and then clears and refills the stored live
 * services, their prices and the playlist through the DAO classes. onPostExecute passes the status
 * and raw reply to the listener under pullToRefreshTag. No dialog is used, and callers can read
 * failed to learn whether the outer catch was reached.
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
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;

public class RefreshTask extends AsyncTask<String, Void, Void> {
	Context context;
	SharedPreferences prefs;
	ResponseListener listener;
	public static String pullToRefreshTag = "ChannelsPullToRefresh";
	String response = "";
	int statusCode = 0;
	/**
	 * Set only by the outer catch; errors in single service or playlist entries are caught inside
	 * their loops and leave it false.
	 */
	public boolean failed = false;

	public RefreshTask(Context context, ResponseListener listener) {
		this.context = context;
		this.listener = listener;
		prefs = context.getSharedPreferences(AppConfig.preferencesName,
				Context.MODE_PRIVATE);
	}

	/**
	 * language[0] is read on every branch before any request is sent, so calling with no argument
	 * sets failed and reports status 0.
	 */
	protected Void doInBackground(String... language) {
		try {
			String auth = prefs.getString("auth", "");
			String url = "";
			String VersionNumber = "" + AppUtils.getPackageInfo2(context).versionName;
			String URLVersion = Build.VERSION.RELEASE;
			if (VersionNumber == null) {
				VersionNumber = "" + AppUtils.getPackageInfo2(context).versionName;
			}
			Log.v("app version", VersionNumber);

			url = AppConfig.bootstrapUrl;

			URL obj = new URL(url);

			Map<String, Object> params = new LinkedHashMap<>();
			// With no stored token the device registers itself: the result of
			// AppUtils.getMacAddress("wlan0") is sent as both username and device_id, and if that
			// lookup throws, both are sent empty.
			if (auth.equals("")) {
				String deviceId = "";
				try {
					deviceId = AppUtils.getMacAddress("wlan0");
				} catch (Exception e) {
					Log.v("get device id", "" + e.getMessage());
				}
				params.put("language", (language[0]));
				params.put("username", (deviceId));
				params.put("device_id", (deviceId));
				params.put("device_type", ("Mobile"));
				params.put("device_version", (VersionNumber));
				params.put("is_test", (AppConfig.statusInactive));

				Log.v("language", (language[0]));
				Log.v("username", (deviceId));
				Log.v("device id", (deviceId));
				Log.v("type", "Mobile");
				Log.v("version number", (VersionNumber));
				Log.v("is_test", (AppConfig.statusInactive));
			} else {
				// AppConfig.statusActive picks the request shape: "1" sends device_appversion, and
				// any other value sends device_version with is_test. The same flag later decides
				// whether the balance is stored.
				if (AppConfig.statusActive.equals("1")) {
					params.put("language", (language[0]));
					Log.v("language", (language[0]));
					params.put("auth", (auth));
					params.put("device_appversion", (VersionNumber));
					Log.v("device version in", (VersionNumber));

				} else {
					params.put("language", (language[0]));
					Log.v("language", (language[0]));
					params.put("auth", (auth));
					params.put("device_version", (VersionNumber));
					Log.v("device version", (VersionNumber));
					params.put("is_test", (AppConfig.statusInactive));
					Log.v("is_test", (AppConfig.statusInactive));
				}
			}

			StringBuilder postData = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (postData.length() != 0)
					postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(param
						.getValue()), "UTF-8"));
			}
			byte[] postDataBytes = postData.toString().getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

			conn.setRequestMethod("POST");

			conn.setDoOutput(true);
			conn.setConnectTimeout(AppConfig.timeoutMillis);
			conn.setReadTimeout(AppConfig.timeoutMillis);

			conn.getOutputStream().write(postDataBytes);
			conn.connect();

			InputStream in;

			statusCode = conn.getResponseCode();

			StringBuffer sb = new StringBuffer();

			if (statusCode == 200) {
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				in = new BufferedInputStream(conn.getErrorStream());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String inputLine;
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			response = sb.toString();

			Log.v("status", "status: " + statusCode);

			Log.v("llll", "[hidden]");

			// Only a 200 reply with a body is parsed; any other status goes to the listener
			// untouched and changes no stored data.
			if (statusCode == 200 && !response.equals("")) {

				Log.v("iii", "i");
				// Invalid JSON throws to the outer catch, so failed becomes true while the
				// listener still sees status 200 and the raw text.
				JSONObject json = new JSONObject(response);
				// A missing or null status key means nothing is stored at all.
				if (!json.isNull("status")) {
					Log.v("iii", "iii2222");
					// a "url" in the response announces a newer app version
					if (!json.isNull("url")) {
						// A missing version or url key throws before commit, so neither value is
						// written.
						SharedPreferences.Editor ed = prefs.edit();

						ed.putString(AppConfig.mobileVersionKey,
								json.getString("version"));
						ed.putString(AppConfig.mobileUrlKey,
								json.getString("url"));
						ed.putString("k", "k");
						ed.commit();
					} else {

						Log.v("iii", "iii2233");
						// Every getString below throws on a missing key. Because commit comes
						// after all of them, a reply lacking any of these fields saves none of
						// them and reaches no database code.
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("auth", json.getString("auth"));
						ed.putString("user", json.getString("user"));
						Log.v("user", json.getString("user"));

						ed.putString("msisdn", json.getString("msisdn"));
						Log.v("msisdn sharedpref", json.getString("msisdn"));
						ed.putString("bundles_interval",
								json.getString("bundles_interval"));
						Log.v("bundles_interval",
								json.getString("bundles_interval"));
						ed.putString("services_interval",
								json.getString("services_interval"));
						Log.v("services_interval",
								json.getString("services_interval"));
						ed.putString("refresh_interval",
								json.getString("refresh_interval"));
						Log.v("refresh_interval",
								json.getString("refresh_interval"));
						if (!AppConfig.statusActive.equals("1")) {
							// The balance is read as a number and stored as its text, so 12
							// becomes "12".
							ed.putString("balance",
									String.valueOf(json.getInt("user_balance")));
							Log.v("user_balance",
									json.getString("user_balance"));
						}
						// Preferences are committed before the database work, so they stay updated
						// even if the services or playlist steps throw later.
						ed.commit();
						JSONObject jsonServ;
						JSONObject jsonPrice;

						ServiceDatabase serv = new ServiceDatabase(context);
						ServicePricesDao servprices = new ServicePricesDao(
								context);
						// The delete calls run before the services array is read, and live entries
						// are then saved one by one.
						servprices.open();
						serv.open();
						servprices.deleteLivePrices();
						serv.deleteLiveServices();
						JSONArray jsonServices = json.getJSONArray("services");
						for (int i = 0; i < jsonServices.length(); i++) {
							try {
								jsonServ = jsonServices.getJSONObject(i);
								// Entries whose service_type is not live are skipped and never
								// stored.
								if (jsonServ.getString("service_type").equals(
										"live")) {
									Service2 service = new Service2();
									service.id = jsonServ
											.getString("service_id");
									service.name = jsonServ
											.getString("service_name");
									service.description = jsonServ
											.getString("service_description");
									service.type = jsonServ
											.getString("service_type");
									service.logo = jsonServ.getString("logo");
									service.isPpm = jsonServ.getString("is_ppm");
									service.isPpv = jsonServ.getString("is_ppv");
									service.isFree = jsonServ
											.getString("is_free");
									service.status = jsonServ
											.getString("status");
									service.favId = jsonServ
											.getString("fav_id");
									service.isFav = jsonServ
											.getString("is_fav");
									service.logoBig = jsonServ
											.getString("logo_big");
									// service_price is optional; when it is absent or null,
									// service.price keeps the value a new Service2 starts with.
									if (!jsonServ.isNull("service_price"))
										service.price = jsonServ
												.getString("service_price");

									service.link = "";
									service.isMovie = jsonServ
											.getString("is_movie");
									service.isOwnership = jsonServ
											.getString("is_ownership");
									// link and fromSearch are always fixed values; the
									// response is not read for them.
									service.fromSearch = "0";
									service.isHotNew = jsonServ
											.getString("is_hotnew");

									// The service is saved before its prices, and each price is
									// tied to it through service.id, so a bad price entry leaves
									// the service and any prices saved before it.
									serv.saveService(service);

									JSONArray ArrPrices = jsonServ
											.getJSONArray("prices");
									for (int j = 0; j < ArrPrices.length(); j++) {
										jsonPrice = ArrPrices.getJSONObject(j);
										ServicePrice servprice = new ServicePrice();
										servprice.serviceId = service.id;
										servprice.balance = jsonPrice
												.getString("balance");
										servprice.duration = jsonPrice
												.getString("duration");
										servprice.disconnectTime = jsonPrice
												.getString("disconnect_time");
										servprice.planModel = jsonPrice
												.getString("plan_model");

										servprices.savePrice(servprice);
									}
								}
							} catch (Exception e) {
								// A failing entry is logged and skipped, and the loop goes on with
								// the next one.
								Log.v("SQLITE INSERT SERVICES", "" + e.getMessage());
							}
						}
						servprices.close();
						serv.close();
						JSONArray jsonPlaylist = json.getJSONArray("playlist");
						PlaylistDao Playlist = new PlaylistDao(context);

						Playlist.open();
						// deleteAllPlaylist is called before any entry is saved; a malformed entry
						// is skipped by the inner catch without stopping the loop.
						Playlist.deleteAllPlaylist();
						for (int kk = 0; kk < jsonPlaylist.length(); kk++) {
							try{
							PlaylistItem pl = new PlaylistItem();
							pl.serviceId = jsonPlaylist.getJSONObject(kk)
									.getString("service_id");
							pl.name = jsonPlaylist.getJSONObject(kk)
									.getString("service_name");
							pl.url = jsonPlaylist.getJSONObject(kk).getString(
									"url");
							pl.logo = jsonPlaylist.getJSONObject(kk).getString(
									"logo");

							Playlist.savePlaylistEntry(pl);
							}catch(Exception e)
							{
								Log.v("SQLITE INSERT Playlist", "" + e.getMessage());
							}
						}

						Playlist.close();
						// Reached only after both services and playlist have been processed
						// without an outer exception.
						AppUtils.saveRefreshTime(context);
					}
				}
			}
		}

		catch (Exception ex) {
			failed=true;
			Log.v("RefreshService Async", "" + ex.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		// Runs on the UI thread after every attempt. Status alone can be 200 both for a stored
		// refresh and for an unparsable reply, so callers check failed to tell them apart.
		listener.onResponse(pullToRefreshTag, statusCode, response);
		Log.v("onPostExecute", "onPostExecute");
	}

}
