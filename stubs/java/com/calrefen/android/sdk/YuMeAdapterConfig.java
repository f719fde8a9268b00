/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import com.calrefen.android.sdk.banner.YuMeAdView;

/** What the SDK hands to YuMeAdapterHandler_Init: the slot, and the ad params or the banner view. */
public class YuMeAdapterConfig {
	public YuMeAdSlotType eAdSlotType = YuMeAdSlotType.NONE;
	public YuMeAdParams adParams;
	public YuMeAdView bannerView;
	public YuMeBannerParams bannerParams = new YuMeBannerParams();
}
