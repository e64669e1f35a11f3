/*
 * Shows a device management menu with two buttons, one opening the device-linking screen and one
 * opening the list of the user's devices. Both buttons check for a network connection first and
 * show the app's not-connected dialog when offline. Screen views and button clicks are recorded
 * through the shared app tracker cached by ApplicationClass, and onStart/onStop report activity
 * start and stop to Google Analytics.
 */
package com.obbera.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppUtils;

public class DeviceManagmentActivity extends AppCompatActivity {

    Button linkDeviceButton, myDevicesButton;
    Tracker tracker;
    TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_managment_activity);

        View decoreView =  getWindow().getDecorView();
        // Adjusts the status bar through the window's decor view before the rest of the screen is
        // set up.
        AppUtils.setLightStatusBar(decoreView, this);

        // getTracker returns the cached tracker for this id, so repeated visits reuse one
        // instance.
        tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName("DeviceManagmentActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        String title = getResources().getString(R.string.devices_managment);



        myDevicesButton = (Button) findViewById(R.id.mydevicess);
        linkDeviceButton = (Button) findViewById(R.id.linkadevice);


        linkDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((AppUtils.isNetworkConnected((Context) DeviceManagmentActivity.this))) {
                    // The category is the activity title turned into a String by concatenation;
                    // getTitle returns a CharSequence.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getTitle() + "")
                            .setAction("Link Device Button Clicked"
                            )
                            .build());
                    Intent i = new Intent(DeviceManagmentActivity.this, LinkDeviceActivity.class);
                    startActivity(i);
                } else {
                    AppUtils.showNotConnectedDialog(DeviceManagmentActivity.this);
                }
            }
        });

        myDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons record the same action label and differ only in the activity they
                // open.
                if ((AppUtils.isNetworkConnected((Context) DeviceManagmentActivity.this))) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getTitle() + "")
                            .setAction("Link Device Button Clicked"
                            )
                            .build());
                    Intent i = new Intent(DeviceManagmentActivity.this, UserProfileShowDevices.class);
                    startActivity(i);
                } else {
                    AppUtils.showNotConnectedDialog(DeviceManagmentActivity.this);
                }
            }
        });



        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        // The default title is hidden so only the custom toolbar TextView shows the
        // devices_managment string.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(title);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves exactly like the hardware back key.
                onBackPressed();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the activity start so Google Analytics can track it automatically; it must be
        // matched by reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }
}
