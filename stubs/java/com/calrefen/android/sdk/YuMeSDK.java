/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * The SDK's entry for the app. Init creates the adapter by its class name, as the SDK loads it, and
 * initialises it for the ROLL slot with the app's ad params; when the adapter is not in the build or
 * its init fails, Init fails with YuMeException. The SDK's video player (YuMeSDKVideoPlayer) is
 * handed to the adapter after its init. The app's calls go on to the adapter (its
 * adapter-handler and custom-handler sides); the adapter's events come back through
 * YuMeSDKAdapter_EventListener and go on to the app's YuMeApp_EventListener on the main thread.
 */
public class YuMeSDK implements YuMeSDKAdapterInterface {
	static final String ADAPTER_CLASS = "com.calrefen.android.adaptor.YuMeAdaptor";
	private static final String TAG = "YuMeSDK";

	protected YuMeAppInterface appInterface;
	protected YuMeAdapterHandlerInterface adapter;
	protected YuMeCustomHandlerInterface customHandler;
	protected YuMeAdParams adParams;
	protected FrameLayout parentView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException {
		if (adParams == null || appInterface == null) {
			throw new YuMeException("Invalid ad params or app interface.");
		}
		YuMeAdapterHandlerInterface handler = loadAdapter();
		YuMeAdapterConfig config = new YuMeAdapterConfig();
		config.eAdSlotType = YuMeAdSlotType.ROLL;
		config.adParams = adParams;
		// Set before the adapter's init: the plug-in may send events while it initialises.
		this.appInterface = appInterface;
		this.adParams = adParams;
		try {
			handler.YuMeAdapterHandler_Init(config, this);
			customHandler = handler.YuMeAdapterHandler_GetCustomHandlerInterface();
			// The SDK's own player plays the ad's video until the publisher hands over another.
			customHandler.YuMeCustomHandler_SetVideoPlayerHandle(new YuMeSDKVideoPlayer(this));
		} catch (YuMeAdapterHandlerException | RuntimeException e) {
			this.appInterface = null;
			this.adParams = null;
			throw new YuMeException("Adapter init failed: " + e.getMessage());
		}
		adapter = handler;
	}

	/** Asks the adapter to fetch and prepare an ad for the block; readiness comes as an event. */
	public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException {
		checkInit();
		try {
			customHandler.YuMeCustomHandler_InitAd(adBlockType);
		} catch (YuMeCustomHandlerException e) {
			throw new YuMeException(e.getMessage());
		}
	}

	public boolean YuMeSDK_IsAdAvailable(YuMeAdBlockType adBlockType) throws YuMeException {
		checkInit();
		try {
			return customHandler.YuMeCustomHandler_IsAdAvailable();
		} catch (YuMeCustomHandlerException e) {
			throw new YuMeException(e.getMessage());
		}
	}

	public void YuMeSDK_SetParentView(FrameLayout parentView) throws YuMeException {
		checkInit();
		this.parentView = parentView;
		try {
			adapter.YuMeAdapterHandler_SetParentView(parentView);
		} catch (YuMeAdapterHandlerException e) {
			throw new YuMeException(e.getMessage());
		}
	}

	public void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException {
		checkInit();
		try {
			customHandler.YuMeCustomHandler_ShowAd(adBlockType);
		} catch (YuMeCustomHandlerException e) {
			throw new YuMeException(e.getMessage());
		}
	}

	public void YuMeSDK_StopAd() throws YuMeException {
		checkInit();
		try {
			adapter.YuMeAdapterHandler_StopAd();
		} catch (YuMeAdapterHandlerException e) {
			throw new YuMeException(e.getMessage());
		}
	}

	/** The adapter's custom handler, for the custom calls (cache, prefetch, mime types, ...). */
	public YuMeCustomHandlerInterface YuMeSDK_GetCustomHandler() throws YuMeException {
		checkInit();
		return customHandler;
	}

	void checkInit() throws YuMeException {
		if (adapter == null) {
			throw new YuMeException("SDK is not initialized.");
		}
	}

	static YuMeAdapterHandlerInterface loadAdapter() throws YuMeException {
		try {
			return (YuMeAdapterHandlerInterface) Class.forName(ADAPTER_CLASS).newInstance();
		} catch (Exception | LinkageError e) {
			throw new YuMeException("Cannot load adapter " + ADAPTER_CLASS + ": " + e);
		}
	}

	/** Runs r on the main thread: at once when called there, else posted. */
	static void runOnMain(Handler handler, Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/** Size of view and its position in the activity's content area, and the height above that area. */
	static YuMeAdViewInfo viewInfo(View view, Context activityContext) {
		YuMeAdViewInfo info = new YuMeAdViewInfo();
		info.width = view.getWidth();
		info.height = view.getHeight();
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		info.left = pos[0];
		info.top = pos[1];
		if (activityContext instanceof Activity && ((Activity) activityContext).getWindow() != null) {
			View content = ((Activity) activityContext).getWindow().findViewById(Window.ID_ANDROID_CONTENT);
			if (content != null) {
				int[] contentPos = new int[2];
				content.getLocationOnScreen(contentPos);
				info.left -= contentPos[0];
				info.top -= contentPos[1];
				info.statusBarAndTitleBarHeight = contentPos[1];
			}
		}
		return info;
	}

	/* YuMeSDKAdapterInterface: the adapter's side of the SDK. */

	@Override
	public void YuMeSDKAdapter_EventListener(final YuMeAdBlockType adBlockType, final YuMeAdEvent adEvent, final YuMeAdStatus adStatus, String data) {
		Log.d(TAG, "Ad event " + adEvent + " (" + adBlockType + ", " + adStatus + "): " + data);
		runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				YuMeAppInterface app = appInterface;
				if (app != null) {
					app.YuMeApp_EventListener(adBlockType, adEvent, adStatus);
				}
			}
		});
	}

	@Override
	public Context YuMeSDKAdapter_GetApplicationContext() {
		YuMeAppInterface app = appInterface;
		return app != null ? app.YuMeApp_GetApplicationContext() : null;
	}

	@Override
	public Context YuMeSDKAdapter_GetActivityContext() {
		YuMeAppInterface app = appInterface;
		return app != null ? app.YuMeApp_GetActivityContext() : null;
	}

	@Override
	public YuMeAdViewInfo YuMeSDKAdapter_GetAdViewInfo() {
		FrameLayout view = parentView;
		return view != null ? viewInfo(view, YuMeSDKAdapter_GetActivityContext()) : null;
	}

	/** Rolls have no banner to refresh. */
	@Override
	public void YuMeSDKAdapter_RefreshBanner() {
		Log.d(TAG, "RefreshBanner ignored for the ROLL slot.");
	}

	@Override
	public String YuMeSDKAdapter_GetUpdatedQSParams() {
		YuMeAdParams params = adParams;
		return params != null ? params.qsParams : null;
	}
}
