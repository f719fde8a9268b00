/*
 * Tests prefetching and the cache controls against the stub server. A filled preroll downloads
 * into the app cache's yume_assets directory and reports COMPLETED at 100%, and ClearCache resets
 * the status, the percentage and the directory. With the cache disabled, or with auto prefetch
 * off, the ad is ready and streamable without a download. With a delayed media response, a
 * download can be paused and then resumed to completion, or aborted without any event. The run
 * helper advances the main looper alongside real sleeps, because the server answers on other
 * threads.
 */
package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;
import com.calrefen.android.sdk.YuMeDownloadStatus;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The prefetch of the ad's assets and the cache controls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginDownloadTest {

	private final PluginHarness h = new PluginHarness().startServer();

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void assetsArePrefetchedAndCleared() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.FILLED_DOMAIN);
		// dir.list() returns null if this directory does not exist, so the checks below would then
		// throw instead of failing an assertion.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yume_assets");

		assertEquals("PREROLL AD_READY_TO_PLAY NONE", h.initAd(handler));
		assertEquals(YuMeDownloadStatus.COMPLETED, handler.YuMeCustomHandler_GetDownloadStatus());
		assertEquals(100f, handler.YuMeCustomHandler_GetDownloadedPercentage(), 0f);
		// Once the assets are prefetched, the ad plays from cache, so it is not offered for
		// streaming.
		assertFalse(handler.YuMeCustomHandler_IsStreamingAdAvailableForPlaying());
		assertTrue(dir.list().length > 0);

		handler.YuMeCustomHandler_ClearCache();
		assertEquals(YuMeDownloadStatus.NONE, handler.YuMeCustomHandler_GetDownloadStatus());
		assertEquals(0f, handler.YuMeCustomHandler_GetDownloadedPercentage(), 0f);
		assertEquals(0, dir.list().length);
	}

	@Test
	public void withoutCacheTheAdStreams() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.FILLED_DOMAIN);
		// Set before initAd so that the request and its outcome already have caching off.
		handler.YuMeCustomHandler_SetCacheEnabled(false);

		assertEquals("PREROLL AD_READY_TO_PLAY NONE", h.initAd(handler));
		assertFalse(handler.YuMeCustomHandler_IsCacheEnabled());
		assertTrue(handler.YuMeCustomHandler_IsStreamingAdAvailableForPlaying());
		assertEquals(YuMeDownloadStatus.NONE, handler.YuMeCustomHandler_GetDownloadStatus());
	}

	@Test
	public void pauseResumeAbortAndAutoPrefetch() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.FILLED_DOMAIN);
		handler.YuMeCustomHandler_SetAutoPrefetch(false);
		assertFalse(handler.YuMeCustomHandler_IsAutoPrefetchEnabled());
		assertEquals("PREROLL AD_READY_TO_PLAY NONE", h.initAd(handler));
		// With auto prefetch off, the ad is ready without downloading and so can only stream.
		assertTrue(handler.YuMeCustomHandler_IsStreamingAdAvailableForPlaying());

		handler.YuMeCustomHandler_SetAutoPrefetch(true);
		// Holds back the media response so the download is still running when it is paused or
		// aborted.
		h.server.setMediaDelay(1000);
		handler.YuMeCustomHandler_InitAd(YuMeAdBlockType.PREROLL);
		// Waits until the status leaves NONE, up to 5000 ms, so that the pause acts on a download
		// that has started.
		run(handler, 0);
		handler.YuMeCustomHandler_PauseDownload();
		// During these 1500 ms the paused download must neither progress nor send the ready event.
		run(handler, 1500);
		assertEquals(YuMeDownloadStatus.PAUSED, handler.YuMeCustomHandler_GetDownloadStatus());
		assertEquals(0f, handler.YuMeCustomHandler_GetDownloadedPercentage(), 0f);
		assertTrue(h.events.isEmpty());
		handler.YuMeCustomHandler_ResumeDownload();
		assertEquals("PREROLL AD_READY_TO_PLAY NONE", h.awaitEvent());
		assertEquals(YuMeDownloadStatus.COMPLETED, handler.YuMeCustomHandler_GetDownloadStatus());

		// Empties the cache so the next InitAd has assets to download again.
		handler.YuMeCustomHandler_ClearCache();
		handler.YuMeCustomHandler_InitAd(YuMeAdBlockType.PREROLL);
		run(handler, 0);
		// Unlike a pause, an abort returns the status to NONE and leaves no ad and no event.
		handler.YuMeCustomHandler_AbortDownload();
		run(handler, 1500);
		assertEquals(YuMeDownloadStatus.NONE, handler.YuMeCustomHandler_GetDownloadStatus());
		assertFalse(handler.YuMeCustomHandler_IsAdAvailable());
		assertTrue(h.events.isEmpty());
	}

	/** Runs the main looper ms long, or (0) until a download starts. */
	private static void run(YuMeCustomHandlerInterface handler, long ms) throws Exception {
		// With ms > 0 the loop runs for that fixed time; with 0 it stops once the status leaves
		// NONE or after 5000 ms, returning quietly if no download ever starts.
		for (long t = 0; ms > 0 ? t < ms : t < 5000 && handler.YuMeCustomHandler_GetDownloadStatus() == YuMeDownloadStatus.NONE; t += 20) {
			// Each step moves the looper clock 20 ms and also sleeps 20 ms of real time, so
			// callbacks posted from download threads get run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
