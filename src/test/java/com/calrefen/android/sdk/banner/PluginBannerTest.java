package com.calrefen.android.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrefen.android.plugin.banner.YuMeAdWidget;
import com.calrefen.android.plugin.banner.mraid.YuMeWebViewHandler;
import com.calrefen.android.plugin.vpaid.YuMeVPAIDWebViewHandler;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plug-in banners from the stub ad server through YuMeAdView; the bridges' script
 * side is driven through their web views' callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecordingWebView.class)
public class PluginBannerTest {
	/**
	 * The domain the stub server fills; RefreshRemoveTest reuses it.
	 */
	static final String DOMAIN = "fenneren_androidapp";
	/**
	 * Starting the server in the field initializer gives each test method its own server and proxy
	 * setting.
	 */
	private final BannerHarness h = new BannerHarness().startServer();

	@After
	public void stop() {
		h.stop();
		// The script list is static and shared by all tests, so it is emptied to keep one test's
		// scripts out of the next test's substring checks.
		RecordingWebView.scripts.clear();
	}

	/**
	 * Places and shows a banner, waits for AD_PLAYING and checks that AD_READY_TO_PLAY came first,
	 * then returns the widget for the test to drive.
	 */
	private YuMeAdWidget show(int width, int height) throws Exception {
		assertTrue(h.place(YuMeBannerProvider.YUME, DOMAIN, width, height).YuMeSDK_ShowBanner());
		assertTrue(h.await("AD_PLAYING NONE"));
		assertEquals("AD_READY_TO_PLAY NONE", h.events.get(0));
		return h.find(YuMeAdWidget.class);
	}

	/** The web view's page sends a bridge link, as its script would. */
	private static void send(WebView web, String url) {
		// True means the client consumed the link instead of loading it, so a link the bridge does
		// not claim fails here.
		assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	private String openedUrl() {
		// The landing page opens in a dialog; its WebView's last loaded URL is the page that was
		// opened.
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());
		return shadowOf(BannerHarness.find(browser.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	@Test
	public void imageBannerTapOpensItsUrl() throws Exception {
		YuMeAdWidget widget = show(320, 50);
		// Matching the path followed by " 200" counts only successful fetches of the banner image.
		assertEquals(1, h.requests("/uploads/plugin/fen_banner_320x50.png 200").size());

		// A single ACTION_DOWN at (10,10) is enough to count as a tap.
		widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(h.await("AD_CLICKED NONE"));
		assertEquals(h.server.base() + "/landing/fen-ban-img", openedUrl());
		assertEquals(1, h.requests("/track/click?ad=fen-ban-img").size());
	}

	@Test
	public void mraidBannerBridgeGetsItsStateAndActs() throws Exception {
		show(300, 250);
		YuMeWebViewHandler web = h.find(YuMeWebViewHandler.class);
		WebViewClient page = shadowOf(web).getWebViewClient();
		// Finishing the page makes the bridge push its initial properties; the loop checks default
		// state, inline placement, a max size, the 300x250 position at 0,0 and the ready event.
		page.onPageFinished(web, "about:blank");
		String js = RecordingWebView.scripts.toString();
		for (String set : new String[] {"'state',\"default\"", "'placementType',\"inline\"", "'maxSize',", "'currentPosition',{x:0,y:0,width:300,height:250}", "_fire('ready')"}) {
			assertTrue(set + " in " + js, js.contains(set));
		}

		// Expand opens a dialog and sets the page state to "expanded"; close dismisses it and
		// returns to "default".
		send(web, "mraidbridge://expand");
		h.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(last().contains("\"expanded\""));
		send(web, "mraidbridge://close");
		h.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(last().contains("\"default\""));

		// Resize properties (300x400 at offset 0,0) have to be sent before the resize call itself.
		send(web, "mraidbridge://setResizeProperties?width=300&height=400&offsetX=0&offsetY=0");
		send(web, "mraidbridge://resize");
		h.idle();
		assertTrue(last().contains("\"resized\""));
		send(web, "mraidbridge://close");
		h.idle();
		assertTrue(last().contains("\"default\""));

		send(web, "mraidbridge://open?url=" + h.server.base() + "/landing/fen-ban-mraid");
		h.idle();
		assertEquals(h.server.base() + "/landing/fen-ban-mraid", openedUrl());
		// Each tracker is hit once, even though close was sent twice, after expand and after
		// resize.
		for (String tracker : new String[] {"/track/expand?", "/track/collapse?"}) {
			assertEquals(tracker, 1, h.requests(tracker + "ad=fen-ban-mraid").size());
		}
	}

	/** The last state the bridge gave the page. */
	private static String last() {
		// Keeps the last state-setting script seen, or null if the bridge never set a state.
		String state = null;
		for (String s : RecordingWebView.scripts) {
			if (s.startsWith("mraid._set('state'")) {
				state = s;
			}
		}
		return state;
	}

	@Test
	public void vpaidBannerStartsAndItsEventsSendTrackers() throws Exception {
		show(320, 240);
		YuMeVPAIDWebViewHandler web = h.find(YuMeVPAIDWebViewHandler.class);
		// After the page finishes, initializeAd makes the bridge call initAd with the view's
		// 320x240 size and 'normal', and AdLoaded makes it call startAd.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		send(web, "vpaidbridge://initializeAd");
		assertTrue(RecordingWebView.scripts.toString(), RecordingWebView.scripts.toString().contains("yumeVpaid.initAd(320,240,'normal'"));
		send(web, "vpaidbridge://AdLoaded");
		assertTrue(RecordingWebView.scripts.contains("yumeVpaid.startAd()"));

		for (String event : new String[] {"AdImpression", "AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete"}) {
			send(web, "vpaidbridge://" + event + "?volume=1");
		}
		// A volume of 0 is what produces the mute tracker checked below.
		send(web, "vpaidbridge://AdVolumeChange?volume=0");
		// AdImpression was also sent, but only these five trackers are checked.
		for (String tracker : new String[] {"firstQuartile", "midpoint", "thirdQuartile", "complete", "mute"}) {
			assertEquals(tracker, 1, h.requests("/track/" + tracker + "?ad=fen-ban-vpaid").size());
		}

		// a click-through whose link has no scheme
		send(web, "vpaidbridge://AdClickThru?url=landing%2Ffen-ban-vpaid");
		// The scheme-less link still produces AD_CLICKED.
		assertTrue(h.await("AD_CLICKED NONE"));
	}

	@Test
	public void failedRequestIsNotReady() throws Exception {
		// ShowBanner returns true even for an unknown domain; the failure arrives only through
		// events.
		assertTrue(h.place(YuMeBannerProvider.YUME, "no_such_domain", 320, 50).YuMeSDK_ShowBanner());
		assertTrue(h.await("AD_COMPLETED REQUEST_FAILED"));
		assertEquals(Arrays.asList("AD_NOT_READY REQUEST_FAILED", "AD_COMPLETED REQUEST_FAILED"), h.events);
	}
}
