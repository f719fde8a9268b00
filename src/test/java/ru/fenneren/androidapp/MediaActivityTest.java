/*
 * Tests the library screen: each channel opens its stream or its library, and the library's "open
 * stream" item passes on exactly the channel's extras. Categories, paging, sort order and opening
 * a video are checked against the stub server's requests. A final test rotates the library while
 * its load is held and retries a failed load by scrolling. AdBuddiz.showAdCount is a static
 * counter, so its change is measured instead of its value.
 */
package ru.fenneren.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
	@Before
	public void setUp() {
		T.setUp();
	}

	@Test
	public void channelOpensStreamOrLibraryWithTheLibrarysStreamExtras() {
		// Channel 1 opens its live stream directly, while channel 2 opens its library first.
		Intent stream = T.openChannel(1);
		assertEquals(StreamActivity.class.getName(), stream.getComponent().getClassName());
		Intent media = T.openChannel(2);
		assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());

		MediaActivity a = Robolectric.buildActivity(MediaActivity.class, media).setup().get();
		shadowOf(a).clickMenuItem(R.id.itemOpenStream);
		Intent fromLibrary = shadowOf(a).getNextStartedActivity();
		assertEquals(StreamActivity.class.getName(), fromLibrary.getComponent().getClassName());
		Bundle x = media.getExtras(), y = fromLibrary.getExtras();
		// Values are compared as strings because the extras hold Parcelables such as the preroll
		// list, which may not define equals.
		assertEquals(x.keySet(), y.keySet());
		for (String k : x.keySet())
			assertEquals(k, String.valueOf(x.get(k)), String.valueOf(y.get(k)));
	}

	@Test
	public void libraryShowsCategoriesSortsPagesAndOpensVideos() {
		int shown = AdBuddiz.showAdCount;
		final MediaActivity a = Robolectric.buildActivity(MediaActivity.class, T.openChannel(1)).setup().get();
		// Opening the library shows one AdBuddiz ad.
		assertEquals(shown + 1, AdBuddiz.showAdCount);
		T.waitFor(() -> a.categories.size() > 1 && !a.isLoading && !a.hasMoreToLoad);
		assertEquals("All categories", a.categories.get(0).toString());
		assertEquals("News", a.categories.get(1).toString());
		int count = a.movies.size(), loads = T.requests("sort_order=0");
		// Loading keeps fetching pages, up to page 2 here, until none are left.
		assertTrue(count > 0 && T.requests("sort_order=0&category_id=0&page=2&items_per_page=100") == 1);
		// A scroll that reaches the end of the list must not request again once nothing is left to
		// load.
		a.onScroll(a.lvMovies, 0, count, count);
		assertEquals(loads, T.requests("sort_order=0"));

		a.spinnerSortOrder.setSelection(1);
		// Sort order 1 restarts paging at page 1. The first two titles must then be in ascending
		// order.
		T.waitFor(() -> T.requests("sort_order=1&category_id=0&page=1&") > 0 && !a.isLoading && a.movies.size() > 1);
		assertTrue(a.movies.get(0).Title.compareTo(a.movies.get(1).Title) <= 0);

		a.moviesAdapter.getView(0, null, a.lvMovies).findViewById(R.id.llMediaItem).performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The row's click opens VideoActivity with that movie's id.
		assertEquals(a.movies.get(0).Id, video.getIntExtra("videoId", 0));
	}

	@Test
	public void libraryTurnedWhileLoadingOrAfterAFailedLoadStillGetsItsVideos() {
		Intent media = T.openChannel(1);
		CountDownLatch gate = T.holdTasks();
		ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, media).setup();
		// Recreated while the gate holds its loads. After release, the list has 6 movies and the
		// spinner 4 categories, the "All categories" entry included.
		c.recreate();
		gate.countDown();
		T.finishTasks();
		assertEquals(6, c.get().lvMovies.getCount());
		assertEquals(4, c.get().spinnerCategory.getCount());

		T.network(false);
		MediaActivity a = Robolectric.buildActivity(MediaActivity.class, media).setup().get();
		T.finishTasks();
		T.network(true);
		// After a failed first load, a scroll with zero counts loads the 6 movies.
		a.onScroll(a.lvMovies, 0, 0, 0);
		T.finishTasks();
		assertEquals(6, a.movies.size());
	}
}
