/*
 * Runs the plug-in banner example end to end. StubServer starts on a free port, and the JVM HTTP
 * proxy properties point at it, so the view's requests reach the local server. A YUME-provider
 * YuMeAdView in a Robolectric activity shows a banner. The test then pumps the main looper until
 * AD_PLAYING arrives, recording events through an anonymous YuMeAdViewInterface. The server is
 * stopped in finally.
 */
package com.calrefen.android.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/** The README's example, a plug-in banner from the stub server in an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerExample {

	@Test
	public void showsAPluginBanner() throws Exception {
		// Port 0 lets the server pick any free port, which port() reads back.
		StubServer server = StubServer.start(0);
		// System-wide proxy settings send URL connections that honour them to the local server,
		// whatever host the ad URLs name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			RelativeLayout layout = new RelativeLayout(activity);
			activity.setContentView(layout);

			YuMeAdView banner = new YuMeAdView(activity);
			// Provider, server URL, domain and activity are plain fields that must be set before
			// YuMeSDK_ShowBanner reads them.
			banner.eBannerProvider = YuMeBannerProvider.YUME;
			banner.serverUrl = "http://plugin-ads.stub.example";
			banner.domainId = "fenneren_androidapp";
			banner.activity = activity;
			final List<YuMeAdEvent> events = new ArrayList<YuMeAdEvent>();
			banner.YuMeSDK_SetStatusListener(new YuMeAdViewInterface() {
				public void YuMeAdView_EventListener(YuMeAdView view, YuMeAdEvent event, YuMeAdStatus status) {
					events.add(event);
				}

				public void YuMeAdView_AppEvent(YuMeAdView view, String name, String info) {
				}
			});
			layout.addView(banner, new RelativeLayout.LayoutParams(320, 50));
			// True only means the request was accepted; the playlist and the image still arrive
			// asynchronously.
			assertTrue(banner.YuMeSDK_ShowBanner());

			// the playlist and the image arrive on other threads, the events on the main thread
			for (int i = 0; i < 200 && !events.contains(YuMeAdEvent.AD_PLAYING); i++) {
				// Runs the main-thread tasks posted by the background threads. The loop allows up
				// to 200 rounds of 20 ms, about 4 seconds, before the assertions below.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Exactly two events, so neither an error nor a completion came before playback.
			assertEquals(2, events.size());
			assertEquals(YuMeAdEvent.AD_READY_TO_PLAY, events.get(0));
			assertEquals(YuMeAdEvent.AD_PLAYING, events.get(1));
		} finally {
			server.stop();
		}
	}
}
