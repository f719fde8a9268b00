package ru.fenneren.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.fenneren.androidapp.AdBlock;
import ru.fenneren.androidapp.T;
import stub.StubServer;

/** Issues 4 (job 2) and 5 (job 1) from the app: channel 2's "$yume$" preroll through YuMeAdPlayer, the SDK and the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class YuMePrerollTest {
	StubServer server;
	final List<AdController.Event> events = new ArrayList<AdController.Event>();
	YuMeInterface yume = YuMeInterface.getYuMeInterface();
	Activity activity;

	@Before
	public void setUp() {
		server = T.setUp();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		yume.yumeSDK = new YuMeSDK();
		yume.sdkInitialized = false;
	}

	/** The channel's prerolls in an AdController, as the stream screen makes it. */
	AdController startPrerolls() {
		ArrayList<AdBlock> prerolls = T.openChannel(2).getParcelableArrayListExtra("prerolls");
		assertEquals("$yume$", prerolls.get(0).getUrl());
		AdController c = new AdController(activity, prerolls, "preroll");
		activity.setContentView(c);
		c.addControllerEventListener((event, param) -> events.add(event));
		c.init();
		return c;
	}

	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("planeta"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void readyAdPlaysInTheAppsViewThenTheControllerGoesOn() {
		startPrerolls();
		T.waitFor(() -> logged("onAdPlaying()"));
		assertTrue(logged("onAdReadyToPlay()"));
		assertEquals(1, T.requests("/dynamic_preroll_playlist.vast2xml?domain=" + YuMeInterface.DOMAIN_ID));
		// the SDK's video layout, under the plug-in's ad layout, in the app's FrameLayout
		assertTrue(yume.yumeAdPlayer.fLayout.getChildAt(0) instanceof RelativeLayout);

		T.waitFor(() -> events.contains(AdController.Event.ADCONTROLLER_DONE));
		assertTrue(logged("PREROLL AD_COMPLETED PLAYBACK_SUCCESS") && logged("onAdCompleted()"));
		assertTrue(events.contains(AdController.Event.VAST_COMPLETE));
		for (String t : new String[] { "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete" })
			T.waitFor(() -> T.requests("/track/" + t + "?ad=fen-pre-1&domain=" + YuMeInterface.DOMAIN_ID) == 1);
		assertEquals(0, T.requests("/vast/pod"));
	}

	@Test
	public void unfilledDomainIsNotReadyAndTheControllerGoesOn() throws Exception {
		YuMeAdParams params = new YuMeAdParams();
		params.adServerUrl = YuMeInterface.AD_SERVER_URL;
		params.domainId = "no_such_domain";
		yume.activityContext = activity;
		yume.yumeSDK.YuMeSDK_Init(params, yume);
		yume.sdkInitialized = true;
		int pods = T.requests("/vast/pod");

		startPrerolls();
		T.waitFor(() -> T.requests("/vast/pod") > pods);
		assertTrue(logged("PREROLL AD_NOT_READY REQUEST_FAILED") && logged("onAdNotReady()"));
	}
}
