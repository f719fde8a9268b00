/*
 * Exercises YuMeAdView's DFP calls through BannerHarness without a stub server. Inline loads add a
 * PublisherAdView beside the view, pause, resume, refresh and destroy change whether a reload
 * reports an event, and interstitials load and show once. Misuse raises YuMeException. Several
 * checks read private fields of the view, the built request and the ad view by reflection to see
 * what was passed on. Load results reach the listener only after h.idle() runs the main looper, as
 * "event status" strings.
 */
package com.calrefen.android.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.location.Location;

import com.calrefen.android.sdk.YuMeException;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** YuMeAdView's DFP calls through the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfpAdTest {
	/**
	 * JUnit builds a new instance per test method, so each test gets its own activity and event
	 * lists; no server is started, so nothing needs stopping.
	 */
	private final BannerHarness h = new BannerHarness();

	@Test
	public void inlineAdLoadsAndFollowsPauseResumeRefreshDestroy() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.DFP, "/1234/news/banner", 320, 50);
		// Two sizes are given; the assertions below show that the first, 300x250, sets the ad
		// view's minimum size even though the YuMeAdView was placed at 320x50.
		view.eAdSizeList = Arrays.asList(YuMeAdSize.MEDIUM_RECTANGLE_300x250_AS, YuMeAdSize.BANNER_320x50_MB);
		view.qsParams = "gender=1&lat=12.5&lng=77.6&keyword=news&section=sport";
		// Set before loading; the test later finds the listener on the created PublisherAdView.
		view.YuMeSDK_SetDFPAppEventListener();
		view.YuMeSDK_LoadDFPAd();

		PublisherAdView ad = h.find(PublisherAdView.class);
		// The ad view is added as a sibling of the YuMeAdView, in the same parent layout.
		assertSame(view.getParent(), ad.getParent());
		assertEquals(300, ad.getMinimumWidth());
		assertEquals(250, ad.getMinimumHeight());
		// The ready event is posted to the main looper, so it is absent until idle() runs it.
		h.idle();
		assertEquals(Arrays.asList("AD_READY_TO_PLAY NONE"), h.events);

		// the creative's app events reach the view's listener
		Field f = PublisherAdView.class.getDeclaredField("appEventListener");
		// The listener is private, so reflection stands in for the creative sending an app event.
		f.setAccessible(true);
		((AppEventListener) f.get(ad)).onAppEvent("color", "red");
		assertEquals(Arrays.asList("color=red"), h.appEvents);

		// While paused, a refresh reports nothing; after resume one more event arrives, so the
		// held refresh completes then.
		view.YuMeSDK_PauseDFPAd();
		view.YuMeSDK_RefreshDFPAd();
		h.idle();
		assertEquals(1, h.events.size());
		view.YuMeSDK_ResumeDFPAd();
		h.idle();
		assertEquals(2, h.events.size());
		// After destroy, a refresh produces no further event.
		view.YuMeSDK_DestroyDFPAd();
		view.YuMeSDK_RefreshDFPAd();
		h.idle();
		assertEquals(2, h.events.size());
	}

	/**
	 * Reads a private field declared on the given class, which can differ from the object's
	 * runtime class.
	 */
	private static Object field(Object o, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void southWestLocationIsSentAndTheManualImpressionWaitsForTheAd() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.DFP, "/1234/news/banner", 320, 50);
		view.eAdSizeList = Arrays.asList(YuMeAdSize.BANNER_320x50_MB);
		// Negative coordinates exercise the south and west hemispheres; manualimpression=true
		// defers the impression.
		view.qsParams = "lat=-33.45&lng=-70.66&manualimpression=true";
		view.YuMeSDK_LoadDFPAd();

		// Builds the request from the view's private builder to read the Location it would send;
		// the delta of 0 requires the strings to parse exactly to -33.45 and -70.66.
		PublisherAdRequest request = ((PublisherAdRequest.Builder) field(view, YuMeAdView.class, "adRequestBuilder")).build();
		Location location = (Location) field(request, PublisherAdRequest.class, "location");
		assertEquals(-33.45, location.getLatitude(), 0);
		assertEquals(-70.66, location.getLongitude(), 0);
		PublisherAdView ad = h.find(PublisherAdView.class);
		// No manual impression is recorded before the ad has loaded; after idle there is exactly
		// one.
		assertEquals(0, field(ad, PublisherAdView.class, "manualImpressions"));
		h.idle();
		assertEquals(Arrays.asList("AD_READY_TO_PLAY NONE"), h.events);
		assertEquals(1, field(ad, PublisherAdView.class, "manualImpressions"));
	}

	@Test
	public void adWithoutSizesFails() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.DFP, "/1234/news/banner", 320, 50);
		// eAdSizeList was never set, so the load ends in AD_NOT_READY with REQUEST_FAILED rather
		// than throwing.
		view.YuMeSDK_LoadDFPAd();
		h.idle();
		assertEquals(Arrays.asList("AD_NOT_READY REQUEST_FAILED"), h.events);
	}

	@Test
	public void interstitialLoadsAndShowsOnce() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.DFP, "/1234/news/interstitial", 320, 50);
		view.eBannerType = YuMeBannerType.INTERSTITIAL;
		view.YuMeSDK_LoadDFPInterstitialAd();
		// Loaded stays false until the main looper delivers the load; showing consumes the ad, so
		// it reads false again.
		assertFalse(view.YuMeSDK_IsDFPInterstitialLoaded());
		h.idle();
		assertTrue(view.YuMeSDK_IsDFPInterstitialLoaded());
		view.YuMeSDK_ShowDFPInterstitialAd();
		assertFalse(view.YuMeSDK_IsDFPInterstitialLoaded());
		assertEquals(Arrays.asList("AD_READY_TO_PLAY NONE", "AD_PLAYING NONE"), h.events);
	}

	@Test
	public void callsBeforeInitialisationRaiseTheirError() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.DFP, "/1234/news/interstitial", 320, 50);
		view.eBannerType = YuMeBannerType.INTERSTITIAL;
		// Asking about an interstitial before any was requested throws instead of returning false.
		try {
			view.YuMeSDK_IsDFPInterstitialLoaded();
			fail("no interstitial was requested");
		} catch (YuMeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid YuMeAdView object"));
		}
		// With the activity cleared, loading throws with this exact message.
		view.activity = null;
		try {
			view.YuMeSDK_LoadDFPInterstitialAd();
			fail("no activity");
		} catch (YuMeException e) {
			assertEquals("Invalid Activity object.", e.getMessage());
		}
		// Switching the view to INLINE makes the interstitial show call throw.
		view.eBannerType = YuMeBannerType.INLINE;
		try {
			view.YuMeSDK_ShowDFPInterstitialAd();
			fail("an inline view");
		} catch (YuMeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid DFP INTERSTITIAL Ad"));
		}
		// the plug-in's banner calls refuse before YuMeSDK_ShowBanner initialised the SDK
		YuMeAdView banner = h.place(YuMeBannerProvider.YUME, "stub_domain", 320, 50);
		// Unlike the DFP calls above, these return false instead of throwing.
		assertFalse(banner.YuMeSDK_RefreshBanner());
		assertFalse(banner.YuMeSDK_RemoveBanner());
	}
}
