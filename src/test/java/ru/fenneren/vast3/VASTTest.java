/*
 * Tests of VAST.fromXML and VAST.toString on hand-written XML; each document goes through a DOM
 * parse in read, and the results are checked through the getters of Ad, InLine, Wrapper and
 * Linear. INLINE packs the hard cases into one inline ad: CDATA, an escaped ampersand, whitespace
 * around a media URL and a repeated extension type. assertInline holds the checks that the first
 * read and the round trip share.
 */
package ru.fenneren.vast3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class VASTTest {

	/**
	 * The first MediaFile wraps its CDATA in a newline and spaces, the second Tracking has an
	 * escaped &amp;, and skipTime appears twice (00:05, then 00:07).
	 */
	private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"a1\" sequence=\"1\"><InLine>"
			+ "<AdSystem version=\"2\">Sys</AdSystem><AdTitle>T</AdTitle>"
			+ "<Error><![CDATA[http://ads.example/err?c=[ERRORCODE]]]></Error>"
			+ "<Impression><![CDATA[http://ads.example/imp?a=1&b=2]]></Impression>"
			+ "<Creatives><Creative id=\"c1\"><Linear skipoffset=\"00:00:05\"><Duration>00:01:30.250</Duration>"
			+ "<TrackingEvents><Tracking event=\"start\"><![CDATA[http://ads.example/start]]></Tracking>"
			+ "<Tracking event=\"firstQuartile\">http://ads.example/q1?x=1&amp;y=2</Tracking></TrackingEvents>"
			+ "<VideoClicks><ClickThrough><![CDATA[http://shop.example/]]></ClickThrough>"
			+ "<ClickTracking>http://ads.example/click</ClickTracking></VideoClicks>"
			+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">\n"
			+ "  <![CDATA[http://cdn.example/ad.mp4]]>\n</MediaFile>"
			+ "<MediaFile type=\"video/3gpp\">http://cdn.example/ad.3gp</MediaFile></MediaFiles>"
			+ "</Linear></Creative></Creatives>"
			+ "<Extensions><Extension type=\"skipTime\"><![CDATA[00:05]]></Extension>"
			+ "<Extension type=\"linkTxt\">Go</Extension><Extension type=\"skipTime\">00:07</Extension></Extensions>"
			+ "</InLine></Ad></VAST>";

	private static VAST read(String xml) throws Exception {
		// The bytes are written as UTF-8 and parsed from a stream, so fromXML receives a DOM
		// Document.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// normalize joins adjacent text nodes before fromXML reads element text.
		doc.getDocumentElement().normalize();
		return VAST.fromXML(doc);
	}

	private static void assertInline(VAST vast) {
		Ad ad = vast.getAds().get(BigInteger.ONE);
		assertNull(ad.getWrapper());
		InLine inLine = ad.getInLine();
		// CDATA content is kept as written, with a raw & between its parameters.
		assertEquals("http://ads.example/imp?a=1&b=2", inLine.getImpression());
		// The [ERRORCODE] macro is kept as literal text, not replaced.
		assertEquals("http://ads.example/err?c=[ERRORCODE]", inLine.getError());
		Linear linear = inLine.getCreatives().get(0).getLinear();
		// Duration is given in milliseconds: 00:01:30.250 gives 60000 + 30000 + 250 = 90250.
		assertEquals(90250, linear.getDuration());
		assertEquals("start", linear.getTrackingEvents().get(0).getEvent());
		// The &amp; entity comes out as a plain &.
		assertEquals("http://ads.example/q1?x=1&y=2", linear.getTrackingEvents().get(1).getValue());
		assertEquals("http://shop.example/", linear.getVideoClicks().getClickThrough().getValue());
		assertEquals(2, linear.getMediaFiles().size());
		// The whitespace around the CDATA is gone, so the value is exactly the URL.
		assertEquals("http://cdn.example/ad.mp4", linear.getMediaFiles().get(0).getValue());
	}

	@Test
	public void readsInLineAd() throws Exception {
		VAST vast = read(INLINE);
		assertEquals("3.0", vast.getVersion());
		assertEquals(1, vast.getAds().size());
		assertInline(vast);
		assertEquals("00:00:05", vast.getAds().get(BigInteger.ONE).getInLine().getCreatives().get(0).getLinear().getSkipoffset());
	}

	@Test
	public void extensionsAreKeyedByTypeAndLaterTypeReplaces() throws Exception {
		InLine inLine = read(INLINE).getAds().get(BigInteger.ONE).getInLine();
		List<String> types = new ArrayList<String>(inLine.getExtensions().keySet());
		// Three Extension elements give two keys, because both skipTime entries share one key.
		assertEquals(2, types.size());
		// skipTime stays first, in the place of its first entry, even though its value was
		// replaced.
		assertEquals("skipTime", types.get(0));
		// The later skipTime (00:07) replaces the earlier one (00:05).
		assertEquals("00:07", inLine.getExtensions().get("skipTime").getValue());
		assertEquals("Go", inLine.getExtensions().get("linkTxt").getValue());
	}

	@Test
	public void readsWrapperAd() throws Exception {
		VAST vast = read("<VAST version=\"3.0\"><Ad sequence=\"1\"><Wrapper><AdSystem>S</AdSystem>"
				+ "<VASTAdTagURI><![CDATA[http://ads.example/tag?p=1&q=2]]></VASTAdTagURI>"
				+ "<Impression>http://ads.example/wimp</Impression>"
				+ "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"complete\">http://ads.example/done</Tracking>"
				+ "</TrackingEvents></Linear></Creative></Creatives>"
				+ "<Extensions><Extension type=\"addClick\">http://ads.example/add</Extension></Extensions>"
				+ "</Wrapper></Ad></VAST>");
		Ad ad = vast.getAds().get(BigInteger.ONE);
		assertNull(ad.getInLine());
		Wrapper wrapper = ad.getWrapper();
		// In the wrapper, the ad tag URI is read from CDATA just as InLine fields are.
		assertEquals("http://ads.example/tag?p=1&q=2", wrapper.getVASTAdTagURI());
		assertEquals("http://ads.example/wimp", wrapper.getImpression());
		assertEquals("complete", wrapper.getCreatives().get(0).getLinear().getTrackingEvents().get(0).getEvent());
		assertEquals("http://ads.example/add", wrapper.getExtensions().get("addClick").getValue());
	}

	@Test
	public void severalAdsAreKeyedBySequence() throws Exception {
		VAST vast = read("<VAST version=\"3.0\">"
				+ "<Ad id=\"x\" sequence=\"2\"><InLine><Impression>i2</Impression></InLine></Ad>"
				+ "<Ad id=\"y\" sequence=\"1\"><InLine><Impression>i1</Impression></InLine></Ad>"
				+ "<Ad sequence=\"2\"><Wrapper><VASTAdTagURI>w</VASTAdTagURI></Wrapper></Ad>"
				+ "<Ad><InLine><Impression>n</Impression></InLine></Ad></VAST>");
		List<BigInteger> keys = new ArrayList<BigInteger>(vast.getAds().keySet());
		// Four ads give three keys: the second sequence 2 ad replaces the first, and the ad
		// without a sequence sits under null.
		assertEquals(3, keys.size());
		// Keys are in order of first appearance, so 2 comes before 1.
		assertEquals(BigInteger.valueOf(2), keys.get(0));
		assertEquals(BigInteger.ONE, keys.get(1));
		assertNull(keys.get(2));
		assertEquals("i1", vast.getAds().get(BigInteger.ONE).getInLine().getImpression());
		// The value for key 2 is the later Wrapper ad, not the first InLine ad.
		assertEquals("w", vast.getAds().get(BigInteger.valueOf(2)).getWrapper().getVASTAdTagURI());
	}

	@Test
	public void rootOtherThanVastGivesNoAds() throws Exception {
		VAST vast = read("<VideoAdServingTemplate version=\"2.0\"><Ad sequence=\"1\"><InLine/></Ad></VideoAdServingTemplate>");
		// The version is still read from a root other than VAST, but that root's Ad elements are
		// not read.
		assertEquals("2.0", vast.getVersion());
		assertTrue(vast.getAds().isEmpty());
	}

	@Test
	public void toXmlReadsBackTheSameDocument() throws Exception {
		String xml = read(INLINE).toString();
		// toString writes the duration back in its hh:mm:ss.mmm form, not as 90250.
		assertTrue(xml, xml.contains("<Duration>00:01:30.250</Duration>"));
		VAST again = read(xml);
		assertEquals("3.0", again.getVersion());
		assertInline(again);
		// After the round trip, the extension map holds only the surviving skipTime value, 00:07.
		assertEquals("00:07", again.getAds().get(BigInteger.ONE).getInLine().getExtensions().get("skipTime").getValue());
	}
}
