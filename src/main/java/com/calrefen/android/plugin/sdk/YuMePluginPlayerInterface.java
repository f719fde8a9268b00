/*
 * Implemented by the plug-in and called by the ad player that the plug-in drives through
 * YuMePlayerInterface. The player reports timeline points, clicks by asset id, player events,
 * survey states and how playback finished. It also asks for the user agent and for duration,
 * position and resolution. Every method except the two context getters may throw
 * YuMePluginException.
 */
package com.calrefen.android.plugin.sdk;

import android.content.Context;

/**
 * Callbacks into the plug-in from the ad player: timeline, clicks, player events and playback results.
 */
public interface YuMePluginPlayerInterface {

	Context YuMePluginPlayer_GetApplicationContext();

	Context YuMePluginPlayer_GetActivityContext();

	void YuMePluginPlayer_TimelineEventOccured(YuMeTimelineEventType timelineEventType, int videoTime) throws YuMePluginException;

	void YuMePluginPlayer_ClickEventOccured(int assetId) throws YuMePluginException;

	void YuMePluginPlayer_PlayerEventOccured(YuMePlayerEventType playerEventType) throws YuMePluginException;

	/**
	 * Carries the same YuMePlaybackStatus set as YuMePlayer_VideoCompleted; the boolean marks
	 * survey content.
	 */
	void YuMePluginPlayer_PlaybackFinished(YuMePlaybackStatus playbackStatus, boolean isSurveyContent) throws YuMePluginException;

	void YuMePluginPlayer_SetBaseAssetDuration(int seconds) throws YuMePluginException;

	void YuMePluginPlayer_SetPlayerInfo(YuMePlayerInfo yuMePlayerInfo) throws YuMePluginException;

	void YuMePluginPlayer_SwipeEventOccured(int swipeDirection) throws YuMePluginException;

	void YuMePluginPlayer_UserActionViewClosed() throws YuMePluginException;

	void YuMePluginPlayer_TransitionEffectShown() throws YuMePluginException;

	String YuMePluginPlayer_GetUserAgent() throws YuMePluginException;

	int YuMePluginPlayer_GetDuration() throws YuMePluginException;

	int YuMePluginPlayer_GetCurrentPosition() throws YuMePluginException;

	/**
	 * The resolution is written into an int array that the caller supplies, and the return value
	 * only signals OK or ERROR.
	 */
	YuMeCallbackStatus YuMePluginPlayer_GetVideoResolution(int[] resolution) throws YuMePluginException;

	YuMeCallbackStatus YuMePluginPlayer_HandleResizeEvent() throws YuMePluginException;

	void YuMePluginPlayer_SetSurveyStatus(YuMeSurveyStatus surveyStatus) throws YuMePluginException;

	void YuMePluginPlayer_PlayMRAIDVideo(String mraidVideoStr) throws YuMePluginException;

	boolean YuMePluginPlayer_IsHAAccelerationSupportedByDevice() throws YuMePluginException;
}
