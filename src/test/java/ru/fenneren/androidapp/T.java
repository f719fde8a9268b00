package ru.fenneren.androidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

/** Shared test setup: the stub server behind the proxy setting, media info for every URL, waiting. */
public class T {
	static StubServer server;
	static int mark;

	/** Starts the stub server once and points the app's hosts at it; every media URL plays 60 s. */
	public static StubServer setUp() {
		if (server == null) {
			server = StubServer.start(0);
			for (String p : new String[] { "http", "https" }) {
				System.setProperty(p + ".proxyHost", "127.0.0.1");
				System.setProperty(p + ".proxyPort", "" + server.port());
			}
		}
		mark = server.requests().size();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return server;
	}

	/** Runs the main looper (its clock too, so layout and timers run) until cond holds; async loads run on real threads. */
	public static void waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Points the app's hosts at the stub server (up) or at a closed port (down), as a network failure. */
	public static void network(boolean up) {
		for (String p : new String[] { "http", "https" })
			System.setProperty(p + ".proxyPort", up ? "" + server.port() : "1");
	}

	/** Holds the app's AsyncTasks (they run one after another) until the latch counts down, as a slow network. */
	public static CountDownLatch holdTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	/** Waits until the AsyncTasks started so far have run, their onPostExecute too. */
	public static void finishTasks() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many requests of this test contain part. */
	public static int requests(String part) {
		int n = 0;
		for (String r : server.requests().subList(mark, server.requests().size()))
			if (r.contains(part))
				n++;
		return n;
	}

	/** Starts the app, clicks channel id in its grid and returns the intent that starts. */
	public static Intent openChannel(int id) {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.gvChannels.getAdapter() != null && !main.getSharedPreferences("Preferences", 0).getString("lpdid", "").isEmpty());
		for (int i = 0; i < main.config.size(); i++)
			if (main.config.get(i).id == id)
				main.gvChannels.getAdapter().getView(i, null, main.gvChannels).performClick();
		return shadowOf(main).getNextStartedActivity();
	}
}
