package com.calrefen.android.plugin.sdk;

import android.content.Context;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAdViewInfo;

/**
 * The adapter's side of the plug-in boundary: events and queries the plug-in sends to the SDK.
 */
public interface YuMePluginAdapterInterface {

	void YuMePluginAdapter_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus status, String data);

	Context YuMePluginAdapter_GetApplicationContext();

	Context YuMePluginAdapter_GetActivityContext();

	YuMeAdViewInfo YuMePluginAdapter_GetAdViewInfo();

	void YuMePluginAdapter_RefreshBanner();

	String YuMePluginAdapter_GetUpdatedQSParams();
}
