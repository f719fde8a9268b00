/*
 * Checks the plug-in's init and de-init rules under Robolectric in two ways: through the adaptor
 * that the harness returns as its custom handler, and directly on YuMePluginInterfaceImpl.
 * rollConfig builds the ROLL configs. A dynamic-proxy adapter that answers only context calls
 * stands in front of the plug-in when it is tested alone. The tests expect de-init to drop the
 * stored ad params. They expect a second init without de-init to be refused as "already
 * Initialized", and re-init to take its contexts from the new adapter. Callbacks before init, and
 * init with a null input, are expected to throw YuMePluginException.
 */
package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.calrefen.android.plugin.sdk.YuMePluginAdapterInterface;
import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePluginInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdSlotType;
import com.calrefen.android.sdk.YuMeAdapterConfig;
import com.calrefen.android.sdk.YuMeAdapterHandlerException;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Init and de-init of the plug-in through the adaptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginInitTest {

	/**
	 * Every config here has the ROLL slot type and only the ad params vary; passing null gives the
	 * config that initRejectsMissingInput expects to fail on the ad params.
	 */
	private static YuMeAdapterConfig rollConfig(YuMeAdParams params) {
		YuMeAdapterConfig config = new YuMeAdapterConfig();
		config.eAdSlotType = YuMeAdSlotType.ROLL;
		config.adParams = params;
		return config;
	}

	@Test
	public void initsDeInitsAndInitsAgain() throws Exception {
		PluginHarness h = new PluginHarness();
		// The handler is cast to YuMeAdaptor, so one object is driven through both the custom
		// handler and the adapter handler interfaces.
		YuMeCustomHandlerInterface handler = h.init("d1");
		YuMeAdaptor adaptor = (YuMeAdaptor)handler;

		assertFalse(handler.YuMeCustomHandler_GetVersion().isEmpty());
		YuMeAdParams params = PluginHarness.params("d2");
		handler.YuMeCustomHandler_ModifyAdParams(params);
		// assertSame, not equals: the handler is expected to keep the very params object it was
		// given.
		assertSame(params, handler.YuMeCustomHandler_GetAdParams());

		// De-init is what lets the init below succeed, and the null check shows that it also drops
		// the stored params.
		adaptor.YuMeAdapterHandler_DeInit();
		assertNull(handler.YuMeCustomHandler_GetAdParams());

		// Init after de-init must succeed and store the new params, so the domain read back is
		// "d3".
		adaptor.YuMeAdapterHandler_Init(rollConfig(PluginHarness.params("d3")), h.sdk);
		assertEquals("d3", handler.YuMeCustomHandler_GetAdParams().domainId);
		// A second init with no de-init in between must throw, with a message saying it is already
		// initialized.
		try {
			adaptor.YuMeAdapterHandler_Init(rollConfig(PluginHarness.params("d4")), h.sdk);
			fail();
		} catch (YuMeAdapterHandlerException e) {
			assertTrue(e.getMessage().contains("already Initialized"));
		}
	}

	/** An adapter that gives the context for both context calls, and nothing else. */
	private static YuMePluginAdapterInterface adapter(Context context) {
		// Any method whose name ends in "Context" returns the given context, so activity and
		// application context calls give the same object; every other call returns null.
		return (YuMePluginAdapterInterface)Proxy.newProxyInstance(PluginInitTest.class.getClassLoader(),
				new Class<?>[] { YuMePluginAdapterInterface.class }, (proxy, method, args) -> method.getName().endsWith("Context") ? context : null);
	}

	@Test
	public void reInitAsksTheNewAdapterForItsContexts() throws Exception {
		YuMePluginInterfaceImpl plugin = new YuMePluginInterfaceImpl();
		// Two distinct wrappers around one application, so assertSame can tell which adapter the
		// plug-in asked.
		Context first = new ContextWrapper(RuntimeEnvironment.getApplication());
		Context second = new ContextWrapper(RuntimeEnvironment.getApplication());
		plugin.YuMePlugin_Init(rollConfig(PluginHarness.params("d1")), adapter(first));
		assertSame(first, plugin.YuMePluginBSP_GetActivityContext());

		// After de-init and init with the second adapter, both context getters must return the
		// second wrapper rather than the first.
		plugin.YuMePlugin_DeInit();
		plugin.YuMePlugin_Init(rollConfig(PluginHarness.params("d1")), adapter(second));
		assertSame(second, plugin.YuMePluginBSP_GetActivityContext());
		assertSame(second, plugin.YuMePluginBSP_GetApplicationContext());
	}

	@Test
	public void callbacksWithoutInitThrowThePluginException() {
		YuMePluginInterfaceImpl plugin = new YuMePluginInterfaceImpl();
		try {
			// The plug-in was never initialized, so this callback is expected to throw "not
			// Initialized" whatever its arguments.
			plugin.YuMePluginBSP_GetPlaylistComplete(0, 200, "<VAST version=\"2.0\"/>", 0);
			fail();
		} catch (YuMePluginException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not Initialized"));
		}
	}

	@Test
	public void initRejectsMissingInput() {
		YuMePluginInterfaceImpl plugin = new YuMePluginInterfaceImpl();
		// Each case leaves out one input (the config, the ad params inside it, then the adapter),
		// and each expected message names that missing object.
		assertInitFails(plugin, null, new YuMeAdaptor(), "Invalid Config Params object");
		assertInitFails(plugin, rollConfig(null), new YuMeAdaptor(), "Invalid Ad Params object");
		assertInitFails(plugin, rollConfig(PluginHarness.params("d1")), null, "Invalid YuMePluginAdapterInterface object");
	}

	/**
	 * Fails when init returns normally or when the message lacks the text; the actual message is
	 * passed to assertTrue so a failure shows it.
	 */
	private static void assertInitFails(YuMePluginInterfaceImpl plugin, YuMeAdapterConfig config, YuMeAdaptor adapter, String message) {
		try {
			plugin.YuMePlugin_Init(config, adapter);
			fail();
		} catch (YuMePluginException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
