/*
 * Runs a two-step screen that releases one locally stored device, using the id passed in the
 * "device_id" extra. onCreate loads that device's record through OwnedDeviceDao to fill the
 * labels, then wires three buttons. Release sends a ReleaseDeviceTask tagged postTag, and a
 * successful reply moves the screen to the verification-code panel; confirmation then sends the id
 * and typed code tagged codeTag. onResponse tells the two requests apart by tag: on success it
 * deletes the local record and either wipes preferences and restarts at LanguageActivity or
 * finishes with result 200. An SMS receiver, live from onCreate to onDestroy, strips incoming text
 * to digits and, while the code panel is showing, fills the field and submits it.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.db.OwnedDeviceDao;
import com.obbera.model.DeviceInfo;
import com.obbera.network.ResponseListener;
import com.obbera.network.ReleaseDeviceTask;
import com.obbera.classes.AppUtils;
import com.obbera.classes.AppConfig;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity passes itself twice to every ReleaseDeviceTask it creates, and onResponse reacts
 * according to whether FromClass equals postTag or codeTag.
 */
public class UserProfileReleaseDevice extends AppCompatActivity implements ResponseListener {
    /**
     * The handlers toggle these panels so that one is visible and the other is gone. The SMS
     * receiver checks verificationCodeStep's visibility to decide whether an incoming message
     * should be used.
     */
    LinearLayout releasePostStep, verificationCodeStep;
    EditText codeField;
    DeviceInfo deviceInfo;
    TextView warningLabel;
    Button confirmationButton, resetButton, releaseButton;
    /**
     * Stays empty when the intent has no "device_id" extra, and that empty id is then used both
     * for the local lookup and for every request.
     */
    String deviceId = "";
    /**
     * Assigned in onCreate; each button handler uses it to send an event whose category is the
     * activity title.
     */
    Tracker tracker;

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop so analytics sees the activity's visible
        // lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById lookups below, or they would
        // return null.
        setContentView(R.layout.activity_settings_release_device);

        View decoreView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decoreView, UserProfileReleaseDevice.this);

        // Google Analytics
        ApplicationClass application = (ApplicationClass) getApplication();
        // The screen-view hit is sent every time onCreate runs, so a recreated activity reports it
        // again.
        tracker = application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName("UserProfileReleaseDevices");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle bn = getIntent().getExtras();
        // Reads the id only when the key is present; otherwise deviceId keeps its empty default.
        if (bn != null && bn.containsKey("device_id")) {
            deviceId = bn.getString("device_id");
            Log.v("device_id", deviceId);
        }

        String title = getResources().getString(R.string.release_devices);

        // Set toolbar
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        // Hides the built-in title so that only the custom toolbar_title TextView shows the
        // string.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(title);

        // get toolbar navigation button
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close Keyboard if open
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard using codeField's window token before leaving, so it does not
                // stay open over the previous screen.
                imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);

                onBackPressed();
            }
        });

        // Register Receiver that fires once a new sms is arrived
        IntentFilter i = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered here and unregistered in onDestroy, so SMS messages are handled only while
        // this activity exists.
        registerReceiver(smsReceiver, i);

        Log.v("device_id outside if", deviceId);
        OwnedDeviceDao owDev = new OwnedDeviceDao(this);
        owDev.open();
        // Opens the DAO, reads the record, and closes it again. The DeviceInfo is kept in a field
        // because the success dialog later reads activeDevice from it.
        deviceInfo = owDev.getOwnedDevice(deviceId);
        owDev.close();

        releasePostStep = (LinearLayout) findViewById(R.id.release_post_step);
        verificationCodeStep = (LinearLayout) findViewById(R.id.verification_code_step);

        // Define Lables
        TextView device_id_label = (TextView) findViewById(R.id.device_id_label);
        TextView device_type_label = (TextView) findViewById(R.id.device_type_label);
        TextView device_os_label = (TextView) findViewById(R.id.device_os_label);
        TextView device_os_version_label = (TextView) findViewById(R.id.device_os_version_label);
        TextView device_app_version_label = (TextView) findViewById(R.id.device_app_version_label);
        TextView device_status_label = (TextView) findViewById(R.id.device_status_label);
        warningLabel = (TextView) findViewById(R.id.label_warning);

        confirmationButton = (Button) findViewById(R.id.confirmation_button);
        resetButton = (Button) findViewById(R.id.reset_button);
        releaseButton = (Button) findViewById(R.id.release_button);
        codeField = (EditText) findViewById(R.id.code);

        // Set Content
        device_id_label.setText(" " + deviceInfo.deviceId + " ");
        device_type_label.setText(" " + deviceInfo.deviceType + " ");
        device_os_label.setText(" " + deviceInfo.deviceOs + " ");
        device_os_version_label.setText(" " + deviceInfo.deviceOsVersion + " ");
        device_app_version_label.setText(" " + deviceInfo.deviceAppVersion + " ");

        // Only the exact string "1" counts as active, and any other value shows Inactive. The
        // success dialog uses the same test to choose where to go after the release.
        if (deviceInfo.activeDevice.equals("1")){
            device_status_label.setText(" " + getResources().getString(R.string.Active) + " ");
        }else{
            device_status_label.setText(" " + getResources().getString(R.string.Inactive) + " ");
        }


        // Set Listeners
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Every button checks connectivity first; when offline it shows only the
                // not-connected dialog and does nothing else.
                if (AppUtils.isNetworkConnected(UserProfileReleaseDevice.this)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("" + getTitle())
                            .setAction("Reset Button Clicked")
                            .build());

                    // Returns to the first step and clears any warning. onResponse also triggers
                    // this through performClick on status 417, which re-runs the network check and
                    // sends this analytics event.
                    releasePostStep.setVisibility(View.VISIBLE);
                    verificationCodeStep.setVisibility(View.GONE);
                    warningLabel.setText("");

                    //Close Keyboard if open
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
                } else {
                    AppUtils.showNotConnectedDialog(UserProfileReleaseDevice.this);
                }

            }
        });

        releaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (AppUtils.isNetworkConnected(UserProfileReleaseDevice.this)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("" + getTitle())
                            .setAction("Release Device Button Clicked")
                            .build());

                    // Sends only the device id. The switch to the code panel waits for onResponse,
                    // but the keyboard below is toggled at once, without waiting for the reply.
                    new ReleaseDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseDeviceTask.postTag).execute(deviceId);

                    //Open the Keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard up for the code that the user will type once
                    // the code panel appears.
                    inputMethodManager.toggleSoftInputFromWindow(codeField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                } else {
                    AppUtils.showNotConnectedDialog(UserProfileReleaseDevice.this);
                }
            }
        });


        confirmationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AppUtils.isNetworkConnected(UserProfileReleaseDevice.this)) {
                    // An empty field gets an error and focus, and no request is sent. Typing
                    // "123456" sends execute(deviceId, "123456") tagged codeTag.
                    if (!codeField.getText().toString().equals("")) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("" + getTitle())
                                .setAction("Release Device Confirmation Button Clicked")
                                .build());

                        new ReleaseDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseDeviceTask.codeTag).execute(deviceId, codeField.getText().toString());
                    } else {
                        codeField.setError(getResources().getString(R.string.required_field));
                        codeField.requestFocus();
                    }
                } else {
                    AppUtils.showNotConnectedDialog(UserProfileReleaseDevice.this);
                }
            }
        });
    }

    TextView toolbarTitle;

    @SuppressLint("InflateParams")
    @Override
    public void onResponse(String FromClass, int status, String jsonResponse) {
        // Each branch is wrapped in a try, so a reply that is not valid JSON, or that lacks "msg",
        // is only logged and leaves the screen as it was.
        if (FromClass.equals(ReleaseDeviceTask.postTag)) {
            try {

                // With status 200 and an empty body, nothing on screen changes.
                if (status == 200) {
                    //try to parse response
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonObject = new JSONObject(jsonResponse);

                        // When "status" is missing or null, nothing happens. "Failed" shows the
                        // server's msg in a dialog, and any other value advances to the code
                        // panel.
                        if (!jsonObject.isNull("status")) {
                            if (jsonObject.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmationDialog(UserProfileReleaseDevice.this, "Failed", jsonObject.getString("msg"));
                            } else {
                                releasePostStep.setVisibility(View.GONE);
                                verificationCodeStep.setVisibility(View.VISIBLE);
                                warningLabel.setText(getResources().getString(R.string.confirmation_code_text));
                            }
                        }
                    }
                } else {
                    // Non-200 results of the release request: 401 shows the unauthorized text and
                    // the registration dialog, 105 offers a retry, 203 opens the splash screen,
                    // 400 and 500 ask the user to try later, and 417 resets to the first step. Any
                    // other value is treated as a lost connection.
                    if (status == 401) {
                        warningLabel.setText(getResources().getString(R.string.unauthorized_access));
                        AppUtils.showRegistrationDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (status == 105) {
                        // The retry button in this dialog sends the postTag request again for the
                        // same deviceId.
                        showRetryDialogForActivation(UserProfileReleaseDevice.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));
                    } else if (status == 203) {
                        AppUtils.openSplashScreen(UserProfileReleaseDevice.this);
                    } else if (status == 400 || status == 500) {
                        warningLabel.setText(getResources().getString(R.string.please_try_again_later));
                        AppUtils.showNoticeDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (status == 417) {
                        // performClick runs the reset handler, which returns to the first step
                        // only while the network check passes.
                        resetButton.performClick();
                        AppUtils.showPurchaseConfirmationDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.register_failure),
                                getResources().getString(R.string.register_failure_description));
                    } else {
                        warningLabel.setText(getResources().getString(R.string.please_go_to_settings_and_connect));
                        AppUtils.showNoticeDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                }
            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        } else if (FromClass.equals(ReleaseDeviceTask.codeTag)) {
            try {

                if (status == 200) {
                    //try to parse response
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonObject = new JSONObject(jsonResponse);

                        if (!jsonObject.isNull("status")) {
                            if (jsonObject.getString("status").equals("Failed")) {
                                // For the code step, a server failure is shown inline on
                                // warningLabel instead of in a dialog.
                                warningLabel.setText(jsonObject.getString("msg"));
                            } else {


                                // Delete associated device info
                                OwnedDeviceDao owns = new OwnedDeviceDao(UserProfileReleaseDevice.this);
                                owns.open();
                                // The local record is removed as soon as the server accepts the
                                // code, before the user presses anything in the dialog.
                                owns.deleteOwnedDevice(deviceId);
                                owns.close();

                                // Show Dialog that associated device info removed successfully
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserProfileReleaseDevice.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);
                                dialogBuilder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.show();


                                TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                TextView Question = (TextView) dialogView.findViewById(R.id.name);


                                Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                                // Only the confirm button is offered, so the dialog's one action
                                // is the navigation below.
                                cancel.setVisibility(View.GONE);
                                Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
                                confirmation.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        // For an active device, every preference is cleared and
                                        // committed first, and the tutorial flag is written back
                                        // afterwards so that it survives the wipe. The
                                        // LanguageActivity intent uses NEW_TASK and CLEAR_TASK so
                                        // no earlier screen stays on the back stack.
                                        if (deviceInfo.activeDevice.equals("1")){
                                            // Intent to language activity
                                            SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, MODE_PRIVATE);
                                            // clearProfile profile data
                                            pref.edit().clear().commit();

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString(AppConfig.tutorialFlagKey, "1");
                                            editor.commit();

                                            Intent i = new Intent(UserProfileReleaseDevice.this, LanguageActivity.class);
                                            // Closing all the Activities
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            startActivity(i);
                                            UserProfileReleaseDevice.this.finish();
                                        }else{
                                            // For an inactive device, the original intent is
                                            // returned to the caller with result code 200 and only
                                            // this screen closes.
                                            Intent intent = getIntent();
                                            setResult(200, intent);
                                            UserProfileReleaseDevice.this.finish();
                                        }

                                    }
                                });

                                // The texts are set after show(); the inflated views are already
                                // attached, so they update in place.
                                ServiceName.setText(getResources().getString(R.string.Success));
                                Question.setText(getResources().getString(R.string.release_success));
                            }
                        }
                    }

                } else if (status == 401) {
                    warningLabel.setText(getResources().getString(R.string.unauthorized_access));
                    AppUtils.showRegistrationDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    // The retry button in this dialog re-sends the code request with whatever
                    // codeField holds at that moment.
                    showRetryDialogForRelease(UserProfileReleaseDevice.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));
                } else if (status == 500) {
                    warningLabel.setText(getResources().getString(R.string.please_try_again_later));
                    AppUtils.showNoticeDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                } else if (status == 203) {
                    AppUtils.openSplashScreen(UserProfileReleaseDevice.this);
                } else if (status == 400) {
                    // Status 400 on the code step shows the wrong-code dialog and clears the
                    // field, so the next SMS or typed code starts empty.
                    warningLabel.setText(getResources().getString(R.string.Error_Subtitle));
                    AppUtils.showPurchaseConfirmationDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.wrong_code),
                            getResources().getString(R.string.Error_Subtitle));

                    codeField.setText("");

                } else if (status == 417) {
                    // Goes back to the release step so that a new code has to be requested.
                    resetButton.performClick();
                    AppUtils.showPurchaseConfirmationDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.code_activation_failure),
                            getResources().getString(R.string.code_activation_failure_description));
                } else {
                    warningLabel.setText(getResources().getString(R.string.please_go_to_settings_and_connect));
                    AppUtils.showNoticeDialog(UserProfileReleaseDevice.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            } catch (Exception e) {
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The unregister and keyboard hide sit in a try, so an exception from either is logged
            // and super.onDestroy still runs.
            unregisterReceiver(smsReceiver);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("UnRegisterReceiver Error", "> " + e.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Turns an incoming SMS into a submitted code when the code panel is showing.
     */
    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            String body = "";
            if (bundle != null) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }


                for (SmsMessage currentMessage : msgs) {
                    body += currentMessage.getDisplayMessageBody();
                }

                    // Leave just integer values
                    String replacement = "";
                    // Removes every non-digit, so "Your code is 4821." becomes "4821". All digits
                    // are kept, so "Code 4821 valid 10 min" becomes "482110".
                    Pattern regEx = Pattern.compile("[^\\d]");
                    Matcher m = regEx.matcher(body);
                    body = m.replaceAll(replacement);

                // Acts only on the code step and only when at least one digit was found.
                // performClick runs the same path as a tap, including the network and empty-field
                // checks.
                if (verificationCodeStep.getVisibility() == View.VISIBLE && !body.equals("")) {
                    Toast.makeText(context, "Body: " + body, Toast.LENGTH_LONG).show();

                    codeField.setText(body);

                    confirmationButton.performClick();
                }
            }
        }
    };

    @SuppressLint("InflateParams")
    public void showRetryDialogForActivation(Activity activity, String Title, String Message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);

        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity and then dismisses the dialog, so the user leaves the
                // screen instead of retrying.
                activity.finish();
                alertDialog.dismiss();
            }
        });

        Button retry = (Button) dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Repeats the same call that the release button makes, without its network check
                // or analytics event.
                new ReleaseDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseDeviceTask.postTag).execute(deviceId);
            }
        });
        ServiceName.setText("" + Title);
        Question.setText("" + Message);
    }

    @SuppressLint("InflateParams")
    public void showRetryDialogForRelease(Activity activity, String Title, String Message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView Question = (TextView) dialogView.findViewById(R.id.name);

        Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertDialog.dismiss();
            }
        });

        Button retry = (Button) dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Reads codeField when retry is pressed, so any edit made while the dialog was
                // open is what gets sent.
                new ReleaseDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseDeviceTask.codeTag).execute(deviceId, codeField.getText().toString());
            }
        });
        ServiceName.setText("" + Title);
        Question.setText("" + Message);
    }
}
