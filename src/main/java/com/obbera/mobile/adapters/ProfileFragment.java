/*
 * Builds a profile screen: a header of account, phone, payment, balance and picture views sits
 * above an expandable list of owned content grouped as bundles, channels, VOD services and videos.
 * ProfileLoadTask posts the stored auth token to the profile endpoint, rewrites the local
 * owned-content, device, service, video, bundle and price tables from the reply, then calls
 * loadListData to refill the shared groups and itemsByGroup collections the adapter shows. A
 * search broadcast, received only between onResume and onPause, refills the same collections from
 * filtered queries. Auto-renew changes and picture uploads go through network tasks whose results
 * return to onResponse or an inline listener.
 */
package com.obbera.mobile.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.OwnedContentDao;
import com.obbera.db.OwnedDeviceDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.db.VideoDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.DeviceInfo;
import com.obbera.model.OwnedContent;
import com.obbera.model.Option;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;
import com.obbera.model.Video;
import com.obbera.network.AutoRenewTask;
import com.obbera.network.PairCallback;
import com.obbera.network.ProfileImageUploadTask;
import com.obbera.network.ResponseListener;
import com.obbera.classes.AppUtils;
import com.obbera.classes.AppConfig;
import com.obbera.mobile.ApplicationClass;
import com.obbera.mobile.DisplayVODServiceDetails;
import com.obbera.mobile.LogHistoryActivity;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.NumPadActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.ShopBundlesDetailsActivity;
import com.obbera.mobile.ShopVODDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the scroll callbacks used to move the header picture, PairCallback so a single
 * order's auto-renew request can be started through onPair, and ResponseListener so tasks started
 * with this fragment as listener report back to onResponse.
 */
public class ProfileFragment extends Fragment implements AbsListView.OnScrollListener, PairCallback, ResponseListener {
	TextView accountNumberLabel,phoneNumberLabel,paymentMethodLabel;
	TextView paymentMethodValue,phoneNumberValue,accountNumberValue;
	private Locale locale;
	/**
	 * Public and static so it can be raised without a reference to the fragment; onResume starts
	 * one profile load when it is true and always resets it to false afterwards.
	 */
	public static boolean reloadOnResume = false;
	TextView balanceText,expiryText;
	Button rechargeButton,logHistoryButton;
	ExpandableListView listView;
	OwnedContentAdapter adapter;
	SharedPreferences prefs;
	SharedPreferences appPrefs;
	String language;
	/**
	 * Holds the server's current_datetime string from the last successful profile load; it stays
	 * empty until a load with a parsable reply completes.
	 */
	public static String currentDateTime = "";
	/**
	 * orderId keeps the last id handled in the auto-renew reply loop; autoRenewState is the stored
	 * renew flag read once in onCreateView, defaulting to "1".
	 */
	String orderId,autoRenewState;
	Switch autoRenewSwitch;
	TextView autoRenewLabel,headerText;
	File profileImageFile;
	SwipeRefreshLayout swipeRefresh;
	CircleImageView profileImage;
	Tracker tracker ;
    String msisdn;
    Uri pickedImageUri;
    Bitmap profileBitmap;
    /**
     * Filled from the clicked row's service_id view before the click is dispatched; playService
     * reads it, so it must be set before playService runs.
     */
    String selectedServiceId = "";

	/**
	 * Maps group key to row arrays: "0" bundles, "1" live channels, "2" VOD services, "3" videos.
	 * The same instance is handed to the adapter and refilled in place, so clearing it must be
	 * followed by a refill or an adapter update.
	 */
	HashMap<String,ArrayList<Object[]>> itemsByGroup = new HashMap<String,ArrayList<Object[]>>(); 
	/**
	 * Group headers in display order; a header's index here is the groupPosition the child click
	 * listener receives. Empty groups are skipped, so with no bundles but some channels and videos
	 * the list is ["1","3"] and position 1 means videos.
	 */
	ArrayList<Option> groups = new ArrayList<Option>();
	String userName = "";
	
	/**
	 * Top of the list's visible rectangle at the last repositioning; onScroll moves the picture
	 * only when this changes.
	 */
	private int lastScrollY = 0;
	
	File cameraImageFile = null;
	/**
	 * The three request codes tell the image results apart in onActivityResult; cameraImageFile is
	 * where the camera is asked to write, the same profile.jpg path the header loads at startup.
	 */
	int cameraRequestCode = 1;
	int galleryRequestCode = 2;
	int cropRequestCode = 3;
	/**
	 * True only while a pull-to-refresh load is running; each result branch of ProfileLoadTask
	 * that sees it clears it and stops the spinner, so loads started elsewhere leave the spinner
	 * untouched.
	 */
	boolean refreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.profile));
		// Reports a screen view for this fragment through the application's analytics tracker.
		tracker = ((ApplicationClass) getActivity().getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName("ProfileFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Shown when no device account name matches the email pattern; the loop below overwrites
		// it on each match, so with two matching accounts the later one in the array is displayed.
		String gmail = getResources().getString(R.string.gmail_not_available);
		Pattern gmailPattern = Patterns.EMAIL_ADDRESS; 
		Account[] accounts = AccountManager.get(getActivity()).getAccounts();
		for (Account account : accounts) 
		   if (gmailPattern.matcher(account.name).matches())  
		     gmail = account.name;
		listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);
		LayoutInflater inflaterr = getActivity().getLayoutInflater();
		ViewGroup header;
		appPrefs = getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
        language = appPrefs.getString(AppConfig.languagesKey,"");
        // Only the exact value "ar" selects the right-to-left header layout; any other value,
        // including the empty default, uses the standard one.
        if(language.equals("ar"))
        {
        	header = (ViewGroup)inflaterr.inflate(R.layout.profile_custom_header_arabic, listView, false);
        }
        else 
        {
        	header = (ViewGroup)inflaterr.inflate(R.layout.profile_custom_header, listView, false);
        }
		// The header is added as non-selectable so taps on it produce no item clicks, and it is
		// added before setAdapter, which older platform versions require for list header views.
		listView.addHeaderView(header, null, false);
		 logHistoryButton = (Button) header.findViewById(R.id.loghistory);
		 balanceText = (TextView) header.findViewById(R.id.userbalance);
		 expiryText = (TextView) header.findViewById(R.id.userexpirydate);
		 autoRenewSwitch = (Switch) header.findViewById(R.id.switch2);
		 autoRenewLabel = (TextView) header.findViewById(R.id.header_auto_renew);
		 headerText = (TextView) header.findViewById(R.id.textView1);
		 rechargeButton = (Button) header.findViewById(R.id.rechargebutton);
		 TextView Gmail = (TextView) header.findViewById(R.id.gmailaccount);
		 Gmail.setText(getResources().getString(R.string.gmailaccount)+" "+gmail);
		 
		 paymentMethodLabel = (TextView) header.findViewById(R.id.payment_method);
		 paymentMethodValue = (TextView) header.findViewById(R.id.payment_method1);
		 
		 phoneNumberLabel = (TextView) header.findViewById(R.id.uudi);
		 phoneNumberValue = (TextView) header.findViewById(R.id.uudi1);
		 
		 accountNumberLabel = (TextView) header.findViewById(R.id.account_number);
		 accountNumberValue = (TextView) header.findViewById(R.id.account_number1);
		 
		 profileImage = (CircleImageView) header.findViewById(R.id.profile_image);
		 
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

		swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN,  
		                Color.BLUE, Color.YELLOW);
		// Pull-to-refresh sets refreshing before starting the task so the result handler knows to
		// stop the spinner; when offline no task runs, so this handler stops the spinner itself.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
		   @Override
		   public void onRefresh()
		   {
			   try {
			    	refreshing = true;
				    if (AppUtils.isNetworkConnected(getActivity()))
					{
						new ProfileLoadTask().execute();
					}
				    else
				    {
				    	swipeRefresh.setRefreshing(false);
						AppUtils.showNotConnectedDialog(getActivity());
					}
			    } catch (Exception e) {Log.v("setOnUpdateTask", "" + e.getMessage());}
		      }
		});
		// Path of the stored picture on external storage; the camera capture and the save methods
		// write to this same file.
		String ImageProf = Environment.getExternalStorageDirectory() +"/"+ AppConfig.appName +"/profile.jpg";
		Log.v("oncreate", "ImageProf: "+ImageProf);
		profileImageFile = new File(ImageProf);
		Log.v("oncreate", "f: "+ImageProf);
		if(profileImageFile.exists())
		{
			Log.v("ImageProf", "1");
			try 
			{
				 // rotate the stored picture according to its EXIF orientation
				 ExifInterface exif = new ExifInterface(profileImageFile.getPath());
				 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                 // Only the three pure rotation tags change the angle; normal, undefined and
                 // mirrored orientations leave 0, so the matrix below is the identity.
                 int angle = 0;
                      if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
         {
        	 
             angle = 90;
         } 
                     else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        {  
             angle = 180;
        } 
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
       { 
             angle = 270;
       }

                       Matrix mat = new Matrix();
                       mat.postRotate(angle);
	   		    BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each side, so a 1024x768 file decodes as 512x384, a
				// quarter of the pixels; RGB_565 stores 2 bytes per pixel, giving 512*384*2 =
				// 393216 bytes for that example.
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				FileInputStream profileStream = new FileInputStream(profileImageFile);
				profileBitmap = BitmapFactory.decodeStream(profileStream, null, options);
				profileStream.close();
	   		    // Produces a rotated, filtered copy; for 90 or 270 degrees width and height swap,
	   		    // so the 512x384 example becomes 384x512.
	   		    profileBitmap = Bitmap.createBitmap(profileBitmap, 0, 0, profileBitmap.getWidth(), profileBitmap.getHeight(), mat, true);
	   		    ByteArrayOutputStream outstudentstreamOutputStream = new ByteArrayOutputStream();
	   		    profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstudentstreamOutputStream);
	   		    profileImage.setImageBitmap(profileBitmap);
			}
			catch(Exception ex)
			{
				// Any failure reading EXIF data, decoding or rotating is logged, and the image
				// view keeps what the layout gave it.
				Log.v("Exxxxx", ""+ex.getMessage());
			}
		}
		else
		{
			try 
			{
				// With no stored picture the view shows a drawable resource from the app instead.
				profileImage.setImageResource(R.drawable.ppppp);

			} 
			catch (Exception ex) {}
		}
		// The account number row is filled and shown only when both "user" and "msisdn" are
		// stored; otherwise it keeps its layout visibility.
		prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
        if(prefs.contains("user"))
        {
        	Log.v("equal1","equal2");
            if(prefs.contains("msisdn"))
            {
            	Log.v("equal1","equal1");
            	accountNumberLabel.setVisibility(View.VISIBLE);
            	accountNumberValue.setVisibility(View.VISIBLE);
            	String user = prefs.getString("user","");
            	accountNumberLabel.setText(getResources().getString(R.string.account_number));
            	accountNumberValue.setText(user);
                Log.v("AccountNumber", " "+user);
            }
        }
        // A leading space separates the stored number from its label; the text is refreshed after
        // each successful load.
        if(prefs.contains("msisdn"))
        {
        	msisdn = prefs.getString("msisdn","");
        	phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
        	phoneNumberValue.setText(" "+msisdn);
        	Log.v("PhoneNumber", " "+msisdn);
        }
		// With AppConfig.statusActive equal to "1" the balance, expiry, recharge and account email
		// views are hidden and the phone row shown; any other value shows the first four, and the
		// payment method text differs between the two cases.
		if(AppConfig.statusActive.equals("1"))
		{
			balanceText.setVisibility(View.GONE);
			expiryText.setVisibility(View.GONE);
			rechargeButton.setVisibility(View.GONE);
			phoneNumberLabel.setVisibility(View.VISIBLE);
			phoneNumberValue.setVisibility(View.VISIBLE);
			Gmail.setVisibility(View.GONE);
			paymentMethodLabel.setText(getResources().getString(R.string.paymentmethod));
			paymentMethodValue.setText(getResources().getString(R.string.fromphonecredit));
		}
		else
		{
			balanceText.setVisibility(View.VISIBLE);
			expiryText.setVisibility(View.VISIBLE);
			rechargeButton.setVisibility(View.VISIBLE);
			Gmail.setVisibility(View.VISIBLE);
			paymentMethodLabel.setText(getResources().getString(R.string.paymentmethod));
			paymentMethodValue.setText(getResources().getString(R.string.on_demand));
		}

		prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, 0);

        // Cached from the last successful load; before any load the header shows "0" and an empty
        // expiry.
        String Balance =  prefs.getString("balance", "0");
        String ExpiryDate =  prefs.getString("expirydate", "");

        balanceText.setText(getResources().getString(R.string.userbalance)+" "+Balance);
        expiryText.setText(getResources().getString(R.string.userexpirydate)+" "+ExpiryDate);

        // Recharge opens the number pad screen only when a network is present, otherwise a
        // not-connected dialog appears.
        rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppUtils.isNetworkConnected(getActivity()))
				{
					Intent rechargeintent = new Intent(getActivity(), NumPadActivity.class);
			        startActivity(rechargeintent);
				}
				else
				{
					AppUtils.showNotConnectedDialog(getActivity());	
				}
		
		        
			}
        	
        });
		
		 // The photo options open only while online, since every choice ends in an upload of the
		 // picture.
		 profileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            if (AppUtils.isNetworkConnected(getActivity())){
	            	showPhotoOptions();
			    }
				else
				{
					AppUtils.showWifiNotConnectedDialog(getActivity());
				}
			}
			
		});

		 // The log history screen starts for a result with request code 4000; onActivityResult
		 // reloads the profile when it returns with result code 45.
		 logHistoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            if (AppUtils.isNetworkConnected(getActivity())){
	            	Intent i = new Intent(getActivity(),LogHistoryActivity.class);
	                startActivityForResult(i, 4000);
	            }
				else
				{
					AppUtils.showNotConnectedDialog(getActivity());
				}
			}
			
		});
		 
		 SharedPreferences renewPrefs = getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
	        // A missing renew key reads as "1", so the switch starts checked by default.
	        autoRenewState =  renewPrefs.getString(AppConfig.renewKey, "1");
	        // The header text, label and switch start hidden; loadListData may show the header
	        // text later, but keeps the label and switch hidden.
	        headerText.setVisibility(View.GONE);
	        autoRenewLabel.setVisibility(View.GONE);
	        autoRenewSwitch.setVisibility(View.GONE);
	        // The initial state is set before the listener is attached below, so restoring it
	        // never sends an auto-renew request.
	        if(autoRenewState.equals("1"))
	        {
	        	autoRenewSwitch.setChecked(true);
	        }
	        else 
	        {
	        	autoRenewSwitch.setChecked(false);
	        }
	        
		    // Each user toggle while online sends "1" or "0" for every order returned by
		    // getNullObjectOwnedContents through updateAutoRenew.
		    autoRenewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
		        @Override 
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		        { 
		            if (AppUtils.isNetworkConnected(getActivity()))
		            {
		            	if(isChecked)
		                {
		    	        	Log.v("Checked", "checked");
		                	updateAutoRenew("1");
		                }
		                else if(!isChecked)
		                {
		    	        	Log.v("unchecked", "unchecked");
		                	updateAutoRenew("0");
		                }
		            }
		            else
		            {
		    	        autoRenewSwitch.setChecked(!isChecked);
		                AppUtils.showNotConnectedDialog(getActivity());
		            }
		        } 
		    }); 
		    
		    
		    // The adapter receives the shared groups and itemsByGroup instances plus this
		    // fragment; later refills reuse the same instances and call updateData.
		    adapter = new OwnedContentAdapter(getActivity(),groups, itemsByGroup,ProfileFragment.this);
	        listView.setAdapter(adapter);

		    // Dispatches a child click by the key of its group: "0" opens bundle details, "1" or
		    // "2" plays a live service or opens VOD details, "3" opens video details. Returning
		    // false leaves the list's default click handling in place.
		    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {

					TextView serviceid = (TextView) v.findViewById(R.id.service_id);
					 selectedServiceId = serviceid.getText().toString();
					
					 
					// Looks the bundle up by the row's id and passes that bundle's id to the
					// bundle details screen.
					if(groups.get(groupPosition).key.equals("0")) // bundle
					{
						BundleDao bb = new BundleDao(getActivity());
						bb.open();
							Bundle2 bbb = bb.getBundle(selectedServiceId);
				        	Intent intent = new Intent(getActivity(),ShopBundlesDetailsActivity.class);
		                    Bundle b = new Bundle();
		                    b.putString("bundleid",bbb.id);
		                    intent.putExtras(b);
		                    startActivity(intent);
						
					}
					// Both channel and VOD groups go through the service table; the stored type,
					// not the group key, decides between playing and opening details, and an
					// unknown id does nothing.
					if(groups.get(groupPosition).key.equals("1") || groups.get(groupPosition).key.equals("2")) // live or vod
					{
						ServiceDatabase servs = new ServiceDatabase(getActivity());
						servs.open();
							Service2 serv = servs.getServiceById(selectedServiceId);
							if(serv != null)
							{
								if(serv.type.equals("live"))
								{
									playService();
								}
								else if(serv.type.equals("vod"))
								{
									Intent intent = new Intent(getActivity(),DisplayVODServiceDetails.class);
				                    Bundle b = new Bundle();
				                    b.putString("serviceid",serv.id);
						        	intent.putExtras(b);
						        	startActivity(intent);
								}
							
							}
							
						servs.close();
					}
					// The details screen needs both the video id and its parent service id, which
					// the stored video row supplies.
					if(groups.get(groupPosition).key.equals("3")) // video
					{
						VideoDao vids = new VideoDao(getActivity());
						vids.open();
					
							Video vid = vids.getVideoById(selectedServiceId);
	        				if(vid != null)
	        				{
	        					Intent intent = new Intent(getActivity(),ShopVODDetailsActivity.class);
			                    Bundle b = new Bundle();
			                    b.putString("videoid",vid.videoId);
			                    b.putString("serviceid",vid.serviceId);
			                    intent.putExtras(b);
			                    startActivity(intent);
			                    
	        				}
					
						vids.close();
					}
					return false;
				}
			});
	        
	        
        // The first load runs only when a network is present; otherwise the header keeps the
        // cached values and the list stays empty.
        if (AppUtils.isNetworkConnected(getActivity())){
			new ProfileLoadTask().execute();
	    }
		else
		{
			AppUtils.showNotConnectedDialog(getActivity());
		}
		return rootView;
	}
	
	/**
	 * Rebuilds the list from the local tables: each owned-content query that returns rows adds one
	 * header and its rows under the matching key, in the order bundles, channels, VOD, videos. It
	 * clears itemsByGroup but appends to groups, relying on callers to clear groups first, which
	 * every call site here does.
	 */
	void loadListData() {
		BundleDao bndl = new BundleDao(getActivity());
		ServiceDatabase srv = new ServiceDatabase(getActivity());
		VideoDao vids = new VideoDao(getActivity());
		// All three stores are opened before the queries and closed together once every query has
		// run, before the views are touched.
		srv.open();
		bndl.open();
		vids.open();
		Log.v("FillListViewData", "1");
		itemsByGroup.clear();
		ArrayList<Object[]> bund = bndl.getOwnedBundles();
		if(bund.size()>0)
	    {
	    	Option bun = new Option();
	    	bun.key = "0";
	    	bun.value = getResources().getString(R.string.bundles);
	    	groups.add(bun);
	    	Log.v("Bundles Size)", " "+bund.size());
	    	itemsByGroup.put("0", bund);
	    	 Log.v("Fill Bundles", "2");
	    }
	    
	    ArrayList<Object[]> services_live = srv.getLiveOwnedContent();
	    if(services_live.size()>0)
	    {
	    	Option channels = new Option();
	        channels.key = "1";
	        channels.value = getResources().getString(R.string.channel);
	        groups.add(channels);
	        Log.v("Channels Size)", " "+services_live.size());
	        itemsByGroup.put("1", services_live);  
	        Log.v("Fill channels", "3");
	    }
	    
	    ArrayList<Object[]> services_vod = srv.getVodOwnedContent();
	    if(services_vod.size()>0)
	    {
	    	Option vod = new Option();
	        vod.key = "2";
	        vod.value = getResources().getString(R.string.vod);
	        groups.add(vod);
	        Log.v("services_vod.size()", "services_vod.size(): "+services_vod.size());
	        itemsByGroup.put("2", services_vod);
	        Log.v("Fill vod", "4");
	    }
	    ArrayList<Object[]> videos = vids.getOwnedVideos();
	    if(videos.size()>0)
	    {
	    	Option video = new Option();
	        video.key = "3";
	        video.value = getResources().getString(R.string.videos);
	        groups.add(video);
	        Log.v("videos.size()", "videos.size(): "+videos.size());
	        itemsByGroup.put("3", videos);
	    }
    	srv.close();
    	bndl.close();
    	vids.close();
	    // Any owned bundle, channel or VOD service shows the header text; the renew label and
	    // switch stay hidden in every case.
	    if(bund.size()>0 || services_live.size()>0 || services_vod.size()>0)
        {
        	autoRenewLabel.setVisibility(View.GONE);
        	autoRenewSwitch.setVisibility(View.GONE);
        	headerText.setVisibility(View.VISIBLE);
        }
	    // Videos alone are also enough to show the header text.
	    if(videos.size()>0)
        {
        	headerText.setVisibility(View.VISIBLE);
        }
		// Pushes the refilled collections to the adapter; without this call the list would keep
		// showing its previous rows.
		adapter.updateData(groups, itemsByGroup,ProfileFragment.this);
	}
	
	@Override
	public void onResume(){

		Log.v("Profile onResume","Profile onResume");
		  if (reloadOnResume == true)
		  {
		    new ProfileLoadTask().execute();
		  }
		  // Reset runs whether or not a reload started.
		  reloadOnResume = false;
		  IntentFilter filter = new IntentFilter();
	      // Matches only broadcasts with MainActivity.searchAction in the default category.
	      filter.addAction(MainActivity.searchAction);
	      filter.addCategory(Intent.CATEGORY_DEFAULT);
	      getActivity().registerReceiver(searchReceiver,filter );
		  super.onResume();
	}
	void playService()
	{
		// Plays the service whose id the last child click stored in selectedServiceId.
		AppUtils.startWatchNowPlayer(getActivity(), selectedServiceId, false);
	}
	@Override
	public void onPause() {

			super.onPause();
			Log.v("Fragment Profile", "onPause");
			// Removes the receiver that onResume registered.
			getActivity().unregisterReceiver(searchReceiver);
	}
	
	/**
	 * Handles a search query broadcast: an empty query restores the full list through
	 * loadListData, while a non-empty one refills the groups from name-filtered queries and
	 * expands every group. Broadcasts without a searchquery extra leave the list unchanged.
	 */
	BroadcastReceiver searchReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Bundle b1 = intent.getExtras();
	        if(b1.containsKey("searchquery")){
	       	 String searchquery = b1.getString("searchquery");
	       	 // The empty query clears both collections first, since loadListData appends headers
	       	 // to groups.
	       	 if(searchquery.equals("")) {
	        	 groups.clear();
					itemsByGroup.clear();
					Log.v("onReceive", "searchquery.equals(\"\")");
					loadListData();
	       	 }
	       	 else
	       	 {
	       		Log.v("onReceive", "!!!!!!!!!!!!!!!! searchquery.equals(\"\")");
	       		// Each store opened here is closed at the end of this branch, after all four
	       		// filtered queries.
	       		BundleDao bndl = new BundleDao(getActivity());
				ServiceDatabase srv = new ServiceDatabase(getActivity());
				VideoDao vids = new VideoDao(getActivity());
    			srv.open();
				bndl.open();
				vids.open();
				
				groups.clear();
	       		itemsByGroup.clear();
	       		ArrayList<Object[]> bundles = bndl.searchOwnedBundlesByName(searchquery);
	       		if(bundles.size()>0)
      		     {
      		     			Log.v("FillListViewData", "4");
	      		    	Option bun = new Option();
	      		    	bun.key = "0";
	      		    	// The search results use fixed English group titles, while loadListData
	      		    	// takes them from string resources.
	      		    	bun.value = "Bundles";
	      		    	groups.add(bun);
	      		    	itemsByGroup.put("0", bundles);
      		     }
	       		ArrayList<Object[]> services_live = srv.getLiveOwnedContent(searchquery);
	       		if(services_live.size()>0)
     		     {
     		     			Log.v("FillListViewData", "5");
	      		    	Option channels = new Option();
	      		    	channels.key = "1";
	      		    	channels.value = "Channels";
	      		    	groups.add(channels);
	      		    	itemsByGroup.put("1", services_live);
     		     }
	       		ArrayList<Object[]> services_vod = srv.getVodOwnedContent(searchquery);
	       		if(services_vod.size()>0)
    		     {
    		     			Log.v("FillListViewData", "6");
	      		    	Option vod = new Option();
	      		    	vod.key = "2";
	      		    	vod.value = "VOD";
	      		    	groups.add(vod);
	      		    	itemsByGroup.put("2", services_vod);
    		     }
	       		ArrayList<Object[]> videos = vids.searchOwnedVideos(searchquery);
	       		
	       		if(videos.size()>0)
    		     {
    		     			Log.v("FillListViewData", "7");
	      		    	Option video = new Option();
	      		    	video.key = "3";
	      		    	video.value = "Videos";
	      		    	groups.add(video);
	      		    	itemsByGroup.put("3", videos);
    		     }
	       		
	       		srv.close();
				bndl.close();
    			vids.close();
	       		
	       		// The adapter must get the new data before the groups are expanded, so the
	       		// positions below exist in it.
	       		adapter.updateData(groups, itemsByGroup,ProfileFragment.this);
	       		
	       		// Expands positions 0 to groups.size() - 1, so every matching group opens at once.
	       		for(int i=0; i < groups.size(); i++) {  
		    	     listView.expandGroup(i);  
		    	}  

	      	}
	     }
	    }  
	}; 
	
	@Override
	public void onResponse(String FromClass, int status, String jsonResponse) 
	{
		if(FromClass.equals(AutoRenewTask.autoRenewTag))
		{   
	      try
	      {
	    	Log.v("Ontaskcomp", "ontaskcompleted");
  			// The body is parsed before the status is checked, so a non-JSON reply on any status
  			// jumps to the catch and no dialog is shown.
  			JSONObject json = new JSONObject(jsonResponse);
			// On 200 the reply's single order id gets its new renew flag stored, then the list is
			// rebuilt from the tables.
			if (status == 200) 
			{
				OwnedContent own = new OwnedContent();
				own.orderId = json.getString("orderid");
				own.isRenew = json.getString("is_renew");
		        OwnedContentDao ow = new OwnedContentDao(getActivity());
		        ow.open();
				ow.updateRenewStatus(own);

  				// Both collections are cleared before loadListData because it appends headers to
  				// groups.
  				itemsByGroup.clear();
  				groups.clear();
  				Log.v("notify data change", "1");	
      				loadListData();
	        	ow.close();
			} else if (status == 401)
			{
				// The adapter redraws from the unchanged data before the error dialog appears.
				adapter.notifyDataSetChanged();
				AppUtils.showRegistrationDialog(getActivity(), 
						getResources().getString(R.string.failed), 
						getResources().getString(R.string.unauthorized_access));
			}
			else if(status == 500)
			{
				adapter.notifyDataSetChanged();
	        	AppUtils.showNoticeDialog(getActivity(), 
						getResources().getString(R.string.server_issue), 
						getResources().getString(R.string.please_try_again_later));  
	        	
			}
			else if (status == 400)
			{
				adapter.notifyDataSetChanged();
	        	AppUtils.showMessageDialog(getActivity(), 
						getResources().getString(R.string.autorenew_title_error), 
						getResources().getString(R.string.autorenew_subtitle_error)); 
			}
			else if(status == 203)
			{
				adapter.notifyDataSetChanged();
	        	// A 203 reply opens the splash screen instead of a dialog.
	        	AppUtils.openSplashScreen(getActivity());
			}
	      } 
		    catch (Exception ex)
			{
		    Log.e("profile Async","Error!", ex);
			}
		}
		else if(FromClass.equals(ProfileImageUploadTask.tag))
		{  
	      try
	      {
	    	  // Upload codes 200 and 204 are only logged; the new picture is already shown
	    	  // locally.
	    	  if (status == 200 || status == 204) 
			{
				Log.v("status ProfileImageUpload", ""+status);
	        	
			} 
			else if (status == 401)
			{	
				AppUtils.showRegistrationDialog(getActivity(), 
						getResources().getString(R.string.failed), 
						getResources().getString(R.string.unauthorized_access));
			}
			else if(status == 203)
			{
	        	AppUtils.openSplashScreen(getActivity());
			}
	    	else if(status == 400 || status == 500)
			{
	        	AppUtils.showNoticeDialog(getActivity(), 
						getResources().getString(R.string.server_issue), 
						getResources().getString(R.string.please_try_again_later));
			}
	      	else 
			{
	        	// Any status not matched above, for example a code the task could not obtain,
	        	// shows the not-connected notice.
	        	AppUtils.showNoticeDialog(getActivity(), 
						getResources().getString(R.string.not_connected), 
						getResources().getString(R.string.please_go_to_settings_and_connect));  
			     
			}
	      } 
		    catch (Exception ex)
			{
		    Log.e("profile Async","Error!", ex);
			}
		}
	}

	/**
	 * Sends one auto-renew request for every order returned by getNullObjectOwnedContents. The ids
	 * travel as a JSON array string such as [{"order_id":"A1"},{"order_id":"B2"}] together with
	 * "1" or "0"; the inline listener stores the reply's flag on each returned order and in
	 * preferences, then reloads the profile from the server.
	 */
	public void updateAutoRenew(String is_renew)
	{
		Log.v("OnSwitchSelected", "1");
	    try
	      {
	        OwnedContentDao ow = new OwnedContentDao(getActivity());
	        ow.open();
	        ArrayList<OwnedContent> own = ow.getNullObjectOwnedContents();
	        JSONArray owned = new JSONArray();
	        for(int i = 0; i < own.size(); i++){
	        	OwnedContent owne = own.get(i);
	        	JSONObject oo = new JSONObject();
	        	oo.put("order_id", owne.orderId);
	        	Log.v("orderid", "orderid "+owne.orderId);
	            owned.put(oo);
	        }
	        // The inline listener receives these results, so they never reach this fragment's
	        // onResponse.
	        new AutoRenewTask(getActivity(),new ResponseListener() 
			{
				@Override
				public void onResponse (String FromClass,int status,String jsonResponse)
					{
					  try
				        {
						 Log.v("Ontaskcomp", "OnSwitchSelectedHeader");
	    				if (status == 200) 
	    				{
                         JSONObject json = new JSONObject(jsonResponse);
	    					OwnedContent own = new OwnedContent();
	    					own.isRenew = json.getString("is_renew");
	    					// Here the reply's orderid is an array, unlike the single string read
	    					// in onResponse; one OwnedContent is reused and only its orderId
	    					// changes per iteration.
	    					JSONArray orderid = json.getJSONArray("orderid");
	    					for(int i = 0; i < orderid.length(); i++ )
	    	    			{
	    						orderId = orderid.getString(i);
								own.orderId = orderId;
								Log.v("OrderID", ""+own.orderId);
						        // Each returned order gets its own store open, update and close.
						        OwnedContentDao ow = new OwnedContentDao(getActivity());
						        ow.open();
								ow.updateRenewStatus(own);
	    		        	ow.close();
	    	  			}

	    	  			// The prefs field is assigned in onCreateView, so this write depends on
	    	  			// the view having been created; the stored flag becomes the switch's state
	    	  			// next time the view is built.
	    	  			SharedPreferences.Editor ed = prefs.edit();
	    	        	ed.putString(AppConfig.renewKey, json.getString("is_renew"));
	    	        	ed.commit();

	    	  			// The collections are emptied and the adapter notified so stale rows
	    	  			// disappear while the reload runs; a successful load refills them.
	    	  			itemsByGroup.clear();
	      				groups.clear();
	      				adapter.notifyDataSetChanged();
	    				new ProfileLoadTask().execute();  				}
	    				else if (status == 204 || status == 400 || status == 401 || status == 500) 
	    				{
	    					Log.v("Status", "Status: "+status);
	                       	AppUtils.showMessageDialog(getActivity(), 
	                    			getResources().getString(R.string.autorenew_title_error),
	                    			getResources().getString(R.string.autorenew_subtitle_error)); 
	    				}
	    				else if(status == 203)
	    				{
	    					 AppUtils.openSplashScreen(getActivity());
	    				}
				        } 
					    catch (Exception ex)
						{
					    Log.e("profile Async","Error!", ex);
						}
					}
	    }).execute(new String[]{is_renew,owned.toString()});

	    Log.v("123", ""+owned.toString());

	    } catch (Exception e) {}
	}

	@Override
	public void onPair(String is_renew,String orderid) {
	    new AutoRenewTask(getActivity(),this).execute(new String[]{is_renew,orderid});
	    Log.v("OnSwitchSelected", "2");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.v("onDestroy", "Profile onDestroy");
		listView = null;
		adapter = null;
	}
	@Override
	public void onDetach() 
	{
		super.onDetach();
		Log.v("OnDetach", "Profile");
		listView = null;
		adapter = null;
		Log.v("OnDetach", "Profile1");
	}
	/**
	 * Loads the profile in three steps: onPreExecute reads preferences and shows a loading dialog
	 * on the main thread, doInBackground posts the request and keeps the code and body in fields,
	 * and onPostExecute applies them on the main thread. Each instance can execute once, so every
	 * reload constructs a new task.
	 */
	class ProfileLoadTask extends AsyncTask<String, Void, Void> 
	{
		Dialog progressDialog;
		SharedPreferences prefs;
		Activity activity;
		String responseBody = "";
		/**
		 * Stays 0 when the request fails before a code is read, which sends onPostExecute to its
		 * final branch and the not-connected notice.
		 */
		int responseCode = 0;
		String status ="";
		String message="";
		public ProfileLoadTask() {}
		public ProfileLoadTask(boolean fromrecharge, String status, String message) {
			this.status = status;
			this.message = message;
		}
		@Override
		protected void onPreExecute() {
			// Preferences and the dialog are taken here on the main thread while the fragment is
			// attached; doInBackground uses this stored copy.
			prefs= getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
			Log.v("OnPre", "2");
			progressDialog = AppUtils.showSlowLoadingDialog(getActivity());

		}
		@Override
		protected Void doInBackground(String... args)
		{
			try
			{
		        // With no stored auth the parameter map stays empty, so the POST body is empty
		        // too.
		        String auth = prefs.getString("auth", "");
				
				final String urlString = AppConfig.userProfileUrl;
				final URL url = new URL(urlString);
				final Map<String, Object> params = new LinkedHashMap<String, Object>();
		        // The linked map keeps insertion order, so an auth value of abc produces the body
		        // auth=abc&is_full=0, with each key and value URL-encoded.
		        if(!auth.equals(""))
				   {
					params.put("auth", auth);
					params.put("is_full", "0");
				   }
				final StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : params.entrySet())
				{
					if (postData.length() != 0) postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}				
				final byte[] postDataBytes = postData.toString().getBytes("UTF-8");
		
				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				// Output is enabled for the POST body; connect and read both use the configured
				// timeout in milliseconds.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setConnectTimeout(AppConfig.timeoutMillis);
				conn.setReadTimeout(AppConfig.timeoutMillis);
				
				// Opening the output stream already connects, so the explicit connect call after
				// it has no further effect.
				conn.getOutputStream().write(postDataBytes);
				
				conn.connect();
				
				responseCode = conn.getResponseCode();
				final StringBuffer sb = new StringBuffer();
				InputStream is;
				// Codes other than 200 are read from the error stream, which can be absent when
				// the server sends no body; reading then throws, the catch logs it, and
				// responseCode still holds the code for onPostExecute.
				if (responseCode == 200)
				{
					is = new BufferedInputStream(conn.getInputStream());
				} 
				else
				{
					is = new BufferedInputStream(conn.getErrorStream());
				}
				
				final BufferedReader br  = new BufferedReader(new InputStreamReader(is));
				
		        String inputLine = "";
				// readLine drops the line breaks, so a multi-line reply is joined into one string,
				// which JSON parsing accepts.
				while ((inputLine = br.readLine()) != null)
				{
		            sb.append(inputLine);
		        }
				responseBody = sb.toString();
				Log.v("profile Response", responseBody);
			}
			catch (Exception ex) 
			{
				Log.e("profile Async","Error!", ex);
			}
			return null;
	    }
		
		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				// The dialog is dismissed first so it closes even when parsing below throws.
				progressDialog.dismiss();
				if(responseCode == 200)
				{                        

		  			// Both collections are emptied at the start of the 200 branch because
		  			// loadListData, called at the end, appends headers.
		  			itemsByGroup.clear();
					groups.clear();

		  			// Only a load started by pull-to-refresh has a spinner to stop.
		  			if(refreshing)
		  			{
		  				refreshing = false;
		  				swipeRefresh.setRefreshing(false);
		  			}     
		  					  	
					// An empty body or a missing or null status skips every table update and the
					// loadListData call.
					if(!responseBody.equals(""))
					{
						JSONObject json = new JSONObject(responseBody);
						if(!json.isNull("status"))
						{

							// Balance and expiry are cached and shown only when
							// AppConfig.statusActive is not "1", matching the views onCreateView
							// shows in that case.
							if(!AppConfig.statusActive.equals("1"))
							{
									SharedPreferences.Editor ed = prefs.edit();
	
							    	String blnc = json.getJSONObject("msg").getJSONObject("user_account").getString("balance");
							    	String exprs = json.getJSONObject("msg").getJSONObject("user_account").getString("expires");
									ed.putString("balance", blnc);
							    	ed.putString("expirydate", exprs);
									balanceText.setText(getResources().getString(R.string.userbalance)+" "+blnc);
									expiryText.setText(getResources().getString(R.string.userexpirydate)+" "+exprs);
							    	ed.commit();
							}
							
							// When owned_devices is present the device table is emptied and
							// refilled from it; when absent or null the stored devices stay.
							if(!json.getJSONObject("msg").isNull("owned_devices"))
							{
								JSONArray jsonDevices = json.getJSONObject("msg").getJSONArray("owned_devices");
								OwnedDeviceDao devices = new OwnedDeviceDao(getActivity());
								devices.open();
								devices.deleteAllOwnedDevices();
								
								for(int i=0;i<jsonDevices.length();i++)
								{
									JSONObject jsonDev = jsonDevices.getJSONObject(i);
									DeviceInfo dev = new DeviceInfo();
									// Every device key is required; a missing one throws, and the
									// outer catch ends the whole update at that point.
									dev.deviceId= jsonDev.getString("device_id");
									dev.deviceType= jsonDev.getString("device_type");
									dev.deviceOs= jsonDev.getString("device_os");
									dev.deviceOsVersion= jsonDev.getString("device_osversion");
									dev.deviceAppVersion=jsonDev.getString("device_appversion");
									dev.activeDevice=jsonDev.getString("active_device");		
			
									devices.saveOwnedDevice(dev);
								}
								devices.close();
							}
							
							// Read by other code through the public static field; a missing key
							// throws before the owned content is touched.
							currentDateTime = json.getJSONObject("msg").getString("current_datetime").toString();
							
				    		// User and phone are cached so the next onCreateView can show them
				    		// before any load; the account row's visibility is not changed here.
				    		String user= json.getJSONObject("msg").getString("user");
		        			String msisdn = json.getJSONObject("msg").getString("msisdn");
		        			SharedPreferences.Editor ed = prefs.edit();
		                     ed.putString("msisdn", msisdn);
		                     ed.putString("user", user);
		                     ed.commit();
		        			phoneNumberValue.setText(" "+msisdn);

                            accountNumberValue.setText(user);

							// Stored owned content is cleared and rebuilt from the reply; each
							// entry is parsed inside its own try, so a malformed entry is skipped
							// while the others are still saved.
							JSONArray content = json.getJSONObject("msg").getJSONArray("owned_content");
							OwnedContentDao owned = new OwnedContentDao(getActivity());
							owned.open();
							owned.clearOwnedContents();
							
							for(int i=0;i<content.length();i++)
							{
								try
                             	{
	                         		OwnedContent cnt = new OwnedContent();
	                         		JSONObject obj = content.getJSONObject(i);
								
									cnt.bundleId=obj.getString("bundle_id"); 
									cnt.serviceId=obj.getString("service_id");
									cnt.objectName=obj.getString("object_name");
									cnt.expires=obj.getString("expires");  
				                    cnt.type=obj.getString("type"); 
				                    cnt.isRenew=obj.getString("is_renew");
				                    cnt.orderId=obj.getString("orderid");
				                    cnt.disconnectTime=obj.getString("disconnect_time");
				                    cnt.isDisconnect=obj.getString("is_disconnect");
				                    Log.v("disconnect_time", ""+cnt.disconnectTime);
				                    Log.v("is_disconnect", ""+cnt.isDisconnect);
				                    cnt.serviceType="";

									
									
									String ServiceID = obj.getString("service_id");
									JSONObject info = obj.getJSONObject("info");
				                    // Five stores are opened for each entry and closed together
				                    // just before its owned-content row is inserted.
				                    VideoDao videos = new VideoDao(getActivity());
									ServiceDatabase serv = new ServiceDatabase(getActivity());
									ServicePricesDao servprices = new ServicePricesDao(getActivity());
									servprices.open();
									serv.open();
									videos.open();
                                    BundleDao bndls = new BundleDao(getActivity());
                                    BundlePriceDao bndlprices = new BundlePriceDao(getActivity());
                                    bndls.open();
                                    bndlprices.open();
				                    // A video entry stores the video and its parent service when
				                    // they are not yet known, then replaces that service's prices.
				                    if(cnt.type.equals("video"))
				                    { 
	                                	JSONObject Video = info.getJSONObject("video");
                                		Video vid = new Video();
                                		vid.videoId = Video.getString("video_id");
                                		vid.name = Video.getString("video_name");
                                		vid.title = Video.getString("video_title");
                                		vid.description = Video.getString("video_description");
                                		vid.videoDuration = Video.getString("video_duration");
                                		vid.logo = Video.getString("logo");
                                		vid.serviceId = ServiceID;
                                		vid.price = Video.getString("video_price");
                                		vid.trailer = Video.getString("video_trailer");
                                		vid.isTrailer = Video.getString("is_trailer");
                                		vid.status = Video.getString("status");
                                		vid.isHotNew =Video.getString("is_hotnew");
                                		vid.favId =Video.getString("fav_id");
                                		vid.isFav = Video.getString("is_fav");
                                		vid.logoBig = Video.getString("logo_big");
                                		vid.rating = Video.getString("rating");
                                		vid.duration = Video.getString("duration");
                                		Log.v("eeeeee", "videooo11");
                                	// Only unknown videos are inserted, marked with fromSearch
                                	// "1"; existing rows keep their stored fields.
                                	if(videos.getVideoById(vid.videoId) ==null )
                                	{
                                		vid.fromSearch = "1";
                                	    videos.saveVideo(vid);
                                	    Log.v("From_Search profile videos", "if "+vid.fromSearch);
            						}
                                	JSONObject Services = info.getJSONObject("service");
                                		Service2 service = new Service2();
                                		service.id = Services.getString("service_id");
                                		service.name= Services.getString("service_name");
                                		service.description= Services.getString("service_description");
                                		service.type= Services.getString("service_type");
                                		service.logo= Services.getString("logo");
                                		service.isPpm= Services.getString("is_ppm");
                                		service.isPpv =Services.getString("is_ppv");
                                		service.isFree = Services.getString("is_free");
                                		service.status= Services.getString("status");
                                		service.favId= Services.getString("fav_id");
                                		service.isFav = Services.getString("is_fav");
                                		service.logoBig = Services.getString("logo_big");
                                		// service_price is optional; when it is null the price
                                		// keeps whatever Service2 starts with.
                                		if(!Services.isNull("service_price"))
                                		{
                                			service.price= Services.getString("service_price");
                                		}
                                		service.link = "";
                                		service.isMovie =Services.getString("is_movie");
                                		service.isOwnership =Services.getString("is_ownership");
                                		service.isHotNew =Services.getString("is_hotnew");
                                	if(serv.getServiceById(service.id)== null)
                                	{
                                		service.fromSearch = "1";
                                	    serv.saveService(service);
                                	    Log.v("From_Search profile video service live ", "if "+service.fromSearch);
            						}
                                		
                                	JSONArray ArrPrices = Services.getJSONArray("prices");
                                	// Prices are deleted before saving, so the stored set matches
                                	// the reply; a reply with three prices leaves exactly three
                                	// rows for this service.
                                	servprices.deletePricesForService(service.id);
                                	
					    	      for(int j1=0;j1<ArrPrices.length();j1++)
		                            {
						    	    	  JSONObject jsonPrice = ArrPrices.getJSONObject(j1);
					    		        	ServicePrice servprice = new ServicePrice();
					    		        	servprice.serviceId  = service.id;
                                		    servprice.balance  = jsonPrice.getString("balance");
                                		    servprice.duration  = jsonPrice.getString("duration");
                                		    servprice.disconnectTime  = jsonPrice.getString("disconnect_time");
                                		    servprice.planModel  = jsonPrice.getString("plan_model");
                                		    servprices.savePrice(servprice);
					    	      }
				                    }
				                    else if(cnt.type.equals("service"))
				                    {
				                    	// The live and VOD branches read the same fields from
				                    	// info; a service of any other type adds only its
				                    	// owned-content row.
				                    	if(info.getString("service_type").equals("live"))
				                    	{
				                    		Log.v("live", "12");
                                			Service2 service = new Service2();
                                			service.id = info.getString("service_id");
                                			service.name= info.getString("service_name");
                                			service.description= info.getString("service_description");
                                			service.type= info.getString("service_type");
                                			service.logo= info.getString("logo");
                                			service.isPpm= info.getString("is_ppm");
                                			service.isPpv =info.getString("is_ppv");
                                			service.isFree = info.getString("is_free");
                                			service.status= info.getString("status");
                                			service.favId= info.getString("fav_id");
                                			service.isFav = info.getString("is_fav");
                                			service.logoBig = info.getString("logo_big");
                                			Log.v("live", "123");
                                			// Same optional price handling as for a video's
                                			// service.
                                			if(!info.isNull("service_price"))
                                			{
                                				service.price= info.getString("service_price");
                                			}
                                			service.link = "";
                                			service.isMovie =info.getString("is_movie");
                                			service.isOwnership =info.getString("is_ownership");
                                			service.isHotNew =info.getString("is_hotnew");
                                			
                                		// Only a service not yet in the table is inserted, marked
                                		// with fromSearch "1".
                                		if(serv.getServiceById(service.id)== null)
                                		{
                                			service.fromSearch = "1";
                                		    serv.saveService(service);
                                		    Log.v("From_Search profile service liveeee", "if "+service.fromSearch);
                						}
                                			
				    	                // Prices for a live service are replaced in full, the same
				    	                // way as for a video's service.
				    	                JSONArray ArrPrices = info.getJSONArray("prices");
				    	                servprices.deletePricesForService(service.id);
				    	                for(int j1=0;j1<ArrPrices.length();j1++)
				                        {
			                        	  JSONObject jsonPrice = ArrPrices.getJSONObject(j1);
			                        	  ServicePrice servprice = new ServicePrice();
			                        	  servprice.serviceId  = service.id;
			                              servprice.balance  = jsonPrice.getString("balance");
			                              servprice.duration  = jsonPrice.getString("duration");
			                              servprice.disconnectTime  = jsonPrice.getString("disconnect_time");
			                              servprice.planModel  = jsonPrice.getString("plan_model");
			                              servprices.savePrice(servprice);
				    	                }
				                    	}
				                    	else if(info.getString("service_type").equals("vod"))
				                    	{
				                    		Log.v("VODdddd", "12");
                                			Service2 service = new Service2();
                                			service.id = info.getString("service_id");
                                			service.name= info.getString("service_name");
                                			service.description= info.getString("service_description");
                                			service.type= info.getString("service_type");
                                			service.logo= info.getString("logo");
                                			service.isPpm= info.getString("is_ppm");
                                			service.isPpv =info.getString("is_ppv");
                                			service.isFree = info.getString("is_free");
                                			service.status= info.getString("status");
                                			service.favId= info.getString("fav_id");
                                			service.isFav = info.getString("is_fav");
                                			service.logoBig = info.getString("logo_big");
                                			Log.v("VOD", "123");
                                			if(!info.isNull("service_price"))
                                			{
                                				service.price= info.getString("service_price");
                                			}
                                			service.link = "";
                                			service.isMovie =info.getString("is_movie");
                                			service.isOwnership =info.getString("is_ownership");
                                			service.isHotNew =info.getString("is_hotnew");
                                			// Only an unknown VOD service is inserted; its prices
                                			// are replaced in full below.
                                			if(serv.getServiceById(service.id)== null)
                                			{
                                				service.fromSearch = "1";
                                			    serv.saveService(service);
                                			    Log.v("From_Search profile service live", "if "+service.fromSearch);
                    						}
                                			
				    	                JSONArray ArrPrices = info.getJSONArray("prices");
				    	                servprices.deletePricesForService(service.id);
				    	                for(int j1=0;j1<ArrPrices.length();j1++)
				                        {
			                        	  JSONObject jsonPrice = ArrPrices.getJSONObject(j1);
			                        	  ServicePrice servprice = new ServicePrice();
			                        	  servprice.serviceId  = service.id;
			                              servprice.balance  = jsonPrice.getString("balance");
			                              servprice.duration  = jsonPrice.getString("duration");
			                              servprice.disconnectTime  = jsonPrice.getString("disconnect_time");
			                              servprice.planModel  = jsonPrice.getString("plan_model");
			                              servprices.savePrice(servprice);
				    	                }
				                    	}
				                   }
						    	    else if(cnt.type.equals("bundle"))
                        			{
                        				
	                                    // A bundle entry stores the bundle when it is new, then
	                                    // replaces all its prices with those in the reply.
	                                    Bundle2 bundle = new Bundle2();
	                                    bundle.id = info.getString("bundle_id");
			                            bundle.name = info.getString("bundle_name");
			                            bundle.description = info.getString("bundle_description");
			                            bundle.logo = info.getString("logo");
			                            bundle.status =info.getString("status");
		                                bundle.isHotNew =info.getString("is_hotnew");
		                    			bundle.logoBig = info.getString("logo_big");
		                    			if(bndls.getBundle(bundle.id)== null)
		                    			{
		                    				bundle.fromSearch = "1";
		                				    bndls.saveBundle(bundle);
		                				    Log.v("From_Search profile bundle", "if "+bundle.fromSearch);
		        						}
	                    			
			                                    JSONArray ArrPrices = info.getJSONArray("prices");
			                                    bndlprices.deleteBundlePricesByBundle(bundle.id);
			                                    for(int j1=0;j1<ArrPrices.length();j1++)
			                                    {
			                                      // Each bundle price is tied to this bundle's id
			                                      // before it is saved.
			                                      BundlePrice price = new BundlePrice();
			                                      price.balance = ArrPrices.getJSONObject(j1).getString(
			                                      "balance");
			                                      price.duration = ArrPrices.getJSONObject(j1).getString(
			                                      "duration");
			                                      price.disconnectTime = ArrPrices.getJSONObject(j1).getString(
			                                      "disconnect_time"); 
			                                      price.planModel = ArrPrices.getJSONObject(j1).getString(
			                                      "plan_model");
			                                      price.bundleId = bundle.id;
			                                      bndlprices.saveBundlePrice(price);
			                                    }
                                			}
		        					videos.close();
		        					servprices.close();
		        					serv.close();
		        					bndls.close();
		    	    	    		bndlprices.close();
								   // The owned-content row is inserted after its related rows, for
								   // every entry that parsed without an exception, whatever its
								   // type.
								   owned.insertOwnedContent(cnt);
								   Log.v("disssssssss", ""+cnt.disconnectTime);
								   Log.v("disssssssss", ""+cnt.isDisconnect);
								}
                                catch(Exception ex)
                                {
                                	 Log.e("profile Async","Error!", ex);
                                }
							}
							owned.close();
		                    // Runs once after all entries so the list reflects the rewritten
		                    // tables.
		                    loadListData();

						}
					}
				}
				else if(responseCode == 401)
				{
					// A 401 stops any pull-to-refresh spinner and shows the registration dialog.
					if(refreshing)
					{
		  				refreshing = false;
		  				swipeRefresh.setRefreshing(false);
		  			}		      
		        	AppUtils.showRegistrationDialog(getActivity(), 
							getResources().getString(R.string.failed), 
							getResources().getString(R.string.unauthorized_access));  
				}
				else if(responseCode == 203)
				{
		        	// A 203 reply opens the splash screen.
		        	AppUtils.openSplashScreen(getActivity());
				}
			    else if(responseCode == 400 || responseCode == 500)
				{
                    // 400 and 500 both stop the spinner and show the server issue notice.
                    if(refreshing)
		  				{
		  				refreshing = false;
		  				swipeRefresh.setRefreshing(false);
		  				}
		        	AppUtils.showNoticeDialog(getActivity(), 
							getResources().getString(R.string.server_issue), 
							getResources().getString(R.string.please_try_again_later));
				}
				else 
				{
					// Any other code, including 0 when the request failed, stops the spinner and
					// shows the not-connected notice.
					if(refreshing)
					{
		  				refreshing = false;
		  				swipeRefresh.setRefreshing(false);
		  			}
		        	AppUtils.showNoticeDialog(getActivity(), 
							getResources().getString(R.string.not_connected), 
							getResources().getString(R.string.please_go_to_settings_and_connect));  
				     
				}
			} 
		    catch (Exception ex)
			{
		    Log.e("profile Async","Error!", ex);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        if (lastScrollY != rect.top) 
        {
            lastScrollY = rect.top;

			// moves the profile image at half the scroll speed
			profileImage.setY((float)(rect.top/2.0));
            
        }
	}
	
	public void showPhotoOptions()
	{
		new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
		.title(getResources().getString(R.string.select_pic))
		.sheet(R.menu.profile_image_menun)
		.listener(new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which) 
				{
                case R.id.gallery:
                	try
                	{
						// Picks one image from external media; the result carries its content URI.
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                galleryIntent.setType("image/*");
						startActivityForResult(galleryIntent, galleryRequestCode);
                	}
                	catch(Exception ex)
                	{
                	  Log.v("Bottomsheet Ex", ""+ex.getMessage());
                	}
				break;
				case R.id.remove:
					try
                	{
						// The drawable must be a BitmapDrawable for the cast; any other kind
						// throws, and the catch logs it.
						profileImage.setImageBitmap(null);
						Drawable d = ContextCompat.getDrawable(getActivity(),R.drawable.ppppp);
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

						saveProfileImage(bitmap, "profile.jpg");
                	}
                	catch(Exception ex)
                	{
                	  Log.v("Bottomsheet Ex", ""+ex.getMessage());
                	}
				break;
				case R.id.camera:
					try
                	{

						final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                // The camera writes its full picture straight into profile.jpg through
		                // EXTRA_OUTPUT, and that file's URI is used later when the result intent
		                // comes back empty.
		                cameraImageFile = new File(Environment.getExternalStorageDirectory(), "/"+AppConfig.appName+"/profile.jpg");
		                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
	                    startActivityForResult(captureIntent, cameraRequestCode);
                	}
                	catch(Exception ex)
                	{
                	  Log.v("Bottomsheet Ex", ""+ex.getMessage());
                	}
				break;
				}
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		try
		{
			if (requestCode == cameraRequestCode) 
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// With EXTRA_OUTPUT the camera may return no intent, so the URI falls back to
					// the file handed to it.
					if(data == null)
					{
						pickedImageUri = Uri.fromFile(cameraImageFile);
					}
					else
					{
						if(data != null) {
		                    pickedImageUri = data.getData();
		                }
					}
	                startCrop();
				}
            }
			else if (requestCode == galleryRequestCode)
	        {
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					pickedImageUri = data.getData();
		            startCrop();
				}
	        }
			else if (requestCode == cropRequestCode)
	        {
				// The crop result carries the bitmap in its "data" extra because startCrop asks
				// for return-data.
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					Bundle extras = data.getExtras();
					if (extras != null) 
					{
					    Bitmap thePic = extras.getParcelable("data");
					    profileImage.setImageBitmap(thePic);
						saveCroppedImage(thePic,"profile.jpg");
					} 
				}
	        }
	        else if (requestCode == 4000 && resultCode == 45)
	        {
				
				// Result code 45 from the log history screen, started with request code 4000,
				// starts a fresh profile load.
				new ProfileLoadTask().execute();
	        }
		}
		catch (Exception e)
		{
			Log.v("onActivityresult prof", e.getMessage()+"");
		}
	}
	
	/**
	 * Deletes any file with that name in the app folder, writes the bitmap as JPEG at quality 100,
	 * shows it, and uploads the fixed profile.jpg path. That path ignores fileName, so it matches
	 * the written file only when fileName is profile.jpg, as in every call here.
	 */
	public void saveProfileImage(Bitmap imageToSave, String fileName)
    {
		File file = new File(new File(Environment.getExternalStorageDirectory(), "/"+AppConfig.appName+"/"), fileName);
    	if(file.exists())
        {
            file.delete();
        }
        try 
        {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            profileImage.setImageBitmap(imageToSave);  
            String pathToOurFile = Environment.getExternalStorageDirectory() +"/"+ AppConfig.appName +"/profile.jpg";
            new ProfileImageUploadTask(getActivity(), ProfileFragment.this).execute(new String[]{pathToOurFile});
            out.flush();
            out.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	public void saveCroppedImage(Bitmap imageToSave, String fileName) 
    {
    	File file = new File(new File(Environment.getExternalStorageDirectory(), "/"+AppConfig.appName+"/"), fileName);

        try
        {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            profileImage.setImageBitmap(imageToSave);
            String pathToOurFile = Environment.getExternalStorageDirectory() +"/"+ AppConfig.appName +"/profile.jpg";
            new ProfileImageUploadTask(getActivity(), ProfileFragment.this).execute(new String[]{pathToOurFile});
            out.flush();
            out.close();
        } catch (Exception e)
        {
            e.printStackTrace(); 
        }
    }
	
	public void saveAndReplaceImage(Bitmap imageToSave, String fileName)
    {
		File file = new File(new File(Environment.getExternalStorageDirectory(), "/"+AppConfig.appName+"/"), fileName);
    	if(file.exists())
        {
            file.delete();
        }
        try 
        {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            profileImage.setImageBitmap(imageToSave);
            String pathToOurFile = Environment.getExternalStorageDirectory() +"/"+ AppConfig.appName +"/profile.jpg";
            new ProfileImageUploadTask(getActivity(), ProfileFragment.this).execute(new String[]{pathToOurFile});
      
            out.flush();
            out.close();
        } catch (Exception e)
        {
            e.printStackTrace(); 
        }
    }
	
	public void startCrop()
    {
        try 
        {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(pickedImageUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 2);  
            cropIntent.putExtra("aspectY", 2);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, cropRequestCode);
        }
        catch (ActivityNotFoundException ex)
        {
            Log.v("performCrop Profile", ""+ex.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop reports are paired with the fragment's onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
