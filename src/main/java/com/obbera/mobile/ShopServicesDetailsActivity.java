/*
 * Shows one service's details from the local database and drives buying it, gifting it to a phone
 * number, marking it a favorite and opening its player. onCreate binds the views and calls
 * loadService, which fills them from ServiceDatabase and ServicePricesDao and wires the buy, gift
 * and watch buttons. When the screen is launched from a notification, onCreate first requests
 * fresh content info; that response saves the service if it is absent, replaces its prices and
 * calls loadService again. The purchase, gift, content-info and favorite tasks report back through
 * onResponse, which dispatches on the task tag and updates the database, views and favorite icon,
 * while UnlockServiceTask fetches a content link on its own. Gifting runs in steps: price dialog,
 * an optional permission request, the contact picker, then a phone dialog in onActivityResult,
 * with the prices list and selectedPriceIndex shared across them.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.db.BundleDao;
import com.obbera.db.NotificationDao;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.Bundle2;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.mobile.adapters2.PriceListAdapter;
import com.obbera.network.AddUserFavoritesTask;
import com.obbera.network.ContentInfoTask;
import com.obbera.network.GiftServiceTask;
import com.obbera.network.RemoveUserFavoritesTask;
import com.obbera.network.ResponseListener;
import com.obbera.network.PurchaseServiceTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for every task it starts, so each result arrives in onResponse,
 * told apart by the task's tag string.
 */
public class ShopServicesDetailsActivity extends AppCompatActivity implements ResponseListener {

	/**
	 * Kept from onCreate because loadService and the content-info handler check it for the
	 * notification keys.
	 */
	Bundle extras;
	/**
	 * serviceId keeps its "" default when no extras arrive; it is the key for every database
	 * lookup and every request this screen makes.
	 */
	String serviceId = "", serviceName;
	TextView titleView, priceView, descriptionView, serviceIdView, notForSaleView;
	ImageButton sendGiftButton;
	ImageView serviceImage;
	Button buyButton, watchButton;
	View separatorView;
	/**
	 * Replaced by the database copy in loadService, onActivityResult and the favorite handlers;
	 * UnlockServiceTask also writes the link into it before reloading it.
	 */
	Service2 service = new Service2();
	/**
	 * These two decide in finish whether result 200 is set. purchased is set after a successful
	 * purchase or when content info reports a paid unlocked service; favoriteChanged is set only
	 * when a favorite is removed.
	 */
	boolean purchased = false, favoriteChanged = false;
	MenuItem favoriteMenuItem;
	Tracker tracker;
	private Locale locale;
	SharedPreferences prefs;
	/**
	 * Non-empty only for a notification launch; onDestroy reads it to pick the screen opened on
	 * leaving.
	 */
	String launchTarget = "";
	/**
	 * Requires "963" followed by exactly nine digits, twelve characters in all; "963933123456"
	 * passes, while "0933123456" and "963 933123456" fail.
	 */
	String phonePattern = "^(963)[0-9]{9}$";
	EditText phoneEditText;
	String giftPhoneNumber;
	/**
	 * Every contact-picker launch uses this code, so onActivityResult handles the first pick and
	 * any later re-pick the same way.
	 */
	private static final int CONTACT_REQUEST_CODE = 22;
	/**
	 * Position tapped in the gift price list; the Send button reads prices at this index, so it
	 * matches only while prices still holds the list that was shown.
	 */
	int selectedPriceIndex;
	String placeholderText;
	ArrayList<String> priceLabels;
	ArrayList<String> bundleIds;
	/**
	 * Built over the shared prices list itself, so positions passed to the click listeners index
	 * prices directly.
	 */
	PriceListAdapter pricesAdapter;
	/**
	 * One list shared by loadService and both dialogs; each clears and refills it before use so
	 * entries are never appended twice.
	 */
	ArrayList<ServicePrice> prices = new ArrayList<ServicePrice>();
    /**
     * Result of the last query in loadService; its size decides whether buying is offered at all.
     */
    ArrayList<ServicePrice> dbPrices ;
	/**
	 * 0 before any favorite response, 1 after an add response, 2 after a remove response; the
	 * retry button in showErrorDialog repeats the matching request.
	 */
	int pendingRequest = 0;


	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_services_details);

		View decoreView = getWindow().getDecorView();
		AppUtils.setLightStatusBar(decoreView,this);

		// Screen-view hit is sent once per creation, including recreation after rotation.
		tracker = ((ApplicationClass) getApplication()).getTracker(
				ApplicationClass.TrackerId.APP_TRACKER);

		tracker.setScreenName("ShopServicesDetailsActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		try {
			extras = getIntent().getExtras();
			if (extras != null) {
				serviceId = extras.getString("serviceid");
				// Only a notification launch carries this key. It records where leaving should go
				// and requests content info, whose response stores the service if absent and
				// refreshes its prices before loadService runs again.
				if (extras.containsKey("services_notificationbackground")) {
					launchTarget = extras.getString("services_notificationbackground", "");
					new ContentInfoTask(
							ShopServicesDetailsActivity.this,
							ShopServicesDetailsActivity.this).execute(new String[] {
							"Service", serviceId });

					// cancelAll removes every notification this app has posted, not only the one
					// that opened this screen.
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
			}
			final Toolbar mToolbar = findViewById(R.id.toolbar);
			titleView = mToolbar.findViewById(R.id.toolbar_title);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			mToolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.ic_action_back));
			mToolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			separatorView = findViewById(R.id.view);
			serviceImage = findViewById(R.id.serviceimage);
			priceView = findViewById(R.id.price);
			serviceIdView = findViewById(R.id.serviceid);
			descriptionView = findViewById(R.id.description);
			sendGiftButton = findViewById(R.id.send_as_gift_subscription);
			watchButton = findViewById(R.id.watch);
			buyButton = findViewById(R.id.buy_btn);
			notForSaleView = findViewById(R.id.notforsale);

			// Must run after the views are bound, since it writes into them. Any exception in this
			// setup is only logged, leaving the screen as far as it got.
			loadService();
			
		} catch (Exception ex) {
			Log.v("" + ShopServicesDetailsActivity.class.getName(),
					"" + ex.getMessage());
		}
	}

	/**
	 * Can run twice: from onCreate and again after the content-info response has stored fresh
	 * data. If the service row is absent, getServiceById yields null and the first dereference
	 * ends the method in the empty catch, so no button listeners are attached until the reload.
	 */
	void loadService(){
		try {

			
			serviceIdView.setText(serviceId);
			ServiceDatabase serv = new ServiceDatabase(
					ShopServicesDetailsActivity.this);
			serv.open();
			service = serv.getServiceById(serviceId);
			Log.v("is_favvv", "" + service.isFav);
			serviceName = service.name;
			titleView.setText(serviceName);
			descriptionView.setText(service.description);
			MainActivity.imageLoader.displayImage(service.logoBig, serviceImage, MainActivity.imageOptions);

			// A price is shown only when isPpm is "1"; a price of 500 is shown as 500 followed by
			// the currency string.
			if (service.isPpm.equals("1")) {
				priceView.setVisibility(View.VISIBLE);
				priceView.setText(service.price + " " + getResources().getString(R.string.currency));
			}
			// Free services cannot be gifted, so the gift button and its separator are hidden.
			if (service.isFree.equals("1")) {
				sendGiftButton.setVisibility(View.GONE);
				separatorView.setVisibility(View.GONE);
			}

			serv.close();
			
			// Cleared first so a second run of this method does not duplicate the price rows.
			prices.clear();
			priceLabels = new ArrayList<String>();
			bundleIds = new ArrayList<String>();

			ServicePricesDao prcs = new ServicePricesDao(
					ShopServicesDetailsActivity.this);
			prcs.open();
			dbPrices = prcs.getServicePricesPlan0(serviceId);
			prices.addAll(dbPrices);
			Log.v("prices_urlsprices_urls", "" + dbPrices.size());
			prcs.close();

			sendGiftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showGiftDialog();
				}
			});

			// if from notification & free or unlocked
			if ((service.isFree.equals("1") && extras
					.containsKey("services_notificationbackground"))
					|| (service.status.equals("unlocked") && extras
							.containsKey("services_notificationbackground"))) {
				// Reached for a notification launch when the service is free or already unlocked:
				// watching replaces buying and the not-for-sale label is hidden.
				Log.v("FillView", "clservice.status : " + service.status);
				watchButton.setVisibility(View.VISIBLE);
				notForSaleView.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
			}
			watchButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openService();
				}
			});

			// A paid service with no stored prices cannot be sold here, so buy, gift and the
			// not-for-sale label are hidden and watch shows only if unlocked; a paid locked
			// service with zero price rows shows none of those buttons.
			if ((dbPrices.size() == 0) && !(service.isFree.equals("1")))
			{
				buyButton.setEnabled(false);
				buyButton.setVisibility(View.GONE);
				notForSaleView.setVisibility(View.GONE);
				sendGiftButton.setVisibility(View.GONE);
				if (service.status.equals("unlocked")) {
					watchButton.setVisibility(View.VISIBLE);
				} else {
					watchButton.setVisibility(View.GONE);
				}
			} else {

				// The status is read at click time, so a reload after content info is honoured; a
				// status other than "locked" or "unlocked" makes the click do nothing.
				buyButton.setOnClickListener(new OnClickListener() {
					@SuppressLint("InflateParams")
					@Override
					public void onClick(View v) { //test if not connected
						String status = service.status;
						// Offline clicks show a warning instead of any dialog or request.
						if (AppUtils.isNetworkConnected(ShopServicesDetailsActivity.this)) {
							if (status.equals("locked")) {

								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopServicesDetailsActivity.this);
								LayoutInflater inflater = getLayoutInflater();
								final View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
								dialogBuilder.setView(dialogView);

								final AlertDialog alertDialog1 = dialogBuilder.create();
								alertDialog1.setCanceledOnTouchOutside(false);
								alertDialog1.show();

								ArrayList<String> pricedurations = new ArrayList<String>();
								ArrayList<String> pricebalances = new ArrayList<String>();

								// Prices are reloaded each time the dialog opens, so the list
								// positions match what the adapter shows.
								ServicePricesDao prcs = new ServicePricesDao(ShopServicesDetailsActivity.this);
								prcs.open();
								ArrayList<ServicePrice> dbprices = prcs.getServicePricesPlan0(serviceId);

								prices.clear();
								prices.addAll(dbprices);
								prcs.close();

								TextView title = dialogView.findViewById(R.id.dialogtitle);
								title.setText(getResources().getString(R.string.subscribe_to_access) + " " + service.name);

								final TextView buyinbundle = dialogView.findViewById(R.id.buyinbundle);
								final ListView priceslist = dialogView.findViewById(R.id.priceslist);
								pricesAdapter = new PriceListAdapter(
										ShopServicesDetailsActivity.this,
										prices);
								priceslist
										.setAdapter(pricesAdapter);

								// bundles
								BundleDao bndls = new BundleDao(ShopServicesDetailsActivity.this);
								bndls.open();
								ArrayList<Bundle2> bundles = bndls.getBundlesByService(serviceId);

								if (bundles.size() > 0) {
									buyinbundle.setVisibility(View.VISIBLE);
									HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
									horizontalscrollview.setVisibility(View.VISIBLE);
									LinearLayout bundleslayout = dialogView.findViewById(R.id.gallery);
									// The gallery is emptied before rows are added so it holds
									// only this query's bundles.
									bundleslayout.removeAllViewsInLayout();
									for (int i = 0; i < bundles.size(); i++) {

										View rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

										final TextView bundleid = rowView.findViewById(R.id.bundleid);
										// The bundle id is kept in the row's own TextView and read
										// back in the click listener.
										bundleid.setText(bundles.get(i).id);

										TextView bundlename = rowView.findViewById(R.id.bundlename);
										bundlename.setText(bundles.get(i).name);

										ImageView bundlebutton = rowView.findViewById(R.id.bundlebutton);
										MainActivity.imageLoader.displayImage(bundles.get(i).logo, bundlebutton, MainActivity.imageOptions);
										bundleslayout.addView(rowView);

										rowView.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												alertDialog1.dismiss();
												Bundle b = new Bundle();
												b.putString("bundleid", bundleid.getText().toString());
												Intent i = new Intent(ShopServicesDetailsActivity.this, ShopBundlesDetailsActivity.class);
												i.putExtras(b);
												startActivity(i);
												finish();
											}
										});
									}
								} else {
									buyinbundle.setVisibility(View.GONE);
								}
								bndls.close();

								priceslist
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											@SuppressLint("InflateParams")
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

                                                alertDialog1.dismiss();


                                                // position indexes prices, the same list the adapter
                                                // shows, so the tapped row and the purchased plan
                                                // agree.
                                                ServicePrice PricesID = prices.get(position);


													// Sends the service id with the chosen plan's
													// duration, balance and disconnect time; the result
													// comes back in onResponse under
													// PurchaseServiceTask.tag.
													new PurchaseServiceTask(
															ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this).execute(new String[][]
															{ {"service_id", serviceId },
															{"duration",PricesID.duration},
															{"balance",PricesID.balance},
															{"disconnect_time",PricesID.disconnectTime} });

													// Analytics event: the screen title is the category
													// and the action names the chosen duration and
													// balance.
													tracker.send(new HitBuilders.EventBuilder()
															.setCategory("" + getTitle())
															.setAction("Service Purchased Clicked Duration: "+PricesID.duration+" Balance: "+PricesID.balance)
															.build());
													Log.v("ServiceName","" + getTitle());

                                            }
										});

							} else if (status.equals("unlocked")) {

								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("" + getTitle())
										.setAction("Clicked").build());
								Log.v("ServiceName","" + getTitle());

								// An unlocked service needs no purchase, so the player starts at
								// once.
								AppUtils.startWatchNowPlayer(ShopServicesDetailsActivity.this,serviceId,false);
							}
						} else {
							AppUtils.showPurchaseConfirmationDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.check_connectivity));
						}
					}
				});
			}

		} 
		catch (Exception e) {}
		
	}
	
	void openService(){
		// Shared by the watch button and the purchase-success path.
		AppUtils.startWatchNowPlayer(ShopServicesDetailsActivity.this, serviceId,false);
	}
	
	void openProfile() {
		// Opens the user profile with fromshop set to shopbundle.
		Intent rechargeintent = new Intent(
				ShopServicesDetailsActivity.this,
				UserProfile.class);
		Bundle b = new Bundle();
		b.putString("fromshop", "shopbundle");
		rechargeintent.putExtras(b);
		startActivity(rechargeintent);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Both menus are inflated into the same menu; the favorite item is kept so favorite
		// responses can change its icon later without rebuilding the menu.
		getMenuInflater().inflate(R.menu.favorite_list, menu);
		getMenuInflater().inflate(R.menu.chat_menu, menu);
		this.favoriteMenuItem=menu.findItem(R.id.fav_white);
        // service starts as an empty Service2 (isFav "", the white icon); it is null while the
        // service is not stored.
        if(service!=null) {
            if (service.isFav.equals("1")) {
                this.favoriteMenuItem.setIcon(R.drawable.favorite_red);
            } else {
                this.favoriteMenuItem.setIcon(R.drawable.favorite_white);
            }
        }
		return true;

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;

        int id = item.getItemId();
        // Toggles by the stored flag: "1" sends a removal with the favorite id, any other value
        // sends an add of type "service"; the outcome arrives in onResponse.
        if (id == R.id.fav_white) {

			// service is null while the service is not stored; isFav is never null (the model starts
			// it as ""): anything but "1" adds the service.
			if(service!=null && service.isFav!=null){
				if(service.isFav.equals("1")){
					new RemoveUserFavoritesTask(ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this)
							.execute(new String[]{service.favId});

				}
				else{
					new AddUserFavoritesTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this)
							.execute(new String[]{"service",serviceId});
				}
			}

        } else if (id == R.id.chat) {
            // Opens the chat screen for this service.
            startActivity(new Intent(ShopServicesDetailsActivity.this, Chat.class).putExtra("serviceid", serviceId));
        } else {
            // Other items, such as home, fall through to the framework and its return value is
            // used.
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }
	
	@Override
	public void onResponse(String FromClass, int status, String jsonResponse) {
		if (FromClass.equals(PurchaseServiceTask.tag)) {
			try {
				if (status == 200) {
					// A 200 with an empty body changes nothing and shows nothing.
					if (!jsonResponse.equals("")) {
						JSONObject json = new JSONObject(jsonResponse);
						if (!json.isNull("status")) {
							
							// A status of "Failed" shows the server's msg; any other status value
							// counts as success, with msg holding the content link.
							if (json.getString("status").equals("Failed")) {

								AppUtils.showPurchaseConfirmationDialog(
										ShopServicesDetailsActivity.this,
										"Failed", json.getString("msg"));

							} else {
								ServiceDatabase serv = new ServiceDatabase(
										ShopServicesDetailsActivity.this);
								serv.open();

								// This local Service2 hides the field. Only id and link are
								// set before saving, and the full record is then read back for the
								// playlist entry.
								Service2 service = new Service2();
								service.id = serviceId;
								service.link = json.getString("msg");
								// The link is stored first, then the full row is read back so the
								// playlist entry gets the name and logo.
								serv.unlockServiceWithLink(service);
								service = serv.getServiceById(serviceId);
								serv.close();

								PlaylistDao plys = new PlaylistDao(
										ShopServicesDetailsActivity.this);
								plys.open();
								PlaylistItem pl = new PlaylistItem();
								pl.serviceId = serviceId;
								pl.name = service.name;
								pl.url = service.link;
								pl.logo = service.logo;
								// The purchased service is added to the playlist with its new
								// link.
								plys.savePlaylistEntry(pl);
								plys.close();
								Intent i = getIntent();
								// This result code is replaced by 200 in finish because purchased
								// is set below.
								setResult(1, i);

								// Starts the player, then swaps buy for watch so returning here
								// shows the owned state.
								openService();
								watchButton.setVisibility(View.VISIBLE);
								buyButton.setVisibility(View.GONE);
								purchased = true;


							}
						}
					}

				} else if (status == 401) {

					// A 401 sends the user to the registration dialog.
					AppUtils.showRegistrationDialog(
							(Activity) ShopServicesDetailsActivity.this, getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));

				} else if (status == 203) {
					// A 203 reopens the splash screen.
					AppUtils.openSplashScreen(ShopServicesDetailsActivity.this);

				} else if (status == 400 || status == 500) {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.server_issue),
							getResources()
									.getString(R.string.please_try_again_later));

				}else if (status == 409) {
					// A 409 tells the user the content is already owned.
					AppUtils.showPurchaseConfirmationDialog(ShopServicesDetailsActivity.this,
							getResources().getString(R.string.owened_content_title),
							getResources().getString(R.string.owened_content_subtitle));
				}
				else if (status == 403) {
					// For a 403 the body's code picks the message: "-6" gives the
					// not-enough-balance text with the service name between two strings, "-43" or
					// "-44" the quota text, "14020008" the account text, any other the no-balance
					// text. A body without code throws and is only logged.
					JSONObject json = new JSONObject(jsonResponse);
					if (json.getString("code").equals("-6")) {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.not_enough_balance)+" "+service.name+" "+getResources().getString(R.string.not_enough_balance1));
						
						
					} else if (json.getString("code").equals("-43")
							|| json.getString("code").equals("-44")) {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.insufficient_quota)+" "+service.name+" "+getResources().getString(R.string.insufficient_quota1));
						
					} else if (json.getString("code").equals("14020008")) {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.failure_account_subtitle));
						
					} else {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.no_balance));
					}

				} else {

					// Any other status, including ones not listed, shows the not-connected dialog.
					AppUtils.showNoticeDialog((Activity) ShopServicesDetailsActivity.this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}

			} catch (Exception e) {
				Log.v("Exception", "" + e.getMessage());
			}
		}
		else if (FromClass.equals(GiftServiceTask.giftServiceTag)) {
			// Same status handling as the purchase branch, except that success only confirms the
			// gift, 409 reports that the recipient already owns it and 406 reports a number the
			// operator does not serve.
			Log.v("SendServiceGift service", "1");
			try {
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json = new JSONObject(jsonResponse);
						if (!json.isNull("status")) {
							if (json.getString("status").equals("Failed")) {

								AppUtils.showPurchaseConfirmationDialog(
										ShopServicesDetailsActivity.this,
										"Failed", json.getString("msg"));
								
							} else {
								
								// A successful gift changes nothing locally; only a confirmation
								// is shown.
								AppUtils.showPurchaseConfirmationDialog(
		   								ShopServicesDetailsActivity.this,
		   								getResources().getString(R.string.Success),
		   								getResources()
		   										.getString(R.string.gift_sent_successfully));
							}
						}
					}

				} else if (status == 401) {

					AppUtils.showRegistrationDialog(
							(Activity) ShopServicesDetailsActivity.this, getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));

				} else if (status == 203) {
					AppUtils.openSplashScreen(ShopServicesDetailsActivity.this);

				} else if (status == 400 || status == 500) {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.server_issue),
							getResources()
									.getString(R.string.please_try_again_later));

				} else if (status == 403) {
					JSONObject json = new JSONObject(jsonResponse);
					if (json.getString("code").equals("-6")) {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.not_enough_balance)+" "+service.name+" "+getResources().getString(R.string.not_enough_balance1));
						
					} else if (json.getString("code").equals("-43")
							|| json.getString("code").equals("-44")) {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.insufficient_quota)+" "+service.name+" "+getResources().getString(R.string.insufficient_quota1));
						
					} else if (json.getString("code").equals("14020008")) {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.failure_account_subtitle));
						
					} else {

						AppUtils.showPurchaseConfirmationDialog(
								ShopServicesDetailsActivity.this,
								getResources().getString(R.string.failed),
								getResources().getString(R.string.no_balance));
					}
				} 
				else if (status == 409) {

					// 409 for a gift means the target number already has the service.
					AppUtils.showPurchaseConfirmationDialog(
	   								ShopServicesDetailsActivity.this,
	   								getResources().getString(R.string.failed),
	   								getResources()
	   										.getString(R.string.gift_already_owened));
				} 
				else if (status == 406) {

					// 406 reuses the message shown when the typed number fails phonePattern.
					AppUtils.showPurchaseConfirmationDialog(
	   								ShopServicesDetailsActivity.this,
	   								getResources().getString(R.string.failed),
	   								getResources()
	   										.getString(R.string.not_operator_number));
				} 
				else {

					AppUtils.showNoticeDialog((Activity) ShopServicesDetailsActivity.this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}

			} catch (Exception e) {
				Log.v("Exception", "" + e.getMessage());
			}
		}
		else if (FromClass.equals(ContentInfoTask.contentInfoTag)) {
			try {
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json = new JSONObject(jsonResponse);
						if (!json.isNull("status")) {
							if (json.getString("status").equals("Failed")) {

								AppUtils.showPurchaseConfirmationDialog(
										ShopServicesDetailsActivity.this,
										getResources().getString(R.string.failed),
										json.getString("msg"));

							} else {

                                // msg carries the service record itself; every key read below
                                // except service_price must be present, or getString throws and
                                // the inner catch skips saving prices and the reload.
                                JSONObject Service = json.getJSONObject("msg");

                                ServiceDatabase serv = new ServiceDatabase(ShopServicesDetailsActivity.this);

                                ServicePricesDao servprices = new ServicePricesDao(ShopServicesDetailsActivity.this);
                                servprices.open();
                                serv.open();

                                try {
                                    // This local Service2 hides the field; it is only used to save
                                    // a missing row and to read the id, status and free flag.
                                    Service2 service = new Service2();
                                    service.id = Service.getString("service_id");
                                    service.name = Service.getString("service_name");
                                    service.description = Service.getString("service_description");
                                    service.type = Service.getString("service_type");
                                    service.logo = Service.getString("logo");
                                    service.isPpm = Service.getString("is_ppm");
                                    service.isPpv = Service.getString("is_ppv");
                                    service.isFree = Service.getString("is_free");
                                    service.status = Service.getString("status");
                                    service.isHotNew = Service.getString("is_hotnew");
                                    service.favId = Service.getString("fav_id");
                                    service.isFav = Service.getString("is_fav");
									service.logoBig = Service.getString("logo_big");
									if(!Service.isNull("service_price"))
									     service.price = Service.getString("service_price");
                                    service.link = "";
									service.isMovie = Service.getString("is_movie");
									service.isOwnership = Service.getString("is_ownership");

                                    // An existing row is left as it is; only an absent row is
                                    // saved, so server fields reach the database only for services
                                    // not stored yet.
                                    if (serv.getServiceById(service.id) == null) {
                                        service.fromSearch = "1";// flag services that are not in the local list
                                        serv.saveService(service);
                                        Log.v("From_Search pushnotification video service live ", "if " + service.fromSearch);

                                    }

                                    // PRICES
                                    JSONArray ArrPrices = Service.getJSONArray("prices");
                                    // Prices are replaced wholesale, delete then insert, so the
                                    // local list mirrors the server's; an empty array leaves the
                                    // service with no prices and loadService then hides buying.
                                    servprices.deletePricesForService(service.id);
                                    for (int j = 0; j < ArrPrices.length(); j++) {
                                        JSONObject jsonPrice = ArrPrices.getJSONObject(j);
                                        ServicePrice servprice = new ServicePrice();
                                        servprice.serviceId = service.id;
                                        servprice.balance = jsonPrice.getString("balance");
                                        servprice.duration = jsonPrice.getString("duration");
                                        servprice.disconnectTime = jsonPrice.getString("disconnect_time");
										servprice.planModel=jsonPrice.getString("plan_model");
                                        // Each price is saved with its plan model, which
                                        // getServicePricesPlan0 presumably filters on when the
                                        // dialogs load prices.
                                        servprices.savePrice(servprice);
                                    }

                                    // A paid service the server reports as unlocked still needs
                                    // its content link, so UnlockServiceTask fetches it; purchased
                                    // makes finish report 200.
                                    if (service.status.equals("unlocked") && service.isFree.equals("0")) {
                                        new UnlockServiceTask().execute(new String[]{service.id});
                                        purchased = true;

                                    }

									// notification cleaning
									if (!extras.containsKey("from_notification_activity")) {
										// prefs is assigned in onStart, which runs before this
										// asynchronous response arrives. The count is decremented
										// once, e.g. "3" becomes "2"; "0" is left alone, and the
										// launcher badge is cleared either way.
										String NotifyCount = prefs.getString(AppConfig.notificationCountKey,"");
										// The count is stored as a string; it is empty until a
										// notification has been counted.
										if (!NotifyCount.equals("") && Integer.parseInt(NotifyCount) > 0) {
											int notify = Integer.parseInt(NotifyCount) - 1;
											Editor ed = prefs.edit();
											ed.putString(AppConfig.notificationCountKey, String.valueOf(notify));
											ed.commit();
										}
										ShortcutBadger.removeCount(ShopServicesDetailsActivity.this);
									}
									NotificationDao notification = new NotificationDao(ShopServicesDetailsActivity.this);
									notification.open();
									// Every stored notification about this service is marked read.
									notification.markReadByObject(serviceId);
									notification.getNotifications();
									notification.close();
									// Re-renders from the database, which now holds the service
									// and its prices; the link from UnlockServiceTask may arrive
									// after this.
									loadService();

                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                                }

                                servprices.close();
                                serv.close();

							}
						}
					}
				}
				else if (status == 401) {

					// A 401 here shows an exit dialog instead of the registration dialog used by
					// the other branches.
					AppUtils.showPurchaseConfirmationExitDialog((Activity) ShopServicesDetailsActivity.this, getResources().getString(R.string.push_app_not_installed),
							getResources().getString(R.string.install_app_to_get_notified));

				}else if (status == 203) {
					AppUtils.openSplashScreen(ShopServicesDetailsActivity.this);
				}
				else if (status == 400 || status == 500) {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.server_issue),
							getResources()
									.getString(R.string.please_try_again_later));
				} else {
					AppUtils.showNoticeDialog((Activity) ShopServicesDetailsActivity.this, getResources().getString(R.string.not_connected),
							getResources().getString(R.string.please_go_to_settings_and_connect));
				}

			}  catch (Exception e) {               
                Log.e("Exception", "Error!", e);                
            } 
		}

		else if (FromClass.equals(AddUserFavoritesTask.actionName)) {
			try {
				// Set before the status check, so a retry from the 105 dialog repeats the add.
				pendingRequest=1;
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json = new JSONObject(jsonResponse);
						if (!json.isNull("status")) {

							// 1. update the database
							ServiceDatabase serv = new ServiceDatabase(
									ShopServicesDetailsActivity.this);
							serv.open();
							Service2 service = new Service2();
							// msg holds the new favorite id, which a later removal request needs.
							service.favId=json.getString("msg");
							service.id = serviceId;
							service.isFav="1";
							serv.updateFavoriteStatus(service);
							Log.v("is_favvv ontaskcompletd add up", "" + service.isFav);
							// The field is reloaded so service.isFav and favId reflect the update
							// for the next menu tap.
							this.service=serv.getServiceById(serviceId);
							Log.v("is_favvv ontaskcompletd add", "" + this.service.isFav);
							serv.close();

							// 2. update the menuItem icon
							favoriteMenuItem.setIcon(R.drawable.favorite_red);
						}
					}
				}
				else if (status == 401) {

					AppUtils.showRegistrationDialog(
							ShopServicesDetailsActivity.this , getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));

				} else if (status == 203) {

					AppUtils.openSplashScreen(ShopServicesDetailsActivity.this);
				}
				else if (status == 400 || status == 500) {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.server_issue),
							getResources()
									.getString(R.string.please_try_again_later));
				} else if (status == 105) {
					// Status 105 gets the retry dialog, which repeats the pending favorite
					// request.
					showErrorDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.Connection_failure_title),
							getResources().getString(R.string.Connection_failure_subtitle));
				} else {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.not_connected),
							getResources()
									.getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e) {
				Log.v("Exception", "" + e.getMessage());
			}
		}

		else if (FromClass.equals(RemoveUserFavoritesTask.ACTION_NAME)) {
			try {
				// Set before the status check, so a retry from the 105 dialog repeats the removal.
				pendingRequest=2;
				if (status == 200) {
					if (!jsonResponse.equals("")) {
						JSONObject json = new JSONObject(jsonResponse);
						if (!json.isNull("status")) {

							// 1. update the database
							ServiceDatabase serv = new ServiceDatabase(
									ShopServicesDetailsActivity.this);
							serv.open();
							Service2 service = new Service2();
							service.id = serviceId;
							service.isFav="0";
							serv.updateFavoriteStatus(service);
							Log.v("is_favvv ontaskcompletd remove up", "" + service.isFav);
							this.service=serv.getServiceById(serviceId);
							Log.v("is_favvv ontaskcompletd remove", "" + this.service.isFav);
							// Only removal sets this flag, so finish reports 200 after a removal
							// but not after an add alone.
							favoriteChanged=true;
							serv.close();

							// 2. update the menuItem icon
							favoriteMenuItem.setIcon(R.drawable.favorite_white);
						}
					}
				}
				else if (status == 401) {

					AppUtils.showRegistrationDialog(
							ShopServicesDetailsActivity.this , getResources().getString(R.string.failed),
							getResources().getString(R.string.unauthorized_access));

				} else if (status == 203) {

					AppUtils.openSplashScreen(ShopServicesDetailsActivity.this);
				}
				else if (status == 400 || status == 500) {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.server_issue),
							getResources()
									.getString(R.string.please_try_again_later));
				} else if (status == 105) {
					showErrorDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.Connection_failure_title),
							getResources().getString(R.string.Connection_failure_subtitle));
				} else {
					AppUtils.showNoticeDialog(
							ShopServicesDetailsActivity.this,
							getResources()
									.getString(R.string.not_connected),
							getResources()
									.getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e) {
				Log.v("Exception", "" + e.getMessage());
			}
		}
	}

    /**
     * Builds the same price-and-bundle dialog as the buy button, titled for gifting; tapping a
     * price starts contact selection instead of a purchase.
     */
    void showGiftDialog(){
       if(AppUtils.isNetworkConnected(ShopServicesDetailsActivity.this)) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopServicesDetailsActivity.this);
			LayoutInflater inflater = getLayoutInflater();
			final View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
			dialogBuilder.setView(dialogView);

			final AlertDialog alertDialog1 = dialogBuilder.create();
			alertDialog1.setCanceledOnTouchOutside(false);
			alertDialog1.show();

			ArrayList<String> pricedurations = new ArrayList<String>();
			ArrayList<String> pricebalances = new ArrayList<String>();

			ServicePricesDao prcs = new ServicePricesDao(ShopServicesDetailsActivity.this);
			prcs.open();
			// Reloaded so selectedPriceIndex later points into the list this dialog showed.
			ArrayList<ServicePrice> dbprices = prcs.getServicePricesPlan0(serviceId);

			prices.clear();
			prices.addAll(dbprices);
			prcs.close();

			TextView title = dialogView.findViewById(R.id.dialogtitle);
			title.setText(getResources().getString(R.string.send_gift));

			final TextView buyinbundle = dialogView.findViewById(R.id.buyinbundle);
			final ListView priceslist = dialogView.findViewById(R.id.priceslist);
			pricesAdapter = new PriceListAdapter(ShopServicesDetailsActivity.this, prices);
			priceslist.setAdapter(pricesAdapter);

			// bundles
			BundleDao bndls = new BundleDao(ShopServicesDetailsActivity.this);
			bndls.open();
			ArrayList<Bundle2> bundles = bndls.getBundlesByService(serviceId);

			if (bundles.size() > 0) {
				buyinbundle.setVisibility(View.VISIBLE);
				HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
				horizontalscrollview.setVisibility(View.VISIBLE);
				LinearLayout bundleslayout = dialogView.findViewById(R.id.gallery);
				bundleslayout.removeAllViewsInLayout();
				for (int i = 0; i < bundles.size(); i++) {

					View rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

					final TextView bundleid = rowView.findViewById(R.id.bundleid);
					bundleid.setText(bundles.get(i).id);

					TextView bundlename = rowView.findViewById(R.id.bundlename);
					bundlename.setText(bundles.get(i).name);

					ImageView bundlebutton = rowView.findViewById(R.id.bundlebutton);
					MainActivity.imageLoader.displayImage(bundles.get(i).logo, bundlebutton, MainActivity.imageOptions);
					bundleslayout.addView(rowView);

					rowView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog1.dismiss();
							Bundle b = new Bundle();
							b.putString("bundleid", bundleid.getText().toString());
							Intent i = new Intent(ShopServicesDetailsActivity.this, ShopBundlesDetailsActivity.class);
							i.putExtras(b);
							startActivity(i);
							finish();
						}
					});
				}
			} else {
				buyinbundle.setVisibility(View.GONE);
			}
			bndls.close();

			priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("InflateParams")
				public void onItemClick(
						AdapterView<?> parent,
						View view, int position,
						long id) {
					alertDialog1.dismiss();



						// Saved before leaving for the picker, because the Send click in
						// onActivityResult needs it.
						selectedPriceIndex=position;

						// Without the permission a request is sent and the picker opens from
						// onRequestPermissionsResult once granted; with it, the picker opens at
						// once.
						if (needsContactPermission()) {
							             requestContactPermission();


						} else {
							// Picking from phone data rows makes the result URI point at one phone
							// row that has NUMBER and DISPLAY_NAME columns.
							Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
							startActivityForResult(contactPickerIntent, CONTACT_REQUEST_CODE);
						}


				}
			});
		} else {
	   			// Offline, a warning replaces the dialog.
	   			AppUtils.showPurchaseConfirmationDialog(
	   					ShopServicesDetailsActivity.this,
	   					getResources().getString(R.string.warning), getResources()
	   					.getString(R.string.check_connectivity));
	   		}
    	
    }
    
    /**
     * Only a successful contact pick does anything; a cancelled picker is just logged. Each pick
     * builds a new gift dialog prefilled with the chosen number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // The same request code is used by the first pick from the price list and by the "pick
            // contact" button inside the gift dialog, which closes that dialog first. Each result
            // builds a fresh gift dialog.
            case CONTACT_REQUEST_CODE:
                // Get the URI and query the content provider for the phone number
            	String phoneNo = null;
            	String name = null;
            	try {
            	Uri uri = data.getData();
                // The picked row is queried and the first, only row read.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                // column index of the phone number
                int  phoneIndex =cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
                // column index of the contact name
                int  nameIndex =cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
                
                 phoneNo = cursor.getString(phoneIndex);
                // Spaces, dashes and parentheses are stripped, then the last nine characters kept:
                // "0933 123-456" becomes "0933123456" and then "933123456". A shorter number makes
                // substring throw, leaving phoneNo cleaned but untrimmed and name null.
                phoneNo = phoneNo.replace(" ", "");
                phoneNo = phoneNo.replace("-", "");
                phoneNo = phoneNo.replace("(", "");
                phoneNo = phoneNo.replace(")", "");
                
                phoneNo = phoneNo.substring(phoneNo.length() - 9);
               name = cursor.getString(nameIndex);
               Log.v("phoneNo", ""+phoneNo);
               Log.v("phoneNo 1", ""+phoneNo);
            	}
    		catch(Exception e){
    			e.printStackTrace();
    		}
                // The service is reread for its name, used in the dialog subtitle; this runs even
                // when reading the contact failed.
                ServiceDatabase serv = new ServiceDatabase(
                		ShopServicesDetailsActivity.this);
                serv.open();
                service = serv.getServiceById(serviceId);
 				serv.close();
 				
 				Log.v("is_favvv", "" + service.isFav);
				serviceName = service.name;
				
				// send gift popup
				AlertDialog.Builder dialogBuilder  = new AlertDialog.Builder(ShopServicesDetailsActivity.this);
				View dialogView = this.getLayoutInflater().inflate(R.layout.send_gift_layout, null);
				dialogBuilder.setView(dialogView);

				final AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.show();

				Button pick_contact = dialogView.findViewById(R.id.pick_contact);
				Button Send=(Button) dialogView.findViewById(R.id.send);
				Button Cancel=(Button) dialogView.findViewById(R.id.cancel);
				TextView view1=(TextView) dialogView.findViewById(R.id.sendgift);
				TextView sendGiftSubTitle = dialogView.findViewById(R.id.textview1);
				// Subtitle reads as two fixed strings around the service name, followed by the
				// contact's name.
				sendGiftSubTitle.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+serviceName+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
				phoneEditText = (EditText)dialogView.findViewById(R.id.phonenumber);

				// Prefixing 963 to the nine kept digits makes the prefilled value twelve
				// characters, the form phonePattern accepts; "933123456" becomes "963933123456".
				String Pho = "963" + phoneNo;
				phoneEditText.setText(Pho);

				pick_contact.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Closing this dialog before re-picking means the next result builds a
						// fresh one rather than stacking two.
						alertDialog.dismiss();
						Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
						startActivityForResult(contactPickerIntent, CONTACT_REQUEST_CODE);
					}
				});

		    Send.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						// The edited text is read, so a number the user typed or corrected is what
						// gets checked.
						giftPhoneNumber = phoneEditText.getText().toString();
						Log.v("GiftPhoneNum",""+giftPhoneNumber);
											
						if(AppUtils.isNetworkConnected(ShopServicesDetailsActivity.this)){
			
							// A number not matching phonePattern is rejected locally with the
							// not-operator message; no request is sent.
							if(giftPhoneNumber.matches(phonePattern)){
						
								// The plan chosen in the gift price list, via the index saved
								// before the picker opened.
								ServicePrice PricesID = prices.get(selectedPriceIndex);
								// Same fields as a purchase plus gift_to; the result arrives in
								// onResponse under the gift tag.
								new GiftServiceTask(ShopServicesDetailsActivity.this , ShopServicesDetailsActivity.this)
								.execute(new String[][] 
										{ {"service_id", serviceId },
										{"duration",PricesID.duration},
										{"balance",PricesID.balance},									
										{"disconnect_time",PricesID.disconnectTime},
										{"gift_to", giftPhoneNumber} });
							alertDialog.dismiss();
							}
						
								else{
									alertDialog.dismiss();
									AppUtils.showPurchaseConfirmationDialog(
					   						ShopServicesDetailsActivity.this,
					   						getResources().getString(R.string.failed),
					   						getResources()
					   								.getString(R.string.not_operator_number));
									}
						}
						else {
							alertDialog.dismiss();
							// Offline sends nothing and shows the not-connected dialog.
							AppUtils.showNotConnectedDialog(ShopServicesDetailsActivity.this);
							}
					}
				});
		    
		    Cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
					
				}
			});
                break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }
	
	//////change language schema///////
	public void setLanguage(String lang) {

		// An empty code keeps the current configuration; otherwise the default locale and this
		// context's resources switch, e.g. "en" applies new Locale("en") to later resource
		// lookups.
		if (!lang.equalsIgnoreCase("")) {
			locale = new Locale(lang);
			Log.v("changeLang", lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// prefs is first assigned here; the content-info handler relies on it being set before its
		// response arrives.
		prefs = getSharedPreferences(AppConfig.preferencesName,Context.MODE_PRIVATE);
		setLanguage(prefs.getString(AppConfig.languagesKey,""));

		// Pairs with reportActivityStop in onStop for analytics session tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		Log.v("onStartc", "");
	}
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		// The saved language is applied again on pause, as in onStart.
		prefs = getSharedPreferences(AppConfig.preferencesName,
				Context.MODE_PRIVATE);
		setLanguage(prefs.getString(AppConfig.languagesKey,""));
		super.onPause();
	}

	@Override
	public void finish() {
		Log.v("finish1","1");
		// Result 200 tells the caller to refresh after a purchase or removed favorite; otherwise
		// the result is whatever was set before, if anything.
		if (purchased || favoriteChanged) {
			Intent in = getIntent();
			setResult(200, in);
		}
			super.finish();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// launchTarget is set only when the screen came from a notification. Leaving then opens
		// the splash screen for "1" and the main screen for any other non-empty value, so the user
		// does not land outside the app; a rotation recreates the screen instead.
		if (!launchTarget.equals("") && !isChangingConfigurations()) {
			if (launchTarget.equals("1")) {
				Intent i = new Intent(ShopServicesDetailsActivity.this,
						SplashScreenActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(ShopServicesDetailsActivity.this,
						MainActivity.class);
				startActivity(i);
			}
		}
		
	}

	@SuppressLint("InflateParams")
	public void showErrorDialog(final Activity activity, String Title , String Message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

		View dialogView = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();

		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();


		TextView ServiceName = dialogView.findViewById(R.id.icon_type_description);
		TextView Question = dialogView.findViewById(R.id.name);

		Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
		confirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				alertDialog.dismiss();
			}
		});


		Button retry = dialogView.findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				// Retry repeats whichever favorite request last got a response; with
				// pendingRequest at 0 it only closes the dialog.
				if(pendingRequest==1){
					new AddUserFavoritesTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this)
							.execute(new String[]{"service",serviceId});
				}
				else if(pendingRequest==2){
					new RemoveUserFavoritesTask(ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this)
							.execute(new String[]{service.favId});
				}
			}
		});



		// Title and message are written after show, so they appear once the dialog's views exist.
		ServiceName.setText("" + Title);
		Question.setText("" + Message);


	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean needsContactPermission() {
		// True only on API 23 and up, where runtime permissions apply, and only while
		// READ_CONTACTS is not granted; earlier versions grant it at install.
		if (Util.SDK_INT >= 23 &&
				checkSelfPermission(android.Manifest.permission.READ_CONTACTS) !=
						PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	// returns true when the permission request was sent
	@TargetApi(Build.VERSION_CODES.M)
	private boolean requestContactPermission() {
		// Code 150 is the value onRequestPermissionsResult checks for.
		if(needsContactPermission()) {
			requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 150);
		return true;
		}else{
			return false;
		}
	}






	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		// Make sure it's our original READ_CONTACTS request
		if (requestCode == 150) {
		      // For each permission: if a rationale should be shown, the user declined but can be
		      // asked again, so it is only logged; if granted, the picker opens; otherwise it was
		      // declined for good and a dialog explains how to allow it.
		      for(String requested: permissions){
				         if(ActivityCompat.shouldShowRequestPermissionRationale(this,requested)){
				        	 //Denied
							 Log.e("denied",requested);
						 }else{
						 	//is the permission granted

						 	 if (ActivityCompat.checkSelfPermission(this, requested) == PackageManager.PERMISSION_GRANTED) {
									Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
											ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
									startActivityForResult(contactPickerIntent, CONTACT_REQUEST_CODE);

								 Log.e("allowed",requested);
							}
						 		//set to never ask again
							else{

								 Log.e("set to never ask again",requested);
								 AppUtils.showReadContactPermissionDialog(this);

							}

				         }
			}




		}
	}

	/**
	 * Fetches the content link for serviceId from the server and, on success, stores it with
	 * status unlocked and adds a playlist entry; started by the content-info handler for paid
	 * unlocked services.
	 */
	public class UnlockServiceTask extends AsyncTask<String, Void, Void> {

		Activity activity;
		/**
		 * Stays 0 when no request is made, which matches no branch in onPostExecute.
		 */
		int responseCode = 0;
		String responseBody = "";
		SharedPreferences prefs = getSharedPreferences(AppConfig.preferencesName,
				Context.MODE_PRIVATE);

		/**
		 * The loading dialog appears when the task is constructed on the main thread and is
		 * dismissed in onPostExecute.
		 */
		Dialog progressDialog = AppUtils.showSlowLoadingDialog(ShopServicesDetailsActivity.this);

		@Override
		protected Void doInBackground(String... param) {
			try {

				String auth = prefs.getString("auth", "");
				;

				// Without a stored auth value nothing is sent; onPostExecute then only dismisses
				// the loading dialog.
				if (!auth.equals("")) {
					String urlString = AppConfig.contentLinkUrl;
					URL url = new URL(urlString);
					// A LinkedHashMap keeps insertion order, so the body is always auth then
					// service_id; auth "x y" with id 12 encodes to "auth=x+y&service_id=12".
					Map<String, Object> params = new LinkedHashMap<>();
					params.put("auth", auth);
					params.put("service_id", serviceId);

					StringBuilder postData = new StringBuilder();
					for (Map.Entry<String, Object> param2 : params.entrySet()) {
						if (postData.length() != 0)
							postData.append('&');
						postData.append(URLEncoder.encode(param2.getKey(),
								"UTF-8"));
						postData.append('=');
						postData.append(URLEncoder.encode(
								String.valueOf(param2.getValue()), "UTF-8"));
					}

					byte[] postDataBytes = postData.toString().getBytes(
							"UTF-8");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(AppConfig.timeoutMillis);
					conn.setReadTimeout(AppConfig.timeoutMillis);
					// getOutputStream already opens the connection, so the later connect call has
					// no further effect.
					conn.getOutputStream().write(postDataBytes);

					conn.connect();
					responseCode = conn.getResponseCode();

					StringBuffer sb = new StringBuffer();

					InputStream is = null;
					// Non-200 bodies come from the error stream, so the server's error text is
					// still read and logged.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = new BufferedInputStream(conn.getInputStream());
					} else {
						is = new BufferedInputStream(conn.getErrorStream());
					}
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					String inputLine = "";
					while ((inputLine = br.readLine()) != null) {
						sb.append(inputLine);
					}

					responseBody = sb.toString();
					Log.v("ShopServicesDetailsActivity GetContentLink", ""+ responseBody);
				}

				

			} catch (Exception e) {
				Log.v("ShopServicesDetailsActivity Async", "" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Only a 200 whose status is "Success" and whose msg is present changes anything.
				if (responseCode == HttpURLConnection.HTTP_OK) {

					if (!responseBody.equals("")) {
						JSONObject json = new JSONObject(responseBody);
						if (!json.isNull("status")) {
								
								
							if (json.getString("status").equals("Success")) {
								if (!json.isNull("msg")) {
									ServiceDatabase serv = new ServiceDatabase(
											ShopServicesDetailsActivity.this);
									serv.open();
									
									// This writes into the activity's service field, which is then
									// replaced by the reloaded row.
									service.id = serviceId;
									service.link = json.getString("msg");
									serv.updateServiceLinkStatus(service,"unlocked");
									service = serv.getServiceById(serviceId);
									serv.close();

									PlaylistDao plys = new PlaylistDao(
											ShopServicesDetailsActivity.this);
									plys.open();
									PlaylistItem pl = new PlaylistItem();
									pl.serviceId = serviceId;
									pl.name = service.name;
									pl.url = service.link;
									pl.logo = service.logo;
									// The unlocked service is added to the playlist with its link,
									// as after a direct purchase.
									plys.savePlaylistEntry(pl);
									plys.close();

									

								}
							}
						}
					}
				}
				else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_BAD_REQUEST 
				|| responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

					// 204, 400 and 401 show the server-issue dialog and 203 reopens the splash
					// screen; any other code, including 0, shows nothing.
					AppUtils.showServerIssueDialog(ShopServicesDetailsActivity.this);
					Log.v("Shop", "1");
				}else if(responseCode == 203){
					AppUtils.openSplashScreen(ShopServicesDetailsActivity.this);
				}

			} catch (Exception e) {
				Log.v("Catch Shop", "1");
			}
		}
	}




}
