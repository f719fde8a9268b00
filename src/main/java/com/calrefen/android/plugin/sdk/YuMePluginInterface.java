/*
 * Implemented by the plug-in and called by the SDK adapter, and every method here may throw
 * YuMePluginException. Init takes the adapter config and the YuMePluginAdapterInterface the
 * plug-in reports events through. One overload also takes the video player, which
 * YuMePlugin_SetVideoPlayerHandle can set separately. Ads are handled through InitAd, ShowAd,
 * StartAd, PlayAd and StopAd, beside download and cache controls. Banners use their own BannerInit
 * and BannerDeInit pair.
 */
package com.calrefen.android.plugin.sdk;

import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdData;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdapterConfig;
import com.calrefen.android.sdk.YuMeDownloadStatus;
import com.calrefen.android.sdk.YuMeEventType;
import com.calrefen.android.sdk.YuMeVideoPlayerInterface;
import com.calrefen.android.sdk.banner.YuMeAdView;

import java.util.List;
import org.json.JSONObject;

/**
 * The plug-in's main interface, called by the SDK adapter (init, ad requests, play, cache and banner control).
 */
public interface YuMePluginInterface {

	/**
	 * Takes no video player; YuMePlugin_SetVideoPlayerHandle accepts one separately.
	 */
	void YuMePlugin_Init(YuMeAdapterConfig yuMeAdapterConfig, YuMePluginAdapterInterface yuMePluginAdapterInterface) throws YuMePluginException;

	void YuMePlugin_Init(YuMeAdapterConfig yuMeAdapterConfig, YuMePluginAdapterInterface yuMePluginAdapterInterface, YuMeVideoPlayerInterface yuMeVideoPlayerInterface) throws YuMePluginException;

	/**
	 * Paired with YuMePlugin_GetAdParams, which returns a YuMeAdParams of the same type.
	 */
	void YuMePlugin_ModifyAdParams(YuMeAdParams yuMeAdParams) throws YuMePluginException;

	YuMeAdParams YuMePlugin_GetAdParams() throws YuMePluginException;

	void YuMePlugin_DeInit() throws YuMePluginException;

	void YuMePlugin_SetParentView(FrameLayout parentViewLayout) throws YuMePluginException;

	void YuMePlugin_InitAd(YuMeAdBlockType adBlockType) throws YuMePluginException;

	void YuMePlugin_ShowAd(YuMeAdBlockType adBlockType) throws YuMePluginException;

	/**
	 * Two separate availability queries; the streaming variant asks specifically about ads ready
	 * to play while streaming.
	 */
	boolean YuMePlugin_IsAdAvailable() throws YuMePluginException;

	boolean YuMePlugin_IsStreamingAdAvailableForPlaying() throws YuMePluginException;

	void YuMePlugin_StartAd(YuMeAdData yuMeAdData) throws YuMePluginException;

	void YuMePlugin_PlayAd(YuMeAdBlockType adBlockType) throws YuMePluginException;

	void YuMePlugin_StopAd() throws YuMePluginException;

	String YuMePlugin_GetVersion() throws YuMePluginException;

	void YuMePlugin_BackKeyPressed() throws YuMePluginException;

	void YuMePlugin_SetCacheEnabled(boolean enable) throws YuMePluginException;

	boolean YuMePlugin_IsCacheEnabled() throws YuMePluginException;

	void YuMePlugin_PauseDownload() throws YuMePluginException;

	void YuMePlugin_ResumeDownload() throws YuMePluginException;

	void YuMePlugin_AbortDownload() throws YuMePluginException;

	YuMeDownloadStatus YuMePlugin_GetDownloadStatus() throws YuMePluginException;

	void YuMePlugin_SetAutoPrefetch(boolean enable) throws YuMePluginException;

	boolean YuMePlugin_IsAutoPrefetchEnabled() throws YuMePluginException;

	void YuMePlugin_ClearCache() throws YuMePluginException;

	float YuMePlugin_GetDownloadedPercentage() throws YuMePluginException;

	void YuMePlugin_ClearCookies() throws YuMePluginException;

	void YuMePlugin_SetControlBarToggle(boolean isTogglingAllowed) throws YuMePluginException;

	void YuMePlugin_SetVideoPlayerHandle(YuMeVideoPlayerInterface videoPlayerHandle) throws YuMePluginException;

	void YuMePlugin_HandleEvent(YuMeEventType eventType) throws YuMePluginException;

	/**
	 * The boolean chooses which list of mime types is returned.
	 */
	List<String> YuMePlugin_GetRequestedMimeTypes(boolean getOnlySuccessfulList) throws YuMePluginException;

	boolean YuMePlugin_IsSurveySupported() throws YuMePluginException;

	List<String> YuMePlugin_GetExcludeAdList() throws YuMePluginException;

	JSONObject YuMePlugin_GetClientDataJSONObj() throws YuMePluginException;

	int YuMePlugin_GetVASTErrorCode() throws YuMePluginException;

	/**
	 * Receives the banner's YuMeAdView, a refresh rate and its own YuMePluginAdapterInterface,
	 * apart from the one given to Init. That adapter also offers YuMePluginAdapter_RefreshBanner.
	 */
	boolean YuMePlugin_BannerInit(YuMeAdView adView, int refreshRate, YuMePluginAdapterInterface yuMePluginAdapterInterface) throws YuMePluginException;

	/**
	 * Like BannerInit and CanRefreshBannerAd, it reports its outcome as a boolean.
	 */
	boolean YuMePlugin_BannerDeInit() throws YuMePluginException;

	boolean YuMePlugin_CanRefreshBannerAd() throws YuMePluginException;
}
