package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrefen.android.sdk.YuMeCustomHandlerInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 4, job 2: a preroll is requested from the stub ad server, parsed, prefetched and ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginAdRequestTest {

	private final PluginHarness h = new PluginHarness().startServer();

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void prerollBecomesReady() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.FILLED_DOMAIN);

		assertEquals("PREROLL AD_READY_TO_PLAY NONE", h.initAd(handler));
		assertTrue(handler.YuMeCustomHandler_IsAdAvailable());

		String request = null;
		for (String line : h.server.requests()) {
			if (line.contains("/dynamic_preroll_playlist.vast2xml")) {
				request = line;
			}
		}
		// the query params the JSON body does not take (age does) go on the url
		assertTrue(request, request.startsWith("POST " + PluginHarness.AD_SERVER
				+ "/dynamic_preroll_playlist.vast2xml?domain=" + PluginHarness.FILLED_DOMAIN + "&uuid="));
		assertTrue(request, request.contains("&channel=1 200"));
	}

	@Test
	public void unfilledPrerollIsNotReady() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.UNKNOWN_DOMAIN);

		assertEquals("PREROLL AD_NOT_READY REQUEST_FAILED", h.initAd(handler));
		assertFalse(handler.YuMeCustomHandler_IsAdAvailable());
	}
}
