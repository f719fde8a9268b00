/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

/** The ad the SDK asks the adapter to start. */
public class YuMeAdData {
	public YuMeAdBlockType adBlockType = YuMeAdBlockType.NONE;
}
