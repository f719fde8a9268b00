/*
 * Tests the app's jobs outside playback against T's stub server: channel-scoped search, later
 * searches replacing earlier results, retrying a failed page, a promo notification that opens its
 * video, and analytics hits. T.holdTasks and T.finishTasks control the AsyncTask serial queue, so
 * tests can fix the order in which loads finish. T.network(false) makes loads fail by pointing the
 * proxy at port 1.
 */
package ru.fenneren.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	@Before
	public void setUp() {
		T.setUp();
	}

	@Test
	public void searchFromChannelScreenListsItsMatchesAndSavesTheQuery() {
		// Channel 2 opens the library screen, so a search started there carries that channel's
		// context.
		MediaActivity m = Robolectric.buildActivity(MediaActivity.class, T.openChannel(2)).setup().get();
		m.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "story"));
		// Robolectric records a started activity without launching it, so the recorded search
		// intent is aimed at SearchableActivity and built here.
		Intent search = shadowOf(m).getNextStartedActivity().setClass(m, SearchableActivity.class);
		final SearchableActivity s = Robolectric.buildActivity(SearchableActivity.class, search).setup().get();
		T.waitFor(() -> !s.isLoading && !s.hasMoreToLoad);
		assertEquals(1, s.movies.size());
		assertEquals(2002, s.movies.get(0).Id);
		// The subtitle names the channel, which shows that the channel context reached the search
		// screen.
		assertEquals("Channel: Kino", s.getSupportActionBar().getSubtitle().toString());
		// The query is limited to channel 2 and asks for page 1 with up to 100 items.
		assertEquals(1, T.requests("find_by_name.xml?name=story&page=1&items_per_page=100&channel_id=2"));
		// The saved query should appear as exactly one row from the suggestions provider. It is
		// polled because saving can finish after the results.
		T.waitFor(() -> {
			Cursor q = s.getContentResolver().query(Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
			return q != null && q.getCount() == 1;
		});
	}

	@Test
	public void searchingAgainListsTheNewSearchsResultsOnly() {
		// finishTasks runs each search to the end before the next intent, so "story" replacing
		// "news" is checked without overlap first.
		ActivityController<SearchableActivity> c = Robolectric.buildActivity(SearchableActivity.class, search("news")).setup();
		T.finishTasks();
		c.newIntent(search("story"));
		T.finishTasks();
		// Only "story"'s ids remain, so the earlier "news" results were dropped rather than
		// appended.
		assertEquals(Arrays.asList(2002, 1004), ids(c.get().movies));

		// The gate blocks the serial queue, so both searches below wait behind it. "news" is
		// queued first, yet only "story"'s results may remain once the gate opens.
		CountDownLatch gate = T.holdTasks();
		c.newIntent(search("news"));
		c.newIntent(search("story"));
		gate.countDown();
		T.finishTasks();
		assertEquals(Arrays.asList(2002, 1004), ids(c.get().movies));
	}

	@Test
	public void searchPageThatFailedIsLoadedOnTheNextScroll() {
		// With the proxy on port 1, the first page load fails.
		T.network(false);
		SearchableActivity s = Robolectric.buildActivity(SearchableActivity.class, search("story")).setup().get();
		T.finishTasks();
		T.network(true);
		// A scroll event with all counts at zero, as on an empty list, must load the page that
		// failed.
		s.onScroll(s.lvMovies, 0, 0, 0);
		T.finishTasks();
		assertEquals(Arrays.asList(2002, 1004), ids(s.movies));
	}

	static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	static List<Integer> ids(List<MediaItem> movies) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MediaItem m : movies)
			ids.add(m.Id);
		return ids;
	}

	@Test
	public void newPromoShowsNotificationOpeningItsVideo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Registers an older PendingIntent with request code 0 and videoId 2002. The later check
		// for 1003 shows that the new notification does not carry these stale extras.
		PendingIntent.getActivity(app, 0, new Intent(app, VideoActivity.class).putExtra("videoId", 2002), 0); // an earlier promo's
		final NotificationsService s = Robolectric.setupService(NotificationsService.class);
		// The service's first run records 7 as the last shown id without posting anything, as the
		// next assertion confirms.
		T.waitFor(() -> s.getSharedPreferences("ru.fenneren.androidapp.NotificationsService", 0).getInt("lastShownNotificationId", 0) == 7);
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// Rewinding the stored id to 6 makes promo 7 count as new, so sendNotif posts it under id
		// 7.
		s.getSharedPreferences("ru.fenneren.androidapp.NotificationsService", 0).edit().putInt("lastShownNotificationId", 6).commit();
		s.sendNotif();
		Notification n = shadowOf(nm).getNotification(7);
		Intent video = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1003, video.getIntExtra("videoId", 0));
	}

	@Test
	public void screenEventsReachAnalytics() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// before indexes the first hit recorded after setup, when the search starts.
		int before = EasyTracker.hits.size();
		m.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "news"));
		// The event category is the activity name plus the analytics version, and the action is
		// "search".
		assertEquals("MainActivity_v" + Utils.ANALYTICS_VERSION, EasyTracker.hits.get(before).get("&ec"));
		assertEquals("search", EasyTracker.hits.get(before).get("&ea"));
	}
}
