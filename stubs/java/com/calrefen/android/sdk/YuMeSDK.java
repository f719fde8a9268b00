/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.widget.FrameLayout;

/**
 * The SDK's entry for the app. Init creates the adapter by its class name, as the SDK loads it;
 * when the adapter is not in the build, Init fails with YuMeException.
 */
public class YuMeSDK {
	static final String ADAPTER_CLASS = "com.calrefen.android.adaptor.YuMeAdaptor";

	protected YuMeAppInterface appInterface;
	protected Object adapter;

	public void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException {
		if (adParams == null || appInterface == null) {
			throw new YuMeException("Invalid ad params or app interface.");
		}
		try {
			adapter = Class.forName(ADAPTER_CLASS).newInstance();
		} catch (Exception e) {
			throw new YuMeException("Cannot load adapter " + ADAPTER_CLASS + ": " + e);
		}
		this.appInterface = appInterface;
	}

	public void YuMeSDK_DeInit() throws YuMeException {
		checkInit();
		adapter = null;
		appInterface = null;
	}

	public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException {
		checkInit();
	}

	public boolean YuMeSDK_IsAdAvailable(YuMeAdBlockType adBlockType) throws YuMeException {
		checkInit();
		return false;
	}

	public void YuMeSDK_SetParentView(FrameLayout parentView) throws YuMeException {
		checkInit();
	}

	public void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException {
		checkInit();
	}

	public void YuMeSDK_StopAd() throws YuMeException {
		checkInit();
	}

	void checkInit() throws YuMeException {
		if (adapter == null) {
			throw new YuMeException("SDK is not initialized.");
		}
	}
}
