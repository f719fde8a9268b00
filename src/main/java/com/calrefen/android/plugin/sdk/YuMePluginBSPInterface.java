/*
 * Implemented by the plug-in and called by its BSP service. The three *Complete methods answer
 * YuMeBSP_GetPlaylist, YuMeBSP_GetSurveyPlaylist and YuMeBSP_GetRichMediaPlaylist, each with a
 * status, a response code, the response body and the time taken. The setters push device, location
 * and network values one at a time or as one YuMeDeviceInfo. Every method except the two context
 * getters and the version getter may throw YuMePluginException.
 */
package com.calrefen.android.plugin.sdk;

import android.content.Context;

import java.util.List;

/**
 * Callbacks into the plug-in from its BSP service: request results (playlists, trackers, surveys, rich media) and device data.
 */
public interface YuMePluginBSPInterface {

	Context YuMePluginBSP_GetApplicationContext();

	Context YuMePluginBSP_GetActivityContext();

	/**
	 * callbackStatus is a plain int here, not a YuMeCallbackStatus value.
	 */
	void YuMePluginBSP_GetPlaylistComplete(int callbackStatus, int responseCode, String playlist, long timeTaken) throws YuMePluginException;

	/**
	 * Tracker requests get back only a status and a response code, with no body.
	 */
	void YuMePluginBSP_SendTrackerComplete(int callbackStatus, int responseCode) throws YuMePluginException;

	void YuMePluginBSP_SetLineSpeedKbps(int lineSpeedKbps) throws YuMePluginException;

	void YuMePluginBSP_SetPublicIPAddress(String ipv4, String ipv6) throws YuMePluginException;

	void YuMePluginBSP_SetMaxPersistentStorageMB(float sizeMB) throws YuMePluginException;

	void YuMePluginBSP_SetFreeRAMSizeMB(float sizeMB) throws YuMePluginException;

	void YuMePluginBSP_SetFreeStorageSizeMB(float sizeMB) throws YuMePluginException;

	void YuMePluginBSP_SetCountryCode(String countryCode) throws YuMePluginException;

	void YuMePluginBSP_SetState(String state) throws YuMePluginException;

	void YuMePluginBSP_SetCity(String city) throws YuMePluginException;

	void YuMePluginBSP_SetPostalCode(String postalCode) throws YuMePluginException;

	void YuMePluginBSP_SetConnectionType(YuMeConnectionType connectionType) throws YuMePluginException;

	void YuMePluginBSP_SetServiceProvider(String serviceProvider) throws YuMePluginException;

	void YuMePluginBSP_SetDeviceOrientation(String deviceOrientation) throws YuMePluginException;

	void YuMePluginBSP_SetLatitude(String latitude) throws YuMePluginException;

	void YuMePluginBSP_SetLongitude(String longitude) throws YuMePluginException;

	/**
	 * The fields of the YuMeDeviceInfo overlap the single setters, such as city, state, postal
	 * code, country code, service provider, device type, display width and height, UUID and
	 * supported connection types.
	 */
	void YuMePluginBSP_SetDeviceInfo(YuMeDeviceInfo yuMeDeviceInfo) throws YuMePluginException;

	void YuMePluginBSP_SetDeviceType(YuMeDeviceType eType) throws YuMePluginException;

	void YuMePluginBSP_SetSupportedConnectionTypes(List<YuMeConnectionType> connectionType) throws YuMePluginException;

	void YuMePluginBSP_SetDeviceDisplayWidth(int displayWidth) throws YuMePluginException;

	void YuMePluginBSP_SetDeviceDisplayHeight(int displayHeight) throws YuMePluginException;

	void YuMePluginBSP_SetDeviceUUID(String uuid) throws YuMePluginException;

	/**
	 * YuMeBSP_GetSurveyPlaylist is the only request that also takes a timeout in seconds.
	 */
	void YuMePluginBSP_GetSurveyPlaylistComplete(int callbackStatus, int responseCode, String playlist, long timeTaken) throws YuMePluginException;

	String YuMePluginBSP_GetVersion();

	void YuMePluginBSP_GetRichMediaPlaylistComplete(int callbackStatus, int responseCode, String playlist, long timeTaken) throws YuMePluginException;

	/**
	 * Carries only a status. The id values are read through YuMeBSP_GetAdvertisingId and its type,
	 * SHA1 and MD5 variants.
	 */
	void YuMePluginBSP_OnAdvertisingIdInfoReceived(int callbackStatus) throws YuMePluginException;
}
