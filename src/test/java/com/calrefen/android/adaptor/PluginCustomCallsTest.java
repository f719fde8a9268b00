/*
 * Checks handler calls that need no ad response: forwarding an event to the publisher's player,
 * the split of requested mime types, the survey, client-data and exclude-list defaults, cookie
 * clearing, and the VAST error code before and after plug-in init.
 */
package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrefen.android.plugin.sdk.YuMePluginInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdSlotType;
import com.calrefen.android.sdk.YuMeAdapterConfig;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;
import com.calrefen.android.sdk.YuMeEventType;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The other custom-handler calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginCustomCallsTest {

	@Test
	public void customCallsAct() throws Exception {
		// No stub server is started, so none of these calls may depend on an ad response.
		PluginHarness h = new PluginHarness();
		YuMeCustomHandlerInterface handler = h.init("d1");

		handler.YuMeCustomHandler_HandleEvent(YuMeEventType.AD_VIEW_RESIZED);
		// The event reaches the harness's VideoPlayer, whose HandleEvent records it in
		// playerEvents.
		assertEquals(Arrays.asList(YuMeEventType.AD_VIEW_RESIZED), h.playerEvents);

		// the video player's types are the successful ones; the rest of the requested types are not
		assertEquals(Arrays.asList("video/mp4"), handler.YuMeCustomHandler_GetRequestedMimeTypes(true));
		// With false, the result holds the requested types the player does not support: video/mp4,
		// which it supports, is absent, and image/png is present.
		List<String> others = handler.YuMeCustomHandler_GetRequestedMimeTypes(false);
		assertFalse(others.contains("video/mp4"));
		assertTrue(others.contains("image/png"));

		assertTrue(handler.YuMeCustomHandler_IsSurveySupported());
		assertEquals(0, handler.YuMeCustomHandler_GetClientDataJSONObj().length());
		assertTrue(handler.YuMeCustomHandler_GetExcludeAdList().isEmpty());

		// The cast requires the process-wide default handler to be a CookieManager; the ad server
		// cookie gives ClearCookies something to remove.
		CookieManager cookies = (CookieManager)CookieManager.getDefault();
		cookies.getCookieStore().add(new URI(PluginHarness.AD_SERVER), new HttpCookie("uid", "42"));
		handler.YuMeCustomHandler_ClearCookies();
		assertTrue(cookies.getCookieStore().getCookies().isEmpty());
	}

	@Test
	public void vastErrorCodeNeedsInit() throws Exception {
		YuMePluginInterfaceImpl plugin = new YuMePluginInterfaceImpl();
		// A plug-in that has not been initialized reports -1.
		assertEquals(-1, plugin.YuMePlugin_GetVASTErrorCode());

		YuMeAdapterConfig config = new YuMeAdapterConfig();
		config.eAdSlotType = YuMeAdSlotType.ROLL;
		config.adParams = PluginHarness.params("d1");
		// Init with a roll slot and the d1 params sets the code to 0 without any request being
		// made.
		plugin.YuMePlugin_Init(config, new YuMeAdaptor());
		assertEquals(0, plugin.YuMePlugin_GetVASTErrorCode());
	}
}
