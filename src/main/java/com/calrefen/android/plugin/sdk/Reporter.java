package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * Fires tracker URLs and reports errors through them; answers what is known of the device,
 * the network and the storage (kept by the PlaylistManager as the BSP reports it).
 */
final class Reporter
{
	private Logger logger = Logger.getInstance();
	private PluginContext context;

	Reporter(PluginContext context)
	{
		this.context = context;
	}

	final YuMeDeviceInfo getDeviceInfo()
	{
		return context.playlistManager.getDeviceParams();
	}

	final YuMeNetworkInfo getNetworkInfo()
	{
		return context.playlistManager.getNetworkInfo();
	}

	final StorageConfig getStorageInfo()
	{
		return context.playlistManager.storageConfig;
	}

	final String getUuid()
	{
		return getDeviceInfo().uuid;
	}

	final void fireTracker(String url, TrackerEvent type)
	{
		if (!StringUtils.isNotEmpty(url)) {
			return;
		}
		logger.debug("Firing " + type + " Tracker: " + url);
		context.bsp.YuMeBSP_SendTracker(url);
	}

	/**
	 * Fires the event's trackers of the overlay and of the base asset, each list once: a list
	 * already fired is skipped, and is marked fired when markFired is set. The play start (ZERO)
	 * also fires the impression and creativeView trackers of the ad's start tracking (the first).
	 */
	final void fireTrackers(TrackerEvent type, TrackingEvents overlayTracking, TrackingEvents baseTracking, boolean markFired)
	{
		if (type == TrackerEvent.ZERO) {
			fireList(TrackerEvent.IMPRESSION, overlayTracking, markFired, null);
			fireList(TrackerEvent.CREATIVEVIEW, overlayTracking, markFired, null);
		}
		fireList(type, overlayTracking, markFired, null);
		fireList(type, baseTracking, markFired, null);
	}

	private void fireList(TrackerEvent type, TrackingEvents tracking, boolean markFired, String errorCode)
	{
		if (tracking == null) {
			return;
		}
		UrlList list = tracking.getTracker(type);
		if (list == null || list.isFired() || list.getUrls() == null) {
			return;
		}
		ArrayList<String> urls = list.getUrls();
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			if (errorCode != null && url != null) {
				url = url.replace("[ERRORCODE]", errorCode);
			}
			fireTracker(url, type);
		}
		if (markFired) {
			list.setFired(true);
		}
	}

	/**
	 * Records the error and fires the ad's error trackers with the code in [ERRORCODE].
	 */
	final void reportError(ErrorCode code, TrackingEvents tracking, String adTag)
	{
		logger.error("Reporting Error: " + code + " (" + code.getCode() + "), Ad: " + adTag);
		context.errorState.code = code;
		fireList(TrackerEvent.ERROR, tracking, true, Integer.toString(code.getCode()));
	}

	/**
	 * Fetches rich-media content; see PlaylistManager.getRichMedia.
	 */
	final void playUrl(String url, boolean isPrefetched, YuMePluginBannerHandler target)
	{
		logger.debug("Fetching RichMedia Content" + (isPrefetched ? " (PF): " : ": ") + url);
		context.playlistManager.getRichMedia(url, target);
	}
}
