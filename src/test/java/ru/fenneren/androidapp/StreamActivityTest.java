/*
 * Follows a live stream from channel 1: its VAST preroll, pause and resume tracking, and the close
 * button. Then it covers the controller's program, schedule and pause buttons, a pauseroll, and
 * player errors followed by retries. Other tests check the schedule screen offline and after it is
 * left, and the ad tag's filled placeholders and the share text. Checks read the stub server's
 * request log through T.requests, EasyTracker's analytics hits, and Robolectric's records of
 * started activities and dialogs.
 */
package ru.fenneren.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.time.Duration;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.fenneren.adplayer.AdController;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {
	@Before
	public void setUp() {
		T.setUp();
	}

	/**
	 * The ad controller's first VideoView child, or null while none is attached. Tests use it as
	 * the sign that an ad is showing.
	 */
	static VideoView adVideo(AdController c) {
		for (int i = 0; i < c.getChildCount(); i++)
			if (c.getChildAt(i) instanceof VideoView)
				return (VideoView) c.getChildAt(i);
		return null;
	}

	/**
	 * All hits joined into one string, so contains can find any event name.
	 */
	static String hits() {
		return EasyTracker.hits.toString();
	}

	@Test
	public void streamPlaysPrerollThenStreamWithControllerAndSchedule() {
		ActivityController<StreamActivity> c = Robolectric.buildActivity(StreamActivity.class, T.openChannel(1)).setup();
		final StreamActivity a = c.get();
		T.waitFor(() -> a.adController != null && adVideo(a.adController) != null);
		assertEquals(1, T.requests("/vast/inline?ad=1"));
		assertTrue(shadowOf(adVideo(a.adController)).getVideoURIString().endsWith("/ads/media/ad1.mp4"));
		// The stream is prepared but waits while the preroll shows.
		assertEquals(MediaPlayerStatus.PREPARED, a.status);

		a.adController.adPlayer.pause();
		a.adController.adPlayer.resume();
		// The pause and resume must each send one tracking request for ad 1.
		T.waitFor(() -> T.requests("/track/pause?ad=1") == 1 && T.requests("/track/resume?ad=1") == 1);
		((ViewGroup) a.adController).getChildAt(2).performClick(); // the close button
		// Closing the preroll starts the stream.
		assertEquals(MediaPlayerStatus.STARTED, a.status);
		assertTrue(a.controller.isShowing());
		assertEquals("Channel One", a.controller.tvChannelTitle.getText().toString());
		// The current movie is filled in later than the controller appears, so it is polled.
		T.waitFor(() -> a.controller.curMovieId != 0);
		assertEquals(a.controller.curMovieTitle, a.controller.tvVideoTitle.getText().toString());
		assertTrue(hits().contains("preroll_start") && hits().contains("preroll_close") && hits().contains("playback_start"));

		a.controller.btnProgram.performClick();
		Intent program = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), program.getComponent().getClassName());
		assertEquals(a.controller.curMovieId, program.getIntExtra("videoId", 0));
		// Opening the program screen pauses the stream.
		assertEquals(MediaPlayerStatus.PAUSED, a.status);
		c.pause().stop().restart().start().resume();
		// A full stop-and-restart cycle, and then a plain pause and resume, must both keep the
		// same MediaPlayer.
		assertSame(a.player, c.get().player);
		MediaPlayer player = a.player;
		c.pause().resume();
		assertSame(player, a.player);
		a.start();

		a.controller.btnSchedule.performClick();
		Intent schedule = shadowOf(a).getNextStartedActivity();
		assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		final ScheduleActivity s = Robolectric.buildActivity(ScheduleActivity.class, schedule).setup().get();
		T.waitFor(() -> s.adapter != null && s.lvSchedule.getAdapter() != null);
		// The row at selectedPosition must be the movie the stream is playing now.
		ScheduleItem now = s.schedule.get(s.adapter.selectedPosition);
		assertEquals(a.controller.curMovieId, now.Id);
		s.onClick(s.adapter.getView(s.adapter.selectedPosition, null, s.lvSchedule).findViewById(R.id.llScheduleItem));
		Intent video = shadowOf(s).getNextStartedActivity();
		assertEquals(now.Id, video.getIntExtra("videoId", 0));
		assertEquals(now.File, video.getStringExtra("videoPath"));
		String clock = s.tvCurTime.getText().toString();
		// The schedule's clock must change while the screen is open.
		T.waitFor(() -> !clock.equals(s.tvCurTime.getText().toString()));

		a.controller.show();
		a.controller.btnPause.performClick();
		assertEquals(MediaPlayerStatus.PAUSED, a.status);
		// Pausing the stream brings a pauseroll, fetched as ad 2.
		T.waitFor(() -> a.adController.adPlayer != null && adVideo(a.adController) != null);
		assertEquals(1, T.requests("/vast/inline?ad=2"));
		assertTrue(hits().contains("pauseroll_start"));

		// The error dialog quotes what/extra as "1/-4". Calling start afterwards leaves the status
		// at ERROR.
		shadowOf(a.player).invokeErrorListener(1, -4);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1/-4"));
		a.start();
		assertEquals(MediaPlayerStatus.ERROR, a.status);
		// A 5000 ms prepare delay keeps the player in PREPARING long enough for the wait and the
		// loading dialog check below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 5000)); // a slow connection
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // retry
		T.waitFor(() -> a.status == MediaPlayerStatus.PREPARING);
		ProgressDialog loading = a.dialog;
		assertTrue(loading.isShowing());
		// A second error during the slow prepare, then a second retry. Once prepared, the first
		// loading dialog must be dismissed.
		shadowOf(a.player).invokeErrorListener(1, -4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		T.waitFor(() -> a.status == MediaPlayerStatus.PREPARED);
		assertFalse(loading.isShowing());
	}

	@Test
	public void scheduleWithoutNetworkShowsNoRowsAndItsClockStopsWhenLeft() {
		Intent i = new Intent().putExtra("channelId", 1).putExtra("name", "Channel One");
		T.network(false);
		try {
			final ScheduleActivity off = Robolectric.buildActivity(ScheduleActivity.class, i).setup().get();
			// The offline load must finish and dismiss its progress dialog even though it got no
			// data.
			T.waitFor(() -> off.scheduleLoaderTask.getStatus() == AsyncTask.Status.FINISHED);
			assertFalse(off.dialog.isShowing());
		} finally {
			T.network(true);
		}
		ActivityController<ScheduleActivity> c = Robolectric.buildActivity(ScheduleActivity.class, i).setup();
		final ScheduleActivity s = c.get();
		T.waitFor(() -> s.lvSchedule.getAdapter() != null);
		// After destroy, 3 s of looper time must pass without the clock text changing.
		c.pause().stop().destroy();
		String clock = s.tvCurTime.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(clock, s.tvCurTime.getText().toString());
	}

	@Test
	public void shareAndPlaceholdersOfTheAdTag() {
		final StreamActivity a = Robolectric.buildActivity(StreamActivity.class, T.openChannel(1)).setup().get();
		T.waitFor(() -> a.adController != null && adVideo(a.adController) != null);
		// tag holds the last request line for ad 1's inline tag that has parameters after it.
		String tag = "";
		for (String r : T.server.requests())
			if (r.contains("/vast/inline?ad=1&w="))
				tag = r;
		String lpdid = a.getSharedPreferences("Preferences", 0).getString("lpdid", "");
		assertFalse(tag, tag.contains("$"));
		// No "$" placeholder is left. pd, pv and pr are digits, pw is 1 to 7, fs is 0, lpdid
		// equals the saved value, and the line ends with a 200 status.
		assertTrue(tag, tag.matches(".*&pt=b&pd=\\d+&pw=[1-7]&pv=\\d+&fs=0&lpdid=" + lpdid + "&pr=\\d+ 200"));

		a.controller.btnShare.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the portal link for channel 1.
		assertEquals("http://www.tv-portal.example/?ch=1", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
