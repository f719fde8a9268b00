/*
 * Plays channel 2's "$yume$" preroll from the main screen through the stream screen, and checks
 * the outcome in the "planeta" log tag and in the stub server's request log. setUp gives the
 * shared YuMeInterface a new SDK and clears its init flag, so each test starts uninitialized. The
 * first test expects a ready ad to play, send each tracking event once and hand over to the
 * stream. The second test initializes the SDK itself with an unknown domain and expects a logged
 * not-ready result followed by a /vast/pod request.
 */
package ru.fenneren.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.fenneren.androidapp.AdBlock;
import ru.fenneren.androidapp.StreamActivity;
import ru.fenneren.androidapp.T;
import stub.StubServer;

/** From the app's start: channel 2's "$yume$" preroll in its stream screen, through YuMeAdPlayer, the SDK and the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class YuMePrerollTest {
	StubServer server;
	/**
	 * The object from getYuMeInterface is reused across tests, so setUp resets its SDK and init
	 * flag before each one.
	 */
	YuMeInterface yume = YuMeInterface.getYuMeInterface();
	Activity activity;

	@Before
	public void setUp() {
		// T.setUp starts the server only on its first call and marks the request count, so
		// T.requests sees only this test's requests.
		server = T.setUp();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		// Replaces T.setUp's 60 s media with 2000 ms. waitFor advances the looper 20 ms per pass
		// for at most 15 s, so a 60 s ad could never finish in time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		yume.yumeSDK = new YuMeSDK();
		// The second test sets this back to true after running its own init with its own params.
		yume.sdkInitialized = false;
	}

	/** The channel's stream screen, opened from the app's start with the extras its library passes. */
	StreamActivity openStream() {
		Intent intent = T.openChannel(2);
		// Guards the premise: if channel 2's first preroll were not the "$yume$" tag, the log
		// checks below would test another ad path.
		assertEquals("$yume$", ((AdBlock) intent.getParcelableArrayListExtra("prerolls").get(0)).getUrl());
		// Channel 2's click starts the library screen, so setClass retargets the same intent, with
		// its extras, at StreamActivity.
		return Robolectric.buildActivity(StreamActivity.class, intent.setClass(activity, StreamActivity.class)).setup().get();
	}

	/**
	 * True if any entry under the "planeta" tag contains text, including entries logged before
	 * this call.
	 */
	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("planeta"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void readyAdPlaysInTheAppsViewThenTheStreamStarts() {
		StreamActivity a = openStream();
		T.waitFor(() -> logged("onAdPlaying()"));
		// Checked only after playback began, so the ready callback must already have been logged
		// by then.
		assertTrue(logged("onAdReadyToPlay()"));
		assertEquals(1, T.requests("/dynamic_preroll_playlist.vast2xml?domain=" + YuMeInterface.DOMAIN_ID));
		// the SDK's video layout, under the plug-in's ad layout, in the app's FrameLayout
		assertTrue(yume.yumeAdPlayer.fLayout.getChildAt(0) instanceof RelativeLayout);

		// isPlaying only turns true once the stream itself plays, after the 2000 ms ad has run.
		T.waitFor(() -> a.isPlaying());
		assertTrue(logged("PREROLL AD_COMPLETED PLAYBACK_SUCCESS") && logged("onAdCompleted()"));
		// Each of the six events is polled instead of asserted at once, so a request still on its
		// way does not fail the test.
		for (String t : new String[] { "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete" })
			T.waitFor(() -> T.requests("/track/" + t + "?ad=fen-pre-1&domain=" + YuMeInterface.DOMAIN_ID) == 1);
		// With the ad filled, no pod request is made.
		assertEquals(0, T.requests("/vast/pod"));
	}

	@Test
	public void unfilledDomainIsNotReadyAndTheControllerGoesOn() throws Exception {
		YuMeAdParams params = new YuMeAdParams();
		params.adServerUrl = YuMeInterface.AD_SERVER_URL;
		params.domainId = "no_such_domain";
		yume.activityContext = activity;
		// Runs init now with the unknown domain; setting the flag keeps this setup in place for
		// the stream screen that opens next.
		yume.yumeSDK.YuMeSDK_Init(params, yume);
		yume.sdkInitialized = true;
		// Baseline, so the wait below needs a pod request made after the stream opens.
		int pods = T.requests("/vast/pod");

		openStream();
		T.waitFor(() -> T.requests("/vast/pod") > pods);
		assertTrue(logged("PREROLL AD_NOT_READY REQUEST_FAILED") && logged("onAdNotReady()"));
	}
}
