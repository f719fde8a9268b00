package com.calrefen.android.plugin.sdk;

import com.calrefen.android.sdk.YuMeAdSlotType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * State of the parse of one playlist and of the wrapper documents it leads to: the ad being
 * built, the linear creatives found, the id counters, the limits and the fill config.
 */
final class AdContext {

	/** What the parse may accept: the slot, the media types the players support, surveys. */
	static final class Settings {
		YuMeAdSlotType adSlotType = YuMeAdSlotType.NONE;
		MediaSupport mediaSupport = new MediaSupport(null);
		/** The survey service; surveys in the playlist are read only when there is one. */
		YuMeSurveyInterface surveyManager;
	}

	/** Mime types that can be played; without a list from the players, common video and image types. */
	static final class MediaSupport {
		private static final String[] DEFAULT_TYPES = { "video/mp4", "video/3gpp", "image/jpeg", "image/jpg", "image/png", "image/gif" };

		private final List<String> types;

		MediaSupport(List<String> types) {
			this.types = (types != null) ? types : Arrays.asList(DEFAULT_TYPES);
		}

		final boolean isSupported(String mimeType) {
			if (mimeType == null) {
				return false;
			}
			for (String type : types) {
				if (mimeType.equalsIgnoreCase(type)) {
					return true;
				}
			}
			return false;
		}
	}

	final Logger log = Logger.getInstance();
	final Settings settings = new Settings();

	boolean isPrefetchRequest;
	/** Playlist extensions beyond VAST 2 (surveys, viewability, macros) are read. */
	boolean extendedFeatures = true;
	AdFillConfig fillConfig;
	/** Fill config whose intervals a new fill config starts from; may be null. */
	AdFillConfig fillParams;

	Ad ad;
	int idCounter;
	int bannerIdCounter;
	/** Element ids start above the base asset ids, as the player tells overlays by id. */
	int elementIdCounter = AdPlaybackManager.ASSET_ID_LIMIT;
	int wrapperCount;

	ArrayList<Integer> linearSequences;
	HashMap<Integer, LinearCreative> linearCreatives;

	String errorUrl;
	int maxTrackers = -1;
	int maxWrappers = -1;
	int maxWrapperRetry = -1;
	int defaultMrcPercentage = 50;
	int defaultMrcDurationSecs = 2;

	/** The tracker limit comes from the playlist only. */
	final boolean isMaxTrackersFixed() {
		return false;
	}

	/** The wrapper limit comes from the playlist only. */
	final boolean isMaxWrappersFixed() {
		return false;
	}

	/**
	 * A new Slates element starts its slates and their elements afresh.
	 */
	final void resetSlates() {
		elementIdCounter = AdPlaybackManager.ASSET_ID_LIMIT;
	}

	/**
	 * Forgets the linear creatives of a document once they have been taken into the ad.
	 */
	final void clearLinears() {
		linearSequences = null;
		linearCreatives = null;
	}

	static void ensureAdInfo(Ad ad) {
		if (ad != null && ad.adContent == null) {
			ad.adContent = new AdContent();
		}
	}

	static void ensureAdTracking(Ad ad) {
		if (ad != null && ad.trackingEvents == null) {
			ad.trackingEvents = new TrackingEvents();
		}
	}

	static void ensureLinearTracking(LinearCreative linear) {
		if (linear != null && linear.trackingEvents == null) {
			linear.trackingEvents = new TrackingEvents();
		}
	}

	static void ensureSlateTracking(Slate slate) {
		if (slate != null && slate.trackingEvents == null) {
			slate.trackingEvents = new TrackingEvents();
		}
	}

	static void ensureLinearCreative(LinearCreative linear) {
		if (linear != null && linear.creative == null) {
			linear.creative = new AdCreative();
		}
	}
}
