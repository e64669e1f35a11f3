package com.obbera.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker  {
	
	private Context context;
	
	/**
	 * Constructor to initialize the context 
	 * 
	 * @param context
	 */
	public ConnectivityChecker(Context context) {
		this.context = context;
	}
	/**
	  * This method is used to check Cellular and wifi network are available or not.
	  * 
	  * @param context
	  * @return Boolean value as true if network is available, false if not.
	  */
	 public Boolean isNetworkAvailable(Context context) {
		 // Uses the context argument, not the stored field. True when Wi-Fi or mobile data is
		 // connected or still connecting. Other network types, or an unavailable
		 // ConnectivityManager, give false.
		 Boolean isNetworkAvailable = false;
		 ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

  	   if (cm != null) {
	
  		   NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  		   NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      	   Boolean isWifiAvailable = Boolean.valueOf( (mWifi != null) && mWifi.isConnectedOrConnecting() );
      	   Boolean isMobileAvailable = Boolean.valueOf( (mobileNet != null) && mobileNet.isConnectedOrConnecting() );
		
      	   if(isWifiAvailable == true) {
      		   isNetworkAvailable = true;
      	   }
      	   else {
      		  if(isMobileAvailable == true)
      			 isNetworkAvailable = true;
      		  else 
      			 isNetworkAvailable = false;
      	   }
  	   }
  	   return isNetworkAvailable;
	}
	/**
	 * This function is used to get network information
	 * @param context
	 * @return Network information object
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns null when no network is active, so callers must check before use.
	    return cm.getActiveNetworkInfo();
	}
	}
