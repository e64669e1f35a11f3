/*
 * Shows the user's owned devices from the local OwnedDeviceDao store at once, then asks the server
 * for the current list through ConnectedDevicesTask, whose reply arrives in onResponse. A
 * successful reply replaces every stored device and rebuilds the list; other statuses open notice,
 * registration, retry or splash screens. Tapping a device starts the release screen with request
 * code 4000. Its result either reloads the stored list or passes result 210 back to this
 * activity's caller and finishes.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppUtils;
import com.obbera.db.OwnedDeviceDao;
import com.obbera.model.DeviceInfo;
import com.obbera.mobile.adapters2.DevicesListAdapter;
import com.obbera.network.ConnectedDevicesTask;
import com.obbera.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileShowDevices extends AppCompatActivity implements ResponseListener {

	/**
	 * Backing list for the adapter; reloadDevices swaps in a new list and a new adapter, while
	 * onActivityResult refills this same list in place.
	 */
	ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	DevicesListAdapter adapter;
	ListView devicesList;
	TextView titleView;

	Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_show_devices);
		View decoreView = getWindow().getDecorView();
		AppUtils.setLightStatusBar(decoreView, this);
		
		// Sends one screen view each time the activity is created, including when it is recreated.
		tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
		tracker.setScreenName("UserProfileShowDevicesActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build()); 

		final String title = getResources().getString(R.string.mydevices);
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
		
		setSupportActionBar(mToolbar);
		// Hides the action bar title so the toolbar's own TextView shows the title instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		titleView.setText(title);
		mToolbar.setNavigationIcon(ContextCompat.getDrawable(this,  R.drawable.ic_action_back));
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//Accessing the local database
		OwnedDeviceDao owDev = new OwnedDeviceDao(this);
		// The DAO is open only for this read and is closed right after.
		owDev.open();
		
		devices = owDev.getAllOwnedDevices();

		owDev.close();
		
		devicesList = (ListView) findViewById(R.id.list_devices);

		adapter = new DevicesListAdapter(this, devices);

		devicesList.setAdapter(adapter);

		devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				
				Intent intent = new Intent(
						UserProfileShowDevices.this,
						UserProfileReleaseDevice.class);

				Bundle bn = new Bundle();

				//In order to send the id of the device to be released
				bn.putString("device_id", devices.get(position).deviceId);
				intent.putExtras(bn);

				// onActivityResult matches on request code 4000.
				startActivityForResult(intent, 4000);

			}

		});

		//Sending request to server to get the latest data
		new ConnectedDevicesTask(this, this).execute();
	}


	/**
	 * Rebuilds the list from the local store after onResponse has rewritten it. A new adapter is
	 * needed because devices now points to the list the DAO returned, not to the one the old
	 * adapter holds.
	 */
	void reloadDevices(){
		devices.clear();
		
		//Accessing the local database
		OwnedDeviceDao owDev = new OwnedDeviceDao(this);
		owDev.open();
		
		devices = owDev.getAllOwnedDevices();

		owDev.close();
		
		devicesList = (ListView) findViewById(R.id.list_devices);

		adapter = new DevicesListAdapter(this, devices);

		devicesList.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics sees when this screen starts and
		// stops.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.v("resultCode", ""+resultCode);
		
		if (requestCode == 4000) {

			//If a device has been released
			if (resultCode == 200) {
				// Refills the existing list rather than replacing it, so the adapter that holds
				// this list only needs notifyDataSetChanged.
				devices.clear();
 
				//Reloading data from the local database
				OwnedDeviceDao owDev = new OwnedDeviceDao(this);
				owDev.open();
				
				ArrayList<DeviceInfo> on = owDev.getAllOwnedDevices();

				for (int i = 0; i < on.size(); i++) {
					devices.add(on.get(i));
				}
				
				Log.v("devices", ""+devices.size());
				
				owDev.close();

				adapter.notifyDataSetChanged();
			}
			
			
			// Passes 210 on to whatever started this activity, reusing the launch intent as result
			// data, and closes this screen.
			if (resultCode == 210) {
				Intent in = getIntent();
				setResult(210, in);
				finish();
			} 
			
		}
			

	}//End of OnActivityResult


	@Override
	public void onResponse(String FromClass, int status, String jsonResponse) {
		
		
		// Only replies tagged by ConnectedDevicesTask are handled; all others are ignored.
		if (FromClass.equals(com.obbera.network.ConnectedDevicesTask.connectedDevicesTag)) {
			
			// Any parsing or database exception is only logged, and the displayed list is not
			// rebuilt.
			try{
			
			if (status == 200) {
				

				// With status 200, an empty body does nothing.
				if (!jsonResponse.equals("")) {
					
					Log.v("123", "123333");
					JSONObject json = new JSONObject(jsonResponse);
					// The status key only has to be present and non-null; its value is not
					// checked.
					if (json.isNull("status") == false) {
						
						if (json.getJSONObject("msg").isNull("owned_devices") == false) {
							Log.v("123", "l1");
							JSONArray jsonDevices = json.getJSONObject("msg")
									.getJSONArray("owned_devices");
							Log.v("123", "l2");
							
							OwnedDeviceDao deviceDao = new OwnedDeviceDao(this);
							deviceDao.open();
							// Clears stored devices before saving the new ones, so an empty
							// owned_devices array leaves both the store and the list empty.
							deviceDao.deleteAllOwnedDevices();
							
							for (int i = 0; i < jsonDevices.length(); i++) {
								JSONObject jsonDev = jsonDevices.getJSONObject(i);

								DeviceInfo dev = new DeviceInfo();

								// getString throws when a key is missing, which ends the loop and
								// jumps to the catch below.
								dev.deviceId = jsonDev.getString("device_id");

								dev.deviceType = jsonDev
										.getString("device_type");

								dev.deviceOs = jsonDev.getString("device_os");

								dev.deviceOsVersion = jsonDev
										.getString("device_osversion");

								dev.deviceAppVersion = jsonDev
										.getString("device_appversion");
								
								dev.activeDevice = jsonDev
										.getString("active_device");
								
								Log.v("active_device", ""+jsonDev
										.getString("active_device"));
								
								

								deviceDao.saveOwnedDevice(dev);
								
								Log.v("123", "l4");
								
								

							}//End of For Loop
							deviceDao.close();
							// The DAO is closed before reloadDevices, which opens its own DAO
							// instance.
							reloadDevices();
				            
						}

					}

	
					}
				
	
			} else if(status == 401) {	
			
				AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));


			} else if (status == 105) {	
				
				// Status 105 gets a dialog with a retry action instead of a plain notice.
				showErrorDialog(this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

				
			} else if (status == 203){
				
				AppUtils.openSplashScreen(this);

			}else if(status == 400 || status == 500){
				
				AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				
			}else{
				
				AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

			}
			
			}catch(Exception e1){
				
				Log.v("Exception profile", "" + e1.getMessage());
				
			}
		}
		
	}//End of OnResponse
	
	
	
	/**
	 * Builds a two-button dialog. Confirm finishes the given activity; retry sends the request
	 * again with this activity as listener, so the reply comes back to onResponse.
	 */
	@SuppressLint("InflateParams")
	public void showErrorDialog(final Activity activity, final String Title,final String Message) {

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		final LayoutInflater inflater = activity.getLayoutInflater();

		final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
		// Back dismisses the dialog, but touches outside it do not.
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);

		final TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
		final TextView Question = (TextView) dialogView.findViewById(R.id.name);

		final Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
		confirmation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
				alertDialog.dismiss();

			}
		});
		
		final Button retry = (Button) dialogView.findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				
				new ConnectedDevicesTask(UserProfileShowDevices.this, UserProfileShowDevices.this).execute();
			}
		});

		// Prefixing an empty string makes a null argument show as the text null instead of
		// failing.
		ServiceName.setText("" + Title);
		Question.setText(""+Message);

	}


}
