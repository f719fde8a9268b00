/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.content.Context;

/** The SDK's side, given to the adapter at init: events and view info go through it. */
public interface YuMeSDKAdapterInterface {
	void YuMeSDKAdapter_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus, String data);

	Context YuMeSDKAdapter_GetApplicationContext();

	Context YuMeSDKAdapter_GetActivityContext();

	YuMeAdViewInfo YuMeSDKAdapter_GetAdViewInfo();

	void YuMeSDKAdapter_RefreshBanner();

	String YuMeSDKAdapter_GetUpdatedQSParams();
}
