/*
 * Robolectric tests of VideoActivity: opening it from the first new movie on MainActivity,
 * playback and seeking through its controller, the end of a video with its view count and related
 * videos, replay and pause, keeping its info across recreate, opening by link, and being destroyed
 * while its info still loads. Each test starts from T.setUp, and most reach a playing activity
 * through openNewMovie, which returns the controller so that a test can drive the lifecycle
 * itself.
 */
package ru.fenneren.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	@Before
	public void setUp() {
		T.setUp();
	}

	/** Starts the app and clicks the first new movie. */
	static ActivityController<VideoActivity> openNewMovie() {
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		T.waitFor(() -> m.gvNewMovies.getAdapter() != null);
		m.gvNewMovies.getAdapter().getView(0, null, m.gvNewMovies).findViewById(R.id.llMediaItem).performClick();
		// Robolectric only records the intent that the click started, so the VideoActivity is
		// built here from that intent, as the system would have launched it.
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		final VideoActivity a = c.get();
		T.waitFor(() -> a.status == MediaPlayerStatus.STARTED);
		// The activity must have read the id of the clicked item from the intent, the first of
		// MainActivity's videos.
		assertEquals(m.videos.get(0).Id, a.videoId);
		return c;
	}

	@Test
	public void videoPlaysWithControllerThenCountsViewShowsRelatedAndReplays() {
		ActivityController<VideoActivity> c = openNewMovie();
		final VideoActivity a = c.get();
		MediaPlayer player = a.player;
		// A pause followed by a resume must keep the same MediaPlayer rather than build a new one.
		c.pause().resume();
		assertSame(player, a.player);
		a.start();
		// Even after the pause, resume and an extra start, the info lookup for this id is expected
		// to count once.
		assertEquals(1, T.requests("find_by_id.xml?id=" + a.videoId));
		assertEquals(a.videoTitle, a.controller.tvTitle.getText().toString());
		assertNotNull(a.ivAge.getDrawable());
		T.waitFor(() -> a.controller.tvEndTime.getText().toString().equals("01:00"));
		// The wait for 30000 ms fits a bar scaled 0 to 1000 over the 01:00 duration: 500 / 1000 ×
		// 60000 = 30000.
		shadowOf(a.controller.seekBar).getOnSeekBarChangeListener().onProgressChanged(a.controller.seekBar, 500, true);
		T.waitFor(() -> a.getCurrentPosition() >= 30000);

		// The shadow player fires the completion listener as if the video had played to its end,
		// which should send the view count and fill the related list.
		shadowOf(a.player).invokeCompletionListener();
		T.waitFor(() -> T.requests("/media/video/count/" + a.videoId + ".html") == 1 && a.raskladushkaAdapter.getCount() > 0);
		a.raskladushkaAdapter.getView(0, null, null).findViewById(R.id.parent).performClick();
		Intent related = shadowOf(a).getNextStartedActivity();
		// getIntExtra gives 0 when the extra is missing, so a related intent without videoId fails
		// here.
		assertEquals(((MediaItem) a.raskladushkaAdapter.getItem(0)).Id, related.getIntExtra("videoId", 0));

		a.findViewById(R.id.ibReplay).performClick();
		T.waitFor(() -> a.status == MediaPlayerStatus.STARTED);
		// The controller is shown first so that its pause button is on screen when it is clicked.
		a.controller.show();
		a.controller.btnPause.performClick();
		assertEquals(MediaPlayerStatus.PAUSED, a.status);
		assertNotNull(a.adController);
		// Pausing is expected to bring up the pause-roll ad, seen both through adController and
		// through a pauseroll_start hit.
		assertTrue(StreamActivityTest.hits().contains("pauseroll_start"));
	}

	@Test
	public void recreatedVideoKeepsItsInfoAndPosition() {
		ActivityController<VideoActivity> c = openNewMovie();
		final VideoActivity a = c.get();
		a.seekTo(42000);
		T.waitFor(() -> a.getCurrentPosition() >= 42000);
		String path = a.videoPath;
		c.recreate();
		final VideoActivity b = c.get();
		// After recreate the new instance is expected only to be PREPARED, not STARTED, at the
		// position it was left at.
		T.waitFor(() -> b.status == MediaPlayerStatus.PREPARED && b.getCurrentPosition() >= 42000);
		assertEquals(path, b.videoPath);
		// A single lookup in total means the recreated activity got its info from saved state
		// rather than fetching it again.
		assertEquals(1, T.requests("find_by_id.xml"));
	}

	@Test
	public void linksOpenTheirVideo() {
		// Two link forms, /play/<n>/<id>.html and /media/<n>/<n>/<id>.html; in both, the video id
		// is the numeric file name, so 1003 and 1004 here.
		String[] links = { "http://www.videosite.example/play/1297/1003.html", "http://www.videosite.example/media/1/12/1004.html" };
		for (String link : links) {
			final VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
			T.waitFor(() -> a.status == MediaPlayerStatus.STARTED);
			assertTrue(link.endsWith(a.videoId + ".html") && a.videoPath.endsWith(a.videoId + ".mp4"));
		}
		// One link has no .html file part and the other has a name that is not a number, so
		// VideoActivity must finish instead of playing.
		String[] wrong = { "http://www.videosite.example/play/1297", "http://www.videosite.example/media/1/12/new.html" };
		for (String link : wrong)
			assertTrue(link, Robolectric.buildActivity(VideoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get().isFinishing());
	}

	@Test
	public void leavingWhileTheInfoLoadsConnectsNothing() {
		CountDownLatch gate = T.holdTasks();
		// The id comes as an extra, so the activity has to load the video's info itself.
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("videoId", 1003)).setup();
		final VideoActivity a = c.get();
		// The activity is destroyed before the gate opens, so its info task can only finish
		// afterwards.
		c.pause().stop().destroy();
		gate.countDown();
		T.waitFor(() -> a.task.getStatus() == AsyncTask.Status.FINISHED);
		// When the task ends after destroy, no dialog may be left set on the dead activity.
		assertNull(a.dialog);
	}
}
