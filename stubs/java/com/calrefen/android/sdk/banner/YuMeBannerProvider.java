/* Stand-in for the ad SDK (com.calrefen.android.sdk.banner), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk.banner;

/** Who serves a YuMeAdView's banner: the SDK's ad server through the plug-in (YUME), or DFP. */
public enum YuMeBannerProvider {
	YUME, DFP
}
