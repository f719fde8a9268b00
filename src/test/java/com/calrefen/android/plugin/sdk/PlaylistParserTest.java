/*
 * Checks that PlaylistParser turns a VAST 2.0 preroll playlist into Ad objects under Robolectric.
 * Each test builds a parser over a PluginContext wrapping a YuMePluginInterfaceImpl, parses
 * PLAYLIST or a broken document, and inspects the first ad's content, creative, trackers,
 * viewability, custom elements and surveys. Surveys are read only in the test that sets the
 * context's surveyInterface. The last test shows the two failure results: an empty list and null.
 */
package com.calrefen.android.plugin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrefen.android.sdk.YuMeAdBlockType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistParserTest {

	/**
	 * Written with the XML entity &amp; because it is spliced into the playlist markup; assertions
	 * compare against the decoded form, which has a plain ampersand.
	 */
	private static final String T = "http://ads.stub.example/track?ad=a1&amp;ev=";

	/** A preroll playlist in the form the stub ad server serves; a second Ad is never read. */
	static final String PLAYLIST = "<VAST version=\"2.0\"><Ad id=\"a1\"><InLine><AdSystem>stub</AdSystem>"
			+ "<Error>" + T + "error</Error><Impression>" + T + "impression</Impression>"
			+ "<Creatives><Creative sequence=\"1\" AdID=\"c1\"><Linear><Duration>00:00:15</Duration>"
			+ "<TrackingEvents><Tracking event=\"start\">" + T + "start</Tracking>"
			+ "<Tracking event=\"complete\">" + T + "complete</Tracking></TrackingEvents>"
			+ "<VideoClicks><ClickThrough>http://shop.stub.example/</ClickThrough>"
			+ "<ClickTracking>" + T + "click</ClickTracking></VideoClicks>"
			+ "<MediaFiles><MediaFile id=\"m1\" delivery=\"progressive\" type=\"video/mp4\" bitrate=\"300\" width=\"640\" height=\"360\">"
			+ "http://cdn.stub.example/ads/a1.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
			+ "<Extensions><Extension type=\"yume\">"
			+ "<ViewabilityTracker ycpv=\"0\" ycpd=\"3\">" + T + "viewable</ViewabilityTracker>"
			+ "<Survey provider=\"yume\" position=\"postad\" timeout=\"40\">http://ads.stub.example/survey?yume_request_timeout=4&amp;yume_load_timeout=8</Survey>"
			+ "<CustomElements><CustomElement><Name>moreinfo</Name><Type>buttons/icons</Type>"
			+ "<Region xPercentage=\"80\" position=\"1\">bottom_right</Region>"
			+ "<StaticResource creativeType=\"image/png\">http://cdn.stub.example/ads/more.png</StaticResource>"
			+ "</CustomElement></CustomElements></Extension></Extensions></InLine></Ad>"
			+ "<Ad id=\"a2\"><InLine/></Ad></VAST>";

	/**
	 * A fresh parser and context on every call, so no parse state carries over between tests;
	 * unlike readsSurveyWhenTheSurveyServiceIsThere, the context's surveyInterface is left as
	 * constructed.
	 */
	private static PlaylistParser parser() {
		return new PlaylistParser(new PluginContext(new YuMePluginInterfaceImpl()));
	}

	@Test
	public void parsesInlineAdWithExtension() {
		ArrayList<Ad> ads = parser().parse(PLAYLIST, YuMeAdBlockType.PREROLL, false);

		// One ad although the document holds two Ad elements, a1 and the empty a2.
		assertEquals(1, ads.size());
		Ad ad = ads.get(0);
		assertEquals("a1", ad.adContent.getAdId());
		// The Duration text 00:00:15 comes back as 15 seconds.
		assertEquals(15, ad.adContent.getDuration());
		// Media files are looked up by their URL; the bitrate attribute "300" becomes the int 300.
		MediaFile file = ad.creative.getMediaFile("http://cdn.stub.example/ads/a1.mp4");
		assertEquals(300, file.getBitrate());
		assertEquals("http://shop.stub.example/", ad.trackingEvents.getClickUrl());
		// The Tracking element with event "start" lands under TrackerEvent.ZERO, and its URL comes
		// back with the entity decoded, ending in "ad=a1&ev=start".
		assertEquals(T.replace("&amp;", "&") + "start", ad.trackingEvents.getTracker(TrackerEvent.ZERO).getUrls().get(0));
		// The playlist has exactly one Impression element, so the impression tracker holds one
		// URL.
		assertEquals(1, ad.trackingEvents.getTracker(TrackerEvent.IMPRESSION).getUrls().size());
		// ycpv 0 falls back to the default percentage
		assertEquals(50, ad.viewability.getMinReqMRCPercentage());
		// Unlike ycpv, ycpd="3" is nonzero and is used as the minimum duration in seconds.
		assertEquals(3, ad.viewability.getMinReqMRCDurationSecs());

		// The playlist has a single CustomElement, so taking the first map value does not depend
		// on iteration order.
		CustomElement element = ad.customElements.getElements().values().iterator().next();
		// The Name text "moreinfo" maps to ElementAction.MOREINFO and the Region text
		// "bottom_right" maps to ElementPosition.BOTTOM_RIGHT.
		assertEquals(ElementAction.MOREINFO, element.action);
		assertEquals(ElementPosition.BOTTOM_RIGHT, element.position);
		assertTrue(ad.adContent.active);
	}

	@Test
	public void readsSurveyWhenTheSurveyServiceIsThere() {
		PluginContext context = new PluginContext(new YuMePluginInterfaceImpl());
		// A dynamic proxy whose every method returns null; the parser only needs a survey
		// interface to be present, not to do anything.
		context.surveyInterface = (YuMeSurveyInterface)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { YuMeSurveyInterface.class }, (proxy, method, args) -> null);

		// The survey is keyed "post_ad" even though the Survey element's position attribute reads
		// "postad".
		Survey survey = new PlaylistParser(context).parse(PLAYLIST, YuMeAdBlockType.PREROLL, false).get(0).surveys.get("post_ad");

		assertEquals("post_ad", survey.id);
		// Worked mapping: yume_request_timeout=4 in the survey URL gives timeout 4,
		// yume_load_timeout=8 gives shownInterval 8, and the element's timeout="40" attribute
		// gives completeInterval 40.
		assertEquals(4, survey.timeout);
		assertEquals(8, survey.shownInterval);
		assertEquals(40, survey.completeInterval);
	}

	@Test
	public void unfilledAndBrokenPlaylists() {
		// A VAST root without any Ad is an unfilled playlist and yields an empty list rather than
		// null.
		assertEquals(0, parser().parse("<VAST version=\"2.0\"/>", YuMeAdBlockType.PREROLL, false).size());
		// Truncated XML yields null instead of throwing, so callers have to check for null as well
		// as for emptiness.
		assertNull(parser().parse("<VAST><Ad", YuMeAdBlockType.PREROLL, false));
	}
}
