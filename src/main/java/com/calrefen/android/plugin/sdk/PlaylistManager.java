/*
 * Runs the plug-in's network round trips through the BSP: each request method stores what its
 * answer needs in a field and starts the BSP call, and the matching on...Complete callback reads
 * that field back and routes the result. Playlist answers go raw to the banner controller when one
 * exists, otherwise they are parsed here and passed to PluginContext.onAdReceived; survey answers
 * go to the playback manager, and rich media goes to the stored banner handler or the playback
 * manager. A second request of the same kind made before the first answer overwrites the stored
 * field.
 */
package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends the plug-in's playlist requests through the BSP and takes their answers (the
 * YuMePluginBSP_*Complete callbacks). Also keeps what the BSP reports about the device, the
 * network and the storage.
 */
final class PlaylistManager
{
	private Logger logger = Logger.getInstance();
	private PluginContext context;

	YuMeDeviceInfo deviceInfo = null;
	StorageConfig storageConfig = null;
	private YuMeNetworkInfo networkInfo = new YuMeNetworkInfo();

	/**
	 * Set by requestPlaylist and cleared when its answer arrives; PluginContext.initAd refuses a
	 * new ad request while it is set.
	 */
	private boolean requestPending = false;
	/**
	 * Start of the pending playlist request, used only for the time logged with its answer.
	 */
	private long requestStartTime = 0;
	/**
	 * Where the next rich-media answer goes; each getRichMedia call overwrites it, and null means
	 * the playback manager.
	 */
	private YuMePluginBannerHandler richMediaTarget = null;
	/**
	 * The id handed back with the next survey answer; each getSurvey call overwrites it.
	 */
	private String surveyId = null;

	PlaylistManager(PluginContext context)
	{
		this.context = context;
	}

	final boolean isRequestPending()
	{
		return requestPending;
	}

	final void requestPlaylist(String url, JSONObject body)
	{
		requestPending = true;
		requestStartTime = System.currentTimeMillis();
		context.bsp.YuMeBSP_GetPlaylist(url, body);
	}

	final void onPlaylistComplete(int callbackStatus, int responseCode, String playlist)
	{
		// Cleared first, so a new request is allowed whatever the outcome below.
		requestPending = false;
		logger.info("Playlist Response: Status: " + callbackStatus + ", Http Code: " + responseCode
				+ ", Time Taken (ms): " + (System.currentTimeMillis() - requestStartTime));

		// Success needs the BSP's OK status (compared by ordinal), HTTP 200 and a non-empty body;
		// e.g. a 204, or a 200 with an empty body, takes the failure path.
		boolean ok = (callbackStatus == YuMeCallbackStatus.OK.ordinal()) && (responseCode == 200)
				&& StringUtils.isNotEmpty(playlist);
		if (!ok) {
			logger.error("Playlist Request Failed.");
			if (context.bannerController != null) {
				context.bannerController.didBannerResponseFailed();
			} else {
				// A non-banner failure reaches the SDK as AD_NOT_READY through onAdReceived(null).
				context.onAdReceived(null);
			}
			return;
		}

		if (context.bannerController != null) {
			// Banner playlists are passed on unparsed; the banner controller parses them itself.
			context.bannerController.didBannerResponseReceived(playlist);
			return;
		}

		context.onAdReceived(parse(playlist));
	}

	/**
	 * Returns the playlist's ad, or null when it holds none (unfilled) or cannot be parsed.
	 */
	private Ad parse(String playlist)
	{
		ArrayList<Ad> ads = new PlaylistParser(context).parse(playlist, context.adBlockType, false);
		if (ads == null || ads.isEmpty()) {
			// PlaylistParser returns null for a parse failure and an empty list when unfilled,
			// which picks the log message; both cases give null, and otherwise only the first ad
			// is used.
			logger.error((ads == null) ? "Playlist Parsing Failed." : "No Ad in Playlist (Unfilled).");
			return null;
		}
		return ads.get(0);
	}

	final void onSendTrackerComplete(int callbackStatus, int responseCode)
	{
		logger.debug("Tracker Response: Status: " + callbackStatus + ", Http Code: " + responseCode);
	}

	final YuMeNetworkInfo getNetworkInfo()
	{
		return networkInfo;
	}

	/**
	 * The device info the BSP fills in, created on first use.
	 */
	final YuMeDeviceInfo getDeviceParams()
	{
		if (deviceInfo == null) {
			deviceInfo = new YuMeDeviceInfo();
		}
		return deviceInfo;
	}

	final void getSurvey(String url, String surveyId, JSONObject body, boolean streaming, int timeout)
	{
		this.surveyId = surveyId;
		context.bsp.YuMeBSP_GetSurveyPlaylist(url, body, timeout);
	}

	final void onSurveyPlaylistComplete(int callbackStatus, int responseCode, String playlist)
	{
		logger.debug("Survey Playlist Response: Status: " + callbackStatus + ", Http Code: " + responseCode);
		boolean ok = (callbackStatus == YuMeCallbackStatus.OK.ordinal()) && (responseCode == 200);
		// A failed survey request passes null content with the stored survey id; unlike the ad
		// playlist, an empty body with OK and 200 is passed on as it is.
		context.playbackManager.handleSurveyInfo(surveyId, ok ? playlist : null);
	}

	/**
	 * Fetches rich-media content; it goes to the banner handler given, or to the playback
	 * manager when null.
	 */
	final void getRichMedia(String url, YuMePluginBannerHandler target)
	{
		richMediaTarget = target;
		context.bsp.YuMeBSP_GetRichMediaPlaylist(url);
	}

	final void onRichMediaPlaylistComplete(int callbackStatus, int responseCode, String playlist)
	{
		// On any failure the target still gets a call, with null content.
		boolean ok = (callbackStatus == YuMeCallbackStatus.OK.ordinal()) && (responseCode == 200);
		String content = ok ? playlist : null;
		if (richMediaTarget != null) {
			richMediaTarget.playRichMediaAd(content);
		} else {
			context.playbackManager.startRichMediaPlay(content);
		}
	}

	final void onAdvertisingIdInfoReceived(int callbackStatus)
	{
		logger.debug("Advertising Id Info Received: Status: " + callbackStatus + ", Id: " + context.bsp.YuMeBSP_GetAdvertisingId());
	}
}
