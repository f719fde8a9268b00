/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

/** Banner part of YuMeAdapterConfig: the unique id of the banner view. */
public class YuMeBannerParams {
	public int bvUniqueId;
}
