/*
 * Reports, on a background-priority thread, the presence of apps named by a list of ad entries.
 * SdkUtils first collects package names from the entries into the packageNames field. Then one
 * APP_PRESENCE tracking request is sent for each non-empty name. start returns at once, and no
 * result reaches the caller.
 */
package com.startapp.android.publish.request;

import android.content.Context;

import com.startapp.android.publish.AdEntry;
import com.startapp.android.publish.util.Logger;
import com.startapp.android.publish.util.RequestParams;
import com.startapp.android.publish.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class PresenceReporter {
	private List<AdEntry> ads;
	private List<String> packageNames = new ArrayList<String>();
	private Context context; 
	
	public PresenceReporter (Context context,List<AdEntry> ads){
		this.ads = ads;
		this.context = context;
	}
	
	public void start(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				runInBackground();
			}
		}).start();
	}
	
	
	
    protected Boolean runInBackground() {
		Logger.log(3, "in doInBackground handler");
		sendPresence();
		return true;
	}

	
	private void sendPresence() {
		SdkUtils.fillPackageNames(ads, packageNames);

		for (int i = 0; i < packageNames.size(); i++) {
			String packageName = packageNames.get(i);
			// Empty names are skipped rather than sent as a tracking target.
			if (packageName.length() != 0)
				SdkUtils.sendTrackingRequest(context, packageName, new RequestParams()
						.setType("APP_PRESENCE"));

		}
	}
	
	
}
