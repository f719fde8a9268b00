/*
 * Tests the launcher screen against the stub server. Both grids fill, an "lpdid" value is saved,
 * NotificationsService is started and menu item 1 opens About. Loaded lists survive recreation and
 * rotation, both mid-load and after a failed load, without downloading channels again. One test
 * raises the server's minimum supported version to force the update screen and resets it in
 * finally, because T's server is shared by every test.
 */
package ru.fenneren.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() {
		T.setUp();
	}

	@Test
	public void mainScreenLoadsListsAdIdServiceAboutAndKeepsListsOnRotation() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = c.get();
		// lpdid is saved separately from the grids, so the wait covers it too before anything is
		// checked.
		T.waitFor(() -> a.gvChannels.getAdapter() != null && a.gvNewMovies.getAdapter() != null
				&& !a.getSharedPreferences("Preferences", 0).getString("lpdid", "").isEmpty());
		assertEquals(5, a.gvChannels.getAdapter().getCount());
		ViewGroup cell = (ViewGroup) a.gvChannels.getAdapter().getView(0, null, a.gvChannels);
		assertEquals("Channel One", ((TextView) cell.getChildAt(1)).getText().toString());
		MediaItem first = a.videos.get(0);
		TextView title = (TextView) a.gvNewMovies.getAdapter().getView(0, null, a.gvNewMovies).findViewById(R.id.tvMediaItemTitle);
		assertEquals(first.Title, title.getText().toString());
		// Robolectric records the started service without running it, so only its class name is
		// checked.
		assertEquals(NotificationsService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

		// The About item is clicked by id 1.
		shadowOf(a).clickMenuItem(1);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Recreation must reuse the loaded channels, so the count of channels_v2.xml requests must
		// not change.
		int loads = T.requests("channels_v2.xml");
		c.recreate();
		final MainActivity b = c.get();
		T.waitFor(() -> b.gvChannels.getAdapter() != null);
		assertEquals(5, b.gvChannels.getAdapter().getCount());
		assertEquals(loads, T.requests("channels_v2.xml"));
	}

	@Test
	public void oldAppVersionOpensUpdateScreen() {
		T.server.setMinSupportedVersion(99);
		try {
			final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			T.waitFor(() -> a.gvChannels.getAdapter() != null);
			assertEquals(UpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Resets the server's version limit even if an assertion failed, since later tests
			// share the server.
			T.server.setMinSupportedVersion(null);
		}
	}

	@Test
	public void rotationFillsTheNewGridsWhileTheListsLoadAndAfterTheyFailed() {
		// The gate holds every load, so the rotation below happens while both lists are still
		// loading. After the gate opens, the new instance's grids must still fill.
		CountDownLatch gate = T.holdTasks();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		rotate(c);
		gate.countDown();
		T.finishTasks();
		assertGridsFilled(c.get());

		// Second case: loads fail with the proxy on port 1, then the rotation after the network
		// returns must reload them.
		T.network(false);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		T.finishTasks();
		T.network(true);
		rotate(c);
		T.finishTasks();
		assertGridsFilled(c.get());
	}

	static void rotate(ActivityController<MainActivity> c) {
		Configuration cfg = new Configuration(c.get().getResources().getConfiguration());
		// Flips the orientation whichever one it currently is, so configurationChange always gets
		// a real change.
		boolean land = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
		cfg.orientation = land ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(cfg);
	}

	static void assertGridsFilled(MainActivity a) {
		assertEquals(5, ((GridView) a.findViewById(R.id.gvChannels)).getAdapter().getCount());
		// Expected counts from the stub server's data: 5 channels and 12 new movies.
		assertEquals(12, ((GridView) a.findViewById(R.id.gvNewMovies)).getAdapter().getCount());
	}
}
