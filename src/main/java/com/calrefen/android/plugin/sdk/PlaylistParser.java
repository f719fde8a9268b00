/*
 * Turns a VAST playlist string into at most one Ad. parseAds feeds each document through one
 * VastXmlHandler that shares an AdContext; after each document, takeLinear merges the first Linear
 * into the ad and clears the context's linears. When the handler reports a Wrapper with a
 * VASTAdTagURI, the next document is fetched over HTTP and parsed with the same handler, so
 * trackers from every Wrapper layer add up on the one ad. The loop stops when no such URI is left
 * or the wrapper count passes the limit, and banner results are then filtered and handed to the
 * banner controller.
 */
package com.calrefen.android.plugin.sdk;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdSlotType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses a VAST playlist with VastXmlHandler into its ad, following Wrapper documents to their
 * InLine. Banner playlists go on to the banner handler of the plug-in context.
 */
final class PlaylistParser {

	private static final int DEFAULT_MAX_WRAPPERS = 5;
	private static final int WRAPPER_TIMEOUT_MS = 10000;

	private final Logger logger = Logger.getInstance();
	private final PluginContext pluginContext;

	PlaylistParser(PluginContext pluginContext) {
		this.pluginContext = pluginContext;
	}

	/**
	 * Returns the playlist's ad (only the first Ad is read), an empty list when it holds none, or
	 * null when it cannot be parsed.
	 */
	final ArrayList<Ad> parse(String playlist, YuMeAdBlockType adBlockType, boolean isPrefetch) {
		ArrayList<Ad> ads = null;
		try {
			ads = parseAds(playlist, adBlockType, isPrefetch);
		} catch (Exception e) {
			logger.error("Playlist Parsing Failed: " + e);
		}

		// The banner handler gets an ad only if it passes both checks, and it gets null rather
		// than an empty list when parsing failed or no ad passed; the caller still receives the
		// unfiltered list.
		if (adBlockType == YuMeAdBlockType.BANNER && pluginContext.bannerController != null) {
			YuMeBannerHandlerInterface bannerHandler = pluginContext.bannerController;
			ArrayList<Ad> banners = null;
			if (ads != null) {
				banners = new ArrayList<Ad>();
				for (Ad ad : ads) {
					if (bannerHandler.isValidPlaylistResponseReceived(ad) && bannerHandler.isRequiredBannerAssetPresent(ad)) {
						banners.add(ad);
					}
				}
			}
			bannerHandler.handleParsedBannerPlaylist((banners != null && !banners.isEmpty()) ? banners : null);
		}
		return ads;
	}

	private ArrayList<Ad> parseAds(String playlist, YuMeAdBlockType adBlockType, boolean isPrefetch) throws Exception {
		AdContext context = new AdContext();
		context.isPrefetchRequest = isPrefetch;
		// Any block other than BANNER is parsed as a roll slot.
		context.settings.adSlotType = (adBlockType == YuMeAdBlockType.BANNER) ? YuMeAdSlotType.BANNER : YuMeAdSlotType.ROLL;
		context.settings.surveyManager = pluginContext.surveyInterface;
		// With no playback manager or no mime types, settings.mediaSupport keeps whatever
		// AdContext gives it.
		if (pluginContext.playbackManager != null) {
			List<String> types = pluginContext.playbackManager.getMimeTypes();
			if (types != null) {
				context.settings.mediaSupport = new AdContext.MediaSupport(types);
			}
		}

		VastXmlHandler handler = new VastXmlHandler(context);
		String document = playlist;
		// Each pass parses one document; document is set again only when a Wrapper URI was found,
		// so any other document ends the loop.
		while (document != null) {
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(document)), handler);
			} catch (VastAbortException e) {
				// the first Ad is kept
			}
			// Runs after every document because takeLinear clears the context's linears, so each
			// Wrapper's Linear is merged before the next document adds its own.
			takeLinear(context, handler);

			document = null;
			if (handler.wrapperSeen && StringUtils.isNotEmpty(handler.adTagUri)) {
				// A maxWrappers of zero or less means the default of 5; with the default, fetching
				// stops once wrapperCount reaches 6.
				int maxWrappers = (context.maxWrappers > 0) ? context.maxWrappers : DEFAULT_MAX_WRAPPERS;
				if (context.wrapperCount > maxWrappers) {
					logger.error("Too many VAST Wrappers: " + context.wrapperCount);
					break;
				}
				// Math.max keeps the retry count at zero or more, so fetch always tries at least
				// once; a final fetch failure throws out of parseAds, and parse then returns null.
				document = fetch(handler.adTagUri, Math.max(context.maxWrapperRetry, 0));
			}
		}

		ArrayList<Ad> ads = new ArrayList<Ad>();
		Ad ad = context.ad;
		if (ad != null) {
			// Done again here because takeLinear returns early for a document without a Linear,
			// leaving the info and tracking unset.
			AdContext.ensureAdInfo(ad);
			AdContext.ensureAdTracking(ad);
			if (context.fillConfig != null) {
				context.fillConfig.setAd(ad);
			}
			ads.add(ad);
		}
		return ads;
	}

	/**
	 * Takes the first linear creative of the document just parsed into the ad: its trackers and
	 * click url, and, from the InLine, its media files, duration and kind of media.
	 */
	private static void takeLinear(AdContext context, VastXmlHandler handler) {
		Ad ad = context.ad;
		LinearCreative linear = null;
		// Only the Linear whose sequence comes first in linearSequences is taken; the lookup is
		// skipped when either collection is missing or no sequence was recorded.
		if (context.linearSequences != null && context.linearCreatives != null && !context.linearSequences.isEmpty()) {
			linear = context.linearCreatives.get(context.linearSequences.get(0));
		}
		// Cleared before the null check, so the next document never sees this document's linears,
		// even when this one had no ad or no Linear.
		context.clearLinears();
		if (ad == null || linear == null) {
			return;
		}

		AdContext.ensureAdInfo(ad);
		AdContext.ensureAdTracking(ad);
		if (linear.trackingEvents != null) {
			for (TrackerEvent event : TrackerEvent.values()) {
				ad.trackingEvents.addTracker(event, linear.trackingEvents.getTracker(event));
			}
			String clickUrl = linear.trackingEvents.getClickUrl();
			// An InLine click-through always wins, while a Wrapper's only fills an empty slot;
			// e.g. Wrapper A sets its url, a second Wrapper C keeps A's, and InLine B replaces it.
			if (StringUtils.isNotEmpty(clickUrl) && (handler.inlineSeen || ad.trackingEvents.getClickUrl() == null)) {
				ad.trackingEvents.setClickUrl(clickUrl);
			}
		}

		// A Wrapper's Linear contributes only trackers and the click url; creative, duration and
		// the image flag come from the InLine.
		if (handler.inlineSeen) {
			ad.creative = linear.creative;
			// Image only when the document held image media and neither video nor interactive
			// media; e.g. an image plus a video file gives false.
			ad.isImage = handler.imageMedia && !handler.videoMedia && !handler.interactiveMedia;
			// A missing Duration gives 0 seconds, which both the ad content and every media file
			// then get.
			int seconds = (linear.duration != null) ? linear.duration.getSeconds() : 0;
			ad.adContent.setDuration(seconds);
			if (linear.creative != null && linear.creative.getMediaFiles() != null) {
				for (MediaFile file : linear.creative.getMediaFiles()) {
					file.setDuration(seconds);
				}
			}
		}
	}

	/**
	 * The document at a Wrapper's VASTAdTagURI, tried once more for each retry allowed.
	 */
	private String fetch(String url, int retries) throws IOException {
		IOException failure = null;
		// A retries value of 2 gives up to three attempts, and the first success returns at once.
		for (int attempt = 0; attempt <= retries; attempt++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection)new URL(url).openConnection();
				connection.setConnectTimeout(WRAPPER_TIMEOUT_MS);
				connection.setReadTimeout(WRAPPER_TIMEOUT_MS);
				int code = connection.getResponseCode();
				// Any status other than 200 counts as a failed attempt and moves on to the next
				// try.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Reads until the end of the stream, and the body is then decoded as UTF-8.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} catch (IOException e) {
				failure = e;
				logger.warn("VAST Wrapper fetch failed: " + e);
			} finally {
				// The connection is released after every attempt, whether it succeeded or failed.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// Reached only after every attempt failed; failure then holds the last attempt's
		// exception, because the loop runs at least once.
		throw failure;
	}
}
