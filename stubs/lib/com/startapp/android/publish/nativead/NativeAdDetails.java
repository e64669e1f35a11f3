// Stand-in for the ad SDK's native ad preferences: how many native ads, their size (null if not set), and the ads
// number mode and override count (-1 if not set).
package com.startapp.android.publish.nativead;

import android.util.Size;

public class NativeAdDetails {

	private final int adsNumber;
	private final Size size;
	private final int adsNumberMode;
	private final int overrideAdsNumber;
	private final boolean optionEnabled;

	public NativeAdDetails(int adsNumber, Size size, int adsNumberMode, int overrideAdsNumber, boolean optionEnabled) {
		this.adsNumber = adsNumber;
		this.size = size;
		this.adsNumberMode = adsNumberMode;
		this.overrideAdsNumber = overrideAdsNumber;
		this.optionEnabled = optionEnabled;
	}

	public int getAdsNumber() {
		return adsNumber;
	}

	public Size getSize() {
		return size;
	}

	public int getAdsNumberMode() {
		return adsNumberMode;
	}

	public int getOverrideAdsNumber() {
		return overrideAdsNumber;
	}

	public boolean isOptionEnabled() {
		return optionEnabled;
	}
}
