/*
 * Plays a filled preroll through the SDK's own player under Robolectric, with the media supplied
 * by ShadowMediaPlayer, and checks what a click, a stop and a media error lead to. Each test
 * instance starts the harness server in a field initializer and stops it in stop after the test.
 * play runs init, ready, parent view and show until the ad reports playing. Events are compared as
 * "block state status" strings.
 */
package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The ad playing in the SDK's player is clicked, stopped, or fails on a media error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginPlaybackTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own started server.
	 */
	private final PluginHarness h = new PluginHarness().startServer();
	private final FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());

	@After
	public void stop() {
		h.stop();
	}

	/** The ad shown in parent, its media as given, until AD_PLAYING. */
	private void play(ShadowMediaPlayer.MediaInfo media) throws Exception {
		// Every data source the player opens gets this same media info, so the test controls the
		// duration and any scheduled error.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> media);
		YuMeCustomHandlerInterface handler = h.initWithSdkPlayer(PluginHarness.FILLED_DOMAIN);
		assertEquals("PREROLL AD_READY_TO_PLAY NONE", h.initAd(handler));
		h.sdk.YuMeSDK_SetParentView(parent);
		h.sdk.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
		assertEquals("PREROLL AD_PLAYING NONE", h.awaitEvent());
	}

	@Test
	public void clickOpensTheClickUrlAndStopAdEndsTheAd() throws Exception {
		play(new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Touches go to the parent's second child, the one the test expects to turn a tap into
		// AD_CLICKED.
		View adLayout = parent.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		adLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("null AD_CLICKED NONE", h.awaitEvent());
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The click must start an activity whose data ends with the ad's landing path.
		assertTrue(page.getDataString(), page.getDataString().endsWith("/landing/fen-pre-1"));

		h.sdk.YuMeSDK_StopAd();
		// A stop from the app ends the ad with PLAYBACK_FAILED, not a normal completion.
		assertEquals("PREROLL AD_COMPLETED PLAYBACK_FAILED", h.awaitEvent());
		// Idling the main looper runs work posted to it, so the parent is empty before the child
		// count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, parent.getChildCount());
		String click = "/track/click?ad=fen-pre-1&domain=" + PluginHarness.FILLED_DOMAIN;
		// The click tracker is requested asynchronously, so this polls up to 100 times at 20 ms,
		// about two seconds, before asserting.
		for (int i = 0; i < 100 && !h.server.requests().toString().contains(click); i++)
			Thread.sleep(20);
		assertTrue(h.server.requests().toString().contains(click));
	}

	@Test
	public void mediaErrorFailsTheAd() throws Exception {
		ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
		// The error is scheduled half a second into a 60 s media, and the ad must then end with
		// the same failed status as a stop.
		media.scheduleErrorAtOffset(500, 1, -1004);
		play(media);
		assertEquals("PREROLL AD_COMPLETED PLAYBACK_FAILED", h.awaitEvent());
	}
}
