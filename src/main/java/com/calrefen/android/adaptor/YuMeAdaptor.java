/*
 * Connects an SDK-side adapter to a YuMePluginInterfaceImpl plugin object. Each handler call is
 * forwarded to the matching plugin method, and a YuMePluginException is rethrown as the handler's
 * own exception type. Init must run first: it creates the plugin, stores the SDK adapter and
 * records whether the slot is ROLL or BANNER. The YuMePluginAdapter_* callbacks travel the other
 * way, from the plugin back to the stored SDK adapter. When no adapter is stored they do nothing
 * or return null, and the two context lookups use the banner's activity instead when the slot is
 * BANNER.
 */
package com.calrefen.android.adaptor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.calrefen.android.plugin.sdk.YuMePluginAdapterInterface;
import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePluginInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdData;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdSlotType;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAdViewInfo;
import com.calrefen.android.sdk.YuMeAdapterConfig;
import com.calrefen.android.sdk.YuMeAdapterHandlerException;
import com.calrefen.android.sdk.YuMeAdapterHandlerInterface;
import com.calrefen.android.sdk.YuMeCustomHandlerException;
import com.calrefen.android.sdk.YuMeCustomHandlerInterface;
import com.calrefen.android.sdk.YuMeDownloadStatus;
import com.calrefen.android.sdk.YuMeEventType;
import com.calrefen.android.sdk.YuMeSDKAdapterInterface;
import com.calrefen.android.sdk.YuMeVideoPlayerInterface;

import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves all three interfaces, so the custom-handler object handed out later is this
 * same instance and shares its plugin and slot state.
 */
public class YuMeAdaptor implements YuMePluginAdapterInterface, YuMeAdapterHandlerInterface, YuMeCustomHandlerInterface {

	private static String TAG = "YuMeAdaptor";

	/**
	 * Stays null until Init runs with a ROLL or BANNER slot; every forwarding method dereferences
	 * it.
	 */
	private YuMePluginInterfaceImpl pluginInterface;
	/**
	 * Starts as NONE rather than null, so the equals checks in the context lookups cannot fail on
	 * it before Init.
	 */
	private YuMeAdSlotType slotType = YuMeAdSlotType.NONE;
	/**
	 * Only written into the ROLL log line; it is not what YuMeCustomHandler_GetVersion returns.
	 */
	private String version = "13.0.4";
	/**
	 * Set only in the BANNER branch of Init; the BANNER context lookups read it.
	 */
	private Activity activity;

    /**
     * Callback target for events, contexts, view info, banner refresh and query-string parameters;
     * null until Init stores it.
     */
    private YuMeSDKAdapterInterface sdkAdapter;

	/**
	 * An eAdSlotType other than ROLL or BANNER leaves every field unchanged and calls nothing on
	 * the plugin. Calling Init again reuses any existing plugin object instead of creating another
	 * one.
	 */
	public void YuMeAdapterHandler_Init(YuMeAdapterConfig config, YuMeSDKAdapterInterface sdkInterface) throws YuMeAdapterHandlerException {

		if (config.eAdSlotType == YuMeAdSlotType.ROLL) {
			Log.d(TAG , "Creating YuMe Plugin Instance version:" + version);
			// Lazy creation keeps a repeated Init on the same plugin object, so state held by the
			// plugin is kept.
			if (this.pluginInterface == null) {
				this.pluginInterface = new YuMePluginInterfaceImpl();
			}

            // The adapter is stored before the plugin is initialised, so the callback methods
            // already have a target if the plugin uses them during its init.
            this.sdkAdapter = sdkInterface;
			this.slotType = YuMeAdSlotType.ROLL;
			try {
				this.pluginInterface.YuMePlugin_Init
						(config, this);
			}
			catch(YuMePluginException e){
				// Only the message is carried over; the original exception's type and stack trace
				// are not attached.
				throw new YuMeAdapterHandlerException(e.getMessage());
			}
		} else if (config.eAdSlotType == YuMeAdSlotType.BANNER) {
			Log.d(TAG , "Creating YuMe Plugin Instance for BannerView" + ": " +config.bannerView);
			if (pluginInterface == null) {
				pluginInterface = new YuMePluginInterfaceImpl();
			}

            this.sdkAdapter = sdkInterface;
			slotType = YuMeAdSlotType.BANNER;
			// The BANNER branch reads config.bannerView and config.bannerParams, so both must be
			// non-null for a banner slot.
			activity = config.bannerView.activity;

			try {
				// The banner path calls YuMePlugin_BannerInit with the view and its unique id,
				// instead of the YuMePlugin_Init used for ROLL slots.
				this.pluginInterface.YuMePlugin_BannerInit(config.bannerView, config.bannerParams.bvUniqueId, this);
			}catch (YuMePluginException e){
				throw new YuMeAdapterHandlerException(e.getMessage());
			}
		}
	}

	/**
	 * ROLL and BANNER slots both use this one plugin call; the slot type is not checked here.
	 */
	public void YuMeAdapterHandler_StartAd(YuMeAdData adData) throws YuMeAdapterHandlerException {

		try {
			this.pluginInterface.YuMePlugin_StartAd(adData);
		}
		catch(YuMePluginException e){
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}

	public void YuMeAdapterHandler_SetParentView(FrameLayout parentView) throws YuMeAdapterHandlerException {

		try {
			this.pluginInterface.YuMePlugin_SetParentView(parentView);
		}
		catch(Exception e){
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}

	public void YuMeAdapterHandler_StopAd() throws YuMeAdapterHandlerException {

		Log.d(TAG , "YuMeAdapterHandler_StopAd Invoked");
		try{
			this.pluginInterface.YuMePlugin_StopAd();
		}
		catch(YuMePluginException e){
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_SetVideoPlayerHandle(YuMeVideoPlayerInterface videoPlayer) throws YuMeAdapterHandlerException {

		try {
			this.pluginInterface.YuMePlugin_SetVideoPlayerHandle(videoPlayer);
		} catch (YuMePluginException e) {
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_HandleEvent(YuMeEventType eventType) throws YuMeAdapterHandlerException {

		try {
			this.pluginInterface.YuMePlugin_HandleEvent(eventType);
		} catch (YuMePluginException e) {
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}

	/**
	 * Passes bestSupportedOnly through unchanged and returns the plugin's list as given, with no
	 * copying or filtering.
	 */
	public List<String> YuMeCustomHandler_GetRequestedMimeTypes(boolean bestSupportedOnly) throws YuMeAdapterHandlerException {

		try {
			return this.pluginInterface.YuMePlugin_GetRequestedMimeTypes(bestSupportedOnly);
		} catch (YuMePluginException e) {
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}


	/**
	 * The plugin reference is kept after de-initialisation, so a later Init reuses the same
	 * object.
	 */
	public void YuMeAdapterHandler_DeInit() throws YuMeAdapterHandlerException {

		try {
			this.pluginInterface.YuMePlugin_DeInit();
		} catch (YuMePluginException e) {
			throw new YuMeAdapterHandlerException(e.getMessage());
		}
	}


	/**
	 * From here on, methods wrap failures in YuMeCustomHandlerException. Before this point, the
	 * handler methods, including the custom-handler methods for the video player, events and mime
	 * types, use YuMeAdapterHandlerException.
	 */
	public boolean YuMeCustomHandler_CanRefreshBannerAd() throws YuMeCustomHandlerException {
		
		try {
			return this.pluginInterface.YuMePlugin_CanRefreshBannerAd();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}	
	
	/**
	 * Sends the caller's params object straight to the plugin; any change the plugin makes to it
	 * is visible to the caller.
	 */
	public void YuMeCustomHandler_ModifyAdParams(YuMeAdParams adParams) throws YuMeCustomHandlerException {

		try {
			this.pluginInterface.YuMePlugin_ModifyAdParams(adParams);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}
	
	public YuMeAdParams YuMeCustomHandler_GetAdParams() throws YuMeCustomHandlerException {
		
		try {
			return this.pluginInterface.YuMePlugin_GetAdParams();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}


	public void YuMeCustomHandler_InitAd(YuMeAdBlockType adBlockType) throws YuMeCustomHandlerException {

		try {
			this.pluginInterface.YuMePlugin_InitAd(adBlockType);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	@Override
	public void YuMeCustomHandler_ShowAd(YuMeAdBlockType adBlockType) throws YuMeCustomHandlerException {
		
		try {
			this.pluginInterface.YuMePlugin_ShowAd(adBlockType);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
		
	}

	@Override
	public boolean YuMeCustomHandler_IsAdAvailable() throws YuMeCustomHandlerException {
		try {
			return this.pluginInterface.YuMePlugin_IsAdAvailable();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	@Override
	public boolean YuMeCustomHandler_IsStreamingAdAvailableForPlaying() throws YuMeCustomHandlerException {

		try {
			return this.pluginInterface.YuMePlugin_IsStreamingAdAvailableForPlaying();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	/**
	 * Like ShowAd and InitAd, this passes the block type through; the adapter keeps no per-block
	 * state of its own.
	 */
	public void YuMeCustomHandler_PlayAd(YuMeAdBlockType adBlockType) throws YuMeCustomHandlerException {
		
		try {
			this.pluginInterface.YuMePlugin_PlayAd(adBlockType);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	/**
	 * Returns the plugin's version string, which can differ from the version field logged during
	 * Init.
	 */
	public String YuMeCustomHandler_GetVersion() throws YuMeCustomHandlerException {
		try {
			return this.pluginInterface.YuMePlugin_GetVersion();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}


	public void YuMeCustomHandler_BackKeyPressed() throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_BackKeyPressed();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_SetCacheEnabled(boolean cacheFlag) throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_SetCacheEnabled(cacheFlag);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public boolean YuMeCustomHandler_IsCacheEnabled() throws YuMeCustomHandlerException{

		try {
			return this.pluginInterface.YuMePlugin_IsCacheEnabled();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_PauseDownload() throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_PauseDownload();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_ResumeDownload() throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_ResumeDownload();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_AbortDownload() throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_AbortDownload();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	/**
	 * Download and cache methods are pure pass-throughs; status, percentage and flags come only
	 * from the plugin.
	 */
	public YuMeDownloadStatus YuMeCustomHandler_GetDownloadStatus() throws YuMeCustomHandlerException{

		try {
			return this.pluginInterface.YuMePlugin_GetDownloadStatus();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_SetAutoPrefetch(boolean prefetch) throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_SetAutoPrefetch(prefetch);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public boolean YuMeCustomHandler_IsAutoPrefetchEnabled() throws YuMeCustomHandlerException{

		try {
			return this.pluginInterface.YuMePlugin_IsAutoPrefetchEnabled();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public void YuMeCustomHandler_ClearCache() throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_ClearCache();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	public float YuMeCustomHandler_GetDownloadedPercentage() throws YuMeCustomHandlerException{

		try {
			return this.pluginInterface.YuMePlugin_GetDownloadedPercentage();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}
	
	public void YuMeCustomHandler_ClearCookies() throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_ClearCookies();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}
	
	public void YuMeCustomHandler_SetControlBarToggle(boolean toggleState) throws YuMeCustomHandlerException{

		try {
			this.pluginInterface.YuMePlugin_SetControlBarToggle(toggleState);
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}
	
	public boolean YuMeCustomHandler_IsSurveySupported() throws YuMeCustomHandlerException{

		try {
			return this.pluginInterface.YuMePlugin_IsSurveySupported();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	@Override
	public List<String> YuMeCustomHandler_GetExcludeAdList() throws YuMeCustomHandlerException {
		try {
			return this.pluginInterface.YuMePlugin_GetExcludeAdList();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

	/**
	 * Returns the plugin's JSON object as given; this adapter adds no fields and keeps no copy.
	 */
	public JSONObject YuMeCustomHandler_GetClientDataJSONObj()	throws YuMeCustomHandlerException {

		try {
			return this.pluginInterface.YuMePlugin_GetClientDataJSONObj();
		} catch (YuMePluginException e) {
			throw new YuMeCustomHandlerException(e.getMessage());
		}
	}

    /**
     * If Init has not stored an adapter, the event is dropped without any log or error.
     */
    public void YuMePluginAdapter_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus status, String data) {
        if (sdkAdapter != null) {
            sdkAdapter.YuMeSDKAdapter_EventListener(adBlockType, adEvent, status, data);
        }
    }

    /**
     * For a BANNER slot the application context comes from the stored activity, without asking
     * sdkAdapter; for ROLL or NONE it is asked of sdkAdapter, or null if there is none.
     */
    public Context YuMePluginAdapter_GetApplicationContext() {

        Context context = null;

        if (slotType.equals(YuMeAdSlotType.BANNER)) {
            // This relies on Init's BANNER branch having set activity; a BANNER slot is only
            // recorded in that same branch, right before activity is assigned.
            context = activity.getApplicationContext();
        }else{
            if (sdkAdapter != null) {
                context = sdkAdapter.YuMeSDKAdapter_GetApplicationContext();
            }
        }

        return context;
    }

    /**
     * For a BANNER slot the activity is returned directly, so the plugin gets the banner view's
     * own activity rather than one supplied by sdkAdapter.
     */
    public Context YuMePluginAdapter_GetActivityContext() {

        Context context = null;

        if (slotType.equals(YuMeAdSlotType.BANNER)){
            context = activity;
        }else{
            if (sdkAdapter != null) {
                context = sdkAdapter.YuMeSDKAdapter_GetActivityContext();
            }
        }

        return context;
    }

    /**
     * No slot-type branch here: BANNER slots also get their view info from sdkAdapter, and null is
     * returned when it is absent.
     */
    public YuMeAdViewInfo YuMePluginAdapter_GetAdViewInfo() {
        YuMeAdViewInfo adViewInfo = null;
        if (sdkAdapter != null) {
            adViewInfo = sdkAdapter.YuMeSDKAdapter_GetAdViewInfo();
        }

        return adViewInfo;
    }
    /**
     * The banner refresh request goes to sdkAdapter; when none is stored the request is dropped.
     */
    public void YuMePluginAdapter_RefreshBanner() {

        if (sdkAdapter != null) {
            sdkAdapter.YuMeSDKAdapter_RefreshBanner();
        }
    }

    /**
     * Returns null both when no adapter is stored and when the adapter itself returns null, so
     * callers cannot tell the two apart.
     */
    @Override
    public String YuMePluginAdapter_GetUpdatedQSParams() {
        if (sdkAdapter != null) {
            return sdkAdapter.YuMeSDKAdapter_GetUpdatedQSParams();
        }
        return null;
    }


    /**
     * Returns this instance, so custom-handler calls reach the same plugin object that Init set
     * up.
     */
    public YuMeCustomHandlerInterface YuMeAdapterHandler_GetCustomHandlerInterface() throws YuMeAdapterHandlerException {
		return this;
	}
}
