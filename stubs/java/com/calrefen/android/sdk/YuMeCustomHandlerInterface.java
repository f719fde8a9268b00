/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import java.util.List;

import org.json.JSONObject;

/** The adapter's custom calls, reached through YuMeAdapterHandler_GetCustomHandlerInterface. */
public interface YuMeCustomHandlerInterface {
	void YuMeCustomHandler_SetVideoPlayerHandle(YuMeVideoPlayerInterface videoPlayer) throws YuMeAdapterHandlerException;

	void YuMeCustomHandler_HandleEvent(YuMeEventType eventType) throws YuMeAdapterHandlerException;

	List<String> YuMeCustomHandler_GetRequestedMimeTypes(boolean bestSupportedOnly) throws YuMeAdapterHandlerException;

	boolean YuMeCustomHandler_CanRefreshBannerAd() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_ModifyAdParams(YuMeAdParams adParams) throws YuMeCustomHandlerException;

	YuMeAdParams YuMeCustomHandler_GetAdParams() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_InitAd(YuMeAdBlockType adBlockType) throws YuMeCustomHandlerException;

	void YuMeCustomHandler_ShowAd(YuMeAdBlockType adBlockType) throws YuMeCustomHandlerException;

	boolean YuMeCustomHandler_IsAdAvailable() throws YuMeCustomHandlerException;

	boolean YuMeCustomHandler_IsStreamingAdAvailableForPlaying() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_PlayAd(YuMeAdBlockType adBlockType) throws YuMeCustomHandlerException;

	String YuMeCustomHandler_GetVersion() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_BackKeyPressed() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_SetCacheEnabled(boolean cacheFlag) throws YuMeCustomHandlerException;

	boolean YuMeCustomHandler_IsCacheEnabled() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_PauseDownload() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_ResumeDownload() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_AbortDownload() throws YuMeCustomHandlerException;

	YuMeDownloadStatus YuMeCustomHandler_GetDownloadStatus() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_SetAutoPrefetch(boolean prefetch) throws YuMeCustomHandlerException;

	boolean YuMeCustomHandler_IsAutoPrefetchEnabled() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_ClearCache() throws YuMeCustomHandlerException;

	float YuMeCustomHandler_GetDownloadedPercentage() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_ClearCookies() throws YuMeCustomHandlerException;

	void YuMeCustomHandler_SetControlBarToggle(boolean toggleState) throws YuMeCustomHandlerException;

	boolean YuMeCustomHandler_IsSurveySupported() throws YuMeCustomHandlerException;

	List<String> YuMeCustomHandler_GetExcludeAdList() throws YuMeCustomHandlerException;

	JSONObject YuMeCustomHandler_GetClientDataJSONObj() throws YuMeCustomHandlerException;
}
