/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

/** Size and position of the view an ad is shown in, in pixels. */
public class YuMeAdViewInfo {
	public int width;
	public int height;
	public int left;
	public int top;
	public int statusBarAndTitleBarHeight;
}
