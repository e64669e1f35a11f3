/*
 * Runs the settings screen: a footer with the stored app version and a web link, a notification
 * switch kept in step with the server, a language dialog, and a button that opens device
 * management. Every server call goes through UserSettingsTask with one of three tags, and its
 * reply returns to onResponse, which uses the tag to decide what to update. The switch is set from
 * the server when online or from the stored flag when offline, and each user toggle sends the new
 * flag; whenever a reply is not 200, the switch is inverted with its listener detached. Choosing a
 * language applies and saves the locale, relabels the screen, reports the choice to the server and
 * restarts MainActivity.
 */
package com.obbera.mobile.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.TypefaceOverrider;
import com.obbera.mobile.ApplicationClass;
import com.obbera.mobile.DeviceManagmentActivity;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.network.ResponseListener;
import com.obbera.network.UserSettingsTask;

import java.util.Locale;

import org.json.JSONObject;

public class SettingsFragment extends Fragment implements ResponseListener { 
	/**
	 * Set by applyLanguage to the last language code applied.
	 */
	private Locale locale = null;
    Tracker tracker;
	String savedLanguage, selectedLanguage;
	Button devicesButton, languageButton, themeButton;
	ImageView logoView, flagView;
	TextView selectLanguageText, info, languageTitle, themeTitle, devicesTitle;
	RadioButton redThemeButton, defaultThemeButton, englishButton, frenchButton, arabicButton, burmeseButton;
	Animation animation;
	AnimationDrawable loadingAnimation;
	RadioGroup languageGroup, themeGroup;
	Bundle savedState;
	String themeValue, appVersion;
	Switch notificationSwitch;
	String notificationKey;
	/**
	 * Assigned in onCreateView; onResponse writes the notification flag through it, so it must be
	 * set before any UserSettingsTask is started.
	 */
	SharedPreferences prefs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_info, container, false);
		((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.settings));
		
		// Obtain the shared Tracker instance.
		ApplicationClass application = (ApplicationClass) getActivity().getApplication();
		// Each creation of the view sends one screen-view hit, not one per fragment instance.
		tracker = application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);
		tracker.setScreenName("FragmentSettings");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		// Read once here and reused by refreshTexts; it is empty when nothing is stored under that
		// key.
		appVersion = prefs.getString("device_appversion", "");
		info = (TextView)rootView.findViewById(R.id.info);
		// The footer reads as the footer label, a colon, the version, a line break and the web
		// link string; refreshTexts rebuilds the same text after a language change.
		info.setText(getResources().getString(R.string.footer)+": "+appVersion+"\n"+getResources().getString(R.string.web_link));	
		// Turns web addresses in the current text into tappable links, so it has to run after
		// setText.
		Linkify.addLinks(info,Linkify.WEB_URLS); // Make web links clickable
		selectLanguageText = (TextView)rootView.findViewById(R.id.text);
		devicesTitle =  (TextView)rootView.findViewById(R.id.textView5);
		devicesTitle.setText(getResources().getString(R.string.devices_managment));
		languageButton = (Button)rootView.findViewById(R.id.language);
		themeButton = (Button)rootView.findViewById(R.id.theme);
		devicesButton = (Button) rootView.findViewById(R.id.mydevices);
		devicesButton.setText(getResources().getString(R.string.devices));
		
		// In the offline branch below, only the value "1" counts as on; any other stored value,
		// including none, shows the switch off.
		notificationKey = prefs.getString(AppConfig.notificationPrefKey, "");
		notificationSwitch = (Switch) rootView.findViewById(R.id.notification_switch);
		// Online, the switch state comes from the server in onResponse under the userSettings tag;
		// offline, it falls back to the stored flag.
		if(AppUtils.isNetworkConnected(getActivity()))
			new UserSettingsTask(getActivity(), this, UserSettingsTask.userSettingsTag).execute();
		else{
			notificationKey = prefs.getString(AppConfig.notificationPrefKey, ""); 
			if(notificationKey.equals("1"))
				notificationSwitch.setChecked(true);
			else 
				notificationSwitch.setChecked(false);
				
		}
		// Attached only after the initial setChecked calls, so setting the starting state does not
		// send a toggle request.
		notificationSwitch.setOnCheckedChangeListener(notificationListener);
		
		languageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Language changes are sent to the server, so the dialog opens only when a network
				// is present.
				if(AppUtils.isNetworkConnected(getActivity()))
					showLanguageDialog();
				else
					AppUtils.showNotConnectedDialog(getActivity());
			}
		});
		themeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		devicesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppUtils.isNetworkConnected(getActivity())){
					// Device management opens as its own activity; offline, a not-connected dialog
					// is shown instead.
					Intent intent = new Intent(getActivity(), DeviceManagmentActivity.class);
					startActivity(intent);
				}else{
					AppUtils.showNotConnectedDialog(getActivity());
				}
			}
		});
		
		return rootView;
	}
	
	
    CompoundButton.OnCheckedChangeListener notificationListener = new CompoundButton.OnCheckedChangeListener() {
    	@Override
    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    		// Offline, the change is reverted to the previous state and no request is sent.
    		if(!AppUtils.isNetworkConnected(getActivity())){
    			notificationSwitch.setChecked(isChecked?false:true);
    			AppUtils.showNotConnectedDialog(getActivity());
    		}
    		else{
    			if (isChecked) {
    				Log.v("Checked", "checked");
    				// The new flag goes to the server as "1" for on or "0" for off; the stored
    				// preference is updated only when onResponse gets a 200 reply.
    				new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.notificationToggleTag).execute("1");
    			}
    			else {
    				Log.v("unchecked", "unchecked");
    				new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.notificationToggleTag).execute("0");
    			}
    		}
        }
    };
    
    
    
    
    
    @SuppressLint("InflateParams") 
	void showLanguageDialog()
	{
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with a null root because the dialog supplies its own parent, which is why the
        // lint warning is suppressed.
        View dialogView = layoutInflater.inflate(R.layout.language_setting, null);   
        dialogBuilder.setView(dialogView);
        
        final AlertDialog alertDialog = dialogBuilder.create();
    	alertDialog.show();
       	// Dialog views go into fields so refreshTexts can relabel them after the locale changes;
       	// refreshTexts needs them set, and only this method sets them.
       	languageTitle =  (TextView) dialogView.findViewById(R.id.lang);
    	languageTitle.setText(getResources().getString(R.string.language));
		flagView = (ImageView) dialogView.findViewById(R.id.imageView1);
		languageGroup = (RadioGroup)dialogView.findViewById(R.id.radiogroup);
		englishButton = (RadioButton)dialogView.findViewById(R.id.radioButton11);
		frenchButton = (RadioButton)dialogView.findViewById(R.id.radioButton2);
		arabicButton = (RadioButton)dialogView.findViewById(R.id.radioButton3);
		burmeseButton = (RadioButton)dialogView.findViewById(R.id.radioButton4);
		
		SharedPreferences prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);  
        savedLanguage = prefs.getString(AppConfig.languagesKey, "");
        // Preselects the saved language; an empty or unknown code falls back to English.
        if(savedLanguage.equals("en"))
        	englishButton.setChecked(true);
        else if(savedLanguage.equals("fr"))
        	frenchButton.setChecked(true);
        else if(savedLanguage.equals("ar"))
        	arabicButton.setChecked(true);
        else if(savedLanguage.equals("my"))
        	burmeseButton.setChecked(true);
        else
        	englishButton.setChecked(true);
        
        // Attached after the preselection above, so checking the saved language does not count as
        // a change.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
            	// Each choice sets the language code and overrides the SERIF typeface; Arabic uses
            	// AppConfig.andalusFontPath, the other three use the black font path.
            	if (id == R.id.radioButton11) {
					selectedLanguage = "en";
					TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.blackFontPath, AppConfig.defaultEnabled); 
					Log.v("id", "en: "+selectedLanguage);
				}
            	else if (id == R.id.radioButton2) {
					selectedLanguage = "fr";
					TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.blackFontPath, AppConfig.defaultEnabled); 
					Log.v("id", "fr: "+selectedLanguage);
				}
            	
				else if (id == R.id.radioButton3) {
					selectedLanguage = "ar";
					TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.andalusFontPath, AppConfig.defaultEnabled); 
					Log.v("id", "ar: "+selectedLanguage);
				}
				else if (id == R.id.radioButton4) {
					selectedLanguage = "my";  
					TypefaceOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.blackFontPath, AppConfig.defaultEnabled);
					Log.v("id", "my: "+selectedLanguage);
				}
				
            	// The order matters: the locale is applied and saved first, then sent to the
            	// server, then the dialog closes, MainActivity is told, and a new MainActivity
            	// replaces the current one so every screen is rebuilt in the new language.
            	applyLanguage(selectedLanguage);
				new UserSettingsTask(getActivity(), SettingsFragment.this, UserSettingsTask.languageChangingTag).execute(selectedLanguage);
				Log.v("Language ss", "change lan: "+selectedLanguage);
				alertDialog.dismiss();
				
				
				((MainActivity)getActivity()).onLanguageChanged();
				
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
            }
        });
	}
    
    /**
     * Builds and shows the theme dialog and preselects red when the stored theme is "red",
     * otherwise default; no listener is attached, so a choice made here is neither saved nor
     * applied.
     */
    @SuppressLint("InflateParams")
	void showThemeDialog()
	{
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.activity_theme, null);   
        dialogBuilder.setView(dialogView);
        
        final AlertDialog alertDialog = dialogBuilder.create();
    	alertDialog.show();
        
    	themeTitle =  (TextView)dialogView.findViewById(R.id.theme);
		themeGroup = (RadioGroup)dialogView.findViewById(R.id.radiogroup);
		defaultThemeButton = (RadioButton)dialogView.findViewById(R.id.radioButton1);
		redThemeButton = (RadioButton)dialogView.findViewById(R.id.radioButton2);
		
		SharedPreferences prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);  
        themeValue = prefs.getString(AppConfig.themeKey, "");
        if(themeValue.equals("red"))
        	redThemeButton.setChecked(true);
        else
        	defaultThemeButton.setChecked(true);
	}
    
    /**
     * commit writes synchronously, so the language is stored before the activity restarts, and
     * showLanguageDialog reads it back under the same key.
     */
    public void saveLanguage(String lang){
    	SharedPreferences prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppConfig.languagesKey, lang);
		editor.commit();
    }
    
    public void applyLanguage(String lang){
    	// An empty code leaves the locale, preferences and texts unchanged.
    	if (!lang.equalsIgnoreCase("")){ 
			locale = new Locale(lang); 
			saveLanguage(lang);
			// Sets the JVM default and the base context's resource configuration; refreshTexts
			// depends on this running first so its strings resolve in the new language, for
			// example "fr" loads the French resources.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
			refreshTexts();
    	}
    }
    
    private void refreshTexts(){
    	// Relabels the dialog's radio buttons and the screen's controls; the devices title and
    	// button get the link_device_title and link_a_device strings here, which differ from those
    	// set in onCreateView.
    	languageTitle.setText(R.string.language);
    	englishButton.setText(R.string.english);
		frenchButton.setText(R.string.french);
		arabicButton.setText(R.string.arabic);
		burmeseButton.setText(R.string.burmese);
		languageButton.setText(R.string.selectlanguage);
		selectLanguageText.setText(R.string.select_your_language);
		devicesTitle.setText(R.string.link_device_title);
		devicesButton.setText(R.string.link_a_device);
		((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.settings));
		info.setText(getResources().getString(R.string.footer)+": "+appVersion+"\n"+getResources().getString(R.string.web_link));
    }
    
    public void saveTheme(String theme){
    	// Stores the theme with a synchronous commit under the key that showThemeDialog reads.
    	SharedPreferences prefs = getActivity().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppConfig.themeKey, theme);
		editor.commit();
    }
    
    public void changeTheme(String theme){
    	// An empty theme is ignored; otherwise only the stored value changes.
    	if (!theme.equalsIgnoreCase("")){ 
			saveTheme(theme);
    	}
    }
    
    @Override
    public void onStart() {
      super.onStart();
      // Reports the host activity's start and stop to Google Analytics, matched to this fragment's
      // visible lifetime.
      GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }
    @Override
    public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }


	@Override
	public void onResponse(String FromClass, int status, String jsonResponse) {

		// Replies are routed by the tag the UserSettingsTask was created with; each branch catches
		// any exception and only logs it, so a reply that fails to parse leaves the switch and
		// preferences as they were.
		if(FromClass.equals(UserSettingsTask.userSettingsTag)){
			try {
				if(status == 200){
					// A 200 with an empty body changes nothing.
					if(!jsonResponse.equals("")){
						
						JSONObject object 	= new JSONObject(jsonResponse);
						// The language value is discarded, but getString throws when the key is
						// missing, so such a reply skips the flag update.
						object.getString("language");
						String flag			= object.getString("notification_flag");
						if(flag.equals("1")){
							// The listener is detached while the switch is set from the server, so
							// this update does not send a toggle request back; it is reattached
							// right after.
							notificationSwitch.setOnCheckedChangeListener(null);							
							notificationSwitch.setChecked(true);
							notificationSwitch.setOnCheckedChangeListener(notificationListener);
						}else{
							notificationSwitch.setOnCheckedChangeListener(null);
							notificationSwitch.setChecked(false);
							notificationSwitch.setOnCheckedChangeListener(notificationListener);
						}
						
						// The server's flag then becomes the offline fallback read in
						// onCreateView.
						SharedPreferences.Editor editor = prefs.edit();  
						editor.putString(AppConfig.notificationPrefKey, flag);
						editor.commit();
					}
				}
				else{
					notificationSwitch.setOnCheckedChangeListener(null);
					// Any non-200 status inverts whatever the switch currently shows, with the
					// listener detached so no request follows.
					notificationSwitch.setChecked(notificationSwitch.isChecked()?false:true);
					notificationSwitch.setOnCheckedChangeListener(notificationListener);
					
					// Status mapping: 401 shows a registration dialog, 203 opens the splash
					// screen, 500 shows a server-issue notice, 400 shows a purchase confirmation
					// dialog with server-issue text, and anything else shows a not-connected
					// notice.
					if(status == 401)
						AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
					else if(status == 203)
						AppUtils.openSplashScreen(getActivity());
					else if(status == 500)
						AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					else if(status == 400)
						AppUtils.showPurchaseConfirmationDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					
					else
						AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e) {
				Log.v("Exception", ""+e.getMessage());
			}
		}
		else if (FromClass.equals(UserSettingsTask.notificationToggleTag)) {
			// The switch already shows the user's choice, so a 200 only stores the returned flag.
			try {
				if(status == 200){
					if(!jsonResponse.equals("")){
						
						JSONObject object 	= new JSONObject(jsonResponse);
						object.getString("language");
						String flag			= object.getString("notification_flag");

						SharedPreferences.Editor editor = prefs.edit();  
						editor.putString(AppConfig.notificationPrefKey, flag);
						editor.commit();
					}
				}
				else{
					notificationSwitch.setOnCheckedChangeListener(null);
					// Undoes the user's toggle: turning it on and getting 500 sets it back to off
					// without sending "0".
					notificationSwitch.setChecked(notificationSwitch.isChecked()?false:true);
					notificationSwitch.setOnCheckedChangeListener(notificationListener);
					if(status == 401)
						AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
					else if(status == 203)
						AppUtils.openSplashScreen(getActivity());
					else if(status == 500)
						AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					else if(status == 400)
						AppUtils.showPurchaseConfirmationDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					
					
					else
						AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e) {
				Log.v("Exception", ""+e.getMessage());
			}
		}
		else if(FromClass.equals(UserSettingsTask.languageChangingTag)){
			// After a language change only the notification flag is stored; a failure here also
			// inverts the notification switch and maps statuses as above.
			try {
				if(status == 200){
					if(!jsonResponse.equals("")){
						
						JSONObject object 	= new JSONObject(jsonResponse);
						object.getString("language");
						String flag			= object.getString("notification_flag");
						SharedPreferences.Editor editor = prefs.edit();  
						editor.putString(AppConfig.notificationPrefKey, flag);
						editor.commit();
					}
				}
				else{
					notificationSwitch.setOnCheckedChangeListener(null);
					notificationSwitch.setChecked(notificationSwitch.isChecked()?false:true);
					notificationSwitch.setOnCheckedChangeListener(notificationListener);
					
					if(status == 401)
						AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
					else if(status == 203)
						AppUtils.openSplashScreen(getActivity());
					else if(status == 500)
						AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					else if(status == 400)
						AppUtils.showPurchaseConfirmationDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					
					else
						AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e) {
				Log.v("Exception", ""+e.getMessage());
			}
		}
		}
}
