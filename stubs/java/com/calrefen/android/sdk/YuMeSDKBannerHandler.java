/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrefen.android.sdk.banner.Logger;
import com.calrefen.android.sdk.banner.YuMeAdView;
import com.calrefen.android.sdk.banner.YuMeBannerError;
import com.calrefen.android.sdk.banner.YuMeBannerType;

/**
 * The SDK's banner side for one YuMeAdView: it drives the adapter's BANNER slot.
 * initBanner loads the adapter by class name and runs YuMeAdapterHandler_Init with a BANNER config
 * (the view, its unique id, its server, domain and query string); showBanner, once the view has a
 * size, asks the plug-in for the banner with YuMeCustomHandler_InitAd(BANNER); refreshBanner asks again when
 * the adapter's CanRefreshBannerAd allows it, as does the adapter's own RefreshBanner callback;
 * removeBanner stops and de-initialises the adapter. The adapter's events go to the view's
 * statusListener on the main thread.
 */
public class YuMeSDKBannerHandler implements YuMeSDKAdapterInterface {
	private static final Logger logger = Logger.getInstance();

	/** The view's size and position; YuMeAdView writes it on layout, resetLocalInfo clears it. */
	public YuMeAdViewInfo adViewInfo;

	private final YuMeAdView adView;
	private final int viewUniqueId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private YuMeAdapterHandlerInterface adapter;
	private YuMeCustomHandlerInterface customHandler;

	public YuMeSDKBannerHandler(YuMeAdView adView, int viewUniqueId) {
		this.adView = adView;
		this.viewUniqueId = viewUniqueId;
	}

	public boolean isSdkInitialized() {
		return adapter != null;
	}

	public boolean initBanner() {
		if (adapter != null) {
			return true;
		}
		YuMeAdapterConfig config = new YuMeAdapterConfig();
		config.eAdSlotType = YuMeAdSlotType.BANNER;
		config.bannerView = adView;
		config.bannerParams.bvUniqueId = viewUniqueId;
		config.adParams = new YuMeAdParams();
		config.adParams.adServerUrl = adView.serverUrl;
		config.adParams.domainId = adView.domainId;
		config.adParams.qsParams = adView.qsParams;
		try {
			YuMeAdapterHandlerInterface handler = YuMeSDK.loadAdapter();
			handler.YuMeAdapterHandler_Init(config, this);
			customHandler = handler.YuMeAdapterHandler_GetCustomHandlerInterface();
			adapter = handler;
		} catch (YuMeException | YuMeAdapterHandlerException | RuntimeException e) {
			logger.error(getMsgAppendedWithBannerHandle("initBanner(): Failed: " + e.getMessage(), viewUniqueId));
			return false;
		}
		return true;
	}

	/** Requests the banner for the view; its size comes from adViewInfo, or the view's own bounds. */
	public boolean showBanner() {
		if (adapter == null) {
			loadBannerError(getMsgAppendedWithBannerHandle("showBanner(): YuMe SDK is not Initialized.", viewUniqueId), YuMeBannerError.NOT_INITIALIZED);
			return false;
		}
		if (adViewInfo == null) {
			// Not laid out through onLayout yet: the view's bounds in its parent, as onLayout writes them.
			adViewInfo = new YuMeAdViewInfo();
			adViewInfo.left = adView.getLeft();
			adViewInfo.top = adView.getTop();
			adViewInfo.width = adView.getWidth();
			adViewInfo.height = adView.getHeight();
		}
		adViewInfo.statusBarAndTitleBarHeight = YuMeSDK.viewInfo(adView, adView.activity).statusBarAndTitleBarHeight;
		return requestBanner();
	}

	public boolean refreshBanner() {
		if (customHandler == null) {
			return false;
		}
		try {
			if (!customHandler.YuMeCustomHandler_CanRefreshBannerAd()) {
				logger.info(getMsgAppendedWithBannerHandle("refreshBanner(): the banner cannot be refreshed now.", viewUniqueId));
				return false;
			}
		} catch (YuMeCustomHandlerException e) {
			logger.error(getMsgAppendedWithBannerHandle("refreshBanner(): Failed: " + e.getMessage(), viewUniqueId));
			return false;
		}
		return requestBanner();
	}

	public boolean removeBanner() {
		if (adapter == null) {
			return false;
		}
		boolean result = true;
		try {
			adapter.YuMeAdapterHandler_StopAd();
		} catch (YuMeAdapterHandlerException e) {
			logger.error(getMsgAppendedWithBannerHandle("removeBanner(): StopAd failed: " + e.getMessage(), viewUniqueId));
			result = false;
		}
		try {
			adapter.YuMeAdapterHandler_DeInit();
		} catch (YuMeAdapterHandlerException e) {
			logger.error(getMsgAppendedWithBannerHandle("removeBanner(): DeInit failed: " + e.getMessage(), viewUniqueId));
			result = false;
		}
		adapter = null;
		customHandler = null;
		return result;
	}

	/** Forgets the view's bounds, so the next layout shows the banner again. */
	public void resetLocalInfo() {
		adViewInfo = null;
	}

	private boolean requestBanner() {
		try {
			customHandler.YuMeCustomHandler_InitAd(YuMeAdBlockType.BANNER);
		} catch (YuMeCustomHandlerException e) {
			logger.error(getMsgAppendedWithBannerHandle("Banner request failed: " + e.getMessage(), viewUniqueId));
			return false;
		}
		return true;
	}

	public static String getBannerTypeStr(YuMeBannerType bannerType) {
		return bannerType == null ? "NONE" : bannerType.name();
	}

	/** ("x", 7) gives "########## x{{{BannerViewUniqueId :7}}} ##########". */
	public static String getMsgAppendedWithBannerHandle(String msg, int viewUniqueId) {
		return "########## " + msg + "{{{BannerViewUniqueId :" + viewUniqueId + "}}} ##########";
	}

	public static void loadBannerError(String errorMsg, YuMeBannerError error) {
		logger.error("Banner error " + error + ": " + errorMsg);
	}

	/* YuMeSDKAdapterInterface: the adapter's side of the banner. */

	@Override
	public void YuMeSDKAdapter_EventListener(YuMeAdBlockType adBlockType, final YuMeAdEvent adEvent, final YuMeAdStatus adStatus, String data) {
		logger.debug(getMsgAppendedWithBannerHandle("Banner event " + adEvent + " (" + adStatus + "): " + data, viewUniqueId));
		YuMeSDK.runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				if (adView.statusListener != null) {
					adView.statusListener.YuMeAdView_EventListener(adView, adEvent, adStatus);
				}
			}
		});
	}

	@Override
	public Context YuMeSDKAdapter_GetApplicationContext() {
		return adView.activity != null ? adView.activity.getApplicationContext() : null;
	}

	@Override
	public Context YuMeSDKAdapter_GetActivityContext() {
		return adView.activity;
	}

	@Override
	public YuMeAdViewInfo YuMeSDKAdapter_GetAdViewInfo() {
		return adViewInfo;
	}

	/** The plug-in asks for a new banner (a refresh it had to hold back): request it on the main thread. */
	@Override
	public void YuMeSDKAdapter_RefreshBanner() {
		YuMeSDK.runOnMain(mainHandler, new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					requestBanner();
				}
			}
		});
	}

	@Override
	public String YuMeSDKAdapter_GetUpdatedQSParams() {
		return adView.qsParams;
	}
}
