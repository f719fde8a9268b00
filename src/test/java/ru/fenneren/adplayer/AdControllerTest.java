/*
 * Tests AdController's walk through its AdBlocks and the AdPlayer it creates under Robolectric.
 * The covered cases are wrapper resolution, skipping tags without an ad, pods played in sequence,
 * quartile order, the end of progress polling, the screen-size macro and falling back from the
 * YuMe provider. T supplies the stub server's base URL, counts logged requests and polls
 * conditions with waitFor. Playback is faked through ShadowVideoView: a test sets the duration,
 * fires the prepared listener and seeks. Tests that replace the shared YuMeInterface's yumeSDK put
 * a new YuMeSDK back in finally.
 */
package ru.fenneren.adplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import ru.fenneren.adplayer.AdController.Event;
import ru.fenneren.androidapp.AdBlock;
import ru.fenneren.androidapp.T;
import ru.fenneren.vast3.VAST;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	String base;
	Activity host;
	final List<Event> events = new ArrayList<Event>();

	@Before
	public void setUp() {
		// The server base is fetched again per test, so tags can be written as paths.
		base = T.setUp().base();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** An ad controller on the host screen for these ad tags ("/..." on the stub server), started. */
	AdController start(String... tags) {
		ArrayList<AdBlock> blocks = new ArrayList<AdBlock>();
		for (String tag : tags)
			blocks.add(new AdBlock(tag.startsWith("/") ? base + tag : tag));
		AdController c = new AdController(host, blocks, "preroll");
		host.setContentView(c);
		// Only the event is recorded; the second listener argument is ignored.
		c.addControllerEventListener((e, o) -> events.add(e));
		c.init();
		return c;
	}

	/** Starts the tags and returns once an ad video is set. */
	AdController play(String... tags) {
		final AdController c = start(tags);
		// init() fetches asynchronously, so this waits until the player has a video view.
		T.waitFor(() -> c.adPlayer != null && c.adPlayer.videoView != null);
		return c;
	}

	/** A controller without providers on the host screen, handed these Ad elements ("{base}" is the stub server). */
	AdController handle(String ads) throws Exception {
		// With no blocks, handleVAST is the only source of ads.
		AdController c = new AdController(host, new ArrayList<AdBlock>(), "preroll");
		host.setContentView(c);
		c.addControllerEventListener((e, o) -> events.add(e));
		// Every "{base}" becomes the server URL, and the Ad elements are wrapped in a VAST 3.0
		// root.
		String xml = "<VAST version=\"3.0\">" + ads.replace("{base}", base) + "</VAST>";
		c.handleVAST(VAST.fromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))));
		return c;
	}

	static boolean playing(AdController c, String media) {
		// Compares only the URL's end because the base varies between runs.
		return c.adPlayer != null && c.adPlayer.videoView != null && shadowOf(c.adPlayer.videoView).getVideoURIString().endsWith(media);
	}

	void at(final AdPlayer p, int ms, final Event e) {
		p.videoView.seekTo(ms);
		T.waitFor(() -> events.contains(e));
	}

	@Test
	public void wrapperAdPlaysWithControlsAndSendsTrackingInOrder() throws Exception {
		AdPlayer p = play("/vast/wrapper?ad=1").adPlayer;
		// The wrapper's inline tag was fetched once, with an lpdid parameter appended.
		assertEquals(1, T.requests("/vast/inline?ad=1&lpdid="));
		assertEquals("Visit the site", p.btnGo.getText().toString());
		ShadowVideoView v = shadowOf(p.videoView);
		assertTrue(v.getVideoURIString().endsWith("/ads/media/ad1.mp4"));
		// With a 15000 ms duration the quartiles fall at 3750, 7500 and 11250 ms, so the seeks to
		// 4000, 8000 and 12000 each pass one of them.
		v.setDuration(15000);
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(v.getVideoURIString());
		mp.prepare();
		// Firing the prepared listener with a prepared MediaPlayer starts playback and the
		// progress polling.
		v.getOnPreparedListener().onPrepared(mp);
		T.waitFor(() -> events.contains(Event.VAST_START));
		assertEquals(View.VISIBLE, p.btnClose.getVisibility());
		at(p, 4000, Event.VAST_FIRSTQUARTILE);

		// Two taps send mute and then unmute.
		p.btnMute.performClick();
		p.btnMute.performClick();
		p.btnGo.performClick();
		Intent landing = shadowOf(host).getNextStartedActivity();
		assertTrue(landing.getDataString().endsWith("/landing/1"));
		// A second prepared callback plays the return from the landing page; the resume button
		// then continues.
		v.getOnPreparedListener().onPrepared(mp); // back from the landing page
		p.btnResume.performClick();
		at(p, 8000, Event.VAST_MIDPOINT);
		at(p, 12000, Event.VAST_THIRDQUARTILE);
		at(p, 15000, Event.ADCONTROLLER_DONE);
		assertEquals(Arrays.asList(Event.VAST_CREATIVEVIEW, Event.VAST_IMPRESSION, Event.VAST_START), events.subList(0, 3));
		assertTrue(events.containsAll(Arrays.asList(Event.VAST_MUTE, Event.VAST_UNMUTE, Event.VAST_CLICK, Event.VAST_PAUSE, Event.VAST_RESUME)));
		assertEquals(Arrays.asList(Event.VAST_COMPLETE, Event.ADCONTROLLER_DONE), events.subList(events.size() - 2, events.size()));
		// Each event is tracked once on the inline URL and once on the wrapper's URL. The trailing
		// space keeps "?ad=1 " from also matching "?ad=1&wrapper=1".
		for (String t : new String[] { "impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute", "unmute", "pause", "resume" }) {
			final String hit = "/track/" + t + "?ad=1";
			T.waitFor(() -> T.requests(hit + " ") == 1 && T.requests(hit + "&wrapper=1 ") == 1);
		}
		T.waitFor(() -> T.requests("/track/addClick?ad=1") == 1);
	}

	@Test
	public void providersWithoutAnAdAreSkippedAndAFailedAdEndsTheController() {
		// The first two tags yield no ad, so the third, ad 2, plays.
		AdController c = play("$yandex$", "/vast/empty", "/vast/inline?ad=2");
		assertEquals(1, T.requests("/vast/empty?lpdid="));
		assertTrue(shadowOf(c.adPlayer.videoView).getVideoURIString().endsWith("/ads/media/ad2.mp4"));
		// A video error gives creativeView, error and done, and no further ad plays.
		shadowOf(c.adPlayer.videoView).getOnErrorListener().onError(null, 1, 0);
		assertEquals(Arrays.asList(Event.VAST_CREATIVEVIEW, Event.VAST_ERROR, Event.ADCONTROLLER_DONE), events);
		T.waitFor(() -> T.requests("/track/error?ad=2") == 1);
	}

	@Test
	public void yumeInitFailureMovesOnToThePodWhoseAdsPlayInSequence() {
		YuMeInterface yume = YuMeInterface.getYuMeInterface();
		// Uninitialized, so the controller calls YuMeSDK_Init, which this override makes throw.
		yume.sdkInitialized = false;
		yume.yumeSDK = new YuMeSDK() { // as without the plug-in's adaptor
			@Override
			public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException {
				throw new YuMeException("no adaptor");
			}
		};
		try {
			AdController c = play("$yume$", "/vast/pod");
			assertSame(host, yume.YuMeApp_GetActivityContext());
			// The failed init is reported as VAST_ERROR before the pod's first ad.
			assertEquals(Event.VAST_ERROR, events.get(0));
			assertTrue(shadowOf(c.adPlayer.videoView).getVideoURIString().endsWith("/ads/media/ad1.mp4"));
			// Closing moves to the next ad in the pod; after the second the controller is done,
			// and the pod was fetched only once.
			c.adPlayer.btnClose.performClick();
			assertTrue(shadowOf(c.adPlayer.videoView).getVideoURIString().endsWith("/ads/media/ad2.mp4"));
			c.adPlayer.btnClose.performClick();
			assertEquals(Event.ADCONTROLLER_DONE, events.get(events.size() - 1));
			assertEquals(1, T.requests("/vast/pod"));
		} finally {
			yume.yumeSDK = new YuMeSDK();
		}
	}

	@Test
	public void quartilesFireOnePerUpdateInOrder() {
		AdPlayer p = play("/vast/inline?ad=2").adPlayer;
		// The task is created but never executed; onProgressUpdate is called directly.
		AdPlayer.ProgressTask task = p.new ProgressTask();
		events.clear();
		// After 0 comes 100 five times, yet each update advances just one step: start, three
		// quartiles, complete, then done.
		for (int percent : new int[] { 0, 100, 100, 100, 100, 100 })
			task.onProgressUpdate(percent);
		assertEquals(Arrays.asList(Event.VAST_START, Event.VAST_FIRSTQUARTILE, Event.VAST_MIDPOINT, Event.VAST_THIRDQUARTILE,
				Event.VAST_COMPLETE, Event.ADCONTROLLER_DONE), events);
	}

	/** A lone ad without a sequence, wrappers without creatives or a Linear, inline ads without VideoClicks or media files. */
	@Test
	public void adsWithoutOptionalPartsPlayOrFailAndTheControllerGoesOn() throws Exception {
		// A lone wrapper with no sequence attribute still resolves and plays ad 1.
		AdController lone = handle("<Ad><Wrapper><VASTAdTagURI>{base}/vast/inline?ad=1</VASTAdTagURI></Wrapper></Ad>");
		T.waitFor(() -> playing(lone, "/ads/media/ad1.mp4"));
		// In this three-ad pod, the first is a wrapper whose Creative is empty and resolves to ad
		// 2. The second is an inline ad without VideoClicks. The third has a Linear without media
		// files.
		AdController c = handle("<Ad sequence=\"1\"><Wrapper><VASTAdTagURI>{base}/vast/inline?ad=2</VASTAdTagURI><Creatives><Creative/></Creatives></Wrapper></Ad>"
				+ "<Ad sequence=\"2\"><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>{base}/ads/media/ad1.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>"
				+ "<Ad sequence=\"3\"><InLine><Error>{base}/track/error?ad=3</Error><Creatives><Creative><Linear/></Creative></Creatives></InLine></Ad>");
		T.waitFor(() -> playing(c, "/ads/media/ad2.mp4"));
		c.adPlayer.btnClose.performClick();
		assertTrue(playing(c, "/ads/media/ad1.mp4"));
		events.clear();
		c.adPlayer.btnClose.performClick();
		// Closing the second ad gives close, then the third ad's creativeView and error, then
		// done.
		assertEquals(Arrays.asList(Event.VAST_CLOSE, Event.VAST_CREATIVEVIEW, Event.VAST_ERROR, Event.ADCONTROLLER_DONE), events);
		T.waitFor(() -> T.requests("/track/error?ad=3") == 1);
	}

	/** Hiding the ad's view ends its progress polling without a false quartile or complete. */
	@Test
	public void hiddenAdSendsNoFurtherProgressEvents() throws Exception {
		AdController c = play("/vast/inline?ad=2");
		AdPlayer p = c.adPlayer;
		ShadowVideoView v = shadowOf(p.videoView);
		v.setDuration(10000);
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(v.getVideoURIString());
		mp.prepare();
		v.getOnPreparedListener().onPrepared(mp);
		T.waitFor(() -> events.contains(Event.VAST_START));
		// Hiding the controller ends the progress task, and no quartile or complete follows start.
		c.setVisibility(View.GONE);
		T.waitFor(() -> p.progressTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(Arrays.asList(Event.VAST_CREATIVEVIEW, Event.VAST_IMPRESSION, Event.VAST_START), events);
	}

	/** A 1920x1080 xhdpi display: screen size band 4, and the ad's texts are dpToPx pixels, not scaled again. */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
	public void largeDenseDisplayGetsTheTopBandAndUnscaledText() {
		AdPlayer p = play("/vast/inline?ad=2&ss=$screen_size$").adPlayer;
		// The $screen_size$ macro in the tag was replaced with 4.
		assertEquals(1, T.requests("/vast/inline?ad=2&ss=4&lpdid="));
		float px = AdPlayer.dpToPx(host, 10);
		assertEquals(px, p.btnGo.getTextSize(), 0.01f);
		assertEquals(px, p.btnClose.getTextSize(), 0.01f);
	}

	/** A ready YuMe ad that the SDK then has not, or cannot show, gives way to the next provider. */
	@Test
	public void yumeAdNotAvailableOrNotShownMovesOn() {
		final YuMeInterface yume = YuMeInterface.getYuMeInterface();
		try {
			for (final boolean available : new boolean[] { false, true }) {
				yume.sdkInitialized = true; // its init is skipped, so the stand-in has no adaptor and showing fails
				yume.yumeSDK = new YuMeSDK() {
					@Override
					public void YuMeSDK_InitAd(final YuMeAdBlockType block) {
						// The ready event is posted to the main looper rather than delivered
						// inside the call.
						new Handler(Looper.getMainLooper()).post(() -> yume.YuMeApp_EventListener(block, YuMeAdEvent.AD_READY_TO_PLAY, YuMeAdStatus.NONE));
					}

					@Override
					public boolean YuMeSDK_IsAdAvailable(YuMeAdBlockType block) {
						return available;
					}
				};
				events.clear();
				// Both rounds end with ad 2 playing. VAST_ERROR appears only when the ad was
				// reported available and showing it then failed; when unavailable, the controller
				// moves on without an error.
				assertTrue(playing(play("$yume$", "/vast/inline?ad=2"), "/ads/media/ad2.mp4"));
				assertEquals(available, events.contains(Event.VAST_ERROR));
			}
		} finally {
			// The interface is shared, so its SDK and init flag are restored for later tests.
			yume.yumeSDK = new YuMeSDK();
			yume.sdkInitialized = false;
		}
	}
}
