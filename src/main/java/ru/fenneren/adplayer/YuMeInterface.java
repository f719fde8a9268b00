/*
 * Bridges the app and the ad SDK through one lazily created shared instance. A player registers
 * with setYuMeAdPlayer, which also records the activity context the SDK asks for; initYuMeSDK then
 * initializes the SDK once and requests a preroll. The SDK reports back through
 * YuMeApp_EventListener, which forwards four ad events to the registered player. sdkIsAdAvailable
 * checks for the preroll, and displayAd shows it in a given view. Each SDK exception is logged and
 * turned into a false return.
 */
package ru.fenneren.adplayer;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMePlayType;
import com.calrefen.android.sdk.YuMeSDK;
import com.calrefen.android.sdk.YuMeVideoAdFormat;

/**
 * The app's side of the YuMe SDK: one shared instance initializes the SDK for the current
 * YuMeAdPlayer, asks it for a preroll, and passes the SDK's ad events on to that player.
 */
public class YuMeInterface implements YuMeAppInterface {
	static final String AD_SERVER_URL = "http://ads.fenneren.example";
	static final String DOMAIN_ID = "fenneren_androidapp";

	private static YuMeInterface yumeInterface;

	YuMeSDK yumeSDK = new YuMeSDK();
	YuMeAdPlayer yumeAdPlayer;
	Context activityContext;
	boolean sdkInitialized = false;

	/**
	 * Synchronized so two threads asking at once cannot create two instances.
	 */
	public static synchronized YuMeInterface getYuMeInterface() {
		if (yumeInterface == null)
			yumeInterface = new YuMeInterface();
		return yumeInterface;
	}

	public void setYuMeAdPlayer(YuMeAdPlayer yumeAdPlayer) {
		this.yumeAdPlayer = yumeAdPlayer;
		// The same context backs both context callbacks below; until a player is set they return
		// null.
		activityContext = yumeAdPlayer.adController.context;
	}

	/** Returns false when the SDK cannot be initialized (it is initialized once); on success a preroll is requested. */
	public boolean initYuMeSDK() {
		YuMeAdParams adParams = new YuMeAdParams();
		adParams.adServerUrl = AD_SERVER_URL;
		adParams.domainId = DOMAIN_ID;
		adParams.qsParams = "";
		adParams.ePlayType = YuMePlayType.AUTO_PLAY;
		adParams.videoAdFormatsPriorityList.add(YuMeVideoAdFormat.VIDEO_HLS);
		adParams.videoAdFormatsPriorityList.add(YuMeVideoAdFormat.VIDEO_MP4);
		adParams.videoAdFormatsPriorityList.add(YuMeVideoAdFormat.VIDEO_3GPP);
		adParams.bSupportHighBitRate = false;
		adParams.bSupportAutoNetworkDetect = false;
		try {
			// The flag is set only after init returns, so an init that throws is tried again on
			// the next call, while later calls skip straight to requesting an ad.
			if (!sdkInitialized) {
				yumeSDK.YuMeSDK_Init(adParams, this);
				sdkInitialized = true;
			}
			// Runs on every call that gets past init, before the ad request, so the player is told
			// even when that request then throws and false is returned.
			yumeAdPlayer.onInitSuccess();
			yumeSDK.YuMeSDK_InitAd(YuMeAdBlockType.PREROLL);
			return true;
		} catch (YuMeException e) {
			Log.e("planeta", "YuMeInterface.initYuMeSDK(): " + e.getMessage());
			return false;
		}
	}

	public boolean sdkIsAdAvailable() {
		try {
			return yumeSDK.YuMeSDK_IsAdAvailable(YuMeAdBlockType.PREROLL);
		} catch (YuMeException e) {
			Log.e("planeta", "YuMeInterface.sdkIsAdAvailable(): " + e.getMessage());
			return false;
		}
	}

	public boolean displayAd(FrameLayout parentView) {
		try {
			yumeSDK.YuMeSDK_SetParentView(parentView);
			yumeSDK.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
			return true;
		} catch (YuMeException e) {
			Log.e("planeta", "YuMeInterface.displayAd(): " + e.getMessage());
			return false;
		}
	}

	@Override
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus) {
		Log.d("planeta", "YuMeInterface: " + adBlockType + " " + adEvent + " " + adStatus);
		// Events arriving before any player is registered are only logged.
		if (yumeAdPlayer == null)
			return;
		switch (adEvent) {
		case AD_READY_TO_PLAY:
			yumeAdPlayer.onAdReadyToPlay();
			break;
		case AD_NOT_READY:
			yumeAdPlayer.onAdNotReady(adStatus);
			break;
		case AD_PLAYING:
			yumeAdPlayer.onAdPlaying();
			break;
		case AD_COMPLETED:
			yumeAdPlayer.onAdCompleted(adStatus);
			break;
		default:
			break;
		}
	}

	@Override
	public Context YuMeApp_GetApplicationContext() {
		return activityContext == null ? null : activityContext.getApplicationContext();
	}

	@Override
	public Context YuMeApp_GetActivityContext() {
		return activityContext;
	}
}
