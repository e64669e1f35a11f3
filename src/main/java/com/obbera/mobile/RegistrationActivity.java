/*
 * Runs phone-number registration and SMS-code activation for the mobile app. The register button
 * checks for a 12-digit number that starts with 963. RegisterTask then posts device details to
 * AppConfig.bootstrapUrl. On a 200 reply that has a status, it stores the returned auth token and
 * the number, and the screen switches to the activation stage. The code can be typed, filled from
 * an incoming SMS, or filled from a "com.apli.tv.notifycode" broadcast, and both receivers press
 * confirm themselves. ActivationTask posts that code with the stored auth, rebuilds the local
 * bundle, service, playlist and menu tables from the reply and opens MainActivity, while both
 * tasks share the networkError flag and map status codes to dialogs.
 */
package com.obbera.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.TelephonyInfo;
import com.obbera.db.BundleDao;
import com.obbera.db.BundlePriceDao;
import com.obbera.db.BundleServiceDao;
import com.obbera.db.MenuDao;
import com.obbera.db.PlaylistDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.ServicePricesDao;
import com.obbera.model.Bundle2;
import com.obbera.model.BundlePrice;
import com.obbera.model.Credentials;
import com.obbera.model.MenuItem2;
import com.obbera.model.PlaylistItem;
import com.obbera.model.Service2;
import com.obbera.model.ServicePrice;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The widgets are kept in fields so the receivers, tasks and dialogs below can switch between two
 * stages. The registration stage shows the phone field and the register button. The activation
 * stage shows the code field and the confirm and reset buttons.
 */
public class RegistrationActivity extends Activity
{

    TextView registrationText, confirmationCodeText;
    TextView responseView, activationText;
    EditText phoneNumberField, activationCodeField;
    Button registerButton, confirmButton, resetButton;
    ImageView logoView;

    /**
     * phoneNumber is captured on each register click, and it is the value RegisterTask saves.
     * savedPhoneNumber is read once in onCreate from the "phonenumb" preference and decides which
     * stage is shown first.
     */
    String phoneNumber, activationCode, savedPhoneNumber;
    String language;
    /**
     * Accepts exactly 12 digits: the literal prefix 963 followed by nine digits. For example,
     * 963912345678 passes, while 96391234567 (11 digits) or 964912345678 fails. This length
     * matches the 12-character LengthFilter put on the field.
     */
    String phoneNumberPattern = "^(963)[0-9]{9}$";
    /**
     * deviceId and imei are filled on a register click that passes every check. The registration
     * retry dialog reuses them unchanged.
     */
    String deviceId, imei = "";
    SharedPreferences preferences;
    SharedPreferences unusedPreferences;

    /**
     * Request code that onRequestPermissionsResult uses to tell the SMS permission batch apart
     * from the phone-state request below.
     */
    private static final int RC_SMS_RECEIVE = 150;
    /**
     * Either task's doInBackground sets this on a non-timeout exception, and
     * RegisterTask.onPostExecute sets it on a UI-side exception. Each onPostExecute checks it
     * first, shows the connection dialog and clears it. Because both tasks share it, a flag left
     * set is picked up by whichever task finishes next.
     */
    public boolean networkError = false;
    private static final int RC_PHONE_STATE = 250;

    /**
     * Sender id passed to InstanceID.getToken in RegisterTask; the token it yields is sent as
     * device_pushtoken.
     */
    String gcmSenderId ="YOUR_GCM_SENDER_ID";


    /**
     * Registered in onCreate for the SMS_RECEIVED action and unregistered in onDestroy. It
     * therefore listens for the whole life of the activity, not only while it is in front.
     */
    public BroadcastReceiver smsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)

        {
            try
            {
                Bundle intentExtras = intent.getExtras();
                if (intentExtras != null)
                {
                    // Each element of the pdus extra is one raw PDU, and a long SMS arrives as
                    // several of them, so they are decoded and joined in order below. If the pdus
                    // extra is missing, my_pdu is null and the length access throws into the
                    // catch, which only logs.
                    Object[] my_pdu = (Object[]) intentExtras.get("pdus");
                    SmsMessage[] sms = new SmsMessage[my_pdu.length];
                    for (int i = 0; i < my_pdu.length; i++)
                    {
                        sms[i] = SmsMessage.createFromPdu((byte[]) my_pdu[i]);

                    }
                    String messageBody = "";
                    for (SmsMessage message : sms)
                    {

                        messageBody += message.getDisplayMessageBody();
                    }
                    // Strips every non-digit so the body becomes the bare code. For example, "Your
                    // code is 4821." becomes "4821". A message with no digits becomes empty and is
                    // ignored by the check below.
                    messageBody = messageBody.replaceAll("[^\\d]", "");
                    // Acts only during the activation stage, so texts that arrive while the phone
                    // field is shown start nothing. performClick runs the same network and
                    // non-empty checks as a user tap, then starts ActivationTask.
                    if (activationCodeField.getVisibility() == View.VISIBLE && !messageBody.equals(""))
                    {
                        activationCodeField.setText(messageBody);
                        confirmButton.performClick();


                    }
                }
            }
            catch (Exception ex)
            {
                Log.v("SMSBroadcast Ex", "" + ex.getMessage());

            }
        }
    };


    /**
     * Takes the code from a "com.apli.tv.notifycode" broadcast. It is registered in onResume and
     * unregistered in onPause, so it fires only while the activity is in front. Unlike
     * smsReceiver, it does not check that the code field is visible, and it uses the "code" extra
     * as it is.
     */
    BroadcastReceiver notifyCodeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {

                Bundle bn = intent.getExtras(); // Get BroadcastReceiver intent parameters
                if (bn != null)
                {
                    if (bn.containsKey("code"))
                    {
                        String message = bn.getString("code");
                        activationCodeField.setText(message);
                        confirmButton.performClick();
                    }

                }
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        View decorView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decorView,this);

        // Asks for the SMS-related permissions at start-up. Below API 23, missingSmsPermissions
        // returns false and nothing is asked. The user's answer arrives later in
        // onRequestPermissionsResult.
        requestSmsPermissions();
        // Mode 0 is MODE_PRIVATE. Both tasks open the same preferences file and write "auth" and
        // "phonenumb" to it.
        preferences = getSharedPreferences(AppConfig.preferencesName, 0);
        // A non-empty "phonenumb" means an earlier RegisterTask succeeded, so the block below
        // resumes at the activation stage.
        savedPhoneNumber = preferences.getString("phonenumb", "");
        language = preferences.getString(AppConfig.languagesKey, "");

        logoView = (ImageView) findViewById(R.id.imageView1);

        responseView = (TextView) findViewById(R.id.response);
        responseView.setVisibility(View.INVISIBLE);
        resetButton = (Button) findViewById(R.id.reset);
        resetButton.setVisibility(View.INVISIBLE);
        registrationText = (TextView) findViewById(R.id.registrationtext);
        phoneNumberField = (EditText) findViewById(R.id.phonenumber);
        // Pre-fills the fixed prefix and caps input at 12 characters, the full length the pattern
        // allows. The selection call then puts the cursor after the prefix.
        phoneNumberField.setText("963");
        int maxLength = 12;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        phoneNumberField.setFilters(fArray);
        Selection.setSelection(phoneNumberField
                .getText(), phoneNumberField.getText().length());

        phoneNumberField.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            // Puts the prefix back whenever an edit removes it. For example, deleting the last 3
            // leaves "96", which is replaced by "963" with the cursor at the end. The inner
            // setText fires this watcher again, but "963" starts with the prefix, so it goes no
            // deeper.
            @Override
            public void afterTextChanged(Editable s)
            {
                String enteredText = s.toString();
                if (!enteredText.startsWith("963"))
                {
                    phoneNumberField.setText("963");
                    int maxLength = 12;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(maxLength);
                    phoneNumberField.setFilters(fArray);
                    Selection.setSelection(phoneNumberField
                            .getText(), phoneNumberField.getText().length());
                }

            }
        });
        registerButton = (Button) findViewById(R.id.register);
        confirmationCodeText = (TextView) findViewById(R.id.confirmationcodetext);
        registrationText = (TextView) findViewById(R.id.registrationtext);
        activationText = (TextView) findViewById(R.id.activationtext);
        activationCodeField = (EditText) findViewById(R.id.activationcode);
        confirmButton = (Button) findViewById(R.id.confirm);
        //activation bar & button (hidden on app startup)
        activationText.setVisibility(View.GONE);
        activationCodeField.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        confirmationCodeText.setVisibility(View.GONE);



        // Registered with Manifest.permission.BROADCAST_SMS, so smsReceiver only gets SMS_RECEIVED
        // broadcasts from senders that hold that permission.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter, Manifest.permission.BROADCAST_SMS, null);



        // If phone number previously set marked as non-editable
        if (!savedPhoneNumber.equals(""))
        {
            // Disables editing and shows the saved number at the activation stage. The reset
            // button brings back the entry stage.
            phoneNumberField.setText(savedPhoneNumber);
            phoneNumberField.setEnabled(false);
            registerButton.setVisibility(View.GONE);
            activationText.setVisibility(View.VISIBLE);
            activationCodeField.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            confirmationCodeText.setVisibility(View.VISIBLE);
            activationCodeField.requestFocus();
        }

        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The checks run in order: network, non-empty, pattern, then the phone-state
                // permission. Each failure ends the click with a field error or a dialog.
                phoneNumber = phoneNumberField.getText().toString();
                if (AppUtils.isNetworkConnected(RegistrationActivity.this))
                {
                    if (!(phoneNumber.equals("")))
                    {
                        if (phoneNumber.matches(phoneNumberPattern))
                        {
                            // Without READ_PHONE_STATE on API 23 and above, the click only
                            // requests it and returns. Once the permission is granted,
                            // onRequestPermissionsResult clicks this button again, which reruns
                            // these checks and reaches the else branch.
                            if(missingPhoneStatePermission())
                            {
                                requestPhoneStatePermission();
                            }
                            else
                            {
                                imei = TelephonyInfo.getImeiList(RegistrationActivity.this);
                                deviceId = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                // The arguments are positional: RegisterTask reads args[0] as
                                // username, args[1] as device_id, args[2] as language and args[3]
                                // as imei.
                                new RegisterTask().execute(phoneNumberField.getText().toString(), deviceId, language, imei);
                            }
                        } else
                        {
                            phoneNumberField.setError(getResources().getString(R.string.invalid_number));
                            phoneNumberField.requestFocus();
                        }
                    } else
                    {
                        phoneNumberField.setError(getResources().getString(R.string.required_field));
                        phoneNumberField.requestFocus();
                    }
                }
                else
                {
                    AppUtils.showWifiFirstAccessDialog(RegistrationActivity.this);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The code is posted together with the language. ActivationTask also needs the
                // "auth" value saved by a successful RegisterTask, and it reads that from
                // preferences itself.
                activationCode = activationCodeField.getText().toString();
                if (AppUtils.isNetworkConnected(RegistrationActivity.this))
                {
                    if (!activationCode.equals(""))
                    {
                        new ActivationTask().execute(activationCodeField.getText().toString(), language);
                        //Hide keyboard after clicking on confirm button
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activationCodeField.getWindowToken(), 0);
                    } else
                    {
                        activationCodeField.setError(getResources().getString(R.string.required_field));
                        activationCodeField.requestFocus();
                    }
                }
                else
                {
                    AppUtils.showWifiFirstAccessDialog(RegistrationActivity.this);
                }
            }
        });

        // Returns to the entry stage. The saved "phonenumb" is removed, so a restarted activity
        // also opens at that stage. The field goes back to the prefix and the activation widgets
        // are hidden. Both tasks also trigger this through performClick on status 417.
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                phoneNumberField.setEnabled(true);
                // commit writes synchronously, so the removal is stored before the UI below
                // changes.
                preferences.edit().remove("phonenumb").commit();
                phoneNumberField.setText("963");
                phoneNumberField.setSelection(phoneNumberField.getText().length());
                registrationText.setVisibility(View.VISIBLE);
                phoneNumberField.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                activationCodeField.setText("");
                activationText.setVisibility(View.GONE);
                activationCodeField.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                confirmationCodeText.setVisibility(View.GONE);
                //Hide keyboard after reset
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activationCodeField.getWindowToken(), 0);
                //Show keyboard after reset
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED raises the keyboard again after the hide call above, ready for
                // typing a new number.
                inputMethodManager.toggleSoftInputFromWindow(activationCodeField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }


    /**
     * Pairs with the registration in onCreate. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, which the catch only logs.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            unregisterReceiver(smsReceiver);
        }
        catch (Exception Ex)
        {
            Log.e("UnRegister Receiver Error", "> " + Ex.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Registers notifyCodeReceiver each time the activity comes to the front. onPause removes it
     * again, so there is one registration while the activity is resumed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            IntentFilter filter = new IntentFilter("com.apli.tv.notifycode");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(notifyCodeReceiver, filter);

        } catch (Exception ex)
        {
            Log.v("onResume EX", "" + ex.getMessage());
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // The unregister comes first, keeping the onResume/onPause pair balanced. If it
            // throws, the keyboard hiding below is skipped, because all of it sits in the same
            // try.
            unregisterReceiver(notifyCodeReceiver);
            //Hide keyboard if pausing the registration activity
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activationCodeField.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(phoneNumberField.getWindowToken(), 0);

        } catch (Exception ex)
        {
            Log.v("onPause EX", "" + ex.getMessage());
        }

    }

    /**
     * Util.SDK_INT is the running API level. Below 23, permissions are granted at install time, so
     * this returns false and no runtime request is made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean missingSmsPermissions()
    {
        return Util.SDK_INT >= 23 &&  //Check if is Android M or higher
                (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests all five permissions in one system dialog under RC_SMS_RECEIVE when
     * missingSmsPermissions returns true. The returned flag only says whether a request was made,
     * and onCreate does not use it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestSmsPermissions()
    {
        boolean shouldShowRequestPermissionRationale = false;

        if (missingSmsPermissions())
        {
            String[] permissions = {
                    Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            requestPermissions(permissions, RC_SMS_RECEIVE);
            shouldShowRequestPermissionRationale = true;
        }

        return shouldShowRequestPermissionRationale;
    }

    //PhoneState Permission
    @TargetApi(Build.VERSION_CODES.M)
    private boolean missingPhoneStatePermission()
    {
        return Util.SDK_INT >= 23 &&  //Check if is Android M or higher
                (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests READ_PHONE_STATE on its own under RC_PHONE_STATE. The register click calls this
     * only after missingPhoneStatePermission returned true, so the inner check repeats that test.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestPhoneStatePermission()
    {
        boolean shouldShowRequestPermissionRationale = false;

        if (missingPhoneStatePermission())
        {
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
            };

            requestPermissions(permissions, RC_PHONE_STATE);
            shouldShowRequestPermissionRationale = true;
        }

        return shouldShowRequestPermissionRationale;
    }

    /**
     * Handles both request codes. For the SMS batch, only grantResults[0] is inspected, which is
     * the READ_SMS result because of the array order above. If it was granted, Google Play
     * services availability is checked and an update dialog is shown when it is not SUCCESS. An
     * empty grantResults counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == RC_SMS_RECEIVE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                int GoogleServicesAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                if (GoogleServicesAvailability != ConnectionResult.SUCCESS)
                {
                    AppUtils.showGoogleServicesUpdateDialog(RegistrationActivity.this);
                }
            } else
            {
                Log.v("onRequestPermissionsResult", "permission Denied");
            }
        } else if (requestCode == RC_PHONE_STATE)
        {
            // For phone state, a permission whose rationale should be shown was just denied and is
            // only logged. Otherwise it is either granted, in which case the register click is
            // replayed, or denied with "don't ask again", in which case
            // AppUtils.showPhoneStatePermissionDialog is shown. An empty permissions array runs no
            // branch.
            for (String permission : permissions)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                {
                    //denied
                    Log.e("denied", permission);
                } else
                {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                    {
                        //allowed
                        registerButton.performClick();
                        Log.e("allowed", permission);
                    } else
                    {
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                        AppUtils.showPhoneStatePermissionDialog(RegistrationActivity.this);

                    }
                }
            }
        }


    }

    /**
     * super.onBackPressed finishes this activity, but the lines after it still run. They clear the
     * chosen language and set the tutorial flag to "1", then start LanguageActivity.
     */
    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConfig.languagesKey, "");
        editor.putString(AppConfig.tutorialFlagKey, "1");
        editor.commit();
        Intent intent = new Intent(RegistrationActivity.this, LanguageActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the registration POST off the main thread and is created on the UI thread by the
     * register click and the retry dialog. Its field initializers run in the constructor, so the
     * loading dialog appears when the task is created, before doInBackground starts. statusCode
     * and responseBody carry the outcome from doInBackground to onPostExecute.
     */
    public class RegisterTask extends AsyncTask<String, Void, Void>
    {

        Activity unusedActivity;
        String responseBody = "";
        /**
         * Stays 0 until a response code is read. doInBackground sets it to 105 on a socket
         * timeout, and onPostExecute maps that value to the retry dialog.
         */
        int statusCode = 0;
        /**
         * Shadows the activity's preferences field with a separate handle to the same file.
         */
        SharedPreferences preferences = getSharedPreferences(AppConfig.preferencesName, 0);
        Dialog progressDialog = AppUtils.showSlowLoadingDialog(RegistrationActivity.this);

        @Override
        protected Void doInBackground(String... args)
        {
            try
            {
                URL url;


                //Token
                String registrationToken;
                // A failed token fetch does not stop registration. The token becomes empty and is
                // sent that way as device_pushtoken.
                try
                {
                    InstanceID instanceID = InstanceID.getInstance(RegistrationActivity.this);
                    registrationToken = instanceID.getToken(gcmSenderId,
                            "GCM");
                }
                catch (Exception ex)
                {
                    registrationToken = "";
                    Log.v("regid ", "" + ex.getMessage());
                }

                // Prefixing "" turns versionName into a string, so a null versionName would be
                // sent as "null".
                String VersionNumber = "" + AppUtils.getPackageInfo2(RegistrationActivity.this).versionName;

                // The device's Android release string, sent as device_osversion.
                String myVersion = android.os.Build.VERSION.RELEASE;

                if (VersionNumber == null)
                {
                    VersionNumber = "" + AppUtils.getPackageInfo2(RegistrationActivity.this).versionName;
                }
                String urlString = AppConfig.bootstrapUrl;
                url = new URL(urlString);
                // LinkedHashMap keeps insertion order, so the form fields are sent in exactly the
                // order they are put below.
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("is_test", AppConfig.statusInactive);
                Log.v("is_test", AppConfig.statusInactive);
                params.put("username", args[0]);
                Log.v("username", args[0]);
                params.put("device_id", args[1]);
                Log.v("device_id", args[1]);
                params.put("language", args[2]);
                Log.v("language", args[2]);
                params.put("imei", args[3]);
                Log.v("IMEI Call", "" + args[3]);
                params.put("device_type", "Mobile");
                Log.v("device_type", "Mobile");
                params.put("device_os", "Android");
                Log.v("device_os", "Android");
                params.put("device_appversion" ,VersionNumber);
                Log.v("device_appversion" ,VersionNumber);
                params.put("device_osversion" ,myVersion);
                Log.v("device_osversion" ,myVersion);
                params.put("device_pushtoken", registrationToken);
                StringBuilder postData = new StringBuilder();
                // Builds an application/x-www-form-urlencoded body. Each key and value is
                // URL-encoded in UTF-8, and pairs are joined by &, e.g.
                // is_test=...&username=963912345678&device_id=... A space in a value becomes +.
                for (Map.Entry<String, Object> param : params.entrySet())
                {
                    if (postData.length() != 0)
                        postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");

                // getOutputStream opens the connection and sends the body, and the connect() after
                // it has no further effect once connected. Both timeouts use
                // AppConfig.timeoutMillis. Exceeding either throws SocketTimeoutException, which
                // is caught below as status 105.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppConfig.timeoutMillis);
                conn.setReadTimeout(AppConfig.timeoutMillis);
                conn.getOutputStream().write(postDataBytes);
                conn.connect();
                // getResponseCode waits for the reply headers. Codes under 400 are read from the
                // normal stream and 400 and above from the error stream, because getInputStream
                // throws for error codes.
                statusCode = conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                InputStream is;
                if (statusCode < 400)
                {
                    is = new BufferedInputStream(conn.getInputStream());
                } else
                {
                    is = new BufferedInputStream(conn.getErrorStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                // readLine drops line breaks, so a multi-line body is joined into one line. JSON
                // parsing is not affected by this.
                while ((inputLine = br.readLine()) != null)
                {
                    sb.append(inputLine);
                }

                responseBody = sb.toString();
                Log.v("status", "status: " + statusCode);
                // The save happens here in the background so "auth" is ready before activation
                // reads it. Only a 200 with a non-empty body and a non-null "status" saves. A
                // missing "auth" key makes getString throw into the generic catch, which sets
                // networkError.
                if (statusCode == 200)
                {

                    if (!(responseBody.equals("")))
                    {
                        JSONObject json = new JSONObject(responseBody);
                        if (!json.isNull("status"))
                        {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("auth", json.getString("auth"));
                                editor.putString("device_appversion", VersionNumber);
                                Log.v("device_appversion", VersionNumber);
                                // Saving the number makes a later launch of this activity open at
                                // the activation stage.
                                editor.putString("phonenumb", phoneNumber);
                                editor.commit();
                        }
                    }

                }
            } catch (SocketTimeoutException ex)
            {
                // 105 marks a timeout for onPostExecute. networkError stays false, so the retry
                // dialog is shown instead of the connection dialog.
                statusCode = 105;
                Log.v("Exception SocketTimeoutException ", ex.getMessage() + " status: " + statusCode);
            } catch (Exception ex)
            {
                // Any other failure, such as a malformed URL, an unreachable host or a JSON error,
                // sets the shared flag that onPostExecute reads.
                networkError = true;
                Log.v("RefreshService Async Registration ", "" + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {

            try
            {
                // Dismissed before any outcome is handled. Nulling it means this check cannot
                // dismiss it a second time.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // networkError takes priority over any status code and is cleared once its dialog
                // is shown.
                if (networkError)
                {
                    AppUtils.showWifiFirstAccessDialog(RegistrationActivity.this);
                    networkError = false;
                    Log.v("Exception1111", "onPostExecute  dddd");

                } else
                {
                    if (statusCode == 200)
                    {
                        if (!(responseBody.equals("")))
                        {
                            // The body is parsed again here with the same test used in
                            // doInBackground. An "auth" failure there would have set networkError,
                            // so this switch to the activation stage happens only when the token
                            // was saved.
                            JSONObject json = new JSONObject(responseBody);
                            if (!json.isNull("status"))
                            {
                                //hide registration bar
                                phoneNumberField.setEnabled(false);
                                registerButton.setVisibility(View.GONE);
                                activationText.setVisibility(View.VISIBLE);
                                activationCodeField.setVisibility(View.VISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                                resetButton.setVisibility(View.VISIBLE);
                                confirmationCodeText.setVisibility(View.VISIBLE);
                                activationCodeField.requestFocus();
                                //Show keyboard after clicking reg button
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInputFromWindow(activationCodeField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    } else
                    {
                        // Non-200 codes map to dialogs. 105 (timeout) gets the retry dialog, and
                        // 204 or 401 an unauthorized notice with the number field re-enabled. 400
                        // or 500 get a server-issue notice, and 203 reopens the splash screen. 417
                        // resets the screen and explains the failure, and any other code gets a
                        // not-connected notice.
                        if (statusCode == 105)
                        {
                            showRegistrationRetryDialog(RegistrationActivity.this, getResources().getString(R.string.Connection_failure_title),getResources().getString(R.string.Connection_failure_subtitle));
                        }
                        else if (statusCode == 204 || statusCode == 401)
                        {
                            AppUtils.showRegistrationDialog(RegistrationActivity.this, getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                            phoneNumberField.setEnabled(true);
                            phoneNumberField.requestFocus();
                        }
                        else if (statusCode == 400 || statusCode == 500)
                        {
                            AppUtils.showNoticeDialog(RegistrationActivity.this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                        }
                        else if(statusCode==203)
                        {
                            AppUtils.openSplashScreen(RegistrationActivity.this);
                        }
                        else if(statusCode == 417)
                        {
                            // The reset runs before the dialog, clearing the saved number and
                            // returning to the entry stage underneath it.
                            resetButton.performClick();
                            AppUtils.showPurchaseConfirmationDialog(RegistrationActivity.this,getResources().getString(R.string.register_failure),getResources().getString(R.string.register_failure_description));
                        }
                        else
                        {
                            AppUtils.showNoticeDialog(RegistrationActivity.this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                        }
                    }
                }
            } catch (Exception ex)
            {
                // A UI-side failure here, such as a JSON parse error, only sets networkError and
                // shows nothing. The next task to finish will then show the connection dialog.
                networkError = true;
                Log.v("Exception1111", "" + ex.getMessage());
            }

        }


    }

    /**
     * Posts the activation code and, on success, replaces the locally cached catalog. Like
     * RegisterTask, it shows its loading dialog when it is constructed on the UI thread and passes
     * statusCode and responseBody to onPostExecute.
     */
    public class ActivationTask extends AsyncTask<String, Void, Void>
    {

        Activity unusedActivity;
        String responseBody = "";
        int statusCode = 0;
        SharedPreferences preferences = getSharedPreferences(AppConfig.preferencesName, 0);
        Dialog progressDialog = AppUtils.showSlowLoadingDialog(RegistrationActivity.this);

        @Override
        protected Void doInBackground(String... args)
        {
            try
            {
                String codeActivation = args[0];
                // The auth value saved by RegisterTask links this request to the registration. If
                // none was saved, an empty string is sent.
                String auth = preferences.getString("auth", "");
                String VersionNumber = "" + AppUtils.getPackageInfo2(RegistrationActivity.this).versionName;
                if (VersionNumber == null)
                {
                    VersionNumber = "" + AppUtils.getPackageInfo2(RegistrationActivity.this).versionName;
                }
                Log.v("app version", VersionNumber);
                URL url;
                String urlString = AppConfig.bootstrapUrl;
                url = new URL(urlString);
                // Sends four fields in this order: auth, verification_code, language,
                // device_appversion. They are encoded the same way as in RegisterTask.
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("auth", auth);
                params.put("verification_code", codeActivation);
                params.put("language", args[1]);
                Log.v("language", args[1]);
                params.put("device_appversion" ,VersionNumber);
                Log.v("device_appversion" ,VersionNumber);

                //Creating data-pair
                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, Object> param : params.entrySet())
                {
                    if (postData.length() != 0)
                        postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppConfig.timeoutMillis);
                conn.setReadTimeout(AppConfig.timeoutMillis);
                conn.getOutputStream().write(postDataBytes);
                conn.connect();
                statusCode = conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                InputStream is;
                if (statusCode < 400)
                {
                    is = new BufferedInputStream(conn.getInputStream());
                } else
                {
                    is = new BufferedInputStream(conn.getErrorStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                while ((inputLine = br.readLine()) != null)
                {
                    sb.append(inputLine);
                }
                responseBody = sb.toString();
                Log.v("status", "status: " + statusCode);
                if (statusCode == 200)
                {
                    if (!(responseBody.equals("")))
                    {
                        JSONObject json = new JSONObject(responseBody);
                        if (!json.isNull("status"))
                        {
                            // A reply that carries "url" only stores the version and url under the
                            // AppConfig keys, plus a "k" entry, and skips the cache rebuild.
                            // onPostExecute still opens MainActivity, because "status" is set.
                            if(!json.isNull("url"))
                            {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(AppConfig.mobileVersionKey,json.getString("version"));
                                editor.putString(AppConfig.mobileUrlKey,json.getString("url"));
                                editor.putString("k", "k");
                                editor.commit();
                            }
                            else
                            {

                                // Otherwise the session values are stored first. Each getString
                                // throws if its key is missing, which aborts the whole rebuild
                                // into the outer catch and sets networkError. The commit happens
                                // before the arrays are read, so these strings stay saved even if
                                // a later array is missing.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("auth", json.getString("auth"));
                                editor.putString("user", json.getString("user"));
                                Log.v("usersss", json.getString("user"));
                                editor.putString("bundles_interval", json.getString("bundles_interval"));
                                Log.v("bundles_interval", json.getString("bundles_interval"));
                                editor.putString("services_interval", json.getString("services_interval"));
                                Log.v("services_interval", json.getString("services_interval"));
                                editor.putString("link_code", json.getString("link_code"));
                                editor.putString("msisdn", json.getString("msisdn"));
                                Log.v("msisdn sharedpref", json.getString("msisdn"));

                                editor.putString("refresh_interval", json.getString("refresh_interval"));
                                Log.v("refresh_interval", json.getString("refresh_interval"));
                                editor.commit();
                                // Each table is wiped before its array is read item by item. A
                                // malformed item is logged and skipped by its own try/catch while
                                // the others are still saved. For example, a reply with one bad
                                // bundle out of five stores the other four.
                                JSONArray jsonBundles = json.getJSONArray("bundles");
                                BundleDao bundleDao = new BundleDao(RegistrationActivity.this);
                                BundlePriceDao bundlePriceDao = new BundlePriceDao(RegistrationActivity.this);
                                bundleDao.open();
                                bundlePriceDao.open();
                                bundleDao.deleteAllBundles();
                                bundlePriceDao.deleteAllBundlePrices();
                                for (int i = 0; i < jsonBundles.length(); i++)
                                {

                                    try
                                    {
                                        Bundle2 bundle = new Bundle2();

                                        bundle.id = jsonBundles.getJSONObject(i).getString("bundle_id");
                                        bundle.name = jsonBundles.getJSONObject(i).getString("bundle_name");
                                        bundle.description = jsonBundles.getJSONObject(i).getString("bundle_description");
                                        bundle.logo = jsonBundles.getJSONObject(i).getString("logo");
                                        bundle.status = jsonBundles.getJSONObject(i).getString("status");
                                        bundle.isHotNew = jsonBundles.getJSONObject(i).getString("is_hotnew");
                                        bundle.logoBig = jsonBundles.getJSONObject(i).getString("logo_big");
                                        bundle.fromSearch = "0";
                                        bundleDao.saveBundle(bundle);
                                        JSONArray ArrPrices = jsonBundles.getJSONObject(i).getJSONArray("prices");
                                        // Each price gets bundleId set to its parent bundle's id,
                                        // which is the key that links it back.
                                        bundlePriceDao.deleteBundlePricesByBundle(bundle.id);
                                        for (int y = 0; y < ArrPrices.length(); y++)
                                        {
                                            BundlePrice price = new BundlePrice();
                                            price.balance = ArrPrices.getJSONObject(y).getString("balance");
                                            price.duration = ArrPrices.getJSONObject(y).getString("duration");
                                            price.disconnectTime = ArrPrices.getJSONObject(y).getString("disconnect_time");
                                            price.planModel = ArrPrices.getJSONObject(y).getString("plan_model");
                                            price.bundleId = bundle.id;
                                            bundlePriceDao.saveBundlePrice(price);
                                        }
                                    } catch (Exception ex)
                                    {
                                        Log.v("SQLITE INSERT BUNDLES", "" + ex.getMessage());
                                    }
                                }
                                bundlePriceDao.close();
                                bundleDao.close();
                                // Services and their prices follow the same wipe-then-insert
                                // pattern. Both tables are cleared before the "services" array is
                                // read, so a missing array leaves them empty.
                                ServiceDatabase serviceDb = new ServiceDatabase(RegistrationActivity.this);
                                ServicePricesDao servicePricesDao = new ServicePricesDao(RegistrationActivity.this);
                                servicePricesDao.open();
                                serviceDb.open();
                                serviceDb.deleteAllServices();
                                servicePricesDao.deleteAllPrices();
                                JSONArray jsonServices = json.getJSONArray("services");
                                for (int i = 0; i < jsonServices.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject jsonServ = jsonServices.getJSONObject(i);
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

                                        // service_price is optional, and a null or missing value
                                        // leaves service.price unset. A missing required field
                                        // before saveService skips that service. A missing prices
                                        // array after saveService keeps the service without
                                        // prices.
                                        if (!jsonServ.isNull("service_price"))
                                        {
                                            service.price = jsonServ.getString("service_price");
                                        }
                                        service.link = "";
                                        service.isMovie = jsonServ.getString("is_movie");
                                        service.isOwnership = jsonServ.getString("is_ownership");
                                        service.isHotNew = jsonServ.getString("is_hotnew");
                                        service.favId = jsonServ.getString("fav_id");
                                        service.isFav = jsonServ.getString("is_fav");
                                        service.logoBig = jsonServ.getString("logo_big");
                                        service.fromSearch = "0";
                                        serviceDb.saveService(service);
                                        JSONArray ArrPrices = jsonServ.getJSONArray("prices");
                                        for (int y = 0; y < ArrPrices.length(); y++)
                                        {
                                            JSONObject jsonPrice = ArrPrices.getJSONObject(y);
                                            ServicePrice servicePrice = new ServicePrice();
                                            servicePrice.serviceId = service.id;
                                            servicePrice.balance = jsonPrice.getString("balance");
                                            servicePrice.duration = jsonPrice.getString("duration");
                                            servicePrice.disconnectTime = jsonPrice.getString("disconnect_time");
                                            servicePrice.planModel = jsonPrice.getString("plan_model");
                                            servicePricesDao.savePrice(servicePrice);
                                        }

                                    } catch (Exception ex)
                                    {
                                        Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                                    }
                                }
                                servicePricesDao.close();
                                serviceDb.close();

                                // Each bundle_services row is stored as a Credentials pair: value
                                // holds bundle_id and key holds service_id. These rows link the
                                // bundle and service tables filled above.
                                JSONArray jsonBundlesServices = json.getJSONArray("bundle_services");
                                BundleServiceDao bundleServiceDao = new BundleServiceDao(RegistrationActivity.this);
                                bundleServiceDao.open();
                                bundleServiceDao.deleteAllBundleServices();
                                for (int i = 0; i < jsonBundlesServices.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject bundleServiceJson = jsonBundlesServices.getJSONObject(i);
                                        Credentials credentials = new Credentials();
                                        credentials.value = bundleServiceJson.getString("bundle_id");
                                        credentials.key = bundleServiceJson.getString("service_id");
                                        // This check only adds a log line for one bundle id. Every
                                        // row is stored the same way.
                                        if(credentials.value.equals("27"))
                                        {
                                            Log.v("insert bundleservices", credentials.value);
                                        }
                                        bundleServiceDao.saveBundleService(credentials);
                                    } catch (Exception ex)
                                    {
                                        Log.v("SQLITE INSERT BUNDLES SERVICES", "" + ex.getMessage());
                                    }
                                }
                                bundleServiceDao.close();

                                // Playlist entries keep service_id, name, url and logo, and the
                                // table is cleared first, as with the other tables.
                                JSONArray jsonPlaylist = json.getJSONArray("playlist");
                                PlaylistDao playlistDao = new PlaylistDao(RegistrationActivity.this);
                                playlistDao.open();
                                playlistDao.deleteAllPlaylist();
                                for (int i = 0; i < jsonPlaylist.length(); i++)
                                {
                                    try
                                    {
                                        PlaylistItem playlistItem = new PlaylistItem();

                                        playlistItem.serviceId = jsonPlaylist.getJSONObject(i).getString("service_id");
                                        playlistItem.name = jsonPlaylist.getJSONObject(i).getString("service_name");
                                        playlistItem.url = jsonPlaylist.getJSONObject(i).getString("url");
                                        playlistItem.logo = jsonPlaylist.getJSONObject(i).getString("logo");
                                        playlistDao.savePlaylistEntry(playlistItem);
                                    } catch (Exception jSONException)
                                    {
                                        Log.v("SQLITE INSERT Playlist", "" + jSONException.getMessage());
                                    }

                                }

                                playlistDao.close();

                                // Menu rows are cleared through clearMenus and rebuilt. order,
                                // mobile_logo and mobile_color are stored as the strings received.
                                JSONArray jsonMenu = json.getJSONArray("menu");
                                MenuDao menuDao = new MenuDao(RegistrationActivity.this);
                                menuDao.open();
                                menuDao.clearMenus();

                                for (int i = 0; i < jsonMenu.length(); i++)
                                {
                                    try
                                    {
                                        MenuItem2 menuItem = new MenuItem2();

                                        menuItem.menuId = jsonMenu.getJSONObject(i).getString("id");
                                        menuItem.name = jsonMenu.getJSONObject(i).getString("name");
                                        menuItem.logo = jsonMenu.getJSONObject(i).getString("logo");

                                        menuItem.order = jsonMenu.getJSONObject(i).getString("order");


                                        menuItem.imageUrl = jsonMenu.getJSONObject(i).getString("mobile_logo");
                                        menuItem.tabColor = jsonMenu.getJSONObject(i).getString("mobile_color");
                                        menuDao.insertMenu(menuItem);

                                        Log.v("name Registration ", menuItem.name + " " + menuItem.order + " " + menuItem.imageUrl + " " + menuItem.tabColor + " ");
                                    } catch (Exception jSONException)
                                    {
                                        Log.v("SQLITE INSERT MENU", "" + jSONException.getMessage());
                                    }

                                }

                                menuDao.close();
                                // Recording the refresh time last means it is saved only when all
                                // five arrays were present and the rebuild reached its end.
                                AppUtils.saveRefreshTime(RegistrationActivity.this);

                            }
                        }
                    }
                }
            } catch (SocketTimeoutException ex)
            {
                // Same timeout marker as in RegisterTask. onPostExecute handles 105 even when the
                // body is empty.
                statusCode = 105;
                Log.v("Exception SocketTimeoutException ", ex.getMessage() + " status: " + statusCode);
            }
                catch (Exception ex)
            {
                // Unlike RegisterTask, only the flag is set here, and no message is logged.
                networkError = true;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (networkError)
                {
                    AppUtils.showWifiFirstAccessDialog(RegistrationActivity.this);
                    networkError = false;
                } else
                {
                    // Status 105 is let through with an empty body by parsing "{}" instead. For
                    // any other status, an empty body skips every branch below, so nothing is
                    // shown. A body that is not JSON makes the constructor throw into the catch,
                    // which only logs.
                    if (!(responseBody.equals("")) || statusCode == 105)
                    {
                        JSONObject json = new JSONObject(statusCode == 105 ? "{}" : responseBody);
                        if (statusCode == 200)
                        {
                            // On success, the number field's text is saved as "phonenumb" and
                            // MainActivity is started. finish() then removes this screen so that
                            // back does not return to it.
                            if (!json.isNull("status"))
                            {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("phonenumb", phoneNumberField.getText().toString());
                                editor.commit();
                                Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else if (statusCode == 105)
                        {
                            showActivationRetryDialog(RegistrationActivity.this, getResources().getString(R.string.Connection_failure_title),getResources().getString(R.string.Connection_failure_subtitle));
                        } else if (statusCode == 204 || statusCode == 401)
                        {
                            AppUtils.showRegistrationDialog(RegistrationActivity.this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                            // Clears the code and keeps reset visible so the user can start over
                            // with another number.
                            activationCodeField.setText("");
                            resetButton.setVisibility(View.VISIBLE);
                        } else if (statusCode == 400)
                        {
                            // Here 400 means a wrong code, unlike RegisterTask, where 400 is a
                            // server issue. The code is cleared for a new attempt.
                            AppUtils.showPurchaseConfirmationDialog(RegistrationActivity.this,getResources().getString(R.string.wrong_code),getResources().getString(R.string.entered_wrong_code));
                            activationCodeField.setText("");
                        }
                        else if(statusCode == 500)
                        {
                            AppUtils.showNoticeDialog(RegistrationActivity.this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                        }
                        else if(statusCode==203)
                        {
                            AppUtils.openSplashScreen(RegistrationActivity.this);
                        }
                        else if(statusCode == 417)
                        {
                            // Resets to the entry stage before the failure dialog appears on top
                            // of it.
                            resetButton.performClick();
                            AppUtils.showPurchaseConfirmationDialog(RegistrationActivity.this,getResources().getString(R.string.code_activation_failure),getResources().getString(R.string.code_activation_failure_description));
                        }
                        else
                        {
                            AppUtils.showNoticeDialog(RegistrationActivity.this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                        }
                    }
                }
            } catch (Exception ex)
            {
                Log.v("Exception", "" + ex.getMessage());
            }

        }
    }

    /**
     * Shows the server_issue_retry layout with Title in icon_type_description and Message in name;
     * the "" prefix makes a null argument display as "null". The confirmed button only closes the
     * dialog. Retry closes it and starts a new RegisterTask with the field's current text and the
     * deviceId, language and imei kept from the last register click.
     */
    @SuppressLint("InflateParams")
    public void showRegistrationRetryDialog(Activity activity, String Title, String Message)
    {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        // show() is called before the cancel settings. Back still cancels the dialog, but a tap
        // outside it does not.
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        final TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView Question = (TextView) dialogView.findViewById(R.id.name);
        final Button confirmation = (Button)  dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                alertDialog.dismiss();
            }
        });
        final Button retry = (Button)  dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                alertDialog.dismiss();
                // The number is taken from the field as it is now, without the pattern and network
                // checks that the register button runs.
                new RegisterTask().execute(phoneNumberField.getText().toString(), deviceId, language, imei);
            }
        });
        ServiceName.setText("" + Title);
        Question.setText("" + Message);
    }

    /**
     * Same dialog as the registration retry, but retry starts a new ActivationTask with the code
     * field's current text and the stored language.
     */
    @SuppressLint("InflateParams")
    public void showActivationRetryDialog(Activity activity, String Title, String Message)
    {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        final TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView Question = (TextView) dialogView.findViewById(R.id.name);
        final Button confirmation = (Button)  dialogView.findViewById(R.id.confirmed);
        confirmation.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                alertDialog.dismiss();
            }
        });

        final Button retry = (Button)  dialogView.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                alertDialog.dismiss();
                // The code is resent without the empty-field and network checks that the confirm
                // button performs.
                new ActivationTask().execute(activationCodeField.getText().toString(), language);
            }
        });

        ServiceName.setText("" + Title);
        Question.setText("" + Message);
    }

}
