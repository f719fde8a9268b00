package com.calrefen.android.plugin.sdk;

import org.json.JSONObject;

/**
 * The plug-in's BSP service: its HTTP requests (playlists, surveys, rich media), whose results
 * come back through the YuMePluginBSP_* callbacks, and the device and app queries.
 */
interface YuMeBSPInterface {

	void YuMeBSP_GetPlaylist(String url, JSONObject body);

	void YuMeBSP_GetSurveyPlaylist(String url, JSONObject body, int timeoutSec);

	void YuMeBSP_GetRichMediaPlaylist(String url);

	String YuMeBSP_GetAppName();

	String YuMeBSP_GetAppVersion();

	String YuMeBSP_GetUserAgent();

	String YuMeBSP_GetYuMeUserAgent();

	String YuMeBSP_GetAdvertisingId();

	String YuMeBSP_GetAdvertisingIdType();

	String YuMeBSP_GetSHA1AdvertisingId();

	String YuMeBSP_GetMD5AdvertisingId();

	String YuMeBSP_GetIsLimitAdTrackingEnabledFlag();

	int YuMeBSP_GetBatteryLevel();

	int YuMeBSP_GetDeviceVolume();

	float YuMeBSP_GetTotalRAMSizeMB();

	void YuMeBSP_GetContentViewSize(int[] size);

	YuMeConnectionType YuMeBSP_GetConnectionType() throws YuMeBSPException;

	boolean YuMeBSP_IsCallOperationSupported() throws YuMeBSPException;

	void YuMeBSP_MakeCall(String telUrl) throws YuMeBSPException;
}
