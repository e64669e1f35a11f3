// Stand-in for the ad SDK's JSON ad: an ad that holds the ad list the ad server answered (banner, native, offer-wall list).
package com.startapp.android.publish.ads;

import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.model.AdDetails;

import java.util.List;

public class JsonAd extends AdStateListener {

	private List<AdDetails> adsDetails;

	public List<AdDetails> getAdsDetails() {
		return adsDetails;
	}

	public void setAdsDetails(List<AdDetails> adsDetails) {
		this.adsDetails = adsDetails;
	}
}
