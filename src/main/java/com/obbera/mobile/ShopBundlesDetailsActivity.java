/*
 * Shows one bundle, found by the id in the launch extras, as a header image, name and description
 * above a list of its live services, with actions to buy it, gift it or play its playlist. Opening
 * the screen asks the server for the bundle's services, a notification launch also asks for its
 * content info, and pull-to-refresh repeats the services request. Every network result comes back
 * through onResponse, which picks a branch by the sending task's tag, rewrites the local bundle,
 * price, service and playlist tables, then calls loadBundleDetails to rebuild the adapter and
 * buttons from the stored bundle. The purchase and gift dialogs share priceList, and the gift flow
 * carries its chosen price index through the contact picker to its result.
 */
package com.obbera.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.NotificationDao;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.network.BundlePurchaseTask;
import com.obbera.network.BundleServicesTask;
import com.obbera.network.BundleServicesTask2;
import com.obbera.network.ContentInfoTask;
import com.obbera.network.GiftServiceTask;
import com.obbera.network.ResponseListener;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.mobile.adapters2.BundlePriceAdapter;
import com.obbera.mobile.adapters2.ServiceListAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopBundlesDetailsActivity extends AppCompatActivity implements AbsListView.OnScrollListener, ResponseListener{

	
	/**
	 * Both views are set in onCreate and filled by loadBundleDetails; descriptionView lives in the
	 * list header, not in the activity layout.
	 */
	TextView descriptionView, toolbarTitle;
	ListView servicesList;
	/**
	 * Rebuilt each time a purchase or gift dialog opens, always over the same priceList object.
	 */
	BundlePriceAdapter priceAdapter;
  EditText phoneNumberInput;
	/**
	 * loadBundleDetails shows rechargeButton for a "locked" bundle and watchAllButton for an
	 * "unlocked" one; a 204 services reply hides both.
	 */
	Button rechargeButton, watchAllButton;
	ImageButton sendAsGiftButton;
  	ServiceListAdapter servicesAdapter;
  	
  	/**
  	 * Set by loadBundleDetails from the local table, so it is null while the bundle is not stored;
  	 * the initial services reply creates it if needed and the contact-pick result re-reads it.
  	 */
  	Bundle2 bundle;
    String extraText, giftPhoneNumber;
  	
  	/**
  	 * Taken from the "bundle_notificationbackground" extra; a non-empty value marks a notification
  	 * launch and decides in onDestroy which screen opens next.
  	 */
  	String returnTarget = "";
    /**
     * selectedPriceIndex holds the gift dialog's chosen row in priceList until Send is pressed
     * after the contact pick; serviceCount is the stored service count shown in the purchase
     * dialog title.
     */
    int selectedPriceIndex, serviceCount;
    /**
     * A gift number must be "963" followed by exactly nine digits, so "963912345678" matches while
     * "96391234567" (eight digits) and "0963912345678" do not; the contact-pick result fills the
     * field in this form.
     */
    String phoneNumberPattern = "^(963)[0-9]{9}$";
  	
  	/**
  	 * Which services request answered last: 1 for the initial request, 2 for pull-to-refresh. The
  	 * retry button of showMessageDialog re-sends that one, and while it is still 0 retry only
  	 * closes the dialog.
  	 */
  	int lastRequestType = 0;
  	
  	/**
  	 * Set from the serviceid text of a tapped or selected list row; after a successful purchase, a
  	 * non-empty value starts the player for that service.
  	 */
  	String selectedServiceId;
  	
  	View separatorView;
	/**
	 * Key for every local lookup and every request on this screen; it stays "" when the activity
	 * starts without extras.
	 */
	String bundleId = "";
	LinearLayout buttonLayout;
  	ImageView headerImage; 
  	
  	/**
  	 * Shared backing list of priceAdapter; both dialogs clear and refill it with the bundle's
  	 * plan-model-0 prices, so a clicked position indexes straight into it.
  	 */
  	ArrayList<BundlePrice> priceList = new ArrayList<>();
    ArrayList<String> selectedServiceIds;
    ArrayList<String> selectedServiceNames;

  	/**
  	 * Last top edge of the list's visible rectangle, so onScroll moves the header image only when
  	 * that edge changes.
  	 */
  	private int lastScrollY = 0;
  	Tracker tracker;

  	SwipeRefreshLayout swipeRefresh;

  	/**
  	 * Assigned in onStart and read by the content-info branch of onResponse for the notification
  	 * count.
  	 */
  	SharedPreferences prefs;
  	
  	/**
  	 * Kept so later code can tell a notification launch from a normal one by its keys; it is null
  	 * when the intent carried no extras.
  	 */
  	Bundle extras;
  	
  	/**
  	 * Backing list of servicesAdapter; the services replies clear it and add only live services,
  	 * and loadServices refills it from the local table.
  	 */
  	ArrayList<Service2> serviceList = new ArrayList<Service2>();
  	
  	/**
  	 * dataChanged is set after a purchase or an unlock from content info, and makes finish()
  	 * return result code 200; needsRefresh is set true by those paths and false by the services
  	 * replies.
  	 */
  	boolean needsRefresh = false, dataChanged = false;
  	Boolean isLoaded = false;
  	MenuItem firstMenuItem, secondMenuItem;
	  /**
	   * Request code for the contact picker, matched in onActivityResult; the picker can be
	   * started from the gift price list, the permission result or the gift dialog's pick_contact
	   * button.
	   */
	  private static final int CONTACT_PICK_REQUEST = 22;
    /**
     * Sets up the screen: analytics screen view, extras, toolbar, the initial services request,
     * the list header, pull-to-refresh and the button handlers, and ends with loadBundleDetails so
     * stored data shows before any reply arrives.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  		setContentView(R.layout.shop_bundles_details);
  		
  		View decoreView = getWindow().getDecorView();  		
		// The decor view is passed so AppUtils can switch the status bar to its light style for
		// this window.
		AppUtils.setLightStatusBar(decoreView,this);
		
		// Each opening of the screen sends one screen view under the class's simple name to the
		// app tracker.
		tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);  
		tracker.setScreenName( ShopBundlesDetailsActivity.class.getSimpleName() );
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		try
		{  
			extras = getIntent().getExtras();  
			// Without extras bundleId stays "" and neither the content-info request nor the
			// notification cleanup runs.
			if(extras != null)
			{
				bundleId = extras.getString("bundleid");
				
				// Only the presence of this key marks a notification launch; its value is kept for
				// onDestroy, the bundle's content info is requested, and cancelAll removes every
				// notification this app has posted.
				if(extras.containsKey("bundle_notificationbackground"))
				{
					returnTarget = extras.getString("bundle_notificationbackground", "");
					new ContentInfoTask(this, this).execute(new String[]{"Bundle",bundleId});	
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
			} 
						
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbarTitle = (TextView)  (mToolbar.findViewById(R.id.toolbar_title));
			
			setSupportActionBar(mToolbar);
			// The title goes into the toolbar's own toolbar_title view, so the action bar's
			// built-in title is turned off.
			getSupportActionBar().setDisplayShowTitleEnabled(false);  
			
			mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            onBackPressed();
		        }
		    }); 
					
			// The initial load uses BundleServicesTask2, whose reply branch also creates the
			// bundle when it is not stored and hides error dialogs on a notification launch;
			// offline, only the not-connected dialog appears and the stored data stays.
			if(AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this))
			{
				new BundleServicesTask2(ShopBundlesDetailsActivity.this, this).execute(new String[]{bundleId});
			}
			else 
				AppUtils.showNotConnectedDialog(ShopBundlesDetailsActivity.this);
			
			buttonLayout = (LinearLayout)findViewById(R.id.button_linearlayout);
			rechargeButton = (Button) findViewById(R.id.rechargebutton);
			watchAllButton = (Button) findViewById(R.id.watchall);
			servicesList = (ListView) findViewById(R.id.listView1);
			
			LayoutInflater inflater = getLayoutInflater();
		    // Inflated with the list as parent only for layout parameters, then added as a header
		    // that cannot be selected; row clicks read the service id from the row view, so the
		    // header's shift of positions does not matter.
		    ViewGroup header = (ViewGroup)inflater.inflate(R.layout.custom_header, servicesList, false);
		    servicesList.addHeaderView(header, null, false);
		    headerImage = (ImageView) header.findViewById(R.id.listHeaderImage);
			descriptionView = (TextView) header.findViewById(R.id.description);
			swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
			swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
			// Pull-to-refresh sends BundleServicesTask, whose reply branch stops the spinner;
			// offline the spinner is stopped here before the not-connected dialog.
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        @Override
		        public void onRefresh() {
		        	try
		        	{
						if(AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this))
						{
							new BundleServicesTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute(new String[]{bundleId});
						}
						else {
							swipeRefresh.setRefreshing(false);
							AppUtils.showNotConnectedDialog(ShopBundlesDetailsActivity.this);
						}
		        	}
		        	catch(Exception e1)
		        	{
		        		Log.v("setOnUpdateTask", "" + e1.getMessage());
		        	}
		        }
		    });
			
			// The activity itself is the scroll listener, which drives the header image's parallax
			// in onScroll.
			servicesList.setOnScrollListener(this);
			separatorView = findViewById(R.id.view);
			 
			sendAsGiftButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
            sendAsGiftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showGiftDialog();
				}
			});

			// Reads the stored playlist, which a successful purchase or an unlocked content-info
			// reply rewrites; a non-empty playlist opens the watch-now player, an empty one shows
			// the no-playlist dialog, and offline nothing happens.
			watchAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						if (AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this))
						{
							PlaylistDao plss = new PlaylistDao(ShopBundlesDetailsActivity.this); 
							plss.open();
							ArrayList<PlaylistItem> pl = plss.getPlaylist();
							plss.close();
							if (pl.size() > 0) 
							{ 
								Intent intent = new Intent(ShopBundlesDetailsActivity.this, VideoPlayerEXOWatchNow.class);
								startActivity(intent);   
							}
							else
							{  
								AppUtils.showPurchaseConfirmationDialog(ShopBundlesDetailsActivity.this, 
								getResources().getText(R.string.no_playlist_title).toString(),
								getResources().getText(R.string.no_playlist_message).toString());
							}
						}
					}
					catch(Exception ex) 
					{
						Log.v("Watch all Ex",""+ex.getMessage());
					}
				}
        	});
			
			// Each click builds a new purchase dialog from the local tables: a gallery row per
			// stored service of the bundle and a list of its plan-model-0 prices. Tapping a price
			// sends BundlePurchaseTask, answered in the BundlePurchaseTask.tag branch of
			// onResponse. Tapping a row of a locked bundle also calls this through performClick.
			rechargeButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				if (AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this))
				{
					  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( ShopBundlesDetailsActivity.this);
						LayoutInflater inflater = getLayoutInflater();
						View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
						dialogBuilder.setView(dialogView);
						
						final AlertDialog alertDialog = dialogBuilder.create();
						// Touching outside does not close the dialog; it closes when a price is
						// tapped or by the back key.
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
						
						
						
						
						ServiceDatabase serv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
						serv.open();
						final ArrayList<Service2> services = serv.getServicesByBundle(bundleId);  
						serviceCount = services.size();
						
						
						TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);   
						// With 5 stored services the title reads the subscribe_to_access text, " 5
						// ", then the channels text.
						title.setText(getResources().getString(R.string.subscribe_to_access)+" "+serviceCount+" "+getResources().getString(R.string.channels)); 
						serv.close();
						
						
						TextView buyinbundle = (TextView) dialogView.findViewById(R.id.buyinbundle);
						// The layout is shared with the gift dialog; here the buyinbundle text is
						// hidden and the horizontal service gallery is shown.
						buyinbundle.setVisibility(View.GONE);
						final ListView priceslist = (ListView) dialogView.findViewById(R.id.priceslist); 
						
						HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
						horizontalscrollview.setVisibility(View.VISIBLE); 
						
						LinearLayout bundleslayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
						// Rows are removed first so the gallery holds exactly one inflated row per
						// stored service.
						bundleslayout.removeAllViewsInLayout();
						           
						View rowView = null;   
						for (int i = 0; i < services.size(); i++) 
						{ 
							rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
							TextView bundleid = (TextView)rowView.findViewById(R.id.bundleid);
							bundleid.setText(services.get(i).id);  
							TextView bundlename = (TextView)rowView.findViewById(R.id.bundlename);
							bundlename.setText(services.get(i).name);  
							ImageView bundlebutton = (ImageView)rowView.findViewById(R.id.bundlebutton);
							// Logos load through MainActivity's shared image loader and display
							// options, which must already be set up.
							MainActivity.imageLoader.displayImage(services.get(i).logo, bundlebutton, MainActivity.imageOptions);
							bundleslayout.addView(rowView);
						} 
						
						
						
						
						
						
						// New empty lists are created for each opened dialog.
						selectedServiceIds = new ArrayList<String>();  
						selectedServiceNames = new ArrayList<String>();
						BundlePriceDao bundlesprices = new BundlePriceDao(ShopBundlesDetailsActivity.this); 
						bundlesprices.open();
						ArrayList<BundlePrice> prcs = bundlesprices.getPlanModel0Prices(bundleId);	
						// Clearing and refilling keeps the same list object, so earlier references
						// to priceList stay valid.
						priceList.clear();
						priceList.addAll(prcs);
						bundlesprices.close();
	                	
	                	priceAdapter = new BundlePriceAdapter(ShopBundlesDetailsActivity.this, priceList);
						priceslist.setAdapter(priceAdapter); 
					    
					    priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					        @Override
					        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					        {
					        	try
					        	{
									// The dialog closes before the request, so each price tap
									// sends exactly one purchase request.
									alertDialog.dismiss();  
									BundlePrice PricesID = priceList.get(position);
									
									
									// The server receives the bundle id and the chosen price's
									// balance, duration and disconnect time as key/value pairs.
									new BundlePurchaseTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute
									  (new String[][] {
							    		   { "bundle_id", bundleId},
						    			   { "balance", PricesID.balance},                       
						    			   { "duration", PricesID.duration},
										   { "disconnect_time", PricesID.disconnectTime}});
									
									// The analytics event uses the screen title as category and
									// names the chosen duration and balance.
									tracker.send(new HitBuilders.EventBuilder()
				   			    	.setCategory(""+getTitle())
				   			    	.setAction("Bundle Purchased Clicked Duration: "+PricesID.duration+" Balance: "+PricesID.balance)
				   			    	.build());

					        	}
					        	catch(Exception ex)
					        	{
					        		Log.v("onItemclick",""+ex.getMessage());
					        	}
					        }
					    });
				}
				else
				{
					AppUtils.showNotConnectedDialog(ShopBundlesDetailsActivity.this);
				}
					            
			}
			});
				
			// Runs after all views are found, because it writes the toolbar title, header views
			// and button visibility, and it creates the list adapter that the reply handlers use.
			loadBundleDetails();
		}
		catch(Exception ex)
		{
			// Any exception during setup is logged and the remaining setup steps are skipped.
			Log.v("ShopBundleDetailsActivity",""+ex.getMessage());
		}
	}
	
   
   /**
    * Opens the user profile screen with "fromshop" set to "shopbundle" in its extras.
    */
   void openRechargePage()
   {
	   Intent rechargeintent = new Intent(ShopBundlesDetailsActivity.this, UserProfile.class);
		Bundle b = new Bundle();
		b.putString("fromshop", "shopbundle");
		rechargeintent.putExtras(b);
		startActivity(rechargeintent);
   }
   
   /**
    * Reloads serviceList from the local table, giving each service the stored bundle's status,
    * then refreshes the adapter with this.bundle's status. It needs servicesAdapter, which
    * setupServicesList creates.
    */
   void loadServices()
   {
	   serviceList.clear();
	   ServiceDatabase serv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
	   BundleDao bund = new BundleDao(ShopBundlesDetailsActivity.this);
	   serv.open();
	   bund.open();
	   ArrayList<Service2> services = serv.getServicesByBundle(bundleId);
	   // This local bundle comes from the table and gives the services their status; the field
	   // this.bundle sets the adapter's status below.
	   Bundle2 bundle = bund.getBundle(bundleId);
	      
	   for(int i = 0; i < services.size(); i++)
	   {
			Service2 service = services.get(i);
			service.status = bundle.status;
	   }
	   serviceList.addAll(services);
	   serv.close();
	   bund.close();	
	   servicesAdapter.bundleStatus = this.bundle.status; 
	   servicesAdapter.notifyDataSetChanged();
	   bund.close();
   }
   
	/**
	 * Creates a new servicesAdapter over serviceList and wires the row handlers; loadBundleDetails
	 * calls it each time, so every reload gets a fresh adapter over the same list.
	 */
	void setupServicesList()
	{
		try
		{
			servicesAdapter = new ServiceListAdapter(ShopBundlesDetailsActivity.this, serviceList);
			servicesList.setAdapter(servicesAdapter);
			servicesList.requestFocus(); 
			
			// Selection moved by keys also records the service id, so a later purchase can start
			// that service.
			servicesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					try
					{ 
						TextView itemid = (TextView) view.findViewById(R.id.serviceid);  
						selectedServiceId = itemid.getText().toString();
					}
					catch(Exception ex)
					{
						Log.v("onItemclick",""+ex.getMessage());
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// A row click opens the service only when the bundle is "unlocked", and opens the
			// purchase dialog when it is "locked"; any other status, or a bundle not yet loaded,
			// does nothing beyond recording the id.
			servicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        {
		        	try
		        	{
					    TextView itemid = (TextView) view.findViewById(R.id.serviceid);  
		        		selectedServiceId = itemid.getText().toString();
		        		
		        		if(bundle != null)
		        		{	
							if(bundle.status.equals("unlocked"))
							{
							ServiceDatabase dbserv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
							dbserv.open();
							// The service is read from the local table because the row only
							// carries its id; the services replies store live services there.
							Service2 serv = dbserv.getServiceById(selectedServiceId);
							// "live" starts the watch-now player, "vod" opens the VOD details
							// screen with the id under "serviceid"; any other type only sends the
							// analytics event.
							if(serv.type.equals("live"))
							{
								AppUtils.startWatchNowPlayer(ShopBundlesDetailsActivity.this, selectedServiceId, true);
							}
							else if(serv.type.equals("vod"))
							{
								Intent intent = new Intent(ShopBundlesDetailsActivity.this, DisplayVODServiceDetails.class);
								Bundle b = new Bundle();
								b.putString("serviceid", selectedServiceId);
								intent.putExtras(b); 
								
								startActivity(intent);  
							}
							tracker.send(new HitBuilders.EventBuilder()
							  .setCategory(""+getTitle())
							  .setAction("Bundle ListView Channel Clicked: "+serv.name)
							  .build());
				   			
							dbserv.close();
							}
							else if(bundle.status.equals("locked"))
							{
								// Sound effects are turned off so the scripted click makes no
								// click sound; they stay off for later taps on this button.
								rechargeButton.setSoundEffectsEnabled(false);
								rechargeButton.performClick(); 
							}
		        		}
		        	}
		        	catch(Exception ex)
		        	{
		        		Log.v("onItemclick",""+ex.getMessage());
		        	}
		        }
		    });
		}
		catch(Exception ex)
		{
			Log.v("InitializeList exception",""+ex.getMessage());
		}
	}
	
	/**
	 * Rebuilds the list adapter, then reads the stored bundle into the field. For a stored bundle
	 * it sets the adapter status, chooses the visible button and fills the title, description and
	 * header image; a bundle not yet stored leaves the field null and the views untouched.
	 */
	void loadBundleDetails()
	{
		try
		{			 
	    	setupServicesList();
			BundleDao bndls = new BundleDao(ShopBundlesDetailsActivity.this);
	  		bndls.open(); 
	
	  		bundle = bndls.getBundle(bundleId);
	  		if(bundle != null)
	  		{
	  			String name = bundle.name;
	  			String desc = bundle.description;
	  			String logo = bundle.logoBig;
	  			Log.v("bundle logo big",""+logo);
	  			// The adapter gets the bundle's status so it can draw each service row in the
	  			// locked or unlocked state.
	  			servicesAdapter.bundleStatus = bundle.status;
	  			
		  		// Only "unlocked" and "locked" change the buttons; any other status keeps their
		  		// current visibility. The separator is hidden in both cases.
		  		if(servicesAdapter.bundleStatus.equals("unlocked"))
				{  
					rechargeButton.setVisibility(View.GONE);
					watchAllButton.setVisibility(View.VISIBLE);
					separatorView.setVisibility( View.GONE);
				}
				else if(servicesAdapter.bundleStatus.equals("locked"))
				{
					rechargeButton.setVisibility(View.VISIBLE);
					watchAllButton.setVisibility(View.GONE);
					separatorView.setVisibility( View.GONE);
				}
	  	      
		  		toolbarTitle.setText(name);
		  		descriptionView.setText(desc);
		  		MainActivity.imageLoader.displayImage(logo, headerImage, MainActivity.imageOptions);
	  	  	}
	  		
	  		bndls.close();
		} 
		catch(Exception ex)
		{
			Log.v("db bundle exception",""+ex.getMessage());
		}
	}
	  
	 /**
	  * Handles replies from five tasks, told apart by the tag in FromClass: purchase, initial
	  * services, refreshed services, gift and content info. In most branches 200 means parse the
	  * body, 401 shows the registration dialog, 400 or 500 the server-issue notice, 203 opens the
	  * splash screen, and any code no branch handles shows the not-connected notice.
	  */
	 @Override
	       public void onResponse(String FromClass, int status, String jsonResponse) {
		   	   	if(FromClass.equals(BundlePurchaseTask.tag)) 
		   	   	{
		   	   	  try
		   	   	  {
		   	   		// A 200 reply with an empty body, or with no status field, is ignored.
		   	   		if(status == 200)
		   	   		{
		   	   			if(!jsonResponse.equals(""))
	   					{
	   						JSONObject json = new JSONObject(jsonResponse);
	   						
	   						if(!json.isNull("status"))
	   						{
												   	   			
	   							// On failure "msg" is a text shown to the user; on success the
	   							// same key holds the new playlist as an array.
	   							if(json.getString("status").equals("Failed"))
	   							{
	   								AppUtils.showPurchaseConfirmationDialog(this,
	   										getResources().getString(R.string.failed),
	   										json.getString("msg"));
		    		            }
                                else
	   					   	    {
					                // The bundle and all its services are marked unlocked locally
					                // before the playlist is rebuilt, so the list and the
					                // watch-all button show the unlocked state.
					                BundleDao bndls = new BundleDao(ShopBundlesDetailsActivity.this);
					                bndls.open();
					                bndls.unlockBundle(bundleId);
					                bndls.close();
					                ServiceDatabase serv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
				                   serv.open();
								   serv.unlockBundleServices(bundleId);  
								   serv.close();
					                
					                JSONArray arrPls = json.getJSONArray("msg");
					                
					                PlaylistDao dbPls = new PlaylistDao(ShopBundlesDetailsActivity.this);
									dbPls.open();
					                // The whole stored playlist is replaced by the one from the
					                // reply, each entry starting at position 0.
					                dbPls.deleteAllPlaylist();
					             
					                for(int j = 0; j < arrPls.length(); j++)
					                {  
					                	JSONObject jsonPl = arrPls.getJSONObject(j);
					                	
					                	PlaylistItem clPls = new PlaylistItem();
					                	clPls.serviceId = jsonPl.getString("service_id");
					                	clPls.name = jsonPl.getString("service_name");
					                	clPls.url = jsonPl.getString("url");
					                	clPls.logo = jsonPl.getString("logo");
					                	clPls.position = 0;
					                	
					                	dbPls.savePlaylistEntry(clPls); 
					                }  
					                dbPls.close();

						   	   		SharedPreferences.Editor ed = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE).edit();
						   	   		
					                // The balance is stored only when AppConfig.statusActive is
					                // not "1"; the expiry date is always stored, and both are
					                // written by one commit.
					                if(!AppConfig.statusActive.equals("1"))
					                {
				                        String blnc = json.getString("balance");
				                        ed.putString("balance", blnc);
					                } 
                    

							        String exprs = json.getString("expires");
							        ed.putString("expirydate", exprs);
						            ed.commit();
	                       
					               	servicesAdapter.bundleStatus = bundle.status;
									servicesAdapter.notifyDataSetChanged();
										
									// dataChanged makes finish() return result code 200, so the
									// calling screen can reload.
									needsRefresh = true;
									dataChanged = true;
									
									// Reloading reads the now unlocked bundle, which hides the
									// recharge button and shows watch-all.
									loadBundleDetails();
	                         
					   	   			// A service tapped before buying, which opened this dialog
					   	   			// through the locked-row click, starts playing right after the
					   	   			// unlock.
					   	   			if(!selectedServiceId.equals(""))
					   	   			{
					   	   				AppUtils.startWatchNowPlayer(this, selectedServiceId, true);
					   	   			}
					   	   		}  
	   						}
	   					}
		   	   		}
		   	   		else if(status == 401)
		   	   		{
		   	   			AppUtils.showRegistrationDialog(this,
					            getResources().getString(R.string.failed),
					            getResources().getString(R.string.unauthorized_access));
		   	   		}  
		   	   		else if(status == 400 || status == 500)
			    	{
				   		AppUtils.showNoticeDialog(ShopBundlesDetailsActivity.this, 
				   				getResources().getString(R.string.server_issue),
				   				getResources().getString(R.string.please_try_again_later));
			    	}
		   	   		else if(status == 203)
			    	{
				   		AppUtils.openSplashScreen(this);
			    	}
		   	   		else if(status == 409)
		   	   		{
		   	   			// 409 shows the owned-content message.
		   	   			AppUtils.showPurchaseConfirmationDialog(this,
						   	    getResources().getString(R.string.owened_content_title),
						   		getResources().getString(R.string.owened_content_subtitle));
		   	   		}
		   	   		else if(status == 403)
                    {
                        // A 403 body carries a code: "-6" gets the not-enough-balance message and
                        // "-43" or "-44" the insufficient-quota message, both naming the bundle;
                        // "14020008" gets the account-failure message and any other code the
                        // no-balance message.
                        JSONObject json = new JSONObject(jsonResponse);

                        if(json.getString("code").equals("-6"))
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.not_enough_balance)+" "+bundle.name+" "+getResources().getString(R.string.not_enough_balance1));
                        }
                        else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.insufficient_quota)+" "+bundle.name+" "+getResources().getString(R.string.insufficient_quota1));
                        }
                        else if(json.getString("code").equals("14020008"))
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.failure_account_subtitle));
                        }
                        else
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.no_balance));
                        }
                    }
			    	else
			    	{
			    		AppUtils.showNoticeDialog(this, 
				   				getResources().getString(R.string.not_connected),
				   				getResources().getString(R.string.please_go_to_settings_and_connect));
			    	}
		   	   	  }
		   	   	  catch(Exception e1)
		   	   	  {
		   	   		Log.v("Exception",""+e1.getMessage());
		   	   	  }
	   	   		}
	   	   	else if(FromClass.equals(BundleServicesTask2.bundleServicesTag)) 
	   	   	{
	   	   		try
	   	   		{
					// Set first so that a retry from the connection-failure dialog re-sends this
					// initial request.
					lastRequestType = 1; 
		   	   		if(status == 200)
		   	   		{
		   	   			if(!jsonResponse.equals(""))
	   					{
	   						JSONObject json = new JSONObject(jsonResponse);
	   						
	   						if(!json.isNull("status"))
	   						{
	   							// The list is cleared before parsing and refilled only with the
	   							// live services in the reply.
	   							serviceList.clear(); 
	   							ServiceDatabase serv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
	   	   						ServicePricesDao servprices = new ServicePricesDao(ShopBundlesDetailsActivity.this);
	   	   						servprices.open();
	   	   						serv.open();
	   	   						
	   	   						BundleDao bndls = new BundleDao(ShopBundlesDetailsActivity.this);
	   	   						BundlePriceDao bndlprices = new BundlePriceDao(ShopBundlesDetailsActivity.this);
	   	   						bndls.open(); 
	   	   						bndlprices.open();
	   	     
	   	   						JSONObject info = json.getJSONObject("info");
	   	   						
	   	   						// A bundle the app has not stored yet (as from a notification)
	   	   						// starts empty and is filled from this response.
	   	   						if(bundle == null) bundle = new Bundle2();
	   	   						// The reply's info block overwrites the bundle's fields in memory;
	   	   						// it is saved only when no row for its id exists, marked
	   	   						// fromSearch "1", so an existing row keeps its other values.
	   	   						bundle.id = info.getString("bundle_id");
	   		     	        	bundle.name = info.getString("bundle_name");
	   		     	        	bundle.description = info.getString("bundle_description");
	   		     	        	bundle.logo = info.getString("logo");
	   		     	        	bundle.status = info.getString("status");
	   		     	        	bundle.isHotNew = info.getString("is_hotnew");
	   		     	        	bundle.logoBig = info.getString("logo_big");
	   	   						
	   		     	        	if(bndls.getBundle(bundle.id) == null)
			        				{
	   		     	        		bundle.fromSearch = "1";
	   		     	        		bndls.saveBundle(bundle);
			        				}
	   		     	        	
	   		     	        	JSONArray BundleArrPrices = info.getJSONArray("prices");
                    			
           						// Stored prices for the bundle are deleted and rewritten from the
           						// reply, so later dialogs offer exactly the server's current
           						// prices.
           						bndlprices.deleteBundlePricesByBundle(bundle.id);
           						for(int j = 0; j < BundleArrPrices.length(); j++)
	                            {
           							BundlePrice price = new BundlePrice();
	    	  						price.balance = BundleArrPrices.getJSONObject(j).getString("balance");
	    		    				price.duration = BundleArrPrices.getJSONObject(j).getString("duration");
	    		    				price.disconnectTime = BundleArrPrices.getJSONObject(j).getString("disconnect_time");
	    		    				price.planModel = BundleArrPrices.getJSONObject(j).getString("plan_model");
	    		    				price.bundleId = bundle.id;
	    		    				bndlprices.saveBundlePrice(price);	    		    						
	                            }
	   	   						
	   	   						JSONArray jsonServices = json.getJSONArray("services");
	   	   						
	   		     	        	for(int i = 0; i < jsonServices.length(); i++)
	   		     	        	{
	   		     	        		try
	   		     	        		{   	        				 
	   		     	        			JSONObject jsonServ = jsonServices.getJSONObject(i);
			   		     	        	// Only services of type "live" are kept; others are
			   		     	        	// skipped and neither saved nor listed.
			   		     	        	if  (jsonServ.getString("service_type").equals("live")) {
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
				        					
				        					// service_price is optional and stays unset when the
				        					// reply has null or no value.
				        					if(!jsonServ.isNull("service_price"))
				        						service.price = jsonServ.getString("service_price");
				        					service.link = "";
				        					service.isMovie = jsonServ.getString("is_movie");
				        					service.isOwnership = jsonServ.getString("is_ownership");
				        					service.isHotNew = jsonServ.getString("is_hotnew");
				        					service.fromSearch = "1";
				        						
				        					// A new service is saved only when its id is not
				        					// already stored, so stored services keep their row.
				        					if(serv.getServiceById(service.id) == null)
				       						{
				        						service.fromSearch = "1";
				        						serv.saveService(service);
				       						}
				        					serviceList.add(service);
		   	        						
	  		    							JSONArray ArrPrices = jsonServ.getJSONArray("prices");
	  		    							// Each live service's prices are deleted and rewritten
	  		    							// from the reply, as for the bundle.
	  		    							servprices.deletePricesForService(service.id);
		                                    for(int j = 0; j < ArrPrices.length(); j++) 
		                                    {  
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
	   		     	        		}
	   		     	        		catch(Exception ex)
	   	   		     					{
	   	   		     						// A service entry that fails to parse or save is
	   	   		     						// logged and skipped; the rest of the array is still
	   	   		     						// handled.
	   	   		     						Log.v("SQLITE INSERT SERVICES",""+ex.getMessage());
	   	   		     					}
	   		     	        	}
	   	   						
			   	   				// The status from the reply is written to the stored bundle, and
			   	   				// the field is then re-read by bundleId so it holds the stored
			   	   				// row.
			   	   				bndls.updateBundleStatus(bundle.id, bundle.status);
							   	   			
							   	   	bundle = bndls.getBundle(bundleId);
							   	   			
							   	   	servprices.close();
							   	   	serv.close();
							   	   	bndls.close(); 
							   	   	bndlprices.close();
									servicesAdapter.bundleStatus = bundle.status;
									servicesAdapter.notifyDataSetChanged();
									// Reloading rebuilds the adapter and buttons from the stored
									// bundle just updated.
									loadBundleDetails();
									
									needsRefresh = false;
	   					    }
	   					}
		   	   		}
		   	   		else
			    	{
		   	   			// On a notification launch every error status here is silent, since the
		   	   			// content-info request shows its own errors.
		   	   			if(!extras.containsKey("bundle_notificationbackground"))
		   	   			{
		   	   				if(status == 401)
		   	   				{
				   	   			AppUtils.showRegistrationDialog(this,
							            getResources().getString(R.string.failed),
							            getResources().getString(R.string.unauthorized_access));
			   	   			} 
		   	   				else if(status == 105)
		   	   				{
		   	   					// 105 shows the retry dialog, whose retry button re-sends this
		   	   					// initial request because lastRequestType is 1.
		   	   					showMessageDialog(this, 
		   	   							getResources().getString(R.string.Connection_failure_title),
					   	   				getResources().getString(R.string.Connection_failure_subtitle));
		   	   				}
		   	   				else if(status == 204)
		   	   				{
		   	   					// 204 empties the list's data and hides both buttons, leaving
		   	   					// nothing to buy or watch.
		   	   					serviceList.clear();
		   	   					rechargeButton.setVisibility(View.GONE); 
								watchAllButton.setVisibility(View.GONE);
		   	   					Log.v("No Content","");
		   	   				}
		   	   				else if(status == 203)
				    			AppUtils.openSplashScreen(this);
			   	   			else if(status == 400 || status == 500)  
					    	{
						   		AppUtils.showNoticeDialog(ShopBundlesDetailsActivity.this, 
						   				getResources().getString(R.string.server_issue),
						   				getResources().getString(R.string.please_try_again_later));
					    	}
			   	   			else 
					    	{
					    		AppUtils.showNoticeDialog(this, 
						   				getResources().getString(R.string.not_connected),
						   				getResources().getString(R.string.please_go_to_settings_and_connect)); 
					    	}
		   	   			}
			    	}
	   	   		}
	   	   		catch(Exception e1)
	   	   		{
	   	   			Log.v("Exception",""+e1.getMessage());
	   	   		}
	   	   	}
	   	   	else if(FromClass.equals(BundleServicesTask.bundleServicesTag)) 
	   	   	{
	   	   		try
	   	   		{
					// Set first so that a retry re-sends the refresh request.
					lastRequestType = 2; 
		   	   		if(status == 200)
		   	   		{
		   	   			// The spinner stays on while the reply is parsed and is turned off at the
		   	   			// end of each path that sets it.
		   	   			swipeRefresh.setRefreshing(true);
		   	   			if(!jsonResponse.equals(""))
	   					{
	   						JSONObject json = new JSONObject(jsonResponse);
	   						
	   						if(!json.isNull("status"))
	   						{
	   							serviceList.clear(); 
	   							ServiceDatabase serv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
	   	   						ServicePricesDao servprices = new ServicePricesDao(ShopBundlesDetailsActivity.this);
	   	   						servprices.open();
	   	   						serv.open();
	   	   						
	   	   						BundleDao bndls = new BundleDao(ShopBundlesDetailsActivity.this);
	   	   						BundlePriceDao bndlprices = new BundlePriceDao(ShopBundlesDetailsActivity.this);
	   	   						bndls.open(); 
	   	   						bndlprices.open();
	   	     
	   	   						JSONObject info = json.getJSONObject("info");
	   	   						
	   	   						// Unlike the initial branch, this one writes into the existing
	   	   						// bundle object and uses the reply's status for the adapter
	   	   						// without re-reading the stored row.
	   	   						bundle.id = info.getString("bundle_id");
	   		     	        	bundle.name = info.getString("bundle_name");
	   		     	        	bundle.description = info.getString("bundle_description");
	   		     	        	bundle.logo = info.getString("logo");
	   		     	        	bundle.status = info.getString("status");
	   		     	        	bundle.isHotNew = info.getString("is_hotnew");
	   		     	        	bundle.logoBig = info.getString("logo_big");
	   	   						
	   		     	        	if(bndls.getBundle(bundle.id) == null)
			        				{
	   		     	        		bundle.fromSearch = "1";
	   		     	        		bndls.saveBundle(bundle);
			        				}
	   		     	        	
	   		     	        	JSONArray bundleArrPrices = info.getJSONArray("prices");
                    			
           						bndlprices.deleteBundlePricesByBundle(bundle.id);
           						for(int j = 0; j < bundleArrPrices.length(); j++)
	                            {
           							BundlePrice price = new BundlePrice();
	    	  						price.balance = bundleArrPrices.getJSONObject(j).getString("balance");
	    		    				price.duration = bundleArrPrices.getJSONObject(j).getString("duration");
	    		    				price.disconnectTime = bundleArrPrices.getJSONObject(j).getString("disconnect_time");
	    		    				price.planModel = bundleArrPrices.getJSONObject(j).getString("plan_model");
	    		    				price.bundleId = bundle.id;
	    		    				bndlprices.saveBundlePrice(price);	    		    						
	                            }
	   	   						
	   	   						JSONArray jsonServices = json.getJSONArray("services");
	   	   						
	   		     	        	for(int i = 0; i < jsonServices.length(); i++)
	   		     	        	{
	   		     	        		try
	   		     	        		{   	        				 
	   		     	        			JSONObject jsonServ = jsonServices.getJSONObject(i);
			   		     	        	if  (jsonServ.getString("service_type").equals("live")) {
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
				        					
				        					if(!jsonServ.isNull("service_price"))
				        						service.price = jsonServ.getString("service_price");
				        					service.link = "";
				        					service.isMovie = jsonServ.getString("is_movie");
				        					service.isOwnership = jsonServ.getString("is_ownership");
				        					service.isHotNew = jsonServ.getString("is_hotnew");
				        						
				        					if(serv.getServiceById(service.id) == null)
				       						{
				        						service.fromSearch = "1";
				        						serv.saveService(service);
				       						}
				        					serviceList.add(service);
		   	        						
	  		    							JSONArray ArrPrices = jsonServ.getJSONArray("prices");
	  		    							servprices.deletePricesForService(service.id);
		                                    for(int j = 0; j < ArrPrices.length(); j++) 
		                                    {  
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
	   		     	        		}
	   		     	        		catch(Exception ex)
	   	   		     					{
	   	   		     						Log.v("SQLITE INSERT SERVICES",""+ex.getMessage());
	   	   		     					}
	   		     	        	}
	   	   						
			   	   				bndls.updateBundleStatus(bundle.id, bundle.status);
							   	// The adapter gets the reply's status here; loadBundleDetails then
							   	// builds a new adapter whose status comes from the stored bundle.
							   	servicesAdapter.bundleStatus = bundle.status;
								servicesAdapter.notifyDataSetChanged();
							   	servprices.close();
							   	serv.close();
							   	bndls.close(); 
							   	bndlprices.close();
								loadBundleDetails();
									
									needsRefresh = false;
									swipeRefresh.setRefreshing(false);
	   					    }
	   					}
		   	   		}
		   	   		else
			    	{
		   	   			if(status == 401)
		   	   			{
		   	   				swipeRefresh.setRefreshing(false);
		   	   				AppUtils.showRegistrationDialog(this,
					            getResources().getString(R.string.failed),
					            getResources().getString(R.string.unauthorized_access));
		   	   			} 
		   	   			else if(status == 105)
		   	   			{
		   	   				swipeRefresh.setRefreshing(false);
		   	   				showMessageDialog(ShopBundlesDetailsActivity.this, 
		   	   						getResources().getString(R.string.Connection_failure_title),
   				   				    getResources().getString(R.string.Connection_failure_subtitle));
		   	   			}
		   	   			else if(status == 204)
		   	   			{
		   	   				serviceList.clear();
		   	   				rechargeButton.setVisibility(View.GONE); 
							watchAllButton.setVisibility(View.GONE);
		   	   				swipeRefresh.setRefreshing(false);
		   	   				Log.v("No Content","");
		   	   			}
		   	   			else if(status == 203)
		   	   				AppUtils.openSplashScreen(this);
		   	   			else if(status == 400 || status == 500)
		   	   			{
		   	   				swipeRefresh.setRefreshing(false);
		   	   				AppUtils.showNoticeDialog(ShopBundlesDetailsActivity.this, 
						   				getResources().getString(R.string.server_issue),
						   				getResources().getString(R.string.please_try_again_later));
		   	   			}
		   	   			else  
		   	   			{
		   	   				swipeRefresh.setRefreshing(false);
		   	   				AppUtils.showNoticeDialog(this, 
						   				getResources().getString(R.string.not_connected),
						   				getResources().getString(R.string.please_go_to_settings_and_connect));
		   	   			}
			    	}
	   	   		}
	   	   		catch(Exception e1)
	   	   		{
	   	   			// A parse or database failure stops the spinner so pull-to-refresh can be used
	   	   			// again.
	   	   			swipeRefresh.setRefreshing(false);
	   	   			Log.v("Exception",""+e1.getMessage());
	   	   		}
	   	   			   	   			
	   	   	}  
	   	   	else if(FromClass.equals(GiftServiceTask.giftServiceTag)) 
	   	   	{
	   	   		try
	   	   		{
		   	   		if(status == 200)
		   	   		{
		   	   			if(!jsonResponse.equals(""))
	   					{
	   						JSONObject json = new JSONObject(jsonResponse);
	   						
	   						if(!json.isNull("status"))
	   						{
	   							// The gift reply only shows a dialog: the "Failed" text from "msg"
	   							// or a success message; nothing is stored locally.
	   							if(json.getString("status").equals("Failed"))
	   							{
	   								AppUtils.showPurchaseConfirmationDialog(this,
	   										getResources().getString(R.string.failed),
	   										json.getString("msg"));
		    		            }
                                else
	   					   	    {
	   					           AppUtils.showPurchaseConfirmationDialog(this,
							   			getResources().getString(R.string.Success),
							   			getResources().getString(R.string.gift_sent_successfully));
					             }  
							 }
                          }
		   	   		}
		   	   		else if(status == 401)
		   	   		{
		   	   			AppUtils.showRegistrationDialog(this,
					            getResources().getString(R.string.failed),
					            getResources().getString(R.string.unauthorized_access));
		   	   		}  
		   	   		else if(status == 400 || status == 500)
			    	{
				   		AppUtils.showNoticeDialog(ShopBundlesDetailsActivity.this, 
				   				getResources().getString(R.string.server_issue),
				   				getResources().getString(R.string.please_try_again_later));
			    	}
		   	   		else if(status == 203)
			    	{
				   		AppUtils.openSplashScreen(this);
			    	}
		   	   		else if(status == 403)
                    {
                        // The 403 codes map to the same messages as for a purchase.
                        JSONObject json = new JSONObject(jsonResponse);

                        if(json.getString("code").equals("-6"))
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.not_enough_balance)+" "+bundle.name+" "+getResources().getString(R.string.not_enough_balance1));
                        }
                        else if (json.getString("code").equals("-43") || json.getString("code").equals("-44"))
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.insufficient_quota)+" "+bundle.name+" "+getResources().getString(R.string.insufficient_quota1));
                        }
                        else if(json.getString("code").equals("14020008"))
                        {
                            AppUtils.showPurchaseConfirmationDialog(this,
                                    getResources().getString(R.string.failed),
                                    getResources().getString(R.string.failure_account_subtitle));
                        }
                        else
                            AppUtils.showPurchaseConfirmationDialog(this,
                                getResources().getString(R.string.failed),
                                getResources().getString(R.string.no_balance));
                    }
		   	   		else if(status == 409)
                    {
                        // 409 means the gift target already owns the bundle, and 406 means the
                        // number was refused; both show a failure dialog.
                        AppUtils.showPurchaseConfirmationDialog(this,
                                getResources().getString(R.string.failed),
                                getResources().getString(R.string.gift_already_owened));
                    }
		   	   		else if(status == 406)
                    {
                        AppUtils.showPurchaseConfirmationDialog(this,
                                getResources().getString(R.string.failed),
                                getResources().getString(R.string.not_operator_number));
                    }
			    	else
			    	{
			    		AppUtils.showNoticeDialog(this, 
				   				getResources().getString(R.string.not_connected),
				   				getResources().getString(R.string.please_go_to_settings_and_connect));
			    	}
	   	   		}
	   	   		catch(Exception e1)
	   	   		{
	   	   			Log.v("Exception",""+e1.getMessage());
	   	   		}
	   	   	}  
           else if(FromClass.equals(ContentInfoTask.contentInfoTag))
           {
           try {
               if (status == 200) {

                   if (!jsonResponse.equals("")) {
                       // This reply arrives only on a notification launch and carries the bundle
                       // object under "msg".
                       JSONObject json = new JSONObject(jsonResponse);

                       if (!json.isNull("status")) {
                           if (json.getString("status").equals("Failed")) {
                               AppUtils.showPurchaseConfirmationDialog(this,
                                       getResources().getString(R.string.failed),
                                       json.getString("msg"));
                           } else {

                               // The bundle in "msg" may be new to this device, so it is saved if
                               // missing and its prices are rewritten before loadBundleDetails
                               // reads it.
                               JSONObject Bundle1 = json.getJSONObject("msg");

                               BundleDao bndls = new BundleDao(this);
                               BundlePriceDao bndlprices = new BundlePriceDao(this);
                               bndls.open();
                               bndlprices.open();

                               try {
                                   // A local bundle is used here; the field this.bundle is
                                   // refreshed only through loadBundleDetails below.
                                   Bundle2 bundle = new Bundle2();
                                   bundle.id = Bundle1.getString("bundle_id");
                                   bundle.name = Bundle1.getString("bundle_name");
                                   bundle.description = Bundle1.getString("bundle_description");
                                   bundle.logo = Bundle1.getString("logo");
                                   bundle.status = Bundle1.getString("status");
                                   bundle.isHotNew = Bundle1.getString("is_hotnew");
                                   bundle.logoBig = Bundle1.getString("logo_big");

                                   if (bndls.getBundle(bundle.id) == null) {
                                       bundle.fromSearch = "1";
                                       bndls.saveBundle(bundle);
                                   }
                                   JSONArray ArrPrices = Bundle1.getJSONArray("prices");

                                   bndlprices.deleteBundlePricesByBundle(bundle.id);
                                   for (int j = 0; j < ArrPrices.length(); j++) {
                                       BundlePrice price = new BundlePrice();
                                       price.balance = ArrPrices.getJSONObject(j).getString("balance");
                                       price.duration = ArrPrices.getJSONObject(j).getString("duration");
                                       price.disconnectTime = ArrPrices.getJSONObject(j).getString("disconnect_time");
                                       price.planModel = ArrPrices.getJSONObject(j).getString("plan_model");
                                       price.bundleId = bundle.id;
                                       bndlprices.saveBundlePrice(price);
                                   }

                                   // Only an "unlocked" bundle changes the stored bundle and
                                   // service status and replaces the stored playlist with the
                                   // reply's "playlist" array.
                                   if (bundle.status.equals("unlocked")) {
                                       bndls.setBundleStatus(bundleId, bundle.status);
                                       ServiceDatabase serv = new ServiceDatabase(this);
                                       serv.open();
                                       serv.updateBundleStatus(bundleId, bundle.status);

                                       serv.close();

                                       JSONArray arrPls = Bundle1.getJSONArray("playlist");

                                       PlaylistDao dbPls = new PlaylistDao(this);
                                       dbPls.open();
                                       dbPls.deleteAllPlaylist();

                                       for (int i = 0; i < arrPls.length(); i++) {
                                           JSONObject jsonPl = arrPls.getJSONObject(i);

                                           PlaylistItem clPls = new PlaylistItem();
                                           clPls.serviceId = jsonPl.getString("service_id");
                                           clPls.name = jsonPl.getString("service_name");
                                           clPls.url = jsonPl.getString("url");
                                           clPls.logo = jsonPl.getString("logo");
                                           clPls.position = 0;

                                           dbPls.savePlaylistEntry(clPls);
                                       }
                                       dbPls.close();

                                       loadBundleDetails();

                                       servicesAdapter.bundleStatus = this.bundle.status;
                                       servicesAdapter.notifyDataSetChanged();
                                       // As after a purchase, dataChanged makes finish() report
                                       // result code 200 to the caller.
                                       needsRefresh = true;
                                       dataChanged = true;



                                   }

                                   // Unless the notification screen opened this one, a positive
                                   // stored notification count is lowered by one, for example "3"
                                   // becomes "2", and the launcher badge count is removed.
                                   if(!extras.containsKey("from_notification_activity"))
                                   {
                                       String NotifyCount = prefs.getString(AppConfig.notificationCountKey,"");

                                       if(Integer.parseInt(NotifyCount)>0)
                                       {
                                           int notify = Integer.parseInt(NotifyCount) - 1;
                                           SharedPreferences.Editor ed = prefs.edit();
                                           ed.putString(AppConfig.notificationCountKey,String.valueOf(notify));
                                           ed.commit();
                                       }
                                       me.leolin.shortcutbadger.ShortcutBadger.removeCount(this);
                                   }

                                   NotificationDao notification = new NotificationDao(this);
                                   notification.open();
                                   // Notifications about this bundle are marked read whether or
                                   // not the bundle was unlocked.
                                   notification.markReadByObject(bundleId);
                                   notification.getNotifications();
                                   notification.close();
                               } catch (Exception ex) {
                                   Log.e("Exception GetContentInfo", "Error!", ex);
                               }

                               // The DAOs are closed outside the inner try, so they close even
                               // when parsing the bundle fails.
                               bndlprices.close();
                               bndls.close();
                           }
                       }
                   }
               } else if (status == 401) {
                   // 401 here shows the dialog for a push from an app that is not installed.
                   AppUtils.showPurchaseConfirmationExitDialog(this,
                           getResources().getString(R.string.push_app_not_installed),
                           getResources().getString(R.string.install_app_to_get_notified));
               } else if (status == 203) {
                   AppUtils.openSplashScreen(this);
               } else if (status == 400 || status == 500) {
                   AppUtils.showNoticeDialog(ShopBundlesDetailsActivity.this,
                           getResources().getString(R.string.server_issue),
                           getResources().getString(R.string.please_try_again_later));
               } else {
                   AppUtils.showNoticeDialog(this,
                           getResources().getString(R.string.not_connected),
                           getResources().getString(R.string.please_go_to_settings_and_connect));
               }
           } catch (Exception e1) {
               Log.e("Exception", "Error!", e1);
           }

           }

	   }
	  
	  /**
	   * Opens the gift price dialog, built like the purchase dialog but titled send_gift. Tapping
	   * a price keeps its position in selectedPriceIndex and goes on to the contact picker, asking
	   * for READ_CONTACTS first where needed. The number is entered and the request sent from the
	   * dialog built in onActivityResult.
	   */
	  void showGiftDialog()
	  {
	  	if(AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this))
	  	{
		  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( ShopBundlesDetailsActivity.this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.choose_code_activation, null);
			dialogBuilder.setView(dialogView);
			
			final AlertDialog alertDialog = dialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show(); 
			
			ServiceDatabase serv = new ServiceDatabase(ShopBundlesDetailsActivity.this);
			serv.open();
			final ArrayList<Service2> services = serv.getServicesByBundle(bundleId);

			// serviceCount is updated here, but this dialog's title does not use it.
			serviceCount = services.size();
			
			TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);   
			title.setText(getResources().getString(R.string.send_gift)); 
			serv.close();
			
			
			TextView buyinbundle = (TextView) dialogView.findViewById(R.id.buyinbundle);
			buyinbundle.setVisibility(View.GONE);
			final ListView priceslist = (ListView) dialogView.findViewById(R.id.priceslist);
			
			HorizontalScrollView horizontalscrollview = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
			horizontalscrollview.setVisibility(View.VISIBLE);
			
			LinearLayout bundleslayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
			bundleslayout.removeAllViewsInLayout();
			           
			View rowView = null;   
			for (int i = 0; i < services.size(); i++) 
			{ 
				rowView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
				TextView bundleid = (TextView)rowView.findViewById(R.id.bundleid);
				bundleid.setText(services.get(i).id);  
				TextView bundlename = (TextView)rowView.findViewById(R.id.bundlename);
				bundlename.setText(services.get(i).name);  
				ImageView bundlebutton = (ImageView)rowView.findViewById(R.id.bundlebutton);
				MainActivity.imageLoader.displayImage(services.get(i).logo, bundlebutton, MainActivity.imageOptions);
				bundleslayout.addView(rowView);
			} 

			selectedServiceIds = new ArrayList<String>();  
			selectedServiceNames = new ArrayList<String>();
			
			BundlePriceDao bundlesprices = new BundlePriceDao(ShopBundlesDetailsActivity.this); 
			bundlesprices.open();
			ArrayList<BundlePrice> prcs = bundlesprices.getPlanModel0Prices(bundleId);	
			// Refilled in place, so the position saved below still points at the same price when
			// onActivityResult reads it.
			priceList.clear();
			priceList.addAll(prcs);
			
			bundlesprices.close();
        	
        	priceAdapter = new BundlePriceAdapter(ShopBundlesDetailsActivity.this, priceList);
			priceslist.setAdapter(priceAdapter); 
		    
		    priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        {
		        	try
		        	{
						alertDialog.dismiss();
						// The index outlives this dialog; the Send button of the later gift dialog
						// reads priceList at this position.
						selectedPriceIndex = position;

						// Run time permission check for API >= 23
						if (needsContactPermission())
						{
							// Request run time permission
							requestContactPermission();
						}
						else
						{
							// Start contact picker with the intent
							Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
							startActivityForResult(contactPickerIntent, CONTACT_PICK_REQUEST);
						}

		        	}
		        	catch(Exception ex)
		        	{
		        		// A failure while starting the picker is logged and the dialog is closed.
		        		Log.v("onItemclick",""+ex.getMessage());
						alertDialog.dismiss();
		        	}
		        }
		    });
	  	}
	  	else 
	  	{ 
	  		// Offline, this dialog shows a warning instead of the not-connected dialog that the
	  		// other actions use.
	  		AppUtils.showPurchaseConfirmationDialog(this,
			    	getResources().getString(R.string.warning),
			    	getResources().getString(R.string.check_connectivity));
	  	}	
	  }

	/**
	 * Handles the picked contact: reads its number and name, re-reads the bundle for its name and
	 * shows the send-gift dialog with the number filled in. Send checks the field against
	 * phoneNumberPattern and sends GiftServiceTask with the price saved in selectedPriceIndex. A
	 * result that is not OK is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// check whether the result is ok
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) {
				// The same request code is used by the first pick from the price list and by the
				// pick_contact button inside the gift dialog, which closes that dialog first, so
				// each pick builds a fresh dialog.
				case CONTACT_PICK_REQUEST:
					Context mContext = this;
					String phoneNo = null;
					String name = null;

					Cursor cursor = null;
					try
					{
						// getData() method will have the Content Uri of the selected contact
						Uri uri = data.getData();
						//Query the content uri
						cursor = mContext.getContentResolver().query(uri, null, null, null, null);
						// The picker returns a single phone row, so the first row holds the chosen
						// number and its contact's display name.
						cursor.moveToFirst();

						// column index of the phone number
						int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

						// keep only the last 9 digits, without spaces, dashes or brackets
						phoneNo = cursor.getString(phoneIndex);
						phoneNo = phoneNo.replace(" ", "");
						phoneNo = phoneNo.replace("-", "");
						phoneNo = phoneNo.replace("(", "");
						phoneNo = phoneNo.replace(")", "");
						// For "0912 345-678" the cleanup gives "0912345678" and the last nine
						// characters are "912345678"; a number shorter than nine characters throws
						// here and is caught below.
						phoneNo = phoneNo.substring(phoneNo.length() - 9);
						name = cursor.getString(nameIndex);

						Log.v("phoneNo",""+phoneNo);
						Log.v("phoneNo 1",""+phoneNo);

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					BundleDao bndls = new BundleDao(ShopBundlesDetailsActivity.this);
					bndls.open();
					// The bundle is re-read from the local table so its name can go into the
					// dialog text.
					bundle = bndls.getBundle(bundleId);
					bndls.close();
					String Bundleename = bundle.name;

					//show popup
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( ShopBundlesDetailsActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					View dialogView = inflater.inflate(R.layout.send_gift_layout, null);
					dialogBuilder.setView(dialogView);

					final AlertDialog alertDialog = dialogBuilder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();

					Button pick_contact = (Button) dialogView.findViewById(R.id.pick_contact);
					Button Send = (Button) dialogView.findViewById(R.id.send);
					Button Cancel = (Button) dialogView.findViewById(R.id.cancel);
					TextView view1 = (TextView) dialogView.findViewById(R.id.sendgift);
					TextView sendGiftSubTitle= (TextView) dialogView.findViewById(R.id.textview1);
					// The subtitle joins the two enter_phonenumber_gift texts around the bundle
					// name and ends with the contact's name.
					sendGiftSubTitle.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+Bundleename+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);

					phoneNumberInput = (EditText) dialogView.findViewById(R.id.phonenumber);

					// Prefixing "963" turns nine picked digits into the form phoneNumberPattern
					// accepts, for example "963912345678"; the user can edit the field before
					// sending.
					String Pho = "963" +phoneNo;
					phoneNumberInput.setText(Pho);
					pick_contact.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// The dialog is closed before picking again, because the next
								// result builds a new one.
								alertDialog.dismiss();
								// Start contact picker with the intent
								Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
								startActivityForResult(contactPickerIntent, CONTACT_PICK_REQUEST);
						}
					});
					Send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

					giftPhoneNumber = phoneNumberInput.getText().toString();

					Log.v("GiftPhoneNum",""+giftPhoneNumber);

					if(AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this))
					{
						// A number that does not match is not sent; the dialog closes and the
						// not-operator-number message appears.
						if(giftPhoneNumber.matches(phoneNumberPattern))
						{
							BundlePrice PricesID = priceList.get(selectedPriceIndex);

							// The gift request repeats the purchase fields for the chosen price
							// and adds the target number under "gift_to".
							new GiftServiceTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute
									(new String[][] {
											{"bundle_id", bundleId},
											{"balance", PricesID.balance},
											{"duration", PricesID.duration},
											{"disconnect_time", PricesID.disconnectTime},
											{"gift_to", giftPhoneNumber}});
							alertDialog.dismiss();
						}
						else
						{
							alertDialog.dismiss();  
							AppUtils.showPurchaseConfirmationDialog(ShopBundlesDetailsActivity.this,
									getResources().getString(R.string.failed),
									getResources().getString(R.string.not_operator_number));
						}
					}
					else
					{
						alertDialog.dismiss();  
						AppUtils.showNotConnectedDialog(ShopBundlesDetailsActivity.this);
					}
				}
			});
			// Cancel closes the dialog without sending anything.
			Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		}
		}
		else
		{
			Log.e("MainActivity", "Failed to pick contact");
		}
	}
	  
	  /**
	   * Prefs are loaded and the stored language applied on every start, so a language change made
	   * elsewhere shows when the user comes back; analytics is told the activity started.
	   */
	  @Override
	    protected void onStart() {
	        super.onStart();
	        prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
	        setLanguage(prefs.getString(AppConfig.languagesKey, ""));
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }
	  
	  private Locale locale;
	  /**
	   * An empty code keeps the current locale; any other code becomes the default locale and the
	   * base context's resource configuration, so resource strings read after this use that
	   * language.
	   */
	  public void setLanguage( String lang ) {
		if(!lang.equalsIgnoreCase("")) {
	        locale = new Locale(lang);
	        Log.v("changeLang", lang);
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale; 
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	     }
	  }
	  
	  
	  /**
	   * Pairs with reportActivityStart in onStart for analytics.
	   */
	  @Override
	    protected void onStop() {
	        super.onStop();
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }
	  
	  /**
	   * When a purchase or content-info unlock changed local data, result code 200 is set with the
	   * launching intent as data before the activity closes.
	   */
	  @Override
	    public void finish() {
	    	Log.v("finish1","1");
			if(dataChanged)
			{
				Intent in = getIntent();
				this.setResult(200, in);
			}	
	        super.finish();
	    }
	  
	  @Override
	  protected void onDestroy() {
		  // On a notification launch the next screen depends on returnTarget; a normal launch
		  // opens nothing here.
		  super.onDestroy();
		  // A notification launch has no screen behind it, so closing opens the splash screen for
		  // "1" or the main screen for any other value; a rotation recreates the screen instead.
		  if(!returnTarget.equals("") && !isChangingConfigurations())
		  {
			  if(returnTarget.equals("1"))
				{
			  	Intent i = new Intent(ShopBundlesDetailsActivity.this, SplashScreenActivity.class);
    				startActivity(i);  
				}
			  else
			  	{
				  	Intent i = new Intent(ShopBundlesDetailsActivity.this, MainActivity.class);
	    				startActivity(i);  
			  	}
		  }
	  }



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}



	/**
	 * Parallax for the header image: when the top of the list's visible rectangle changes, the
	 * image moves to half that value, so a top of 120 puts it at y 60.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          Rect rect = new Rect();
          view.getLocalVisibleRect(rect);
          if (lastScrollY != rect.top) {
              lastScrollY = rect.top;
              headerImage.setY((float)(rect.top/2.0));
		}
	}
 /**
  * Connection-failure dialog with two buttons: confirm closes this activity, and retry re-sends
  * the services request named by lastRequestType. The back key closes it, but a touch outside does
  * not.
  */
 @SuppressLint("InflateParams")
	public void showMessageDialog(final Activity activity, String Title, String Message) {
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
		
        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed); 
        confirmation.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
				activity.finish();
				alertDialog.dismiss();
			}
		});
        
        Button retry = (Button) dialogView.findViewById(R.id.retry); 
        retry.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
				 alertDialog.dismiss();
				 if(lastRequestType == 1)
					 new BundleServicesTask2(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute(new String[]{bundleId});
				 else if(lastRequestType == 2)
					 new BundleServicesTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute(new String[]{bundleId});
			}
		});
         
        // The title and message are set after show(), which works because the dialog views are
        // already inflated.
        ServiceName.setText(""+Title);
        Question.setText(""+Message);
	}

	// Whether the contacts permission still has to be granted at run time
	@TargetApi(23)
	private boolean needsContactPermission()
	{
		// True only on API 23 and later while READ_CONTACTS is not granted; ExoPlayer's
		// Util.SDK_INT gives the platform API level.
		return Util.SDK_INT >=23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) !=
				PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for READ_CONTACTS with request code 150, the code that onRequestPermissionsResult
	 * handles, and returns whether a request was made; the gift price click opens the picker only
	 * when no request is needed.
	 */
	@TargetApi(23)
	private boolean requestContactPermission()
	{
		if (needsContactPermission())
		{
			final int CONTACT_PERMISSION_REQUEST = 150;
			final String[] PERMISSIONS = new String[] {Manifest.permission.READ_CONTACTS};
			requestPermissions(PERMISSIONS, CONTACT_PERMISSION_REQUEST);
			return true;
		}
		return false;
	}

	/**
	 * After the READ_CONTACTS request, each permission in the reply is checked again: granted
	 * opens the contact picker, and a refusal without a rationale to show opens AppUtils'
	 * read-contacts dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode) {
			case 150:
				for (String permission : permissions)
				{
					// When a rationale should be shown, the refusal is only logged and the user
					// must tap a gift price again.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
					Log.e("denied", permission);
				else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
					{
						// Start contact picker with the intent
						Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
						startActivityForResult(contactPickerIntent, CONTACT_PICK_REQUEST);
						Log.e("allowed", permission);
					}
					else
						{
						// This branch is reached when the permission is refused and no rationale
						// should be shown.
						Log.e("set to never ask again", permission);
							AppUtils.showReadContactPermissionDialog(this);
						}

				}
				break;
		}
	}
}
