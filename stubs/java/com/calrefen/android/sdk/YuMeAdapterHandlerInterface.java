/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.widget.FrameLayout;

/** The adapter the SDK loads by class name and drives. */
public interface YuMeAdapterHandlerInterface {
	void YuMeAdapterHandler_Init(YuMeAdapterConfig config, YuMeSDKAdapterInterface sdkInterface) throws YuMeAdapterHandlerException;

	void YuMeAdapterHandler_StartAd(YuMeAdData adData) throws YuMeAdapterHandlerException;

	void YuMeAdapterHandler_SetParentView(FrameLayout parentView) throws YuMeAdapterHandlerException;

	void YuMeAdapterHandler_StopAd() throws YuMeAdapterHandlerException;

	void YuMeAdapterHandler_DeInit() throws YuMeAdapterHandlerException;

	YuMeCustomHandlerInterface YuMeAdapterHandler_GetCustomHandlerInterface() throws YuMeAdapterHandlerException;
}
