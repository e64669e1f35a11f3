/*
 * Runs each ad request task against a local AdServer started for each test, and checks both sides:
 * the state, content and ad list the ad object ends up with, and the query parameters the server
 * recorded for the call. The server's URL goes into the startapp.adServerUrl system property
 * before any request starts. load starts a task and pumps the main looper until the shared
 * listener adds a line to events, so each check reads the newest event and the last entry of
 * server.adRequests. A forced HTTP 500 and the presence reporter's tracking calls are covered too.
 */
package com.startapp.android.publish.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Size;

import com.startapp.adserver.AdServer;
import com.startapp.android.publish.AdEntry;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.AdStateListener.AdState;
import com.startapp.android.publish.ads.BannerAd;
import com.startapp.android.publish.ads.HtmlAd;
import com.startapp.android.publish.ads.JsonAd;
import com.startapp.android.publish.ads.OfferWallAd;
import com.startapp.android.publish.ads.OfferWallListAd;
import com.startapp.android.publish.list3d.CardList;
import com.startapp.android.publish.list3d.CardListFactory;
import com.startapp.android.publish.model.AdDetails;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.PlacementConfig;
import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestTest {

	/**
	 * Started in startServer and stopped in stopServer, so no recorded requests or forced failure
	 * carry over from one test to the next.
	 */
	private AdServer server;
	private Context context;
	/**
	 * Each listener callback adds one line here, such as "received READY" or "failed
	 * UN_INITIALIZED HTTP 500". JUnit builds a new instance for each test, so the list always
	 * starts empty.
	 */
	private final List<String> events = new ArrayList<>();
	private final AdEventListener listener = new AdEventListener() {
		public void onReceiveAd(AdStateListener ad) {
			events.add("received " + ad.getState());
		}

		public void onFailedToReceiveAd(AdStateListener ad) {
			events.add("failed " + ad.getState() + " " + ad.getErrorMessage());
		}
	};

	@Before
	public void startServer() throws Exception {
		server = AdServer.start(0);
		// Set before any request starts; stopServer clears it so a later test class does not see a
		// stopped server's URL.
		System.setProperty("startapp.adServerUrl", server.url());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("startapp.adServerUrl");
	}

	/** Starts the request and runs the main looper until its callback came; returns the request's parameters. */
	private Map<String, String> load(AdRequestTask request) throws InterruptedException {
		// Counting from the current size lets one test call load several times: the first call
		// waits for events.get(0), the second for events.get(1).
		int before = events.size();
		request.start();
		long end = System.currentTimeMillis() + 10_000;
		while (events.size() == before && System.currentTimeMillis() < end) {
			// Idling the main looper runs whatever has been posted to it, which lets a result
			// handed back there reach the listener; the 10 ms sleep leaves time for work off the
			// main thread, and the loop gives up after 10 seconds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exactly one new event is required, so a timeout (no event) or a listener called twice
		// both fail here.
		assertEquals(before + 1, events.size());
		// This assumes the task just loaded made the newest server request, which holds while load
		// calls do not overlap.
		return server.adRequests.get(server.adRequests.size() - 1);
	}

	private static List<String> ids(List<AdDetails> ads) {
		List<String> ids = new ArrayList<>();
		for (AdDetails ad : ads)
			ids.add(ad.getAdId());
		return ids;
	}

	@Test
	public void modalRequestsLoadHtmlAds() throws Exception {
		HtmlAd banner = new HtmlAd(320, 50);
		Map<String, String> params = load(new HtmlAdRequest(context, banner, 3, new AdRequestConfig(),
				new PlacementConfig(), listener));
		assertEquals("received READY", events.get(0));
		assertEquals(AdState.READY, banner.getState());
		assertEquals("<html><body><div class=\"ad\" style=\"width:320px;height:50px\">INAPP_BANNER ad 3</div>"
				+ "</body></html>", banner.getContent());
		assertEquals("INAPP_BANNER", params.get("placement"));
		// The size given to HtmlAd and the offset 3 both reach the server, and the content above
		// echoes the offset as "ad 3"; one ad is asked for.
		assertEquals(Arrays.asList("320", "50", "3", "1", context.getPackageName()), Arrays.asList(params.get("width"),
				params.get("height"), params.get("offset"), params.get("adsNumber"), params.get("packageName")));

		OfferWallAd offerWall = new OfferWallAd();
		params = load(new OfferWallRequest(context, offerWall, new AdRequestConfig(), new PlacementConfig(), listener));
		assertEquals("received READY", events.get(1));
		assertEquals("<html><body><div class=\"ad\">INAPP_OFFER_WALL ad 0</div></body></html>", offerWall.getContent());
		// The offer wall asks for 10 ads and, having no size, sends no width.
		assertEquals("10", params.get("adsNumber"));
		assertFalse(params.containsKey("width"));
	}

	@Test
	public void inAppRequestsLoadAdListsAndRefillTheOfferWallCards() throws Exception {
		BannerAd banner = new BannerAd();
		Map<String, String> params = load(new InAppBannerRequest(context, banner, 2, new AdRequestConfig(),
				new PlacementConfig(), listener));
		assertEquals("received READY", events.get(0));
		assertEquals(AdState.READY, banner.getState());
		assertEquals("2", params.get("offset"));
		// Offset 2 gives four ads whose ids count on from the offset: 2, 3, 4 and 5.
		assertEquals(Arrays.asList("INAPP_BANNER-2", "INAPP_BANNER-3", "INAPP_BANNER-4", "INAPP_BANNER-5"),
				ids(banner.getAdsDetails()));

		CardList cards = CardListFactory.getInstance().getCardList("list-1");
		// A stale card is seeded first, so the size check below proves the request replaced the
		// list instead of appending to it.
		cards.addItem(new AdDetails("stale", "Stale"));
		OfferWallListAd offerWall = new OfferWallListAd("list-1");
		load(new OfferWallListRequest(context, offerWall, new AdRequestConfig(), new PlacementConfig(), listener));
		assertEquals("received READY", events.get(1));
		assertEquals(10, cards.getItems().size());
		assertEquals(ids(offerWall.getAdsDetails()), ids(cards.getItems()));
		// The card list ends up with exactly the 10 offer wall ads, in the ad's own order, and the
		// stale card is gone.
		assertEquals("INAPP_OFFER_WALL-0", cards.getItems().get(0).getAdId());
	}

	@Test
	public void nativeRequestSendsTheSizeOrElseTheAdsNumberMode() throws Exception {
		JsonAd sized = new JsonAd();
		Map<String, String> params = load(new NativeAdRequest(context, sized, new AdRequestConfig(),
				new PlacementConfig(), listener, new NativeAdDetails(3, new Size(300, 250), -1, -1, false)));
		assertEquals(AdState.READY, sized.getState());
		assertEquals(3, sized.getAdsDetails().size());
		// With a Size of 300 by 250, width and height are sent, and adsNumberMode,
		// overrideAdsNumber and optionEnabled are left out.
		assertEquals(Arrays.asList("INAPP_NATIVE", "3", "300", "250", null, null, null), Arrays.asList(
				params.get("placement"), params.get("adsNumber"), params.get("width"), params.get("height"),
				params.get("adsNumberMode"), params.get("overrideAdsNumber"), params.get("optionEnabled")));

		JsonAd unsized = new JsonAd();
		params = load(new NativeAdRequest(context, unsized, new AdRequestConfig(), new PlacementConfig(), listener,
				new NativeAdDetails(2, null, -1, 5, true)));
		assertEquals(AdState.READY, unsized.getState());
		assertEquals(2, unsized.getAdsDetails().size());
		// With a null Size, no width is sent; instead adsNumberMode is "2", overrideAdsNumber is
		// "5" and optionEnabled is "true".
		assertEquals(Arrays.asList("2", null, "2", "5", "true"), Arrays.asList(params.get("adsNumber"),
				params.get("width"), params.get("adsNumberMode"), params.get("overrideAdsNumber"),
				params.get("optionEnabled")));
		assertEquals(Arrays.asList("received READY", "received READY"), events);
	}

	@Test
	public void serverErrorLeavesTheAdUninitializedAndReportsTheFailure() throws Exception {
		HtmlAd html = new HtmlAd(320, 50);
		load(new HtmlAdRequest(context, html, 0, new AdRequestConfig(), new PlacementConfig(), listener));
		// The same HtmlAd is reused, so the next check proves that a failure moves a ready ad back
		// to UN_INITIALIZED.
		assertEquals(AdState.READY, html.getState());

		server.failWith(500);
		load(new HtmlAdRequest(context, html, 0, new AdRequestConfig(), new PlacementConfig(), listener));
		assertEquals(AdState.UN_INITIALIZED, html.getState());
		assertEquals("HTTP 500", html.getErrorMessage());

		BannerAd banner = new BannerAd();
		// failWith stays in effect for later requests, so this banner request fails as well and
		// leaves its ad list null.
		load(new InAppBannerRequest(context, banner, 0, new AdRequestConfig(), new PlacementConfig(), listener));
		assertEquals(AdState.UN_INITIALIZED, banner.getState());
		assertNull(banner.getAdsDetails());
		assertEquals(Arrays.asList("received READY", "failed UN_INITIALIZED HTTP 500", "failed UN_INITIALIZED HTTP 500"),
				events);
	}

	@Test
	public void presenceReporterSendsOneTrackingCallPerNonEmptyPackageName() throws Exception {
		// Three entries are given, one with an empty package name, and only two tracking calls are
		// expected.
		new PresenceReporter(context, Arrays.asList(new AdEntry("com.a"), new AdEntry(""), new AdEntry("com.b")))
				.start();
		long end = System.currentTimeMillis() + 10_000;
		while (server.trackingCalls.size() < 2 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// The extra 300 ms after two calls arrive gives an unexpected third call time to show up
		// before the list is compared.
		Thread.sleep(300);
		List<String> calls = new ArrayList<>();
		for (Map<String, String> call : server.trackingCalls)
			calls.add(call.get("type") + " " + call.get("target"));
		assertEquals(Arrays.asList("APP_PRESENCE com.a", "APP_PRESENCE com.b"), calls);
	}
}
