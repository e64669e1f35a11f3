/*
 * Shows this device's link code for sharing and lets the user enter a code from another device to
 * link them. onCreate reads the stored "link_code" and displays it. It also wires the toolbar back
 * arrow, the share button and the confirm button. When online and the field is non-empty, confirm
 * runs LinkDeviceTask with the entered code. onResponse handles results tagged with that task's
 * name and maps the status to navigation or a dialog. Screen views, button events and activity
 * start/stop are reported to Google Analytics.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.mobile.adapters2.ImageAdapter;
import com.obbera.network.LinkDeviceTask;
import com.obbera.network.ResponseListener;

public class LinkDeviceActivity extends AppCompatActivity implements ResponseListener {
	LinearLayout container;
	SharedPreferences prefs;
    int counter=0;
    ImageView shareButton;
	String enteredCode;
	EditText codeInput;
	Button confirmButton;
	Gallery gallery;
	ImageAdapter adapter;
	static TextView[] textViews;
	/**
	 * App-wide tracker obtained from ApplicationClass in onCreate; used for the screen view and
	 * both button events.
	 */
	Tracker analyticsTracker;
	TextView toolbarTitle, codeNumberView, descriptionView, linkLabel;
    @SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unused")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkdevice);
        View decoreView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decoreView,LinkDeviceActivity.this);
		ApplicationClass application = (ApplicationClass) getApplication();
		analyticsTracker = application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);
		analyticsTracker.setScreenName("LinkDeviceActivity");
		// A screen view is sent each time onCreate runs.
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		String title = getResources().getString(R.string.link_a_device);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle=(TextView)mToolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(mToolbar);
		// The built-in title is hidden so that the custom toolbar_title TextView shows the text
		// instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbarTitle.setText(title);
		mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		shareButton = (ImageView) findViewById(R.id.share);
		linkLabel= (TextView) findViewById(R.id.linkcode);
		descriptionView = (TextView) findViewById(R.id.description);
		descriptionView.setText(getResources().getString(R.string.link_device_sub));
		codeInput = (EditText) findViewById(R.id.code);
		confirmButton= (Button) findViewById(R.id.confirm);
		codeNumberView=(TextView) findViewById(R.id.codenumber);
		prefs = getSharedPreferences(AppConfig.preferencesName, 0);
		// Final so the share listener can capture it. It is "" when no code is stored, in which
		// case the label shows only the "code" string and a trailing space.
		final String LinkCode = prefs.getString("link_code", "");
		linkLabel.setText(getResources().getString(R.string.link_other_devices));
		codeNumberView.setText(getResources().getString(R.string.code)+" "+LinkCode);
		
	    confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enteredCode = codeInput.getText().toString();
					// Connectivity is checked before the field, so an offline user sees the
					// not-connected dialog even with an empty code.
					if (AppUtils.isNetworkConnected( LinkDeviceActivity.this)){
						if (!enteredCode.equals("")){
							analyticsTracker.send(new HitBuilders.EventBuilder()
									.setCategory(""+getTitle())
									.setAction("Link Device Confirm Button Clicked")
									.build());
              	            // This activity is passed in both positions; as it implements
              	            // ResponseListener, results tagged LinkDeviceTask.TASK_NAME are
              	            // handled in onResponse.
              	            new LinkDeviceTask(LinkDeviceActivity.this,LinkDeviceActivity.this).execute(enteredCode);
						}
						else{
							codeInput.setError(getResources().getString(R.string.required_field));
	        				codeInput.requestFocus();
						}
					}
					else{
						AppUtils.showNotConnectedDialog(LinkDeviceActivity.this);
							}
						}
					});
    
    shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			analyticsTracker.send(new HitBuilders.EventBuilder()
					.setCategory(""+getTitle())
					.setAction("Share Button Clicked")
					.build());
        	// Only the code itself is shared, as plain text, through the system chooser.
        	String shareBody = "" +LinkCode;
        	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        	sharingIntent.setType("text/plain");
        	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        	sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        	startActivity(Intent.createChooser(sharingIntent, "Share the code using the installed apps: "));
        }
    });
    }
    @Override
   	public void onResponse(String FromClass, int status, String jsonResponse) {
    // Results carrying any other task name are ignored.
    if (FromClass.equals(LinkDeviceTask.TASK_NAME)){
   	 try{
           	
   	    if (status == 200 ) {
   	    Log.v("onTaskCompleted Success","status: "+ status);
		// NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the splash screen
		// cannot return here.
		Intent i = new Intent(this, SplashScreenActivity.class);
		// set the new task and clear flags
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
  	    finish();
                    
         }
   	    
   	    else if (status == 401){
   	    	AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed) , getResources().getString(R.string.unauthorized_access));
   	    }
   	    
   	    else if (status==203){
   	    	// A 203 hands off to AppUtils.openSplashScreen rather than starting the splash screen
   	    	// here.
   	    	AppUtils.openSplashScreen(this);
   	    }
   	    else if (status==500){
   	    	AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue) , getResources().getString(R.string.please_try_again_later));
   	    }
   	    else if (status==400){
   	    	AppUtils.showPurchaseConfirmationDialog(this, getResources().getString(R.string.wrong_code) , getResources().getString(R.string.Error_Subtitle));
   	    	// Clears the rejected code so the user can type a new one.
   	    	codeInput.setText("");
   	    }
   	    else{
   	    	// Any status not matched above falls back to the not-connected notice.
   	    	AppUtils.showNoticeDialog(this, getResources().getString(R.string.not_connected) , getResources().getString(R.string.please_go_to_settings_and_connect));
   	    }
   	    }
   	    catch(Exception e){
   	    	// Exceptions from dialogs or navigation are only logged, and the screen stays as it
   	    	// is.
   	    	Log.v("Exception","" + e.getMessage());
   	    }
   	}
      	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that Google Analytics sees when this
		// activity is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    }
