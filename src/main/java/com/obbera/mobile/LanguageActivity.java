/*
 * Lets the user pick the app's display language and then sends them on to the next screen. On
 * creation it checks stored preferences. Once a language and the tutorial flag are both stored, it
 * jumps straight to registration if no phone number is stored, or to the splash screen if one is.
 * Otherwise each of the four buttons sets a language code, and applyLanguage stores it and
 * reconfigures resources. A serif font override is then installed, and AppConfig.statusActive
 * picks the next screen. Pressing back stores the tutorial flag, which together with a stored
 * language makes later launches skip this screen.
 */
package com.obbera.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.classes.TypefaceOverrider;

import java.util.Locale;

public class LanguageActivity extends Activity{
	/**
	 * Code set by the last tapped button ("en", "fr", "ar" or "my"); only the click handlers write
	 * it.
	 */
	String selectedLanguage;
	/**
	 * Locale last built by applyLanguage, which also installs it as the JVM default.
	 */
	private Locale locale;
	Button englishButton;Button frenchButton;Button arabicButton;Button burmeseButton;
	String savedLanguage;
	ImageView logoView;
	TextView langLabel;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        View decoreView = getWindow().getDecorView();
        AppUtils.setLightStatusBar(decoreView,LanguageActivity.this);
        
        SharedPreferences prefs = getSharedPreferences(AppConfig.preferencesName, 0);
        SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, 0);
        savedLanguage = prefs.getString(AppConfig.languagesKey, "");
        String tutorial = pref.getString(AppConfig.tutorialFlagKey,"");
        String phonenumber = pref.getString("phonenumb","");
        // Both values must be non-empty to skip the picker; onBackPressed writes the tutorial flag
        // and saveLanguage writes the language. The value under "phonenumb" then decides between
        // registration and the splash screen.
        if (!savedLanguage.equals("") && !tutorial.equals("") ){
        	if (phonenumber.equals("")){
				Intent i = new Intent(getBaseContext(), RegistrationActivity.class);
	        		startActivity(i);
	        		finish();
	        		Log.v("RegistrationActivity", " "+savedLanguage);
        	}
			else {
	        		Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
	        		startActivity(i);
	        		finish();
	        		Log.v("SplashScreenActivity", " "+savedLanguage);
        			}
			
		}
		// finish() does not return from this method, so the view lookups and listener setup below
		// still run after a redirect above.
		langLabel = (TextView) findViewById(R.id.lang);
		logoView = (ImageView) findViewById(R.id.imageView1);
		// Reapplies the stored language to this activity's resources; on a first run the stored
		// value is "" and applyLanguage does nothing.
		applyLanguage(getSavedLanguage());
        
		englishButton = (Button) findViewById(R.id.english);
		frenchButton = (Button) findViewById(R.id.french);
		arabicButton = (Button) findViewById(R.id.arabic);
		burmeseButton = (Button) findViewById(R.id.burmese);
        	        
        // All four handlers follow the same sequence. They apply and persist the code, then
        // override the SERIF typeface. They then open registration when AppConfig.statusActive is
        // "1" and the splash screen otherwise, finishing this activity either way.
        englishButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
	        		selectedLanguage="en";
	        		applyLanguage(selectedLanguage);
	        		TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF",
	        				AppConfig.blackFontPath,AppConfig.defaultEnabled);
	        		if (AppConfig.statusActive.equals("1"))
	        		{
					Intent i = new Intent(getBaseContext(), RegistrationActivity.class);
	        		startActivity(i);
	        		finish();
	        		}
	        		else
	        		{
	        		Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
	        		startActivity(i);
	        		finish();
	        		}
				
			}	
        });
        frenchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        		selectedLanguage="fr";
	        		applyLanguage(selectedLanguage);
	        		TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF",
	        				AppConfig.blackFontPath,AppConfig.defaultEnabled);
	        		if (AppConfig.statusActive.equals("1"))
	        		{
					Intent i = new Intent(getBaseContext(), RegistrationActivity.class);
	        		startActivity(i);
	        		finish();
	        		}
	        		else
	        		{
	        		Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
	        		startActivity(i);
	        		finish();
	        		}

			}
		});
        arabicButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedLanguage="ar";
        		applyLanguage(selectedLanguage);
        		// Arabic is the only choice that installs the andalus font path; the other three
        		// use the black font path.
        		TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF",
						AppConfig.andalusFontPath, AppConfig.defaultEnabled);
        		if (AppConfig.statusActive.equals("1"))
        		{
				Intent i = new Intent(getBaseContext(), RegistrationActivity.class);
        		startActivity(i);
        		finish();
        		}
        		else
        		{
        		Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
        		startActivity(i);
        		finish();
        		}
        		
			}
		});
        burmeseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedLanguage="my";
        		applyLanguage(selectedLanguage);
        		TypefaceOverrider.overrideFont(getApplicationContext(), "SERIF",
        				AppConfig.blackFontPath,AppConfig.defaultEnabled);
        		if (AppConfig.statusActive.equals("1"))
        		{
				Intent i = new Intent(getBaseContext(), RegistrationActivity.class);
        		startActivity(i);
        		finish();
        		}
        		else
        		{
        		Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
        		startActivity(i);
        		finish();
        		}
        		
			}
		});
      	
	}
	/**
	 * commit() writes synchronously, so the value is stored before the next screen starts and
	 * reads it.
	 */
	public void saveLanguage(String lang){
	SharedPreferences prefs = getSharedPreferences(AppConfig.preferencesName, 0);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString(AppConfig.languagesKey, lang);
    editor.commit();
	};
	public String getSavedLanguage(){
		SharedPreferences prefs = getSharedPreferences(AppConfig.preferencesName, 0);
        return prefs.getString(AppConfig.languagesKey, "");
	}
    /**
     * An empty code is ignored, so nothing is stored or changed. For "ar", Locale("ar") becomes
     * the default and "ar" is saved under AppConfig.languagesKey. Resource lookups through the
     * base context then resolve Arabic strings.
     */
    public void applyLanguage(String lang){
    	if(!lang.equalsIgnoreCase("")){
	    	locale = new Locale(lang);
	    	saveLanguage(lang);
	    	Log.v("changeLang",lang);
	    	Locale.setDefault(locale);
	    	Configuration config = new Configuration();
	    	config.locale=locale;
	    	getBaseContext().getResources().updateConfiguration(config, 
	    							getBaseContext().getResources().getDisplayMetrics());
    	}
      	}
    private void showLanguageLabel(){
		langLabel.setText(R.string.language);
	}
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		SharedPreferences pref = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(AppConfig.tutorialFlagKey,"1");
		editor.commit();
		finish();
    }
    
    /**
     * The home/up item closes this screen, opens MainActivity and returns true to mark it handled;
     * any other item returns false.
     */
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
       
   	boolean result = false;
   	
   	switch(item.getItemId()){
   	case android.R.id.home:
   		finish();
   		Intent intent=new Intent(this,MainActivity.class);
   		startActivity(intent);
   		result = true;
   		break;
   		
   	default:
   		break;
   	}
   	return result;

     }
}
