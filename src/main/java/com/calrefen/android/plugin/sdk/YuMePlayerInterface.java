/*
 * Implemented by the ad player and driven by the plug-in, and every method here may throw
 * YuMePlayerException. The plug-in hands an ad over through YuMePlayer_SetAdInfo and
 * YuMePlayer_StartPlay, both of which take the same render-base-asset flag. It then steers play,
 * overlays, the control bar, transitions, linked ads, clicks and surveys. Results flow back the
 * other way through YuMePluginPlayerInterface.
 */
package com.calrefen.android.plugin.sdk;

import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMePlayerException;

import java.util.List;

/**
 * The ad player the plug-in drives: base asset, overlays, control bar, clicks, surveys and video callbacks.
 */
public interface YuMePlayerInterface {

	List<String> YuMePlayer_GetSupportedMimeTypes() throws YuMePlayerException;

	int YuMePlayer_GetProgressiveDownloadTimeoutSec() throws YuMePlayerException;

	/**
	 * Returns the same YuMePlayerInfo type that the player reports back through
	 * YuMePluginPlayer_SetPlayerInfo.
	 */
	YuMePlayerInfo YuMePlayer_GetPlayerInfo() throws YuMePlayerException;

	void YuMePlayer_SetAdInfo(YuMeAdInfo adInfo, boolean bIsLinkedAd, boolean bRenderBaseAsset) throws YuMePlayerException;

	void YuMePlayer_StartPlay(boolean bRenderBaseAsset) throws YuMePlayerException;

	void YuMePlayer_StopPlay() throws YuMePlayerException;

	void YuMePlayer_PauseAd() throws YuMePlayerException;

	void YuMePlayer_ResumeAd() throws YuMePlayerException;

	void YuMePlayer_VideoStarted(RelativeLayout videoView) throws YuMePlayerException;

	/**
	 * Takes the same YuMePlaybackStatus set that YuMePluginPlayer_PlaybackFinished carries back to
	 * the plug-in.
	 */
	void YuMePlayer_VideoCompleted(YuMePlaybackStatus playbackStatus) throws YuMePlayerException;

	void YuMePlayer_ShowCountdown(int seconds, YuMeAssetType assetType) throws YuMePlayerException;

	void YuMePlayer_ShowImage(int imageId) throws YuMePlayerException;

	void YuMePlayer_HideImage(int imageId) throws YuMePlayerException;

	void YuMePlayer_SetControlBarVisibility(boolean bVisibility, boolean bAnimate, boolean bShowExtraOverlay) throws YuMePlayerException;

	void YuMePlayer_SetOverlaysVisibility(boolean bVisibility) throws YuMePlayerException;

	void YuMePlayer_ShowTransitionEffect(YuMeTransitionEffect effect) throws YuMePlayerException;

	void YuMePlayer_ShowLinkedAd(int baseAssetID, YuMeAdInfo adInfo, boolean bRenderBaseAsset) throws YuMePlayerException;

	/**
	 * YuMeClickType declares only NONE, so NONE is the only non-null clickType.
	 */
	void YuMePlayer_OpenClickURL(String url, String target, YuMeClickType clickType, String params) throws YuMePlayerException;

	int YuMePlayer_GetAdViewViewablePercentage() throws YuMePlayerException;

	boolean YuMePlayer_IsAdViewActive() throws YuMePlayerException;

	boolean YuMePlayer_IsCalendarOperationsSupported() throws YuMePlayerException;

	void YuMePlayer_AddEventToCalendar(String icsUrl) throws YuMePlayerException;

	/**
	 * The player reports survey progress as YuMeSurveyStatus values through
	 * YuMePluginPlayer_SetSurveyStatus.
	 */
	void YuMePlayer_ShowSurvey(String surveyUrl) throws YuMePlayerException;

	void YuMePlayer_CloseSurvey() throws YuMePlayerException;
}
