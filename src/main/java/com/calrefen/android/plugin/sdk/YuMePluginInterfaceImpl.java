/*
 * Exposes the plugin as one object that implements the app-facing plugin API, the board-support
 * (BSP) callbacks, the player and survey callbacks and the SDK video player callback, and forwards
 * their work to a single PluginContext kept in pluginInternal. YuMePlugin_Init or
 * YuMePlugin_BannerInit has to run first, since those are the only places that build that context,
 * handing it this object. Android Contexts are fetched lazily from the stored adapter interface
 * and cached in two fields until YuMePlugin_DeInit clears them along with the context. App-facing
 * calls guarded by ensureInitialized log and return a default value when the plugin is not
 * initialized. The BSP, player and survey callbacks instead throw YuMePluginException through
 * raiseError.
 */
package com.calrefen.android.plugin.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdData;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAdSlotType;
import com.calrefen.android.sdk.YuMeAdapterConfig;
import com.calrefen.android.sdk.YuMeDownloadStatus;
import com.calrefen.android.sdk.YuMeEventType;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMePlayerException;
import com.calrefen.android.sdk.YuMeSDKVideoPlayerInterface;
import com.calrefen.android.sdk.YuMeVideoPlaybackStatus;
import com.calrefen.android.sdk.YuMeVideoPlayerInterface;
import com.calrefen.android.sdk.banner.YuMeAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * External interface implementation 
 * for YuMePluginInterface. 
 */
public class YuMePluginInterfaceImpl implements
					YuMePluginBSPInterface,
					YuMePluginInterface,
					YuMePluginPlayerInterface,
					YuMePluginSurveyInterface,
					YuMeSDKVideoPlayerInterface
{

	/**
	 * One shared logger for every instance; raiseError is static and writes through it before
	 * throwing.
	 */
	private static Logger logger = Logger.getInstance();
	
	/**
	 * Application context.
	 */
	Context 		applicationContext 	= null;
	
	/**
	 * Activity context.
	 */
	Context 		activityContext 	= null;
	
	/**
	 * Plugin context.
	 */
	private PluginContext pluginInternal 	= null;
	
	/**
	 * Plugin Adapter interface.
	 */
	YuMePluginAdapterInterface adapterInterface = null;
	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_Init(com.calrefen.android.sdk.YuMeAdapterConfig, com.calrefen.android.plugin.sdk.YuMePluginAdapterInterface)
     */
      
    @Override
	public void YuMePlugin_Init(YuMeAdapterConfig yuMeAdapterConfig, 
								YuMePluginAdapterInterface yuMePluginAdapterInterface)
									throws YuMePluginException
	{
		logger.info("YuMePlugin_Init(): Invoked.");
		
		// initPlugin validates every argument and builds the PluginContext, so any bad input
		// throws from there and the success line below is only logged once a context exists.
		initPlugin(yuMeAdapterConfig, yuMePluginAdapterInterface);
		
		logger.info("YuMePlugin_Init(): Successful.");
	}
	
   
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_Init(com.calrefen.android.sdk.YuMeAdapterConfig, com.calrefen.android.plugin.sdk.YuMePluginAdapterInterface, com.calrefen.android.sdk.YuMeVideoPlayerInterface)
     */
    
	@Override
	public void YuMePlugin_Init(YuMeAdapterConfig yuMeAdapterConfig, 
								YuMePluginAdapterInterface yuMePluginAdapterInterface, 
								YuMeVideoPlayerInterface yuMeVideoPlayerInterface)
									throws YuMePluginException
	{
		logger.info("YuMePlugin_Init(): Invoked.");
		
		// The player is checked before initPlugin, so a null handle fails without building a
		// PluginContext or replacing adapterInterface.
		if(yuMeVideoPlayerInterface == null)
		{
			raiseError("YuMePlugin_Init(): Invalid YuMeVideoPlayerInterface object.");
		}
		
		initPlugin(yuMeAdapterConfig, yuMePluginAdapterInterface);
		// This must follow initPlugin, because initPlugin is what assigns pluginInternal; the
		// handle goes to the context that was just created.
		pluginInternal.setVideoPlayerHandle(yuMeVideoPlayerInterface);
		
		logger.info("YuMePlugin_Init(): Successful.");
	}
	
	
	@Override
	public void YuMePlugin_ModifyAdParams(YuMeAdParams yuMeAdParams) throws YuMePluginException
	{
		logger.info("YuMePlugin_ModifyAdParams(): Invoked.");
		// ensureInitialized catches its own exception, so calling this before init returns quietly
		// instead of throwing; the app-facing methods below follow the same pattern, each with its
		// own default result.
		if(!ensureInitialized("YuMePlugin_ModifyAdParams"))
		{
			return;
		}
		
		pluginInternal.modifyAdParams(yuMeAdParams);
		
		logger.info("YuMePlugin_ModifyAdParams(): Successful.");
	}
	
	/* (non-Javadoc)
	 * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_GetAdParams()
	 */
	@Override
	public YuMeAdParams YuMePlugin_GetAdParams() throws YuMePluginException
	{
		logger.info("YuMePlugin_GetAdParams(): Invoked.");
		if(!ensureInitialized("YuMePlugin_GetAdParams"))
		{
			// null is what an uninitialized plugin reports here.
			return null;
		}
		
		YuMeAdParams adParams = pluginInternal.getAdParams();
		
		logger.info("YuMePlugin_GetAdParams(): Successful.");
		
		return adParams;
	}
	
	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_DeInit()
     */
    
    @Override
	public void YuMePlugin_DeInit() throws YuMePluginException
	{
    		logger.info("YuMePlugin_DeInit(): Invoked.");
    		if(!ensureInitialized("YuMePlugin_DeInit"))
    		{
    			return;
    		}
    		
    		// The context is torn down while the reference is still held; clearing pluginInternal
    		// first would leave nothing to call deInit on.
    		pluginInternal.deInit();
    		
    		// Dropping the reference makes every ensureInitialized-guarded call return its default
    		// until YuMePlugin_Init runs again; the contexts are asked of the next adapter afresh.
    		pluginInternal = null;
    		applicationContext = null;
    		activityContext = null;
    		
    		logger.info("YuMePlugin_DeInit(): Successful.");
	}
	
	
    /* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_SetParentView(android.widget.FrameLayout)
     */
    
	@Override
	public void YuMePlugin_SetParentView(FrameLayout parentViewLayout)
											throws YuMePluginException
	{
		logger.info("YuMePlugin_SetParentView(): Invoked.");
		if(!ensureInitialized("YuMePlugin_SetParentView"))
		{
			return;
		}
		
		pluginInternal.setParentView(parentViewLayout);
		
		logger.info("YuMePlugin_SetParentView(): Successful.");
	}
	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_InitAd(com.calrefen.android.sdk.YuMeAdBlockType)
     */
    
	@Override
	public void YuMePlugin_InitAd(YuMeAdBlockType adBlockType) throws YuMePluginException
	{
		logger.info("********** YuMePlugin_InitAd(): Invoked with AdBlock: " + adBlockType + " **********");
		if(!ensureInitialized("YuMePlugin_InitAd"))
		{
			return;
		}
		
		// The block type is passed through unchanged; it is only logged, never checked, at this
		// level.
		pluginInternal.initAd(adBlockType);
		
		logger.info("YuMePlugin_InitAd(): Successful.");
	
		return;
	}

	
	
	@Override
	public void YuMePlugin_ShowAd(YuMeAdBlockType adBlockType)
			throws YuMePluginException
	{
		logger.info("********** YuMePlugin_ShowAd(): Invoked with AdBlock: " + adBlockType + " **********");
		if(!ensureInitialized("YuMePlugin_ShowAd"))
		{
			return;
		}
		
		// Showing is left to the context for the given block type; the view it draws into is
		// whatever YuMePlugin_SetParentView last supplied to the context.
		pluginInternal.showAd(adBlockType);
		
		logger.info("YuMePlugin_ShowAd(): Successful.");
	}
	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_IsAdAvailable()
     */
    
	@Override
	public boolean YuMePlugin_IsAdAvailable() throws YuMePluginException
	{	
		logger.info("********** YuMePlugin_IsAdAvailable(): Invoked**********");
		if(!ensureInitialized("YuMePlugin_IsAdAvailable"))
		{
			return false;
		}
		
		// The context's answer is returned as is; only the log level depends on it.
		boolean isAvailable = pluginInternal.isAdAvailable();
		if(isAvailable)
		{
			logger.info("YuMePlugin_IsAdAvailable(): Successful.");
		}
		else
		{
			// A false result is logged at error level even though it is a normal return value.
			logger.error("YuMePlugin_IsAdAvailable() returned False.");
		}
		
		return isAvailable;
	}
	
	public boolean YuMePlugin_IsStreamingAdAvailableForPlaying() throws YuMePluginException 
	{
		logger.info("********** YuMePlugin_IsStreamingAdAvailableForPlaying(): Invoked**********");
		if(!ensureInitialized("YuMePlugin_IsStreamingAdAvailableForPlaying"))
		{
			return false;
		}
		// Same shape as YuMePlugin_IsAdAvailable: false comes back both when the plugin is not
		// initialized and when the context reports no streaming ad.
		boolean isStreamingAdAvailable = pluginInternal.isStreamingAdAvailableForPlaying();
		
		if(isStreamingAdAvailable)
		{
			logger.info("YuMePlugin_IsStreamingAdAvailableForPlaying(): Successful.");
		}
		else
		{
			logger.error("YuMePlugin_IsStreamingAdAvailableForPlaying() returned False .");
		}
		
		return isStreamingAdAvailable;
	}
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_StartAd(com.calrefen.android.sdk.YuMeAdData)
     */
   
	@Override
	public void YuMePlugin_StartAd(YuMeAdData yuMeAdData)
			throws YuMePluginException
	{
		// yuMeAdData must be non-null: its adBlockType is read for this log before the
		// initialization check runs.
		logger.info("********** YuMePlugin_StartAd(): Invoked with AdBlock: " + yuMeAdData.adBlockType + " **********");
		
		if(!ensureInitialized("YuMePlugin_StartAd"))
		{
			return;
		}
		
		// The whole YuMeAdData object, not only its block type, is handed to the context.
		pluginInternal.startAd(yuMeAdData);
		
		logger.info("YuMePlugin_StartAd(): Successful.");
		
		return;
	}

	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_PlayAd(com.calrefen.android.sdk.YuMeAdBlockType)
     */
  
	@Override
	public void YuMePlugin_PlayAd(YuMeAdBlockType adBlockType)
									throws YuMePluginException
	{
		logger.info("********** YuMePlugin_PlayAd(): Invoked with AdBlock: " + adBlockType + " **********");
		
		if(!ensureInitialized("YuMePlugin_PlayAd"))
		{
			return;
		}
		
		pluginInternal.playAd(adBlockType);
		
		logger.info("YuMePlugin_PlayAd(): Successful.");
	}

	@Override
	public void YuMePlugin_StopAd() throws YuMePluginException {
		logger.info("YuMePlugin_StopAd(): Invoked.");
		if(!ensureInitialized("YuMePlugin_StopAd"))
		{
			return;
		}
		pluginInternal.stopAd();
		
		logger.info("YuMePlugin_StopAd(): Successful.");
	}
	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_GetVersion()
     */
   
	@Override
	public String YuMePlugin_GetVersion() throws YuMePluginException
	{
		// Needs no initialization; the version string comes straight from VersionInfo and is the
		// same one YuMePluginBSP_GetVersion returns.
		String version = VersionInfo.getVersion();
		
		logger.info("YuMe Plugin SDK Version: " + version);
		
		return version;
	}
	
	
	/* (non-Javadoc)
     * @see com.calrefen.android.plugin.sdk.YuMePluginInterface#YuMePlugin_BackKeyPressed()
     */
    
	@Override
	public void YuMePlugin_BackKeyPressed() throws YuMePluginException
	{
		logger.info("YuMePlugin_BackKeyPressed(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_BackKeyPressed"))
		{
			return;
		}
		// Back-key handling is delegated entirely; this method does nothing else when initialized.
		pluginInternal.backKeyPressed();
		logger.info("YuMePlugin_BackKeyPressed(): Successful.");
	}

	@Override
	public void YuMePlugin_SetCacheEnabled(boolean enable) 
			throws YuMePluginException
	{
		// The cache, prefetch and download controls below do no logging of their own and only
		// forward to the context once the guard passes.
		if(!ensureInitialized("YuMePlugin_SetCacheEnabled"))
		{
			return;
		}
		
		pluginInternal.setCacheEnabled(enable);
	}
	
	@Override
	public boolean YuMePlugin_IsCacheEnabled() 
			throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_IsCacheEnabled"))
		{
			// Before init, cache status reads as disabled.
			return false;
		}
		
		return pluginInternal.isCacheEnabled();
	}
	
	@Override
	public void YuMePlugin_PauseDownload() throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_PauseDownload"))
		{
			return;
		}
		
		pluginInternal.pauseDownload();
	}
	
	@Override
	public void YuMePlugin_ResumeDownload() throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_ResumeDownload"))
		{
			return;
		}
		
		pluginInternal.resumeDownload();
	}
	
	@Override
	public void YuMePlugin_AbortDownload() throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_AbortDownload"))
		{
			return;
		}
		
		pluginInternal.abortDownload();
	}
	
	@Override
	public YuMeDownloadStatus YuMePlugin_GetDownloadStatus()
			throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_GetDownloadStatus"))
		{
			// NONE is the not-initialized answer, so it cannot be told apart from a context that
			// reports NONE itself.
			return YuMeDownloadStatus.NONE;
		}
		
		return pluginInternal.getDownloadStatus();
	}
	
	@Override
	public void YuMePlugin_SetAutoPrefetch(boolean enable)
			throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_SetAutoPrefetch"))
		{
			return;
		}
		
		pluginInternal.setAutoPrefetch(enable);
	}
	
	@Override
	public boolean YuMePlugin_IsAutoPrefetchEnabled() 
			throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_IsAutoPrefetchEnabled"))
		{
			// Before init, auto-prefetch reads as disabled.
			return false;
		}
		
		return pluginInternal.isAutoPrefetchEnabled();
	}
	
	@Override
	public void YuMePlugin_ClearCache() throws YuMePluginException
	{
		logger.info("YuMePlugin_ClearCache(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_ClearCache"))
		{
			return;
		}
		
		pluginInternal.clearCache();
		
		logger.info("YuMePlugin_ClearCache(): Successful.");
	}
	
	@Override
	public float YuMePlugin_GetDownloadedPercentage()
			throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_GetDownloadedPercentage"))
		{
			// Before init the percentage reads as 0, the same value a download that has not
			// started might report.
			return 0;
		}
		
		float percentage = pluginInternal.getDownloadedPercentage();
		
		logger.info("YuMePlugin_GetDownloadedPercentage(): Successful, Downloaded %: "
				+ percentage);
		
		return percentage;
	}
	
	@Override
	public void YuMePlugin_ClearCookies() throws YuMePluginException
	{
		logger.info("YuMePlugin_ClearCookies(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_ClearCookies"))
		{
			return;
		}
		
		pluginInternal.clearCookies();
		
		logger.info("YuMePlugin_ClearCookies(): Successful.");
	}
	
	@Override
	public void YuMePlugin_SetControlBarToggle(boolean isTogglingAllowed) 
							throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_SetControlBarToggle"))
		{
			return;
		}
		
		// The flag is forwarded as given; true allows toggling of the control bar.
		pluginInternal.setControlBarToggle(isTogglingAllowed);
	}
	
	@Override
	public void YuMePlugin_SetVideoPlayerHandle(YuMeVideoPlayerInterface videoPlayerHandle)
			throws YuMePluginException
	{
		logger.info("YuMePlugin_SetVideoPlayerHandle(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_SetVideoPlayerHandle"))
		{
			return;
		}
		
		// This check comes after the guard, so an uninitialized plugin given a null handle returns
		// quietly rather than throwing.
		if(videoPlayerHandle == null)
		{
			raiseError("YuMePlugin_SetVideoPlayerHandle(): Invalid Video Player Handle.");

			return;
		}
		
		// A new handle is accepted only while the publisher's player is in use.
		
		if(pluginInternal != null)
			{
				if(pluginInternal.usingSdkPlayer == false)
				{
					pluginInternal.setVideoPlayerHandle(videoPlayerHandle);
				}
				else
				{
					raiseError("YuMePlugin_SetVideoPlayerHandle(): YuMe SDK is not using Publisher Player.");
				}
			}
		
		// The success line is also reached on the path where usingSdkPlayer is true, since
		// raiseError throws before it only in that branch.
		logger.info("YuMePlugin_SetVideoPlayerHandle(): Successful.");
	}   
	
	@Override
	public void YuMePlugin_HandleEvent(YuMeEventType eventType) 
			throws YuMePluginException 
	{
		logger.debug("YuMePlugin_HandleEvent(): Invoked, Event Type: " + eventType);
		
		if(!ensureInitialized("YuMePlugin_HandleEvent"))
		{
			return;
		}
		
		// Events go to the context as they arrive; nothing is filtered here.
		pluginInternal.handleEvent(eventType);
	}
		
	@Override
	public List<String> YuMePlugin_GetRequestedMimeTypes (boolean getOnlySuccessfulList)
			throws YuMePluginException
	{
		logger.debug("YuMePlugin_GetRequestedMimeTypes(): Invoked");
		if(!ensureInitialized("YuMePlugin_GetRequestedMimeTypes"))
		{
			return null;
		}
		
		// true returns the playback manager's list of video MIME types as it comes back, which may
		// be null.
		if(getOnlySuccessfulList == true)
		{
			return pluginInternal.playbackManager.getVideoMimeTypes();
		}
		else
		{
			// The requested types are copied into a new list so that removeAll below changes only
			// the copy; for example, requested [mp4, webm, 3gp] with successful [mp4] gives [webm,
			// 3gp].
			List<String> unsuccessfulMimeListArray = new ArrayList<String>();
			unsuccessfulMimeListArray.addAll(pluginInternal.playbackManager.getMimeTypes());
			
			List<String> successfulMimeListArray = pluginInternal.playbackManager.getVideoMimeTypes();
			
			// A null successful list leaves every requested type in the result; removeAll drops
			// every occurrence of each successful type, duplicates included.
			if(successfulMimeListArray != null)
			{
				unsuccessfulMimeListArray.removeAll(successfulMimeListArray);
			}
			
			return unsuccessfulMimeListArray;
		}
	}
	
	@Override
	public boolean YuMePlugin_IsSurveySupported() throws YuMePluginException 
	{
		logger.info("YuMePlugin_IsSurveySupported(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_IsSurveySupported"))
		{
			return false;
		}
		
		// Survey support is decided by the context; false is also the answer before init.
		return pluginInternal.isSurveySupported();
	}
	
	@Override
	public List<String> YuMePlugin_GetExcludeAdList()
			throws YuMePluginException 
	{
		logger.info("YuMePlugin_GetExcludeAdList(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_GetExcludeAdList"))
		{
			return null;
		}
		
		// null is the not-initialized result; otherwise the context's list is returned directly.
		return pluginInternal.getExcludeAdList();
	}
	
	@Override
	public JSONObject YuMePlugin_GetClientDataJSONObj()
			throws YuMePluginException
	{
		logger.info("YuMePlugin_GetClientDataJSONObj(): Invoked.");
		
		if(!ensureInitialized("YuMePlugin_GetClientDataJSONObj"))
		{
			return null;
		}
		
		return pluginInternal.getClientDataJSONObj();
	}
	
	@Override
	public int YuMePlugin_GetVASTErrorCode() 
			throws YuMePluginException
	{
		if(!ensureInitialized("YuMePlugin_GetClientDataJSONObj"))
		{
			return -1;
		}
		
		// When initialized this always returns 0 and reads no code from the context; -1 is
		// returned only on the uninitialized path.
		return 0;
	}
	
	
	
	
	/*******************************************************************************************************
	 *								YuMePlugin Banner Interface Implementation
	 *******************************************************************************************************/
	/**
	 * <p>Initializes the YuMe Plugin for banner ads on the given banner view.</p>
	 * <br/>
	 * @param adView : The YuMeAdView that shows the banner ad.
	 *
	 * @param refreshRate : Refresh value passed on to the plugin's banner initialization.
	 *
	 * @param yuMePluginAdapterInterface : App-supplied YuMe Plugin 
	 * 										Adapter Interface object reference.
	 * @return true: if initialization was successful.
	 * 	 
	 * @throws YuMePluginException
						if:
							1. The plugin is already initialized.
							2. App provided invalid BannerView object 
								reference.
	 */
	@Override
	public boolean YuMePlugin_BannerInit(YuMeAdView adView, int refreshRate, YuMePluginAdapterInterface yuMePluginAdapterInterface) 
			throws YuMePluginException 
	{
		logger.info("YuMePlugin_BannerInit(): Invoked.");
		
		// The adapter is stored before any check, so it replaces adapterInterface even when this
		// call then throws or fails; Contexts already cached from an earlier adapter are kept.
		this.adapterInterface = yuMePluginAdapterInterface;
		
		// raiseError throws, so an already initialized plugin is refused before the view is looked
		// at.
		if((pluginInternal != null) && (pluginInternal.initialized == true))
		{
			raiseError("YuMe Plugin is already Initialized.");
		}
		
		if(adView == null)
		{
			raiseError("YuMePlugin_BannerInit():Invalid Banner View handle.");
			  // No need to continue from here
			  return false;
		}

		
		// pluginInternal keeps this new context even when bannerInit reports failure, so it is no
		// longer null after a failed call.
		pluginInternal = new PluginContext(this);
		
		// bannerInit reports failure through its return value, which is turned into false here
		// rather than an exception.
		if(!pluginInternal.bannerInit(adView,refreshRate))
		{
			logger.error("YuMePlugin_BannerInit(): Initialization Failed, Banner View: "
					+ adView);
			
			return false;
		}
		
		logger.info("YuMePlugin_BannerInit(): Successful.");
		
		return true;
	
	}
	
	@Override
	public boolean YuMePlugin_BannerDeInit() 
			throws YuMePluginException 
	{
		logger.info("YuMePlugin_BannerDeInit(): Invoked.");
		
		// Only the state is checked: nothing is torn down and pluginInternal is kept, so a later
		// YuMePlugin_BannerInit still raises the already-initialized error unless
		// YuMePlugin_DeInit runs first.
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePlugin_BannerDeInit(): YuMe Plugin is not Initialized.");
			  // No need to continue from here
			  return false;
		}
				
		return true;
		
	}
	
	@Override
	public boolean YuMePlugin_CanRefreshBannerAd() 
			throws YuMePluginException 
	{
		logger.info("YuMePlugin_CanRefreshBannerAd(): Invoked.");
		logger.debug("Banner Refresh : YuMePlugin_CanRefreshBannerAd Invoked (inside YuMePluginInterfaceImpl.java) ");
		
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			logger.debug("Banner Refresh : YuMePlugin_CanRefreshBannerAd Invoked (inside YuMePluginInterfaceImpl.java) inside throw");
			raiseError("YuMePlugin_BannerDeInit(): YuMe Plugin is not Initialized.");
			  // No need to continue from here
			  return false;
		}
				
		// adSlotType must be non-null, since equals is called on it; a non-banner slot or a
		// missing banner controller gives false without throwing.
		if((pluginInternal.adSlotType.equals(YuMeAdSlotType.BANNER)==false) 
				|| (pluginInternal.bannerController==null))
		{
				return false;
		}
		
		pluginInternal.logger.debug("Banner Refresh : canRefreshBannerAd Invoked (inside YuMePluginInternal.java) ");
		
		// The refresh decision itself belongs to the banner controller.
		return pluginInternal.bannerController.canRefreshBannerAd();
		
	}
	/********************************************************************************************************/
	 
	
	
	/*******************************************************************************************************
	 *						YuMePluginBSPInterface Implementation
	 *******************************************************************************************************/
	
	@Override
	public Context YuMePluginBSP_GetApplicationContext() 
	{
		// Non-banner slots, and the time before any context exists, use the adapter-supplied
		// Context cached by getApplicationContext.
		if((pluginInternal == null) || (pluginInternal .adSlotType.equals(YuMeAdSlotType.BANNER) == false))
			return getApplicationContext();
		
		// For banners the application context comes from the banner's own Context, not from the
		// adapter.
		return pluginInternal.bannerContext.getApplicationContext();
	}

	
	

	@Override
	public Context YuMePluginBSP_GetActivityContext() 
	{
		// For banners the banner's Context itself is returned as the activity context; otherwise
		// the adapter's cached one is used.
		if((pluginInternal != null) && pluginInternal .adSlotType.equals(YuMeAdSlotType.BANNER))
			return pluginInternal.bannerContext;
		
		return getActivityContext();
	}

	@Override
	public void YuMePluginBSP_GetPlaylistComplete(int callbackStatus,
												  int responseCode, 
												  String playlist, 
												  long timeTaken) 
			throws YuMePluginException 
	{
		
		// raiseError throws, so the playlist manager is reached only with an initialized context;
		// timeTaken is not forwarded.
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_GetPlaylistComplete(): YuMe SDK is not Initialized.");
		}
		
		pluginInternal.playlistManager.onPlaylistComplete(callbackStatus,responseCode,playlist);
		
	}

	@Override
	public void YuMePluginBSP_SendTrackerComplete(int callbackStatus,int responseCode) 
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SendTrackerComplete(): YuMe SDK is not Initialized.");
		}
		
		// Both status values go to the playlist manager unchanged.
		pluginInternal.playlistManager.onSendTrackerComplete(callbackStatus,responseCode); 
	}

	@Override
	public void YuMePluginBSP_SetLineSpeedKbps(int lineSpeedKbps) 
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetLineSpeedKbps(): YuMe SDK is not Initialized.");
		}
		
		// The speed is stored in the network info as given, in kbps, with no range check;
		// getNetworkInfo must return non-null here.
		pluginInternal.playlistManager.getNetworkInfo().bandwidth = lineSpeedKbps;
		
	}

	@Override
	public void YuMePluginBSP_SetPublicIPAddress(String ipv4, String ipv6) 
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetPublicIPAddress(): YuMe SDK is not Initialized.");
		}
		
		// Unlike the other setters, a null network info is tolerated: nothing is stored and no
		// error is raised.
		YuMeNetworkInfo networkInfo = pluginInternal.playlistManager.getNetworkInfo();
		
		if(networkInfo != null)
		{
			if(networkInfo.publicIpAddresses == null)
			{
				networkInfo.publicIpAddresses = new  ArrayList<String>();
			}
			else
			{
				// Clearing an existing list means each call leaves exactly the two addresses
				// passed in, never an accumulated history.
				networkInfo.publicIpAddresses.clear();
			}
			
			// ipv4 always goes at index 0 and ipv6 at index 1; a null argument is still added,
			// because ArrayList accepts null, which keeps the positions fixed.
			networkInfo.publicIpAddresses.add(ipv4);
			networkInfo.publicIpAddresses.add(ipv6);
		}	
	}
	
	@Override
	public void YuMePluginBSP_SetMaxPersistentStorageMB(float sizeMB) 
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetMaxPersistentStorageMB(): YuMe SDK is not Initialized.");
		}
		
		PlaylistManager playlistManager = pluginInternal.playlistManager;
		
		// The storage config is created on first use, so this call works even if nothing has set
		// one before; later calls overwrite only the size.
		if(playlistManager.storageConfig == null)
		{
			playlistManager.storageConfig = new StorageConfig();
		}
		
		playlistManager.storageConfig.maxPersistentStorageMB = sizeMB;
		
	}

	@Override
	public void YuMePluginBSP_SetFreeRAMSizeMB(float sizeMB) 
			throws YuMePluginException 
	{
		// Only the initialization check runs; sizeMB is not stored by this method.
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetFreeRAMSizeMB(): YuMe SDK is not Initialized.");
		}
	}

	
	@Override
	public void YuMePluginBSP_SetFreeStorageSizeMB(float sizeMB) 
			throws YuMePluginException 
	{
		// Only the initialization check runs; sizeMB is not stored by this method.
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetFreeStorageSizeMB(): YuMe SDK is not Initialized.");
		}
	}

	
	@Override
	public void YuMePluginBSP_SetCountryCode(String countryCode)
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetCountryCode(): YuMe SDK is not Initialized.");
		}
		
		// getDeviceParams must return non-null, since its field is written without a check; the
		// same holds for every device-params setter below.
		pluginInternal.playlistManager.getDeviceParams().countryCode = countryCode;
		
	}

	@Override
	public void YuMePluginBSP_SetState(String state) 
			throws YuMePluginException {
				
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetState(): YuMe SDK is not Initialized.");
		}
		
		// The state string is stored as given; no format or length is enforced.
		pluginInternal.playlistManager.getDeviceParams().state = state;
		
	}

	
	@Override
	public void YuMePluginBSP_SetCity(String city) 
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetCity(): YuMe SDK is not Initialized.");
		}
		
		// The city string is stored as given, null included.
		pluginInternal.playlistManager.getDeviceParams().city = city;
		
	}

	
	@Override
	public void YuMePluginBSP_SetPostalCode(String postalCode)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetPostalCode(): YuMe SDK is not Initialized.");
		}
		
		// The postal code is stored as given, null included.
		pluginInternal.playlistManager.getDeviceParams().postalCode = postalCode;
	}

	
	@Override
	public void YuMePluginBSP_SetConnectionType(YuMeConnectionType connectionType)
			throws YuMePluginException 
	{	
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetConnectionType(): YuMe SDK is not Initialized.");
		}
		
		// The connection type lives in the network info rather than the device params, unlike most
		// setters here.
		pluginInternal.playlistManager.getNetworkInfo().connectionType = connectionType;
	}

	@Override
	public void YuMePluginBSP_SetServiceProvider(String serviceProvider)
			throws YuMePluginException {
				
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetServiceProvider(): YuMe SDK is not Initialized.");
		}
		
		// The provider string is stored as given, null included.
		pluginInternal.playlistManager.getDeviceParams().serviceProvider = serviceProvider;
		
	}

	
	@Override
	public void YuMePluginBSP_SetDeviceOrientation(String deviceOrientation)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			// Only the initialization check runs; deviceOrientation is not stored by this method.
			raiseError("YuMePluginBSP_SetDeviceOrientation(): YuMe SDK is not Initialized.");
		}		
	}

	
	@Override
	public void YuMePluginBSP_SetLatitude(String latitude)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			// Only the initialization check runs; latitude is not stored by this method.
			raiseError("YuMePluginBSP_SetLatitude(): YuMe SDK is not Initialized.");
		}		
	}

	
	@Override
	public void YuMePluginBSP_SetLongitude(String longitude)
			throws YuMePluginException {
		
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			// Only the initialization check runs; longitude is not stored by this method.
			raiseError("YuMePluginBSP_SetLongitude(): YuMe SDK is not Initialized.");
		}		
	}

	
	@Override
	public void YuMePluginBSP_SetDeviceInfo(YuMeDeviceInfo yuMeDeviceInfo)
			throws YuMePluginException {
		
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetDeviceInfo(): YuMe SDK is not Initialized.");
		}
		
		PlaylistManager playlistManager = pluginInternal.playlistManager;
		
		if(playlistManager.deviceInfo != null)
		{
			playlistManager.deviceInfo = null;
		}
		
		// The reference is simply replaced, so passing null clears the stored device info; the
		// object is stored, not copied.
		playlistManager.deviceInfo = yuMeDeviceInfo;
		
	}

	
	@Override
	public void YuMePluginBSP_SetDeviceType(YuMeDeviceType eType)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetDeviceType(): YuMe SDK is not Initialized.");
		}
		
		// The device type enum is stored as given.
		pluginInternal.playlistManager.getDeviceParams().eType = eType;
		
	}

	
	@Override
	public void YuMePluginBSP_SetSupportedConnectionTypes(
			List<YuMeConnectionType> connectionType)
			throws YuMePluginException 
	{	
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetSupportedConnectionTypes(): YuMe SDK is not Initialized.");
		}
		
		// The caller's list object itself is stored, so later changes the caller makes to it are
		// seen by the playlist manager.
		pluginInternal.playlistManager.getDeviceParams().supportedConnectionTypes = connectionType;
		
	}

	
	@Override
	public void YuMePluginBSP_SetDeviceDisplayWidth(int displayWidth)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetDeviceDisplayWidth(): YuMe SDK is not Initialized.");
		}
		
		pluginInternal.playlistManager.getDeviceParams().displayWidth = displayWidth;
		
	}

	
	@Override
	public void YuMePluginBSP_SetDeviceDisplayHeight(int displayHeight)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetDeviceDisplayHeight(): YuMe SDK is not Initialized.");
		}
		
		// Width and height are set by separate calls; nothing here checks that both have arrived.
		pluginInternal.playlistManager.getDeviceParams().displayHeight = displayHeight;
		
	}

	@Override
	public void YuMePluginBSP_SetDeviceUUID(String uuid)
			throws YuMePluginException {
			
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_SetDeviceUUID(): YuMe SDK is not Initialized.");
		}
		
		// The identifier is stored as given.
		pluginInternal.playlistManager.getDeviceParams().uuid = uuid;
		
	}

	@Override
	public void YuMePluginBSP_GetSurveyPlaylistComplete(int callbackStatus,
														int responseCode, 
														String playlist, 
														long timeTaken) 
			throws YuMePluginException 
	{
		logger.info("YuMePluginBSP_GetSurveyPlaylistComplete(): Invoked.");
		
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_GetSurveyPlaylistComplete(): YuMe SDK is not Initialized.");
		}
		
		// The survey playlist response goes to its own playlist manager handler; timeTaken is not
		// forwarded.
		pluginInternal.playlistManager.onSurveyPlaylistComplete(callbackStatus,responseCode,playlist);
		
		logger.info("YuMePluginBSP_GetSurveyPlaylistComplete(): Successful.");
		
	}
	
	@Override
	public String YuMePluginBSP_GetVersion() 
	{
		// Needs no initialization and returns the same string as YuMePlugin_GetVersion.
		return VersionInfo.getVersion();
	}
	
	
	@Override
	public void YuMePluginBSP_GetRichMediaPlaylistComplete(int callbackStatus, 
			int responseCode, String playlist, long timeTaken) 
				throws YuMePluginException
	{
		logger.info("YuMePluginBSP_GetRichMediaPlaylistComplete(): Invoked.");
		
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_GetRichMediaPlaylistComplete(): YuMe SDK is not Initialized.");
		}
		
		// Rich media responses are routed like the other playlist callbacks; timeTaken is dropped.
		pluginInternal.playlistManager.onRichMediaPlaylistComplete(callbackStatus,responseCode,playlist);
		
		logger.info("YuMePluginBSP_GetRichMediaPlaylistComplete(): Successful.");
	}
	
	@Override
	public void YuMePluginBSP_OnAdvertisingIdInfoReceived(int callbackStatus)
			throws YuMePluginException
	{
		logger.info("YuMePluginBSP_OnAdvertisingIdInfoReceived(): Invoked.");
		
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginBSP_OnAdvertisingIdInfoReceived(): YuMe SDK is not Initialized.");
		}
		
		// Only the callback status is passed on; the ID details themselves are not given to this
		// method.
		pluginInternal.playlistManager.onAdvertisingIdInfoReceived(callbackStatus);
		
		logger.info("YuMePluginBSP_OnAdvertisingIdInfoReceived(): Successful.");
	}
	
	/******************************************************************************************************
	 *						YuMePluginPlayerInterface Implementation
	 *******************************************************************************************************/
	
	@Override
	public Context YuMePluginPlayer_GetApplicationContext() 
	{
		// Player-side Contexts always come from the adapter cache, never from the banner's Context
		// as the BSP getters may.
		return getApplicationContext();
	}

	
	
	@Override
	public Context YuMePluginPlayer_GetActivityContext() 
	{
		return getActivityContext();
	}

	@Override
	public void YuMePluginPlayer_TimelineEventOccured(YuMeTimelineEventType timelineEventType, int videoTime) 
			throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_TimelineEventOccured(): YuMe SDK is not Initialized.");
		}
		
		// The event type and the video time are forwarded together to the playback manager.
		pluginInternal.playbackManager.handleTimelineEvent(timelineEventType,videoTime);
		
	}

	@Override
	public void YuMePluginPlayer_ClickEventOccured(int assetId) 
			throws YuMePluginException {
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_ClickEventOccured(): YuMe SDK is not Initialized.");
		}
		
		// The clicked asset's ID is handed to the playback manager unchanged.
		pluginInternal.playbackManager.onAssetClicked(assetId);
	}

	@Override
	public void YuMePluginPlayer_PlayerEventOccured(YuMePlayerEventType playerEventType)
			throws YuMePluginException {
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_PlayerEventOccured(): YuMe SDK is not Initialized.");
		}
		
		// Player events are forwarded without being filtered.
		pluginInternal.playbackManager.onPlayerEvent(playerEventType);
		
	}
	

	
	@Override
	public void YuMePluginPlayer_PlaybackFinished(YuMePlaybackStatus playbackStatus,boolean isSurveyContent)
			throws YuMePluginException {
		
			if((pluginInternal == null) || (pluginInternal.initialized == false))
			{
				raiseError("YuMePluginPlayer_PlaybackFinished(): YuMe SDK is not Initialized.");
			}
		
			// Only playbackStatus is forwarded; isSurveyContent does not reach the playback
			// manager.
			pluginInternal.playbackManager.onPlaybackFinished(playbackStatus);	
		
	}

	

	@Override
	public void YuMePluginPlayer_SetBaseAssetDuration(int seconds)
			throws YuMePluginException {
		
			if((pluginInternal == null) || (pluginInternal.initialized == false))
			{
				raiseError("YuMePluginPlayer_SetBaseAssetDuration(): YuMe SDK is not Initialized.");
			}
		
			// The base asset duration, in seconds, is handed to showLinkedAdOnCheck rather than
			// stored here.
			pluginInternal.playbackManager.showLinkedAdOnCheck(seconds);
		
	}

	

	@Override
	public void YuMePluginPlayer_SetPlayerInfo(YuMePlayerInfo yuMePlayerInfo)
			throws YuMePluginException {
		
			if((pluginInternal == null) || (pluginInternal.initialized == false))
			{
				raiseError("YuMePluginPlayer_SetPlayerInfo(): YuMe SDK is not Initialized.");
			}
		
			// The player info object is passed through unchanged.
			pluginInternal.playbackManager.setPlayerInfo(yuMePlayerInfo);
			
	}

	
	@Override
	public void YuMePluginPlayer_SwipeEventOccured(int swipeDirection)
			throws YuMePluginException {
		
			if((pluginInternal == null) || (pluginInternal.initialized == false))
			{
				raiseError("YuMePluginPlayer_SwipeEventOccured(): YuMe SDK is not Initialized.");
			}
		
			// The swipe direction is forwarded as the raw int it arrives as.
			pluginInternal.playbackManager.onBaseAssetSwipe(swipeDirection);
			
	}

	

	@Override
	public void YuMePluginPlayer_UserActionViewClosed() 
			throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_UserActionViewClosed(): YuMe SDK is not Initialized.");
		}
	
		// Closing a user-action view makes the playback manager refresh the control bar.
		pluginInternal.playbackManager.refreshControlBar();
		
		
	}
	
	@Override
	public void YuMePluginPlayer_TransitionEffectShown()
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_TransitionEffectShown(): YuMe SDK is not Initialized.");
		}
			
		// The flag is always true here; this callback is only called once a transition effect has
		// been shown.
		pluginInternal.playbackManager.onTransitionEffectShown(true);
		
	}
	

	@Override
	public String YuMePluginPlayer_GetUserAgent() 
			throws YuMePluginException 
	{	
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_GetUserAgent(): YuMe SDK is not Initialized.");
		}
		
		// The user agent comes from the context's bsp object, not from the video player.
		return pluginInternal.bsp.YuMeBSP_GetUserAgent();
	}
	
	@Override
	public int YuMePluginPlayer_GetDuration() throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_GetDuration(): YuMe SDK is not Initialized.");
		}
		
		// -1 stays the result when the player throws, because the exception is printed and not
		// rethrown.
		int videoDuration = -1;
		
		try 
		{
			// videoPlayer must be non-null here; only YuMePlayerException is caught, so a null
			// player is not turned into -1.
			videoDuration = pluginInternal.videoPlayer.YuMeVideoPlayer_GetDuration();
			
			logger.info("YuMePluginPlayer_GetDuration(): videoDuration: "  +videoDuration);
		} catch (YuMePlayerException e) 
		{
			e.printStackTrace();
		}
		
		return videoDuration;
	}
	
	@Override
	public int YuMePluginPlayer_GetCurrentPosition() throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_GetCurrentPosition(): YuMe SDK is not Initialized.");
		}
		
		try 
		{
			return pluginInternal.videoPlayer.YuMeVideoPlayer_GetCurrentPosition();
		} catch (YuMePlayerException e) 
		{	e.printStackTrace();
		}
		
		// -1 is reached only when the player threw YuMePlayerException.
		return -1;
	}
	
	@Override
	public YuMeCallbackStatus YuMePluginPlayer_GetVideoResolution(int[] resolution) throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_GetVideoResolution(): YuMe SDK is not Initialized.");
		}
		
		try 
		{
			// The caller's array is handed straight to the player; a YuMePlayerException becomes
			// ERROR, anything that returns normally gives OK.
			pluginInternal.videoPlayer.YuMeVideoPlayer_GetVideoResolution(resolution);
			
		} catch (YuMePlayerException e) 
		{	
			e.printStackTrace();
			return YuMeCallbackStatus.ERROR;
		}
		
		return YuMeCallbackStatus.OK;
	}
	
	@Override
	public YuMeCallbackStatus YuMePluginPlayer_HandleResizeEvent() throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_HandleResizeEvent(): YuMe SDK is not Initialized.");
		}
		
		try 
		{
			// A resize is passed to the player as an AD_VIEW_RESIZED event, with the same ERROR/OK
			// mapping as the resolution call.
			pluginInternal.videoPlayer.YuMeVideoPlayer_HandleEvent(YuMeEventType.AD_VIEW_RESIZED);
			
		} catch (YuMePlayerException e) 
		{	
			e.printStackTrace();
			return YuMeCallbackStatus.ERROR;
		}
		
		return YuMeCallbackStatus.OK;
	}
	
	@Override
	public void YuMePluginPlayer_SetSurveyStatus(YuMeSurveyStatus surveyStatus)
			throws YuMePluginException 
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_SetSurveyStatus(): YuMe SDK is not Initialized.");
		}
			
		// The survey status is forwarded unchanged.
		pluginInternal.playbackManager.onSurveyStatus(surveyStatus);
		
	}
	
	@Override
	public void YuMePluginPlayer_PlayMRAIDVideo(String mraidVideoStr)
			throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			raiseError("YuMePluginPlayer_PlayMRAIDVideo(): YuMe SDK is not Initialized.");
		}
		
		// Each call builds a new MRAIDVideoPlayer from the string and the context, replacing any
		// earlier one held by the context.
		pluginInternal.mraidVideoPlayer = new MRAIDVideoPlayer(mraidVideoStr,pluginInternal);
	}
	
	@Override
	public boolean YuMePluginPlayer_IsHAAccelerationSupportedByDevice() throws YuMePluginException
	{
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			return false;
		}
		
		// Both branches return false, so this answer never depends on the device or the context.
		return false;
	}
		
	@Override
	public void YuMePluginSurvey_GetSurvey(String dartSurveyCB,
											String adUnit,
											JSONObject dartTKeyVal, 
											boolean oSRequired, 
											int iRequiredMimeType)
					throws YuMePluginException 
	{
	
			if((pluginInternal == null) || (pluginInternal.initialized == false))
			{
				raiseError("YuMePluginSurvey_GetSurvey(): YuMe SDK is not Initialized.");
			}
			
			// All five survey request arguments are passed through in their original order.
			pluginInternal.playlistManager.getSurvey(dartSurveyCB, adUnit, dartTKeyVal,
					oSRequired, iRequiredMimeType);
				
	}
		
	@Override
	public void YuMePluginSurvey_OnSurveyPlaylistComplete(String dartSurveyCB,
																String adunit, 
																int cbStatus, 
																boolean oQuery)
			throws YuMePluginException 
	{
			if((pluginInternal == null) || (pluginInternal.initialized == false))
			{
				raiseError("YuMePluginSurvey_OnSurveyPlaylistComplete(): YuMe SDK is not Initialized.");
			}
		
			// Only adunit and dartSurveyCB are forwarded, in swapped order; cbStatus and oQuery do
			// not reach the playback manager.
			pluginInternal.playbackManager.handleSurveyInfo(adunit,dartSurveyCB);
			
	}

	
	/******************************************************************************************************
	 *						YuMeSDKVideoPlayerInterface Implementation
	 *******************************************************************************************************/
	
	@Override
	public Context YuMeSDKVideoPlayer_GetApplicationContext() 
	{
			// Same adapter-cached Context as the player interface getters.
			return getApplicationContext();
	}
	
	
	@Override
	public Context YuMeSDKVideoPlayer_GetActivityContext() 
	{
			return getActivityContext();
	}

	/********************************************************************************************************/	
	
	@Override
	public void YuMeSDKVideoPlayer_PlaybackStatus(
			YuMeVideoPlaybackStatus playbackStatus, String param)
			throws YuMeException
	{	
		// This callback belongs to the SDK player interface, so it logs and throws YuMeException
		// itself instead of going through raiseError.
		if((pluginInternal == null) || (pluginInternal.initialized == false))
		{
			logger.error("YuMeSDKVideoPlayer_PlaybackStatus(): YuMe SDK is not Initialized.");
			throw new YuMeException("YuMeSDKVideoPlayer_PlaybackStatus(): YuMe SDK is not Initialized.");
		}
		
		// Only the status reaches the playback manager; param is not forwarded.
		pluginInternal.playbackManager.onVideoPlaybackStatus(playbackStatus);
		
	} 
	
	/********************************************************************************************************/

	
	private void initPlugin(YuMeAdapterConfig yuMeAdapterConfig, 
							YuMePluginAdapterInterface yuMePluginAdapterInterface) 
									throws YuMePluginException
	{
	  
	  // The already-initialized check comes first, so a second init is refused before any argument
	  // is inspected.
	  if((pluginInternal != null) && (pluginInternal.initialized == true))
	  {
		  raiseError("YuMePlugin_Init(): YuMe SDK is already Initialized.");
	  }

	  // raiseError throws, which keeps the next check from reading adParams on a null config.
	  if(yuMeAdapterConfig == null)
	  {
		  raiseError("YuMePlugin_Init(): Invalid Config Params object.");
	  }

	  if(yuMeAdapterConfig.adParams == null)
	  {
		  raiseError("YuMePlugin_Init(): Invalid Ad Params object.");
	  }     

	  if(yuMePluginAdapterInterface == null)
	  {
		  raiseError("YuMePlugin_Init(): Invalid YuMePluginAdapterInterface object.");
	  }
	  
	  
	  //if we come here, it means all inputs are valid. 
	  //Let's move on to the next step: Initialization .....
	  
	  adapterInterface = yuMePluginAdapterInterface;
	  
	  logger.debug("initPluginInternal called "+adapterInterface);
	  // adapterInterface is assigned before the context is built, so the Context getters can reach
	  // the adapter from the moment the new PluginContext exists; an earlier context that never
	  // reached the initialized state is replaced.
	  pluginInternal = new PluginContext(this);
	  // The whole config is passed on; whether the plugin counts as initialized afterward depends
	  // on the context's initialized flag.
	  pluginInternal.init(yuMeAdapterConfig); 
	  
	}
	
	
	private boolean ensureInitialized(String apiName)
	{
		// A missing context and one whose initialized flag is false are treated alike.
		if( (pluginInternal == null) || (pluginInternal.initialized == false) )
	      {
	    	  try
			  {
	    		  // The exception is raised only so that raiseError logs it and is then caught
	    		  // just below; the stack trace is printed, and the caller sees false instead of
	    		  // an exception.
	    		  raiseError(apiName + "(): YuMe Plugin is not Initialized.");
	    	  
			  } catch (YuMePluginException e) 
			  {
				  e.printStackTrace();
			  }
	    	  
			  return false;
	       }
		
		return true;	
	}
	
	
	
	/**
	 * Always logs the message at error level, then throws it as a YuMePluginException, so code
	 * after a call to it is never reached.
	 */
	private static void raiseError(String yume_errstr) 
			throws YuMePluginException
	{
		logger.error(yume_errstr);
		
		throw new YuMePluginException(yume_errstr);
	}
	
	
	/**
	 * Get the application context.
	 * 
	 * @return Allocated context
	 */
	final Context getApplicationContext()
	{
		// The Context is asked of the adapter only while the cache is empty; a null answer is not
		// cached, so the next call asks again.
		if(applicationContext == null)
		{
			if(adapterInterface == null)
			{
				// With no adapter yet, null is returned and nothing is cached.
				logger.error("getApplicationContextFromApp(): appSdkInterface is NULL.");
			}
			else
			{
				applicationContext = adapterInterface.YuMePluginAdapter_GetApplicationContext(); 
				// Get Application Context

				if (applicationContext == null)
				{
					logger.error("getApplicationContextFromApp(): Invalid Application Context received from App.");
				}
			}
		} 
		
		return applicationContext;
	}

	
	/**
	 * Get the activity context. 
	 * 
	 * @return Allocated context 
	 */
	final Context getActivityContext() 
	{
		// Same lazy caching as getApplicationContext: one adapter call fills the field, and a null
		// answer leads to a fresh request next time.
		if (activityContext == null)
		{
			if (adapterInterface == null)
			{
				logger.error("getActivityContextFromApp(): appInterface is NULL.");
			}
			else
			{
				activityContext = adapterInterface.YuMePluginAdapter_GetActivityContext(); 
				// Get Activity Context

				if (activityContext == null)
				{
					logger.error("getActivityContextFromApp(): Invalid Activity Context received from App.");
				}
			}
		} 
		
		// The cached value lasts until YuMePlugin_DeInit clears it; replacing the adapter alone
		// does not refresh it.
		return activityContext;
	}
	
}
