package com.calrefen.android.plugin.sdk;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.banner.YuMeAdWidget;
import com.calrefen.android.plugin.banner.YuMeAdWidgetDelegate;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.banner.YuMeAdView;
import com.calrefen.android.sdk.banner.YuMeBannerType;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class is responsible for handling the BANNER ad playlist.
 * This class will parse the ad playlist and will send the event
 * to SDK to act as required
 */
public class YuMePluginBannerHandler implements YuMeAdWidgetDelegate.ActivityListener,
												YuMeAdWidgetDelegate.FeatureSupportHandler,
												YuMeAdWidgetDelegate.InternalBrowserListener,
												YuMeAdWidgetDelegate.RequestListener,
												YuMeAdWidgetDelegate.RichMediaListener,
												YuMeBannerHandlerInterface
{	
	
	private static Logger log = Logger.getInstance();
	
	//parser to parse the playlist only if received the valid response from server
	private PlaylistParser playlistParser;
	//playlist to hold parsed(if successful) playlist.
	private ArrayList<Ad> bannerPlaylist;
	//current banner ad extracted from the playlist
	private Ad currentBanner;
	private YuMeAdWidget adWidget = null;

	private PluginContext adManager = null;
	
	// This flag represents pending or already handled refresh event 
	private boolean refreshPending = false;
	
	// Plugin Errors
	ErrorCode adState = ErrorCode.NONE;
	
	private int viewId;
	private YuMeAdView adView;

	public YuMePluginBannerHandler() {
		
	}

	public YuMePluginBannerHandler(PluginContext adManager, YuMeAdView adView,
			FrameLayout adContainer, int bannerViewUniqueId) {
		this.adManager = adManager;
		this.adView = adView;
		this.viewId = bannerViewUniqueId;
	}
	/**
	 * This method will parse the playlist only if that playlist is valid and will create the "Ad" object
	 * that will hold the inforamtion about the ad itself.
	 * @param responseString The response string from ad server
	 */
	public void handleBannerPlaylistResponse(String responseString)
	{
		log.info(getMsgAppendedWithBannerHandle("YuMePluginBannerHandler:handleBannerPlaylistResponse $$$$$$$$$$$$$$$$$$$", viewId));
		playlistParser = null;
		// A fresh parser is created for every response, so no parse state carries over between
		// requests.
		playlistParser = new PlaylistParser(adManager);
		playlistParser.parse(responseString, YuMeAdBlockType.BANNER, false);
	}

	@Override
	public void didBannerResponseReceived(String responseString) {
		playlistParser = null;
		playlistParser = new PlaylistParser(adManager);
		playlistParser.parse(responseString, YuMeAdBlockType.BANNER, false);
	}

	@Override
	public void didBannerResponseFailed() {
		// A failed request reports the ad as not ready and then completed, with status
		// REQUEST_FAILED.
		notifyAdAbsentAndCompletedEvents(YuMeAdStatus.REQUEST_FAILED, "Banner Request Error.");
	}
	
	/************************************************************************************************************
	 * 
	 * 						Banner API Implementation
	 * 
	 ************************************************************************************************************/

	/**
	 * This is called when the playlist parsing in done successfully. This will extract the banner ad object.
	 * This will get the url using the information parsed from the playlist.
	 * This will also initialize "RichMedia" class if the obtained banner ad is richmedia.
	 * @param plArray The ArrayList that contains all the ad(s) received from the playlist response
	 */
	@Override
	public void handleParsedBannerPlaylist(ArrayList<Ad> plArray) {
		if(plArray != null) {
			
			if(bannerPlaylist != null) {
				bannerPlaylist = null;
			}
			bannerPlaylist = plArray;
			
			resetPlaylistParser();
			
			currentBanner = null;
			if(bannerPlaylist != null && !bannerPlaylist.isEmpty())
			{
				// Only the first ad in the playlist is used.
				currentBanner = bannerPlaylist.get(0);
			}
			
			// When no ad is available, the error state is set to CREATIVE_ABSENT before notifying.
			// The listener then receives that code instead of the message.
			if(currentBanner == null) {	
				/// No ad received/ available in Playlist
				adState = ErrorCode.CREATIVE_ABSENT;
				notifyAdAbsentAndCompletedEvents(YuMeAdStatus.REQUEST_FAILED, "No Banner Received.");
				return;
			}
			
			//Perform all required logic before updating the status to READY_TO_PLAY.
			//Based on the obtained ad data divide the execution path to display Image or RichMedia
			Ad obtainedAd = currentBanner;
			String mediaUrl = null;
			ArrayList<MediaFile> mediaFiles = obtainedAd.creative.getMediaFiles();
			if (mediaFiles != null) {
				int mediaIndex = getIndexOfRequiredBannerAssets(mediaFiles);
				if(mediaIndex != -1) {
					MediaFile mediaFile = mediaFiles.get(mediaIndex);
					if(mediaFile != null) {
						mediaUrl = mediaFile.getPreferredUrl();
						// If the preferred URL is empty, the plain URL of the same media file is
						// used. mediaUrl stays null when no supported file exists.
						if(!StringUtils.isNotEmpty(mediaUrl))
							mediaUrl = mediaFile.getUrl();
					}
				}
			}
			log.info("Selected Banner Url: " + mediaUrl + "(Banner View: " +adView +")" );
			obtainedAd.mediaUrl = mediaUrl;
			
			/// all Ad preparations are completed.
			/// send READY_TO_PLAY to SDK
			notifyBannerEvent( YuMeAdEvent.AD_READY_TO_PLAY, YuMeAdStatus.NONE, null);
	    	
	    	if(currentBanner.isImage) {
				String imageUrl = currentBanner.mediaUrl;
				
				adWidget = new YuMeAdWidget(adView.activity);
				adWidget.setAdType("IMAGE");
				adWidget.setImageAdUrl(imageUrl);
				
				
				if(currentBanner != null && currentBanner.trackingEvents != null && StringUtils.isNotEmpty(currentBanner.trackingEvents.getClickUrl()))
				{
					adWidget.setImageClickTag(currentBanner.trackingEvents.getClickUrl());
				}
				
				adWidget.setHASupportedByDevice(false);
				adWidget.setRequestListener(this);
				adWidget.setActivityListener(this);
				adWidget.setInternalBrowserListener(this);
				adWidget.setRichMediaListener(this);
				
				// adView must use RelativeLayout.LayoutParams, or this cast throws
				// ClassCastException.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)adView.getLayoutParams();
				adWidget.setLayoutParams(layoutParams);
				
				if(adView != null && adView.getParent()!=null){
					((ViewGroup)adView.getParent()).addView(adWidget);
				}
	    	} else if(currentBanner.isMraid || currentBanner.isVpaid) {
	    		String richMediaUrl = currentBanner.mediaUrl;
	    		log.debug("Banner : initRichMedia " + richMediaUrl);
    	    	boolean bMediaUrl = (richMediaUrl.indexOf("http://") == 0 || richMediaUrl.indexOf("https://") == 0);
	    		if(bMediaUrl) {
	    			log.debug("Banner : getRichMediaAdContent ");
	    			adManager.reporter.playUrl(richMediaUrl, false, this);
	    		}
	    		else {
	    			playRichMediaAd(richMediaUrl);
	    		}
	    	}
		}
		else {
			// A null list means parsing failed. The parser is dropped, and the ad is reported
			// absent.
			resetPlaylistParser();
			notifyAdAbsentAndCompletedEvents(YuMeAdStatus.REQUEST_FAILED, "Banner Response Parsing Failed.");
		}
	}
	
	/**
	 * Checks and return true if the ad has required asset present.
	 * @param obtainedBannerAd The Ad object that hold the ad information 
	 * @return true if ad has expected assets present else false.
	 */
	@Override
	public boolean isRequiredBannerAssetPresent(Ad obtainedBannerAd) {
		boolean bAssetPresent = false;
		
    	if(obtainedBannerAd != null) {
			// This records the ad as currentBanner as a side effect.
			// getIndexOfRequiredBannerAssets needs currentBanner for its type flags.
			currentBanner = obtainedBannerAd;
    		
    		if(obtainedBannerAd.creative != null && obtainedBannerAd.creative.getMediaFiles() != null) {
	    		int mediaIndex = getIndexOfRequiredBannerAssets(obtainedBannerAd.creative.getMediaFiles());
	    		if(mediaIndex != -1)
					bAssetPresent = true;
    		}
    	}
		
    	return bAssetPresent;
    }
	
	/**
	 * Checks if the ad response received in the playlist has the same type of ad
	 * as specified by the developer.
	 * For eg. Developer specified that we need an interstitial ad and the response
	 * that we obtained in the playlist is not interstitial ad then this will return false else
	 * it will return true. 
	 * @param ad The Ad object that hold the ad information
	 * @return true if the ad type matches the banner type of the view else false.
	 */
	@Override
	public boolean isValidPlaylistResponseReceived(Ad ad)
	{
		String adMediaType = "";
		// Only the first media file decides the placement type. If it is missing, the type stays
		// "" and no banner type matches.
		if (ad != null && ad.creative != null && ad.creative.getMediaFiles() != null && ad.creative.getMediaFiles().size() > 0)
		{
			if (ad.creative.getMediaFiles().get(0).getPlacementType() != null)
				adMediaType = ad.creative.getMediaFiles().get(0).getPlacementType();
		}

		// The placement type is matched case-insensitively against the view's configured banner
		// type. Any value other than "interstitial" or "inline" is rejected.
		boolean bCanServeBannerAd
		= (adMediaType.equalsIgnoreCase("interstitial") && adView.eBannerType.equals(YuMeBannerType.INTERSTITIAL))
			||
		 (adMediaType.equalsIgnoreCase("inline") && adView.eBannerType.equals(YuMeBannerType.INLINE));
		if(!bCanServeBannerAd)
		{
			log.debug("bCanServeBannerAd " + bCanServeBannerAd+ "user preference and ad response are NOT matching");
		}
		else
		{
			log.debug("bCanServeBannerAd " + bCanServeBannerAd+ "user preference and ad response are matching");
		}
		return bCanServeBannerAd;
	}

	/**
	 * This method will dealllocate the object responsible for parsing the playlist.
	 */
    private void resetPlaylistParser() {
    	if(playlistParser != null)
    		playlistParser = null;
    }

	/**
	 * This method will utilize the rich media content to create an instance of yume ad widget.
	 * This method will also set the appropriate properties for the returned
	 * instance of the ad widget.
	 * @param richMediaUrl the rich media content to show
	 */
	void playRichMediaAd(String richMediaUrl) {
		log.debug("Banner : playRichMediaAd Content " + richMediaUrl);
		if(richMediaUrl == null || !StringUtils.isNotEmpty(richMediaUrl)) {
    		adState = ErrorCode.CREATIVE_ABSENT;
     		notifyAdAbsentAndCompletedEvents(YuMeAdStatus.REQUEST_FAILED, "No Banner Received.");
		}
		else {
			String mediaType = "inline";
	    	// Placement type defaults to "inline", and VPAID ads skip the lookup. As a result,
	    	// VPAID ads always take the inline path. Only the first media file's placement type is
	    	// consulted.
	    	if((currentBanner != null)&&
	    			(currentBanner.creative != null) &&
						(currentBanner.creative.getMediaFiles() != null) &&
						(currentBanner.creative.getMediaFiles().size() > 0) && !currentBanner.isVpaid) {
						if(currentBanner.creative.getMediaFiles().get(0).getPlacementType() != null)
								mediaType = currentBanner.creative.getMediaFiles().get(0).getPlacementType();
	    	}
								
			if(mediaType.equalsIgnoreCase("interstitial"))
			{
				adWidget = new YuMeAdWidget(adView.activity,true);
				// Interstitials are sized to the full system display metrics, not to the size of
				// adView.
				Resources res = Resources.getSystem();
				DisplayMetrics displayMetrics = res.getDisplayMetrics();
				
				int nWidth  = displayMetrics.widthPixels;
				int nHeight = displayMetrics.heightPixels;
				
				android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(nWidth, nHeight);
				adWidget.setLayoutParams(params);
			}
			else
			{
				adWidget = new YuMeAdWidget(adView.activity);
				
				// The widget may grow to the larger of adView's current size and its configured
				// maximum, taken per dimension.
				adWidget.maxWidth = (adView.getWidth() > adView.maxWidth)?adView.getWidth():adView.maxWidth;
		        adWidget.maxHeight = (adView.getHeight() > adView.maxHeight)?adView.getHeight():adView.maxHeight;
		        
		        // adView must use RelativeLayout.LayoutParams, or this cast throws
		        // ClassCastException.
		        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)adView.getLayoutParams();
		        adWidget.viewLeft = layoutParams.leftMargin;
		        adWidget.viewTop = layoutParams.topMargin;
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)adView.getLayoutParams();
				if(layoutParams1 != null) {
					log.debug("layoutParams1 " + layoutParams1.leftMargin + " " + layoutParams1.topMargin + " " + layoutParams1.rightMargin + " " + layoutParams1.bottomMargin);
				}
				adWidget.setLayoutParams(layoutParams1);
			}
			
			// Alpha is 0, so the background is fully transparent.
			adWidget.setBackgroundColor(0x00ff0000);
			if(currentBanner.isMraid)
			{
				adWidget.setAdType("MRAID");
				// MRAID widgets show the close button, while VPAID widgets do not.
				adWidget.setShowCloseButton(true);
			}
			else if(currentBanner.isVpaid)
			{
				adWidget.setAdType("VPAID");
				adWidget.setShowCloseButton(false);
				if(currentBanner.adContent != null) {
					adWidget.setVastAdCreativeData(currentBanner.adContent.getCreativeData());
				}
			}
			adWidget.setRichMediaAdContent(richMediaUrl);
			adWidget.setHASupportedByDevice(false);
			adWidget.setRequestListener(this);
			adWidget.setActivityListener(this);
			adWidget.setInternalBrowserListener(this);
			adWidget.setRichMediaListener(this);
			adWidget.setFeatureSupportHandler(this);
			
			// The widget is added to adView's parent and reuses adView's layout params, so it
			// lands in the same spot. If adView has no parent, the widget is never attached.
			if(adView != null && adView.getParent() != null) {
				((ViewGroup)adView.getParent()).addView(adWidget);
			}
		} 
	}

	public void onRichMediaPlaylistComplete(String richMediaContent, int richMediaContentLength) {
		log.debug("Banner : onRichMediaPlaylistComplete ");
		playRichMediaAd(richMediaContent);
	}
	
	/**
	 * This will return the index of the Media file whose type is supported by the current banner
	 * (image for image banners, mraid or vpaid for rich media banners).
	 * Among supported files the one with the highest bitrate is preferred, else the first supported one.
	 */
	public int getIndexOfRequiredBannerAssets(ArrayList<MediaFile> mediaFiles) {
		int mediaFileIndexRetVal = -1;
		int mediaFileWithFirstNonNULLPreviousIndexRetVal = -1;
		int highestBitrate = 0;

		int size = mediaFiles.size();
		MediaFile mediaItem;
    	for(int i = 0; i < size; ++i) {
    		mediaItem = mediaFiles.get(i);
    		
    		if(mediaItem != null) {
        		String type = mediaItem.getType();
        		
        		if((type != null) && (StringUtils.isNotEmpty(mediaItem.getUrl()))) {
	        		// Image banners accept any type containing "image". Rich media banners accept
	        		// only files whose apiFramework is "mraid" or "vpaid", compared
	        		// case-insensitively. A file with a null type or an empty url is never
	        		// counted.
	        		boolean bMediaSupported = (currentBanner.isImage)?(type.contains("image")):((currentBanner.isMraid || currentBanner.isVpaid) && StringUtils.isNotEmpty(mediaItem.getApiFramework()) && (mediaItem.getApiFramework().equalsIgnoreCase("mraid") || mediaItem.getApiFramework().equalsIgnoreCase("vpaid")));
        					
        			if(bMediaSupported) {
            			int bitrate = mediaItem.getBitrate();
        				
            			if(mediaFileWithFirstNonNULLPreviousIndexRetVal == -1) {
            				mediaFileWithFirstNonNULLPreviousIndexRetVal = i;
	        			}
	        			
	        			if(bitrate > highestBitrate) {
	        				highestBitrate = bitrate;
	        				mediaFileIndexRetVal = i;
	        			}
        			}
        		}
        	}
       }

		if(mediaFileIndexRetVal == -1 && mediaFileWithFirstNonNULLPreviousIndexRetVal >= 0) {
			return mediaFileWithFirstNonNULLPreviousIndexRetVal;
		}
		else {
			return mediaFileIndexRetVal;
		}
	}
	
	/**
	 * This method will send AD_NOT_READY and AD_COMPLETED event along with the error message and the status
	 * @param adStatus YuMeAdStatus value of the current ad operation
	 * @param errMsg The error message corresponding to the operation in progress 
	 */
	public void notifyAdAbsentAndCompletedEvents(YuMeAdStatus adStatus, String errMsg)
	{
		String eventInfo = null;

		// A recorded adState takes priority over errMsg. In that case the numeric error code
		// becomes the event info.
		if(adState != ErrorCode.NONE)
		{
			eventInfo = Integer.toString(adState.getCode());
		}
		
		eventInfo = ((eventInfo != null)?eventInfo:errMsg);
		// AD_NOT_READY always goes out before AD_COMPLETED, and only AD_NOT_READY carries the info
		// string.
		notifyBannerEvent( YuMeAdEvent.AD_NOT_READY, adStatus, eventInfo);
		notifyBannerEvent( YuMeAdEvent.AD_COMPLETED, adStatus, null);
	}
	
	/**
	 * This method will send the corresponding YuMeAdEvent to SDK
	 * @param adEvent The event ID 
	 * @param adStatus YuMeAdStatus value of the current ad operation
	 * @param eventInfo The error message corresponding to the operation in progress
	 */
	public void notifyBannerEvent( YuMeAdEvent adEvent, YuMeAdStatus adStatus,
	 	     String eventInfo)
	{
		String onLogMsg = "Notifying Banner Event to SDK: " + adEvent + " adStatus " + adStatus + " event info " + eventInfo; 
		log.info(getMsgAppendedWithBannerHandle(onLogMsg, viewId));
		log.debug("notifyBannerEvent inside pluging event " + adEvent + " adStatus : " + adStatus + " event info : " + eventInfo);
		 adManager.playbackCallback.handleEvent( adEvent,  adStatus,  eventInfo);
	}
	
	/**
	 * This wraps a log line with the banner view id. For example, ("x", 7) gives "##########
	 * x{{{BannerViewUniqueId :7}}} ##########".
	 */
	public static String getMsgAppendedWithBannerHandle(String log, int viewUniqueID)
	{
		String magic = "########## ";
		String watermarkStartStr= magic;
		String watermarkEndStr= "{{{BannerViewUniqueId :" + viewUniqueID +"}}} ##########";
		return watermarkStartStr + log + watermarkEndStr;  
	}	




	/************************************************************************************************************
	 * 
	 * 						Banner Interface added for Plugins
	 * 
	 ************************************************************************************************************/
	private void refreshAd() {
		log.debug("Banner Refresh : refreshAd() Invoked (inside YuMePluginBannerHandler.java) ");

		// adWidget must be non-null here. Both callers run only after canRefreshBannerAd found a
		// widget and set refreshPending.
		if (adWidget.canRefreshAd()) {
			// removeAd runs before the adapter is asked for a new banner. With refreshPending set,
			// it reports AD_COMPLETED for the old ad first.
			removeAd();

			log.debug("Banner Refresh : refreshAd() Invoked (inside YuMePluginBannerHandler.java) adView.canRefreshAd() : true");
			if ((adManager != null) && (adManager.pluginInterface != null) && (adManager.pluginInterface.adapterInterface != null)) {
				adManager.pluginInterface.adapterInterface.YuMePluginAdapter_RefreshBanner();
			}

		}
	}

	final void removeAd()
	{
		log.debug("Banner : removeAd invoked");
		// AD_COMPLETED with PLAYBACK_SUCCESS is reported only when a refresh has been requested.
		if(refreshPending) {
			notifyBannerEvent(YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.PLAYBACK_SUCCESS, "ad playback successful.");
		}

		if(adWidget != null) {
			adWidget.removeAd();
		}
	}

	public boolean canRefreshBannerAd() {
		boolean adCanRefresh;
		if (adWidget == null) {
			adCanRefresh = false;
		} else {
			// This is set whenever a widget exists, even if the widget then refuses the refresh.
			// While it stays set, removeAd reports AD_COMPLETED, a browser dismiss or collapse
			// triggers refreshAd, and onAdRemoved tracks HUNDRED.
			refreshPending = true;
			log.debug("Banner Refresh : canRefreshBannerAd Invoked (inside YuMePluginBannerHandler.java) ");
			adCanRefresh = adWidget.canRefreshAd();
			// As in refreshAd, the old ad goes before the SDK asks for the new one.
			if (adCanRefresh) {
				removeAd();
			}
		}
		return adCanRefresh;
	}


	/************************************************************************************************************
	 * 
	 * 						Ad widget listener implementation
	 * 
	 ************************************************************************************************************/

	@Override
	public void onFailedToReceiveAd(YuMeAdWidget adWidget, Exception e) {
		log.debug("Banner : onFailedToReceiveAd Exception:" + e);
		// A widget load failure always reports CREATIVE_ABSENT. The request is marked failed and
		// playback is marked failed.
		String eventInfo = Integer.toString(ErrorCode.CREATIVE_ABSENT.getCode());
		
		notifyBannerEvent( YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.REQUEST_FAILED, eventInfo);
		notifyBannerEvent( YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.PLAYBACK_FAILED, null);
	}

	@Override
	public void onReceivedAd(YuMeAdWidget adWidget) {
		log.debug("Banner : onReceivedAd");
		// This tracks the ZERO event with currentBanner's tracking info, then reports AD_PLAYING.
		adManager.reporter.fireTrackers(TrackerEvent.ZERO , currentBanner.trackingEvents, currentBanner.trackingEvents, true) ;
		notifyBannerEvent( YuMeAdEvent.AD_PLAYING, YuMeAdStatus.NONE, null);
	}

	@Override
	public void onReceivedThirdPartyRequest(YuMeAdWidget adWidget,
			Map<String, String> properties, Map<String, String> parameters) {
		log.debug("Banner : onReceivedThirdPartyRequest properties:" + properties + " paramters:" + parameters);
	}

	@Override
	public boolean onOpenUrl(YuMeAdWidget adWidget, String url) {
		log.debug("Banner : onOpenUrl : " + url);

		if(currentBanner != null) {
			// A click is tracked only when a banner is current. AD_CLICKED is sent to the adapter
			// either way.
			adManager.reporter.fireTrackers(TrackerEvent.CLICK, null, currentBanner.trackingEvents, true) ;
		}

		adManager.pluginInterface.adapterInterface.YuMePluginAdapter_EventListener(null, YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE, null);
		return false;
	}

	@Override
	public void onLeavingApplication(YuMeAdWidget adWidget) {
		log.debug("Banner : onLeavingApplication");
		// Leaving the application removes the ad. When a refresh is pending, this also reports
		// AD_COMPLETED.
		removeAd();
	}

	@Override
	public void onDetachedFromWindow(YuMeAdWidget adWidget) {
		log.debug("Banner : onLeavingApplication");
		removeAd();
	}

	@Override
	public void onCloseButtonClick(YuMeAdWidget adWidget) {
		log.debug("Banner : onCloseButtonClick");
		if(currentBanner != null) {
			adManager.reporter.fireTrackers(TrackerEvent.CLOSE, null, currentBanner.trackingEvents, true) ;
		}
	}


	@Override
	public void onInternalBrowserPresented(YuMeAdWidget adWidget) {
		log.debug("Banner : onInternalBrowserPresented");
	}

	@Override
	public void onInternalBrowserDismissed(YuMeAdWidget adWidget) {
		log.debug("Banner : onInternalBrowserDismissed");
		// A refresh requested while the internal browser was open runs once the browser closes.
		if(refreshPending) {
			refreshAd();
		}
	}

	@Override
	public void onExpanded(YuMeAdWidget adWidget) {
		log.debug("Banner : onExpanded");
		if(currentBanner != null) {
			adManager.reporter.fireTrackers(TrackerEvent.EXPAND, null, currentBanner.trackingEvents, true) ;
		}
	}

	@Override
	public void onResized(YuMeAdWidget adWidget, Rect closeButtonArea) {
		log.debug("Banner : onResized rect:" + closeButtonArea);
	}

	@Override
	public void onCollapsed(YuMeAdWidget adWidget) {
		log.debug("Banner : onCollapsed");
		// A refresh requested while the ad was expanded runs on collapse, before the collapse is
		// tracked.
		if (refreshPending) {
			refreshAd();
		}
		if(currentBanner != null) {
			adManager.reporter.fireTrackers(TrackerEvent.COLLAPSE, null, currentBanner.trackingEvents, true) ;
		}
	}

	@Override
	public boolean onPlayVideo(YuMeAdWidget adWidget, String url) {
		log.debug("Banner : onPlayVideo url:" + url);
		return false;
	}

	@Override
	public void onEventProcessed(YuMeAdWidget adWidget, String url) {
		log.debug("Banner : onEventProcessed request:" + url);
	}

	
	@Override
	public void onAdImpression(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.ZERO , currentBanner.trackingEvents, currentBanner.trackingEvents, true) ;
	}

	@Override
	public void onAdClickThru(YuMeAdWidget adWidget) {
		if(currentBanner != null) {
			adManager.reporter.fireTrackers(TrackerEvent.CLICK, null, currentBanner.trackingEvents, true) ;
		}
		adManager.pluginInterface.adapterInterface.YuMePluginAdapter_EventListener(null, YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE, null);
	}

	@Override
	public void onAdVideoStart(YuMeAdWidget adWidget) {
	}

		
	@Override
	public void onAdVideoFirstQuartile(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.TWENTYFIVE, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdVideoMidpoint(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.FIFTY, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdVideoThirdQuartile(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.SEVENTYFIVE, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdVideoComplete(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.HUNDRED, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdResume(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.RESUME, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdPaused(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.PAUSE, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	
	@Override
	public void onAdError(YuMeAdWidget adWidget, boolean showAd) {

	}

	@Override
	public void onAdUserAcceptInvitation(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.ACCEPTINVITATION, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdUserClose(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.CLOSE, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
	}

	@Override
	public void onAdStopped(YuMeAdWidget adWidget) {
		this.adWidget.removeAd();
	}

	@Override
	public void onAdSkipped(YuMeAdWidget adWidget) {
		adManager.reporter.fireTrackers(TrackerEvent.SKIP, currentBanner.trackingEvents, currentBanner.trackingEvents, true);		
	}

	@Override
	public void onAdVolumeChange(YuMeAdWidget adWidget, boolean muted) {
		if (muted) {
			adManager.reporter.fireTrackers(TrackerEvent.MUTE, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
		} else {
			adManager.reporter.fireTrackers(TrackerEvent.UNMUTE, currentBanner.trackingEvents, currentBanner.trackingEvents, true);
		}
	}
	

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//FeatureSupportHandler interface implementation
	@Override
	public Boolean shouldSupportSMS(YuMeAdWidget adWidget) {
		// All device feature requests from the widget are allowed.
		return true;
	}

	@Override
	public Boolean shouldSupportPhone(YuMeAdWidget adWidget) {
		return true;
	}

	@Override
	public Boolean shouldSupportCalendar(YuMeAdWidget adWidget) {
		return true;
	}

	@Override
	public boolean shouldAddCalendarEntry(YuMeAdWidget adWidget,
			String calendarTaskUrl) {
		return true;
	}

	@Override
	public Boolean shouldSupportStorePicture(YuMeAdWidget adWidget) {
		return true;
	}

	@Override
	public boolean shouldStorePicture(YuMeAdWidget adWidget, String url) {
		return true;
	}

	//
	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onAdRemoved(YuMeAdWidget adWidget) {

		log.debug("Banner : bIsAdRefreshCompleted " + refreshPending);

		// HUNDRED is tracked only for removals that happen while a refresh is pending.
		if((refreshPending) && (currentBanner != null)){
			adManager.reporter.fireTrackers(TrackerEvent.HUNDRED, null, currentBanner.trackingEvents, true) ;
		}

		log.debug("Banner : resetLocalInfo Invoked ");
		// Clearing both flags here ensures the next ad starts without a pending refresh and
		// without a stale error code.
		refreshPending = false;
		adState = ErrorCode.NONE;
	}

}
