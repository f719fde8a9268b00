package com.calrefen.android.plugin.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.calrefen.android.plugin.player.YuMePlayerInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdData;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdSlotType;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAdapterConfig;
import com.calrefen.android.sdk.YuMeDownloadStatus;
import com.calrefen.android.sdk.YuMeEventType;
import com.calrefen.android.sdk.YuMePlayerException;
import com.calrefen.android.sdk.YuMeVideoPlayerInterface;
import com.calrefen.android.sdk.banner.YuMeAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The plug-in's hub: holds the configuration, the ad in hand and every collaborator, and carries
 * out the YuMePlugin_* calls of YuMePluginInterfaceImpl.
 */
final class PluginContext
{
	/** Player settings the publisher can change. */
	static final class Config
	{
		boolean bEnableCBToggle = true;
		boolean bOverrideOrientation = false;
	}

	/** The last error the plug-in recorded. */
	static final class ErrorState
	{
		ErrorCode code = ErrorCode.NONE;
	}

	/** Ads queued for play, whose guids a prefetch request reports. */
	static final class AdQueue
	{
		private final ArrayList<QueuedAd> ads = new ArrayList<QueuedAd>();

		ArrayList<QueuedAd> getAds()
		{
			return ads;
		}
	}

	/** The ad request last sent: its url and JSON body (the survey request reuses the body). */
	static final class AdRequest
	{
		final String url;
		final JSONObject body;

		AdRequest(String url, JSONObject body)
		{
			this.url = url;
			this.body = body;
		}
	}

	Logger logger = Logger.getInstance();

	boolean initialized = false;
	boolean usingSdkPlayer = false;
	boolean newMediaSelectionEnabled = true;
	YuMeAdSlotType adSlotType = YuMeAdSlotType.NONE;
	YuMeAdParams adParams = null;
	Context bannerContext = null;
	final Config config = new Config();
	final ErrorState errorState = new ErrorState();

	final YuMePluginInterfaceImpl pluginInterface;
	YuMePlayerInterface player = null;
	YuMeVideoPlayerInterface videoPlayer = null;
	YuMeSurveyInterface surveyInterface = null;
	YuMeBSP bsp = null;
	PlaylistManager playlistManager = null;
	AdRequestBuilder mediaManager = null;
	Reporter reporter = null;
	AssetStorage storage = null;
	AdPlaybackManager playbackManager = null;
	PlaybackCallback playbackCallback = null;
	AdActivity activity = null;
	YuMePluginBannerHandler bannerController = null;
	MRAIDVideoPlayer mraidVideoPlayer = null;
	CustomElements customElements = null;
	AdQueue adQueue = new AdQueue();
	AdRequest adRequest = null;

	/** The block the ad in hand (or the pending request) is for. */
	YuMeAdBlockType adBlockType = YuMeAdBlockType.NONE;
	/** The parsed ad, null while none is in hand. */
	Ad ad = null;
	/** Set once the ad may be played: assets prefetched, or streaming when nothing is prefetched. */
	boolean adReady = false;
	boolean autoPrefetch = true;

	PluginContext(YuMePluginInterfaceImpl pluginInterface)
	{
		this.pluginInterface = pluginInterface;
	}

	private void createServices()
	{
		bsp = new YuMeBSP(this);
		playlistManager = new PlaylistManager(this);
		reporter = new Reporter(this);
		storage = new AssetStorage(this);
		playbackCallback = new PlaybackCallback(this);
		mediaManager = new AdRequestBuilder(this);
		player = new YuMePlayerInterfaceImpl(pluginInterface);
		playbackManager = new AdPlaybackManager(this);
	}

	final void init(YuMeAdapterConfig adapterConfig)
	{
		adSlotType = adapterConfig.eAdSlotType;
		adParams = adapterConfig.adParams;

		createServices();
		activity = new AdActivity(this);
		surveyInterface = new YuMeSurvey(this);

		// The BSP callbacks that follow check this flag.
		initialized = true;

		bsp.init();
		mediaManager.applyTelevisionBitrates();
		logger.info("Plugin initialized, Ad Server: " + adParams.adServerUrl + ", Domain: " + adParams.domainId);
	}

	final boolean bannerInit(YuMeAdView adView, int refreshRate)
	{
		adSlotType = YuMeAdSlotType.BANNER;
		adBlockType = YuMeAdBlockType.BANNER;
		bannerContext = adView.getContext();
		adParams = new YuMeAdParams();
		adParams.adServerUrl = adView.serverUrl;
		adParams.domainId = adView.domainId;
		adParams.qsParams = adView.qsParams;

		createServices();
		bannerController = new YuMePluginBannerHandler(this, adView, null, refreshRate);
		initialized = true;
		bsp.init();
		return true;
	}

	final String getConfigFileVersion()
	{
		return "1.0";
	}

	final void modifyAdParams(YuMeAdParams params)
	{
		if (params != null) {
			adParams = params;
		}
	}

	final YuMeAdParams getAdParams()
	{
		return adParams;
	}

	final void deInit()
	{
		storage.abort();
		bsp.shutdown();
		if (playbackManager != null) {
			playbackManager.endSession();
		}
		clearAd();
		initialized = false;
	}

	final void setParentView(FrameLayout parentViewLayout)
	{
		if (player != null) {
			((YuMePlayerInterfaceImpl) player).setParentView(parentViewLayout);
		}
	}

	/**
	 * Builds the request for the block and asks the ad server for a playlist; the answer arrives
	 * at PlaylistManager.onPlaylistComplete.
	 */
	final void initAd(YuMeAdBlockType blockType) throws YuMePluginException
	{
		if (playlistManager.isRequestPending()) {
			throw new YuMePluginException("YuMePlugin_InitAd(): Previous Ad Request in progress.");
		}

		clearAd();
		adBlockType = blockType;
		errorState.code = ErrorCode.NONE;

		mediaManager.buildAdRequestUrl(blockType);
		JSONObject body = mediaManager.buildOpenRtbRequest(blockType, false);
		String url = mediaManager.getRequestUrl();
		adRequest = new AdRequest(url, body);

		logger.info("Ad Request Url: " + url);
		playlistManager.requestPlaylist(url, body);
	}

	/**
	 * Called by PlaylistManager with the parsed ad (null when unfilled or failed).
	 */
	final void onAdReceived(Ad receivedAd)
	{
		if (receivedAd == null) {
			notifyAdNotReady("No Ad Received.");
			return;
		}
		if (!mediaManager.isAdAvailable(receivedAd, false)) {
			notifyAdNotReady("No Playable Media in Ad.");
			return;
		}

		ad = receivedAd;
		customElements = receivedAd.customElements;

		if (autoPrefetch && storage.cacheEnabled) {
			AdFillConfig fillConfig = new AdFillConfig();
			fillConfig.setAd(receivedAd);
			mediaManager.prefetchAssets(fillConfig);
			if (fillConfig.getAssets() != null && fillConfig.getAssets().size() > 0) {
				storage.prefetch(fillConfig.getAssets());
				return;
			}
		}
		onAdReady(false);
	}

	/**
	 * Called when the prefetch of the ad's assets ends.
	 */
	final void onPrefetchComplete(boolean success)
	{
		if (ad == null) {
			return;
		}

		// When the assets could not be stored, the ad is served from the network.
		onAdReady(success);
	}

	private void onAdReady(boolean prefetched)
	{
		ad.isPF = prefetched;
		adReady = true;
		playbackCallback.handleEvent(YuMeAdEvent.AD_READY_TO_PLAY, YuMeAdStatus.NONE, null);
	}

	/**
	 * The recorded error's code, when there is one, is sent instead of the message.
	 */
	private void notifyAdNotReady(String message)
	{
		String info = (errorState.code != ErrorCode.NONE) ? Integer.toString(errorState.code.getCode()) : message;
		clearAd();
		playbackCallback.handleEvent(YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.REQUEST_FAILED, info);
	}

	private void clearAd()
	{
		ad = null;
		adReady = false;
		customElements = null;
	}

	final void showAd(YuMeAdBlockType blockType) throws YuMePluginException
	{
		playAd(blockType);
	}

	final boolean isAdAvailable()
	{
		return (ad != null) && adReady;
	}

	final boolean isStreamingAdAvailableForPlaying()
	{
		return isAdAvailable() && !ad.isPF;
	}

	final void startAd(YuMeAdData adData) throws YuMePluginException
	{
		playAd(adData.adBlockType);
	}

	final void playAd(YuMeAdBlockType blockType) throws YuMePluginException
	{
		if (!isAdAvailable()) {
			throw new YuMePluginException("YuMePlugin_PlayAd(): No Ad available for: " + blockType);
		}

		Ad item = ad;
		adReady = false;
		playbackCallback.start(adBlockType);
		playbackManager.setDeviceSizes();
		playbackManager.fetchProgressiveTimeout();
		playbackManager.startPlayback(item);
	}

	final void stopAd()
	{
		if (bannerController != null) {
			bannerController.removeAd();
		}
		if (playbackManager.currentItem != null) {
			playbackManager.endSession();
			playbackCallback.notifyStatus(YuMePlaybackStatus.INTERRUPTED);
		}
	}

	final void backKeyPressed()
	{
		stopAd();
	}

	final void setCacheEnabled(boolean enable)
	{
		storage.cacheEnabled = enable;
		if (!enable) {
			storage.abort();
		}
	}

	final boolean isCacheEnabled()
	{
		return storage.cacheEnabled;
	}

	final void pauseDownload()
	{
		storage.pause();
	}

	final void resumeDownload()
	{
		storage.resume();
	}

	final void abortDownload()
	{
		storage.abort();
	}

	final YuMeDownloadStatus getDownloadStatus()
	{
		return storage.getStatus();
	}

	final void setAutoPrefetch(boolean enable)
	{
		autoPrefetch = enable;
	}

	final boolean isAutoPrefetchEnabled()
	{
		return autoPrefetch;
	}

	final void clearCache()
	{
		storage.clear();
	}

	final float getDownloadedPercentage()
	{
		return storage.getPercentage();
	}

	final void clearCookies()
	{
		bsp.clearCookies();
	}

	final void setControlBarToggle(boolean isTogglingAllowed)
	{
		config.bEnableCBToggle = isTogglingAllowed;
	}

	/**
	 * A new player also changes the mime types the plug-in asks for, so the playback manager is
	 * made again.
	 */
	final void setVideoPlayerHandle(YuMeVideoPlayerInterface videoPlayerHandle)
	{
		videoPlayer = videoPlayerHandle;
		playbackManager = new AdPlaybackManager(this);
	}

	final void handleEvent(YuMeEventType eventType)
	{
		if (eventType == YuMeEventType.AD_VIEW_RESIZED && videoPlayer != null) {
			try {
				videoPlayer.YuMeVideoPlayer_HandleEvent(eventType);
			} catch (YuMePlayerException e) {
				e.printStackTrace();
			}
		}
		playbackManager.refreshControlBar();
	}

	final boolean isSurveySupported()
	{
		return surveyInterface != null;
	}

	final List<String> getExcludeAdList()
	{
		return mediaManager.getExcludedAdIds();
	}

	final JSONObject getClientDataJSONObj()
	{
		if (surveyInterface == null) {
			return null;
		}

		try {
			return surveyInterface.YuMeSurvey_GetClientDataJSONObj();
		} catch (YuMeSurveyException e) {
			e.printStackTrace();
			return null;
		}
	}
}
