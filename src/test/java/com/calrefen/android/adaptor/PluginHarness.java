package com.calrefen.android.adaptor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;
import com.calrefen.android.sdk.YuMeEventType;
import com.calrefen.android.sdk.YuMeSDK;
import com.calrefen.android.sdk.YuMeSDKVideoPlayerInterface;
import com.calrefen.android.sdk.YuMeVideoPlayerInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * The SDK stand-in with the plug-in behind it, as the app joins them: records the events the app
 * gets and hands over a video player playing mp4; the stub server answers through the proxy.
 */
class PluginHarness implements YuMeAppInterface {
	static final String AD_SERVER = "http://plugin-ads.stub.example";
	/** A domain the stub ad server fills, and one it does not know. */
	static final String FILLED_DOMAIN = "stub_domain";
	static final String UNKNOWN_DOMAIN = "no_such_domain";

	final List<String> events = new ArrayList<String>();
	final List<YuMeEventType> playerEvents = new ArrayList<YuMeEventType>();
	final YuMeSDK sdk = new YuMeSDK();
	StubServer server;

	PluginHarness startServer() {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return this;
	}

	void stop() {
		if (server != null) {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	static YuMeAdParams params(String domain) {
		YuMeAdParams params = new YuMeAdParams();
		params.adServerUrl = AD_SERVER;
		params.domainId = domain;
		params.qsParams = "age=30&channel=1";
		return params;
	}

	YuMeCustomHandlerInterface init(String domain) throws Exception {
		YuMeCustomHandlerInterface handler = initWithSdkPlayer(domain);
		handler.YuMeCustomHandler_SetVideoPlayerHandle(new VideoPlayer());
		return handler;
	}

	/** Init keeping the SDK's own video player. */
	YuMeCustomHandlerInterface initWithSdkPlayer(String domain) throws Exception {
		sdk.YuMeSDK_Init(params(domain), this);
		return sdk.YuMeSDK_GetCustomHandler();
	}

	/** Runs the main looper, its clock with real time, until an event arrives (the answers come from other threads). */
	String awaitEvent() throws InterruptedException {
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return events.isEmpty() ? null : events.remove(0);
	}

	String initAd(YuMeCustomHandlerInterface handler) throws Exception {
		events.clear();
		handler.YuMeCustomHandler_InitAd(YuMeAdBlockType.PREROLL);
		return awaitEvent();
	}

	@Override
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus) {
		events.add(adBlockType + " " + adEvent + " " + adStatus);
	}

	@Override
	public Context YuMeApp_GetApplicationContext() {
		return RuntimeEnvironment.getApplication();
	}

	@Override
	public Context YuMeApp_GetActivityContext() {
		return RuntimeEnvironment.getApplication();
	}

	/** The publisher's player: plays mp4, records the events handed to it. */
	class VideoPlayer implements YuMeVideoPlayerInterface {
		public List<String> YuMeVideoPlayer_GetSupportedMimeTypes() { return new ArrayList<String>(Arrays.asList("video/mp4")); }
		public RelativeLayout YuMeVideoPlayer_Start(String url, boolean isLocal, int sec, YuMeSDKVideoPlayerInterface l) { return null; }
		public void YuMeVideoPlayer_Stop() { }
		public void YuMeVideoPlayer_Pause() { }
		public void YuMeVideoPlayer_Resume() { }
		public int YuMeVideoPlayer_GetDuration() { return 0; }
		public int YuMeVideoPlayer_GetCurrentPosition() { return 0; }
		public void YuMeVideoPlayer_GetVideoResolution(int[] resolution) { }
		public void YuMeVideoPlayer_HandleEvent(YuMeEventType eventType) { playerEvents.add(eventType); }
	}
}
