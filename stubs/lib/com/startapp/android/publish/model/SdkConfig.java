// Stand-in for the ad SDK's SdkConfig: ads numbers per ad kind, and the ad server's address, read from the JVM system
// property startapp.adServerUrl (default http://127.0.0.1:8091).
package com.startapp.android.publish.model;

public class SdkConfig {

	private static final SdkConfig instance = new SdkConfig();
	private final BannerOptions bannerOptions = new BannerOptions();

	public static SdkConfig getInstance() {
		return instance;
	}

	public BannerOptions getBannerOptions() {
		return bannerOptions;
	}

	public int getOfferWallAdsNumber() {
		return 10;
	}

	public String getAdServerUrl() {
		return System.getProperty("startapp.adServerUrl", "http://127.0.0.1:8091");
	}

	public static class BannerOptions {

		public int getAdsNumber() {
			return 4;
		}

		public int getHtmlAdsNumber() {
			return 1;
		}
	}
}
