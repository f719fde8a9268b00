package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The midroll's slates: s1 (video; pause and play buttons; a swipe flips it) links to s2
 * (image; replay, call and calendar elements).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlatePlaybackTest {
	private static final String Q = "?ad=fen-mid-1&domain=" + PluginHarness.FILLED_DOMAIN + "&block=midroll&slate=";
	/** Element ids in playlist order: s1 pause, play; s2 replay, call, calendar. */
	private static final int PAUSE = 101, PLAY = 102, REPLAY = 103, CALL = 104, CALENDAR = 105;

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final PluginHarness h = new PluginHarness() {
		@Override
		public Context YuMeApp_GetActivityContext() { return activity; }
	}.startServer();
	private final FrameLayout parent = new FrameLayout(activity);

	@After
	public void stop() throws Exception {
		h.sdk.YuMeSDK_StopAd(); // an ad left playing keeps its player's timers running into later tests
		h.stop();
	}

	private void play(int mediaMs) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(mediaMs, 0));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		YuMeCustomHandlerInterface handler = h.initWithSdkPlayer(PluginHarness.FILLED_DOMAIN);
		handler.YuMeCustomHandler_InitAd(YuMeAdBlockType.MIDROLL);
		assertEquals("MIDROLL AD_READY_TO_PLAY NONE", h.awaitEvent());
		activity.setContentView(parent); // in the app's screen, as the app's own parent view is
		h.sdk.YuMeSDK_SetParentView(parent);
		h.sdk.YuMeSDK_ShowAd(YuMeAdBlockType.MIDROLL);
		assertEquals("MIDROLL AD_PLAYING NONE", h.awaitEvent());
	}

	/** Runs the main looper until the view with the id is shown (or is null when wanted gone). */
	private View await(int id, boolean shown) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			View v = parent.findViewById(id);
			if ((v != null && v.getVisibility() == View.VISIBLE) == shown)
				return v;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		throw new AssertionError("view " + id + (shown ? " not shown" : " still shown"));
	}

	private void tracked(String path) throws InterruptedException {
		for (int i = 0; i < 200 && !h.server.requests().toString().contains(path); i++)
			Thread.sleep(20);
		assertTrue(path, h.server.requests().toString().contains(path));
	}

	private void tap(int id) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		await(id, true).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Thread.sleep(600); // taps closer than half a second apart are one
	}

	@Test
	public void slatesPlayInTurnWithTheirElementsAndTrackers() throws Exception {
		play(1000);
		await(REPLAY, true); // s1's video ended: its linked image slate s2 with its elements
		tracked("/track/complete" + Q + "s1");
		tracked("/track/start" + Q + "s2");
		h.sdk.YuMeSDK_StopAd();
		assertEquals("MIDROLL AD_COMPLETED PLAYBACK_FAILED", h.awaitEvent());
	}

	/** s1 flips to its linked slate s2 on a swipe, with the flip effect the slate names. */
	@Test
	public void aSwipeFlipsTheVideoSlateToItsLinkedSlate() throws Exception {
		play(60000);
		View ad = parent.getChildAt(parent.getChildCount() - 1); // the player's layout over the video
		long t = SystemClock.uptimeMillis();
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 100, 0));
		await(REPLAY, true); // shown once the player reports the flip done
		tracked("/track/start" + Q + "s2");
	}

	@Test
	public void pauseAndPlayButtonsPauseAndResumeTheAdWithTheirTrackers() throws Exception {
		play(60000);
		tap(PAUSE);
		tracked("/track/pause" + Q + "s1");
		await(PAUSE, false);
		tap(PLAY);
		tracked("/track/resume" + Q + "s1");
		await(PLAY, false);
		await(PAUSE, true);
	}

	@Test
	public void calendarAsksBeforeAddingTheEventAndCallOpensTheDialer() throws Exception {
		play(500);
		tap(CALENDAR);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertNull(shadowOf(activity).peekNextStartedActivity()); // asked first
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent event = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/calendar", event.getType());
		assertTrue(event.getDataString().endsWith("/ads/fen-mid-1.ics"));

		tap(CALL);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+74950000000", dial.getAction() + " " + dial.getDataString());
		assertEquals("null AD_CLICKED NONE", h.awaitEvent());
		assertEquals("MIDROLL AD_COMPLETED PLAYBACK_FAILED", h.awaitEvent());
	}
}
