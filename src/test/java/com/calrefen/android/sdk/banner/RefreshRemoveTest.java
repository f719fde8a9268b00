/*
 * Drives YuMeSDK_RefreshBanner, YuMeSDK_RemoveBanner and interstitial display for YUME-provider
 * banners served by the stub server. showImage places the 320x50 image banner, waits for
 * AD_PLAYING and clears the events, so later assertions see only what follows. Playlist fetches
 * are counted by matching ".vast2xml?domain=" in the server's request log. The last test builds a
 * YuMeAdWidget directly to check that an image interstitial waits for its image.
 */
package com.calrefen.android.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.banner.AdImageView;
import com.calrefen.android.plugin.banner.YuMeAdWidget;
import com.calrefen.android.plugin.banner.mraid.YuMeWebViewHandler;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** YuMeSDK_RefreshBanner and YuMeSDK_RemoveBanner on a plug-in banner; an interstitial banner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshRemoveTest {
	private final BannerHarness h = new BannerHarness().startServer();

	@After
	public void stop() {
		h.stop();
	}

	private YuMeAdView showImage() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.YUME, PluginBannerTest.DOMAIN, 320, 50);
		assertTrue(view.YuMeSDK_ShowBanner());
		assertTrue(h.await("AD_PLAYING NONE"));
		// Cleared so the refresh assertions see only the events that follow.
		h.events.clear();
		return view;
	}

	@Test
	public void refreshFetchesANewBannerAndRemoveTakesItAway() throws Exception {
		YuMeAdView view = showImage();
		YuMeAdWidget first = h.find(YuMeAdWidget.class);

		// Refresh completes the current ad with PLAYBACK_SUCCESS and then reports ready and
		// playing again; the server saw two playlist requests, and the first widget was emptied.
		assertTrue(view.YuMeSDK_RefreshBanner());
		assertTrue(h.await("AD_PLAYING NONE"));
		assertEquals(Arrays.asList("AD_COMPLETED PLAYBACK_SUCCESS", "AD_READY_TO_PLAY NONE", "AD_PLAYING NONE"), h.events);
		assertEquals(2, h.requests(".vast2xml?domain=").size());
		assertEquals(0, first.getChildCount());

		// The refresh adds a new widget, which is the root layout's last child.
		YuMeAdWidget second = (YuMeAdWidget) h.root.getChildAt(h.root.getChildCount() - 1);
		// Remove empties the widget, and afterwards ShowBanner returns false.
		assertTrue(view.YuMeSDK_RemoveBanner());
		h.idle();
		assertEquals(0, second.getChildCount());
		assertFalse(view.YuMeSDK_ShowBanner());
	}

	@Test
	public void refreshWaitsForTheBrowserToClose() throws Exception {
		YuMeAdView view = showImage();
		// A tap on the image opens the landing page in a dialog.
		h.find(YuMeAdWidget.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		h.idle();
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());

		// Refresh is refused while the browser is showing and no second playlist is fetched;
		// dismissing the dialog then runs the refresh without another call.
		assertFalse(view.YuMeSDK_RefreshBanner());
		h.idle();
		assertEquals(1, h.requests(".vast2xml?domain=").size());
		browser.dismiss();
		assertTrue(h.await("AD_PLAYING NONE"));
		assertEquals(2, h.requests(".vast2xml?domain=").size());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void interstitialShowsInADialogWithItsCloseButton() throws Exception {
		YuMeAdView view = h.place(YuMeBannerProvider.YUME, PluginBannerTest.DOMAIN, 320, 480);
		// Set after placing but before ShowBanner, which reads it.
		view.eBannerType = YuMeBannerType.INTERSTITIAL;
		assertTrue(view.YuMeSDK_ShowBanner());
		assertTrue(h.await("AD_PLAYING NONE"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		YuMeWebViewHandler web = BannerHarness.find(dialog.getWindow().getDecorView(), YuMeWebViewHandler.class);
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		h.idle();

		// The first ImageView in the dialog is the close button, which must carry its drawable.
		ImageView close = BannerHarness.find(dialog.getWindow().getDecorView(), ImageView.class);
		assertNotNull(close.getDrawable());
		close.performClick();
		h.idle();
		assertFalse(dialog.isShowing());
		// Closing the dialog hits the close tracker exactly once.
		assertEquals(1, h.requests("/track/close?ad=fen-int-mraid").size());
	}

	@Test
	public void imageInterstitialShowsOnceItsImageHasLoaded() throws Exception {
		// Before any image has been set, showInterstitial shows no dialog.
		YuMeAdWidget widget = new YuMeAdWidget(h.activity, true);
		widget.showInterstitial();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		widget.setAdType("image");
		widget.setImageAdUrl(h.server.base() + "/uploads/plugin/fen_banner_320x50.png");
		h.root.addView(widget, new RelativeLayout.LayoutParams(320, 480));
		AdImageView image = widget.getImageView();
		// Waits, up to 200 rounds of 20 ms, for the loaded image view to be attached to a parent.
		for (int i = 0; i < 200 && image.getParent() == null; i++) {
			h.idle();
			Thread.sleep(20);
		}
		widget.showInterstitial();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The same AdImageView instance is moved into the dialog rather than rebuilt.
		assertSame(image, BannerHarness.find(dialog.getWindow().getDecorView(), AdImageView.class));
	}
}
