/* Stand-in for the ad SDK (com.calrefen.android.sdk.banner), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk.banner;

import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;

/** The app's listener for a YuMeAdView's banner (YuMeSDK_SetStatusListener). */
public interface YuMeAdViewInterface {
	void YuMeAdView_EventListener(YuMeAdView adView, YuMeAdEvent adEvent, YuMeAdStatus adStatus);

	/** A DFP app event (name, info), sent once YuMeSDK_SetDFPAppEventListener was called. */
	void YuMeAdView_AppEvent(YuMeAdView adView, String name, String info);
}
