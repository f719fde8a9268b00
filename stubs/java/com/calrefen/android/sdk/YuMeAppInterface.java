/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.content.Context;

/** What the app hands to YuMeSDK: the SDK passes each ad event on to it. */
public interface YuMeAppInterface {
	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus);

	Context YuMeApp_GetApplicationContext();

	Context YuMeApp_GetActivityContext();
}
