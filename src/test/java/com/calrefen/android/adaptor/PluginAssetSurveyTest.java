package com.calrefen.android.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrefen.android.plugin.player.SurveyHandler;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Image and rich-media base assets, and surveys, through the SDK and the plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginAssetSurveyTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout parent = new FrameLayout(activity);
	/** The app's activity context is an Activity, as the player's orientation handling needs. */
	private final PluginHarness h = new PluginHarness() {
		@Override
		public Context YuMeApp_GetActivityContext() {
			return activity;
		}
	}.startServer();

	@After
	public void stop() {
		h.stop();
	}

	/** Fetches the block's ad of the domain and shows it in parent. */
	private void show(YuMeCustomHandlerInterface handler, YuMeAdBlockType block) throws Exception {
		handler.YuMeCustomHandler_InitAd(block);
		assertEquals(block + " AD_READY_TO_PLAY NONE", h.awaitEvent());
		h.sdk.YuMeSDK_SetParentView(parent);
		h.sdk.YuMeSDK_ShowAd(block);
	}

	/** The rich-media base asset's web view, once its content is loaded, given its command url. */
	private WebView command(String url) throws Exception {
		for (int i = 0; i < 200 && find(parent, WebView.class) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		WebView web = find(parent, WebView.class);
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return web;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** An image preroll shows for its duration; MRAID and VPAID rolls load into the web view and end with their status. */
	@Test
	public void imageAndRichMediaBaseAssets() throws Exception {
		YuMeCustomHandlerInterface handler = h.initWithSdkPlayer("stub_rich");
		show(handler, YuMeAdBlockType.PREROLL);
		assertEquals("PREROLL AD_PLAYING NONE", h.awaitEvent());
		assertTrue(find(parent, ImageView.class).getDrawable() != null);
		assertEquals("PREROLL AD_COMPLETED PLAYBACK_SUCCESS", h.awaitEvent());

		show(handler, YuMeAdBlockType.MIDROLL);
		WebView web = command("mraid://close");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("mraid.open("));
		assertEquals("MIDROLL AD_PLAYING NONE", h.awaitEvent());
		assertEquals("MIDROLL AD_COMPLETED PLAYBACK_SUCCESS", h.awaitEvent());
		parent.removeAllViews(); // as the app does when the ad ends

		show(handler, YuMeAdBlockType.POSTROLL);
		web = command("vpaid://AdStarted");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("function getVPAIDAd(){"));
		assertEquals("POSTROLL AD_PLAYING NONE", h.awaitEvent());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vpaid://AdError?url=x");
		assertEquals("POSTROLL AD_COMPLETED PLAYBACK_FAILED", h.awaitEvent());
	}

	/** The pre-ad survey is fetched and shown and the ad plays when it completes; a post-ad survey error ends the ad. */
	@Test
	public void surveysAroundTheAd() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		YuMeCustomHandlerInterface handler = h.initWithSdkPlayer("stub_survey");
		show(handler, YuMeAdBlockType.PREROLL);
		survey("pre_ad").setSurveyStatus("SURVEY_SHOWN");
		assertTrue(h.events.isEmpty());
		survey("pre_ad").setSurveyStatus("SURVEY_COMPLETE");
		assertEquals("PREROLL AD_PLAYING NONE", h.awaitEvent());
		assertEquals("PREROLL AD_COMPLETED PLAYBACK_SUCCESS", h.awaitEvent());

		show(handler, YuMeAdBlockType.POSTROLL);
		assertEquals("POSTROLL AD_PLAYING NONE", h.awaitEvent());
		survey("post_ad").handleSurveyError();
		assertEquals("POSTROLL AD_COMPLETED PLAYBACK_SUCCESS", h.awaitEvent());
	}

	/** A pre-ad survey shown but never reporting ends when its load timer expires, and the ad plays. */
	@Test
	public void surveyTimesOut() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		show(h.initWithSdkPlayer("stub_survey"), YuMeAdBlockType.MIDROLL);
		survey("pre_ad");
		assertTrue(h.events.isEmpty());
		assertEquals("MIDROLL AD_PLAYING NONE", h.awaitEvent());
		assertEquals("MIDROLL AD_COMPLETED PLAYBACK_SUCCESS", h.awaitEvent());
	}

	/** The survey page shown in parent for the position, by its JS interface. */
	private SurveyHandler survey(String pos) throws Exception {
		WebView web = null;
		for (int i = 0; i < 300 && (web == null || !String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("pos=" + pos)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			web = find(parent, WebView.class);
		}
		return (SurveyHandler) shadowOf(web).getJavascriptInterface("YuMeSurvey");
	}
}
