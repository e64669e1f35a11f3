package com.startapp.android.publish.request;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.startapp.adserver.AdServer;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.PlacementConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Example of the caller's part: request an HTML banner from the ad server stand-in and print the ad's state and
 * content. Run: mvn -q test -Dtest=HtmlBannerExample (not one of the tests: surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlBannerExample {

	private boolean done;

	@Test
	public void requestHtmlBanner() throws Exception {
		// Port 0 lets the server pick a free port. Its url is set as the system property before
		// the request starts.
		AdServer server = AdServer.start(0);
		System.setProperty("startapp.adServerUrl", server.url());
		HtmlAd banner = new HtmlAd(320, 50);
		new HtmlAdRequest(RuntimeEnvironment.getApplication(), banner, 0, new AdRequestConfig(), new PlacementConfig(),
				new AdEventListener() {
					public void onReceiveAd(AdStateListener ad) {
						done = true;
					}

					public void onFailedToReceiveAd(AdStateListener ad) {
						done = true;
					}
				}).start();
		// Robolectric runs work posted to the main looper only when the looper is idled. This loop
		// drains it every 10 ms until either listener fires or 10 seconds pass, and the state is
		// printed either way.
		for (long end = System.currentTimeMillis() + 10_000; !done && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("state: " + banner.getState() + ", error: " + banner.getErrorMessage());
		System.out.println("content: " + banner.getContent());
		server.stop();
	}
}
