/*
 * Tests the ad request path against the stub server through PluginHarness. A filled domain's
 * preroll becomes ready, and its url keeps the query params that the JSON body does not take.
 * Decimal lat/lon from qsParams land in the body's device geo next to a streaming flag, and device
 * make and model are percent-encoded in the appended request params. An unknown domain fails the
 * request. Private fields and a private method are reached by reflection, so renaming them in the
 * plug-in breaks these tests.
 */
package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** A preroll is requested from the stub ad server, parsed, prefetched and ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginAdRequestTest {

	/**
	 * JUnit creates an instance per test method, so each test gets its own harness and server,
	 * which stop shuts down.
	 */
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
		// The last matching line wins, so if the preroll is requested more than once, the latest
		// request is the one checked.
		for (String line : h.server.requests()) {
			if (line.contains("/dynamic_preroll_playlist.vast2xml")) {
				request = line;
			}
		}
		// the query params the JSON body does not take (age does) go on the url
		assertTrue(request, request.startsWith("POST " + PluginHarness.AD_SERVER
				+ "/dynamic_preroll_playlist.vast2xml?domain=" + PluginHarness.FILLED_DOMAIN + "&uuid="));
		// Requires channel=1 to be the last query param, since the logged line goes on with "
		// 200".
		assertTrue(request, request.contains("&channel=1 200"));
	}

	/** The object at the end of the path of field names. */
	private static Object field(Object o, String... path) throws Exception {
		for (String name : path) {
			// getDeclaredField looks only at the runtime class, so a field declared in a
			// superclass throws NoSuchFieldException.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	@Test
	public void requestCarriesDecimalGeoStreamingAndEncodedDevice() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.FILLED_DOMAIN);
		YuMeAdParams params = PluginHarness.params(PluginHarness.FILLED_DOMAIN);
		// Overwrites the default "age=30&channel=1", so only the coordinates go in through
		// qsParams here.
		params.qsParams = "lat=55.75&lon=-37.62";
		handler.YuMeCustomHandler_ModifyAdParams(params);
		h.initAd(handler);

		Object context = field(handler, "pluginInterface", "pluginInternal");
		JSONObject body = (JSONObject)field(context, "adRequest", "body");
		JSONObject geo = body.getJSONObject("device").getJSONObject("geo");
		// A delta of 0 requires exact equality, so 55.75 must come through as that decimal, not
		// truncated or rounded.
		assertEquals(55.75, geo.getDouble("lat"), 0);
		assertEquals(-37.62, geo.getDouble("lon"), 0);
		// the OS here is version 15
		assertTrue(body.getJSONObject("ext").getJSONObject("player").getBoolean("streaming_video"));

		// The spaces in these values check that they are encoded as %20 rather than '+' or left
		// raw.
		ShadowBuild.setManufacturer("Big Maker");
		ShadowBuild.setModel("Phone 7 Pro");
		Object builder = field(context, "mediaManager");
		Method append = builder.getClass().getDeclaredMethod("appendRequestParams", String.class, YuMeAdBlockType.class);
		append.setAccessible(true);
		// The base url already has a query (?a=1), which is why the appended params are expected
		// to follow an '&'.
		String url = (String)append.invoke(builder, PluginHarness.AD_SERVER + "/?a=1", YuMeAdBlockType.PREROLL);
		assertTrue(url, url.contains("&make=Big%20Maker&model=Phone%207%20Pro&"));
	}

	@Test
	public void unfilledPrerollIsNotReady() throws Exception {
		YuMeCustomHandlerInterface handler = h.init(PluginHarness.UNKNOWN_DOMAIN);

		// The stub server does not fill this domain, so the request fails and no ad becomes
		// available.
		assertEquals("PREROLL AD_NOT_READY REQUEST_FAILED", h.initAd(handler));
		assertFalse(handler.YuMeCustomHandler_IsAdAvailable());
	}
}
