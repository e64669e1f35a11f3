// Stand-in for the ad SDK's AdDetails: one ad of the JSON ad list the ad server answers.
package com.startapp.android.publish.model;

public class AdDetails {

	private final String adId;
	private final String title;

	public AdDetails(String adId, String title) {
		this.adId = adId;
		this.title = title;
	}

	public String getAdId() {
		return adId;
	}

	public String getTitle() {
		return title;
	}
}
