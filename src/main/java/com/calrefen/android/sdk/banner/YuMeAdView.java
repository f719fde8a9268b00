/*
 * Hosts a banner ad slot that runs on one of two paths, chosen by eBannerProvider. For a non-DFP
 * provider, YuMeSDK_ShowBanner creates a YuMeSDKBannerHandler bound to this view, and show,
 * refresh and remove then drive that handler, while onLayout supplies the view's position and
 * size. Show and layout may come in either order, because whichever happens second triggers
 * showBanner. For DFP, the load methods build a PublisherAdView or PublisherInterstitialAd, turn
 * qsParams into targeting fields, copy those fields into a fresh PublisherAdRequest and load it;
 * pause, resume, refresh and destroy act on the last view built. Both paths share the public
 * configuration fields, but the banner methods return false in DFP mode and the DFP methods skip
 * or throw outside their own mode.
 */
package com.calrefen.android.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.calrefen.android.sdk.YuMeAdViewInfo;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeSDKBannerHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * In DFP inline mode the PublisherAdView is added to this view's parent, beside this view, not as
 * its child.
 */
public class YuMeAdView extends ViewGroup {

	public String serverUrl;
	public String domainId;
	public String qsParams;
	public YuMeBannerProvider eBannerProvider;
	public Activity activity;
	public YuMeBannerType eBannerType;
	/**
	 * In this class timeoutInterval and refreshInterval are only set to their defaults (4 and -1)
	 * and logged.
	 */
	public int timeoutInterval;
	public int refreshInterval;
	public int maxWidth;
	public int maxHeight;
	public List<YuMeAdSize> eAdSizeList;
	public YuMeAdViewInterface statusListener;
	/**
	 * Null until YuMeSDK_ShowBanner passes its checks, and replaced by a new handler on every such
	 * call; ensureBannerInitialized treats null as not initialized.
	 */
	protected YuMeSDKBannerHandler bannerHandler;
	
	// Internal members
	private int viewUniqueId;
	/**
	 * True only during the layout pass that created the handler's adViewInfo, which limits the
	 * showBanner call from onLayout to that pass.
	 */
	private boolean adViewInfoCreated;
	/**
	 * Set by YuMeSDK_ShowBanner and never cleared in this class; onLayout passes geometry to the
	 * handler only once it is true.
	 */
	private boolean bannerRequested;
	/**
	 * Set by the first non-DFP layout pass; it tells YuMeSDK_ShowBanner it can show at once
	 * instead of waiting for onLayout.
	 */
	private boolean layoutReady;
	/**
	 * Non-zero only through the width/height constructor; when both dimensions are non-zero, the
	 * DFP inline load adds a custom AdSize of this size.
	 */
	private int adWidth;
	private int adHeight;
	Logger logger;

	// DFP related members
	private PublisherAdView adView;
	/**
	 * Built by YuMeSDK_LoadDFPInterstitialAd; while it is still null,
	 * YuMeSDK_IsDFPInterstitialLoaded throws instead of returning false.
	 */
	PublisherInterstitialAd interstitialAd;
	/**
	 * A new builder is made for each load or refresh, so options never pile up across requests;
	 * applyRequestOptions writes into whichever builder this holds.
	 */
	private PublisherAdRequest.Builder adRequestBuilder;

	// Request options parsed from qsParams
	private String birthday;
	/**
	 * These hold the targeting values from the last parse of qsParams. Zero, false and null mean
	 * the value was not given, and applyRequestOptions then leaves it out, except gender, which is
	 * always sent, and accuracy, which is defaulted.
	 */
	private int gender;
	private double latitude;
	private double longitude;
	private float accuracy;
	private boolean manualImpressionsEnabled;
	private boolean childDirectedTreatment;
	private String publisherProvidedId;
	private String keyword;
	private String testDeviceId;
	private Bundle networkExtras;
	private boolean appEventListenerEnabled;
	/**
	 * Cleared by YuMeSDK_RemoveBanner whatever its result; nothing in this class sets it back, so
	 * a removed view refuses every later YuMeSDK_ShowBanner.
	 */
	private boolean bannerActive;
 
	/**
	 * The four constructors set the same defaults and differ only in the ad size, so a new field
	 * needs its default in each of them. The provider defaults to DFP, so the non-DFP banner
	 * methods return false until eBannerProvider is changed.
	 */
	public YuMeAdView(Context context) {
		super(context);

		eBannerProvider = YuMeBannerProvider.DFP;
		activity = null;
		eBannerType = YuMeBannerType.INLINE;
		timeoutInterval = 4;
		refreshInterval = -1;
		maxWidth = -1;
		maxHeight = -1;
		eAdSizeList = null;
		statusListener = null;
		logger = Logger.getInstance();
		bannerHandler = null;
		// Drawn at random for each instance and put into banner log lines and handler messages, so
		// output from several views can be told apart.
		viewUniqueId = (new Random()).nextInt();
		adViewInfoCreated = false;
		bannerRequested = false;
		layoutReady = false;
		adWidth = 0;
		adHeight = 0;

		// DFP related members
		adRequestBuilder = null;

		birthday = null;
		gender = 0;
		latitude = 0.0d;
		longitude = 0.0d;
		accuracy = 0.0f;
		manualImpressionsEnabled = false;
		childDirectedTreatment = false;
		publisherProvidedId = null;
		keyword = null;
		testDeviceId = null;
		networkExtras = null;
		appEventListenerEnabled = false;
		bannerActive = true;
	}

	/**
	 * This is the only constructor that sets adWidth and adHeight; the DFP inline load turns them
	 * into an extra custom ad size.
	 */
	public YuMeAdView(Context context, int width, int height) {
		super(context);
		eBannerProvider = YuMeBannerProvider.DFP;
		activity = null;
		eBannerType = YuMeBannerType.INLINE;
		timeoutInterval = 4;
		refreshInterval = -1;
		maxWidth = -1;
		maxHeight = -1;
		eAdSizeList = null;
		statusListener = null;
		logger = Logger.getInstance();
		bannerHandler = null;
		viewUniqueId = (new Random()).nextInt();
		adViewInfoCreated = false;
		bannerRequested = false;
		layoutReady = false;
		adRequestBuilder = null;

		birthday = null;
		gender = 0;
		latitude = 0.0d;
		longitude = 0.0d;
		accuracy = 0.0f;
		manualImpressionsEnabled = false;
		childDirectedTreatment = false;
		publisherProvidedId = null;
		keyword = null;
		testDeviceId = null;
		networkExtras = null;
		appEventListenerEnabled = false;

		adWidth = width;
		adHeight = height;
		bannerActive = true;
	}

	public YuMeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		eBannerProvider = YuMeBannerProvider.DFP;
		activity = null;
		eBannerType = YuMeBannerType.INLINE;
		timeoutInterval = 4;
		refreshInterval = -1;
		maxWidth = -1;
		maxHeight = -1;
		eAdSizeList = null;
		statusListener = null;
		logger = Logger.getInstance();
		bannerHandler = null;
		viewUniqueId = (new Random()).nextInt();
		adViewInfoCreated = false;
		bannerRequested = false;
		layoutReady = false;
		adWidth = 0;
		adHeight = 0;

		// DFP related members
		adRequestBuilder = null;

		birthday = null;
		gender = 0;
		latitude = 0.0d;
		longitude = 0.0d;
		accuracy = 0.0f;
		manualImpressionsEnabled = false;
		childDirectedTreatment = false;
		publisherProvidedId = null;
		keyword = null;
		testDeviceId = null;
		networkExtras = null;
		appEventListenerEnabled = false;
		bannerActive = true;
	}

	public YuMeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		eBannerProvider = YuMeBannerProvider.DFP;
		activity = null;
		eBannerType = YuMeBannerType.INLINE;
		timeoutInterval = 4;
		refreshInterval = -1;
		maxWidth = -1;
		maxHeight = -1;
		eAdSizeList = null;
		statusListener = null;
		logger = Logger.getInstance();
		bannerHandler = null;
		adRequestBuilder = null;

		birthday = null;
		gender = 0;
		latitude = 0.0d;
		longitude = 0.0d;
		accuracy = 0.0f;
		manualImpressionsEnabled = false;
		childDirectedTreatment = false;
		publisherProvidedId = null;
		keyword = null;
		testDeviceId = null;
		networkExtras = null;

		appEventListenerEnabled = false;
		viewUniqueId = (new Random()).nextInt();
		adViewInfoCreated = false;
		bannerRequested = false;
		layoutReady = false;
		adWidth = 0;
		adHeight = 0;
		bannerActive = true;
	}

	/**
	 * Android passes right and bottom as the last two arguments, so the size is read from
	 * getWidth()/getHeight() rather than from them. DFP views skip this path because the
	 * PublisherAdView is laid out by the parent.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		logger.debug(formatBannerMessage("updateLayout(): Invoked.", viewUniqueId));
		// In DFP mode nothing here runs, so layoutReady stays false and the handler gets no
		// geometry.
		if (!eBannerProvider.equals(YuMeBannerProvider.DFP)) {
			layoutReady = true;
			if (bannerRequested) {
				// The first layout after a show request creates adViewInfo and calls showBanner;
				// later passes only update the same object's position and size.
				if (bannerHandler.adViewInfo == null) {
					bannerHandler.adViewInfo = new YuMeAdViewInfo();
					adViewInfoCreated = true;
				} else {
					adViewInfoCreated = false;
				}
				bannerHandler.adViewInfo.left = left;
				bannerHandler.adViewInfo.top = top;
				// AdView Dimension
				bannerHandler.adViewInfo.width = getWidth();
				bannerHandler.adViewInfo.height = getHeight();
	
				if (adViewInfoCreated && bannerRequested) {
					bannerHandler.showBanner();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The handler is null if YuMeSDK_ShowBanner never passed its checks, for example in DFP
		// mode, and then detaching only logs.
		if (bannerHandler != null) {
			bannerHandler.resetLocalInfo();
		}
		logger.info("onDetachedFromWindow for YuMeAdView");
	}

	/**
	 * Invoke YuMe SDK to display Banner Ad from YuMe Ad Server.
	 * 
	 * @throws YuMeException
	 * @return true if YuMe SDK is able to invoke ad request else false.
	 * 
	 */

	public boolean YuMeSDK_ShowBanner() throws YuMeException {
		logger.debug(formatBannerMessage("YuMeSDK_ShowBanner(): Invoked.", viewUniqueId));
		logger.debug("YuMeSDK_ShowBanner called " + bannerHandler);
		
		// The checks run in order, and the first failure returns false before any state changes.
		if (eBannerProvider.equals(YuMeBannerProvider.DFP)) {
			logger.error(formatBannerMessage("YuMeSDK_ShowBanner(): Failed, since YuMeBannerProvider is set to DFP", viewUniqueId));
			return false;
		}
		if (serverUrl == null) {
			logger.error(formatBannerMessage("YuMeSDK_ShowBanner(): Failed, since serverUrl is invalid ", viewUniqueId));
			return false;
		}

		if (domainId == null) {
			logger.error(formatBannerMessage("YuMeSDK_ShowBanner(): Failed, since domainId is invalid ", viewUniqueId));
			return false;
		}
		if (activity == null) {
			logger.error(formatBannerMessage("YuMeSDK_ShowBanner(): Failed, since activity is invalid ", viewUniqueId));
			return false;
		}
		if(!bannerActive)
		{
			logger.error(formatBannerMessage("YuMeSDK_ShowBanner(): Failed, Since It is called after YuMeSDK_RemoveBanner() : ", viewUniqueId));
			return false;
		}
		// Set before initBanner and not undone if initBanner fails, so later layout passes still
		// hand geometry to the handler.
		bannerRequested = true;
		// Always true here, because DFP returned above; every call builds a new handler that
		// replaces any earlier one.
		if (!eBannerProvider.equals(YuMeBannerProvider.DFP)) {
			bannerHandler = new YuMeSDKBannerHandler(this, viewUniqueId);
			logger.debug("createBannerHandler called " + bannerHandler);
		}
		// The parameters are logged only when the new handler reports that the SDK is not yet
		// initialized.
		if (!bannerHandler.isSdkInitialized()) {
			logger.info("********** YUME BANNERVIEW PARAMS - BEGIN **********");
			logger.info("serverUrl: " + serverUrl);
			logger.info("domainId: " + domainId);
			logger.info("qsParams: " + qsParams);
			logger.info("eBannerType: " + YuMeSDKBannerHandler.getBannerTypeStr(eBannerType));
			logger.info("timeoutInterval: " + timeoutInterval);
			logger.info("refreshInterval: " + refreshInterval);
			logger.info("********** YUME BANNERVIEW PARAMS - END **********");
		}

		boolean result = bannerHandler.initBanner();

		if (result) {
			logger.info(formatBannerMessage("YuMeSDK_ShowBanner(): Successful.", viewUniqueId));
		} else {
			logger.error(formatBannerMessage("YuMeSDK_ShowBanner(): Failed.", viewUniqueId));
		}
		// showBanner runs here whenever a layout has already happened, even if initBanner returned
		// false; otherwise the first later layout calls it.
		if (layoutReady) {
			bannerHandler.showBanner();
		}
		return result;
	}

	/**
	 * Remove Banner currently displayed in CP's app.
	 * 
	 * @throws YuMeException
	 * @return true if YuMe SDK is able to remove the currently displayed banner else false.
	 * 
	 */
	public boolean YuMeSDK_RemoveBanner() throws YuMeException {
		logger.debug(formatBannerMessage("YuMeSDK_RemoveBanner(): Invoked.", viewUniqueId));

		if (eBannerProvider.equals(YuMeBannerProvider.DFP)) {
			logger.error(formatBannerMessage("YuMeSDK_RemoveBanner(): Failed. Since YuMeBannerProvider is set to DFP", viewUniqueId));
			return false;
		}

		if (serverUrl == null) {
			logger.error(formatBannerMessage("YuMeSDK_RemoveBanner(): Failed, since serverUrl is invalid ", viewUniqueId));
			return false;
		}

		if (domainId == null) {
			logger.error(formatBannerMessage("YuMeSDK_RemoveBanner(): Failed, since domainId is invalid ", viewUniqueId));
			return false;
		}
		if (activity == null) {
			logger.error(formatBannerMessage("YuMeSDK_RemoveBanner(): Failed, since activity is invalid ", viewUniqueId));
			return false;
		}

		// This needs a handler from an earlier YuMeSDK_ShowBanner. Without one, the error goes
		// through the handler's static error path and false comes back with bannerActive
		// unchanged.
		if (!ensureBannerInitialized("YuMeSDK_RemoveBanner")) {
			return false;
		}

		boolean result = bannerHandler.removeBanner();

		if (result) {
			logger.info(formatBannerMessage("YuMeSDK_RemoveBanner(): Successful.", viewUniqueId));
		} else {
			logger.error(formatBannerMessage("YuMeSDK_RemoveBanner(): Failed.", viewUniqueId));
		}
		// Cleared even when removeBanner returned false.
		bannerActive = false;
		return result;
	}

	/**
	 * Refresh Banner currently displayed in CP's app.
	 * 
	 * @throws YuMeException
	 * @return true if YuMe SDK is able to refresh the currently displayed banner else false.
	 * 
	 */
	public boolean YuMeSDK_RefreshBanner() throws YuMeException {
		logger.debug(formatBannerMessage("YuMeSDK_RefreshBanner(): Invoked.", viewUniqueId));
		if (eBannerProvider.equals(YuMeBannerProvider.DFP)) {
			logger.error(formatBannerMessage("YuMeSDK_RefreshBanner(): Failed. Since YuMeBannerProvider is set to DFP", viewUniqueId));
			return false;
		}

		// Unlike the remove path, this check comes before the null checks, so a view with no
		// handler and no serverUrl reports NOT_INITIALIZED rather than the serverUrl error.
		if (!ensureBannerInitialized("YuMeSDK_RefreshBanner")) {
			return false;
		}

		if (serverUrl == null) {
			logger.error(formatBannerMessage("YuMeSDK_RefreshBanner(): Failed, since serverUrl is invalid ", viewUniqueId));
			return false;
		}

		if (domainId == null) {
			logger.error(formatBannerMessage("YuMeSDK_RefreshBanner(): Failed, since domainId is invalid ", viewUniqueId));
			return false;
		}

		if (activity == null) {
			logger.error(formatBannerMessage("YuMeSDK_RefreshBanner(): Failed, since activity is invalid ", viewUniqueId));
			return false;
		}

		boolean result = bannerHandler.refreshBanner();

		if (result) {
			logger.info(formatBannerMessage("YuMeSDK_RefreshBanner(): Successful.", viewUniqueId));
		} else {
			logger.error(formatBannerMessage("YuMeSDK_RefreshBanner(): Failed.", viewUniqueId));
		}
		return result;
	}

	/**
	 * Set YuMeAdViewInterface reference to listen for Banner call back methods.
	 */
	public void YuMeSDK_SetStatusListener(YuMeAdViewInterface listener) {
		statusListener = listener;
	}

	// Public API for DFP integration

	public void YuMeSDK_LoadDFPAd() throws YuMeException {
		logger.info("YuMeSDK_LoadDFPAd(): Invoked.");

		// For any other provider or type, the whole body is skipped and success is still logged,
		// so eBannerProvider and eBannerType must be set before this call.
		if (eBannerProvider.equals(YuMeBannerProvider.DFP) && eBannerType.equals(YuMeBannerType.INLINE)) {
			if (!isPlayServicesAvailable()) {
				String errorMsg = "Application didn't included Google Play Service Jar.";
				throw new YuMeException(errorMsg);
			}

			if (activity == null) {
				throw new YuMeException("Invalid Activity object.");
			}

			if (domainId == null) {
				throw new YuMeException("Invalid domain id.");
			}
			// Missing qsParams only means there are no targeting options; the load goes on with
			// the reset defaults.
			if (qsParams == null) {
				logger.info("YuMeSDK_LoadDFPAd(): No qs Params.");
			}

			// The view of an earlier load is taken down before it is replaced.
			if (adView != null) {
				adView.destroy();
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
			}
			adView = new PublisherAdView(activity);
			adView.setAdUnitId(domainId);

			List<AdSize> dfpEmbeddedAdSizeList = new ArrayList<AdSize>();

			// For embedded creative
			if (eAdSizeList != null) {
				for (int i = 0; i < eAdSizeList.size(); i++) {
					YuMeAdSize eAdSize = eAdSizeList.get(i);
					
					if(eAdSize.equals(YuMeAdSize.BANNER_320x50_MB)) {
						dfpEmbeddedAdSizeList.add(AdSize.BANNER);
					}
					else if(eAdSize.equals(YuMeAdSize.FULL_BANNER_468x60_AS)) {
						dfpEmbeddedAdSizeList.add(AdSize.FULL_BANNER);
					}
					else if(eAdSize.equals(YuMeAdSize.LEADERBOARD_728x90_AS)) {
						dfpEmbeddedAdSizeList.add(AdSize.LEADERBOARD);				
					}
					else if(eAdSize.equals(YuMeAdSize.MEDIUM_RECTANGLE_300x250_AS)) {
						dfpEmbeddedAdSizeList.add(AdSize.MEDIUM_RECTANGLE);
					}
					else if(eAdSize.equals(YuMeAdSize.SMART_BANNER)) {
						dfpEmbeddedAdSizeList.add(AdSize.SMART_BANNER);
					}
					else if(eAdSize.equals(YuMeAdSize.WIDE_SKYSCRAPER_160x600_AS)) {
						dfpEmbeddedAdSizeList.add(AdSize.WIDE_SKYSCRAPER);
					}
				}			
			}

			// For App-Panel creative
			if (adHeight != 0 && adWidth != 0) {
				AdSize adSize = new AdSize(adWidth, adHeight);
				dfpEmbeddedAdSizeList.add(adSize);
			}

			AdSize[] dfpEmbeddedAdSizeArray = new AdSize[dfpEmbeddedAdSizeList.size()];

			for (int i = 0; i < dfpEmbeddedAdSizeList.size(); i++) {
				dfpEmbeddedAdSizeArray[i] = dfpEmbeddedAdSizeList.get(i);
			}

			adView.setAdSizes(dfpEmbeddedAdSizeArray);

			// Passes this view as both listener arguments; the override adds the manual impression
			// on top of the shared load handling.
			adView.setAdListener(new DfpAdListener(this, this) {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// A manual impression counts for a loaded ad only.
					if (manualImpressionsEnabled) {
						adView.recordManualImpression();
					}
				}
			});

			// Options are reset before parsing, so a key dropped from qsParams does not carry its
			// old value into this request.
			resetRequestOptions();
			if (qsParams != null) {
				parseQueryParams(qsParams);
			}

			adRequestBuilder = new PublisherAdRequest.Builder();
			if (adRequestBuilder == null) {
				logger.error("Invalid DFP Builder.");
				return;
			}

			applyRequestOptions();
			// Manual impressions are set here and not in applyRequestOptions, so the interstitial
			// request never enables them.
			if (manualImpressionsEnabled) {
				adRequestBuilder.setManualImpressionsEnabled(manualImpressionsEnabled);
			}
			PublisherAdRequest adRequest = adRequestBuilder.build();

			adView.loadAd(adRequest);

			if (appEventListenerEnabled) {
				adView.setAppEventListener(new DfpAppEventListener(this, this));
			}

			// The cast requires this view's LayoutParams to be RelativeLayout.LayoutParams and
			// throws ClassCastException otherwise. The ad view shares these params, so it takes
			// this view's place in the parent.
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) getLayoutParams();
			adView.setLayoutParams(layoutParam);

			// If this view has no parent yet, the ad still loads but the ad view is attached
			// nowhere.
			ViewGroup parentView = (ViewGroup) this.getParent();
			if (parentView != null) {
				parentView.addView(adView);
			}
		}

		logger.info("YuMeSDK_LoadDFPAd(): Successful.");
	}

	/**
	 * Pause, destroy and resume only forward to the last adView and do nothing before the first
	 * inline load; like the load, they log success when provider or type do not match.
	 */
	public void YuMeSDK_PauseDFPAd() throws YuMeException {
		logger.info("YuMeSDK_PauseDFPAd(): Invoked.");
		if (eBannerProvider.equals(YuMeBannerProvider.DFP) && eBannerType.equals(YuMeBannerType.INLINE)) {
			if (!isPlayServicesAvailable()) {
				String errorMsg = "Application didn't included Google Play Service Jar.";
				throw new YuMeException(errorMsg);
			}
			if (adView != null) {
				adView.pause();
			}
		}
		logger.info("YuMeSDK_PauseDFPAd(): Successful.");
	}

	public void YuMeSDK_DestroyDFPAd() throws YuMeException {
		logger.info("YuMeSDK_DestroyDFPAd(): Invoked.");
		if (eBannerProvider.equals(YuMeBannerProvider.DFP) && eBannerType.equals(YuMeBannerType.INLINE)) {
			if (!isPlayServicesAvailable()) {
				String errorMsg = "Application didn't included Google Play Service Jar.";
				throw new YuMeException(errorMsg);
			}
			if (adView != null) {
				adView.destroy();
			}
		}
		logger.info("YuMeSDK_DestroyDFPAd(): Successful.");
	}

	public void YuMeSDK_ResumeDFPAd() throws YuMeException {
		logger.info("YuMeSDK_ResumeDFPAd(): Invoked.");
		if (eBannerProvider.equals(YuMeBannerProvider.DFP) && eBannerType.equals(YuMeBannerType.INLINE)) {
			if (!isPlayServicesAvailable()) {
				String errorMsg = "Application didn't included Google Play Service Jar.";
				throw new YuMeException(errorMsg);
			}
			if (adView != null) {
				adView.resume();
			}
		}
		logger.info("YuMeSDK_ResumeDFPAd(): Successful.");
	}

	public void YuMeSDK_RefreshDFPAd() throws YuMeException {
		logger.info("YuMeSDK_RefreshDFPAd(): Invoked.");
		if (eBannerProvider.equals(YuMeBannerProvider.DFP) && eBannerType.equals(YuMeBannerType.INLINE)) {
			if (!isPlayServicesAvailable()) {
				String errorMsg = "Application didn't included Google Play Service Jar.";
				throw new YuMeException(errorMsg);
			}
			// Reuses the targeting fields from the last load without parsing qsParams again, so a
			// new qsParams takes effect only at the next YuMeSDK_LoadDFPAd. An accuracy that the
			// previous request defaulted to 100 is sent again as 100.
			if (adView != null) {
				adRequestBuilder = new PublisherAdRequest.Builder();
				applyRequestOptions();
				if (manualImpressionsEnabled) {
					adRequestBuilder.setManualImpressionsEnabled(manualImpressionsEnabled);
				}
				PublisherAdRequest adRequest = adRequestBuilder.build();
				adView.loadAd(adRequest);
			}
		}
		logger.info("YuMeSDK_RefreshDFPAd(): Successful.");
	}

	/**
	 * Only sets a flag that YuMeSDK_LoadDFPAd reads, so it has effect only when called before that
	 * load; it is never reset here.
	 */
	public void YuMeSDK_SetDFPAppEventListener() {
		appEventListenerEnabled = true;
	}

	// for interstitial purpose
	public void YuMeSDK_LoadDFPInterstitialAd() throws YuMeException {
		logger.info("YuMeSDK_LoadDFPInterstitialAd(): Invoked.");
		// Unlike the inline calls, a wrong provider or type throws here instead of being skipped.
		if (!eBannerProvider.equals(YuMeBannerProvider.DFP) || !eBannerType.equals(YuMeBannerType.INTERSTITIAL)) {
			String errMsg = "YuMeSDK_LoadDFPInterstitialAd() : Invalid DFP INTERSTITIAL Ad.";
			throw new YuMeException(errMsg);
		}

		if (!isPlayServicesAvailable()) {
			String errorMsg = "Application didn't included Google Play Service Jar.";
			throw new YuMeException(errorMsg);
		}

		if (activity == null) {
			throw new YuMeException("Invalid Activity object.");
		}

		if (domainId == null) {
			throw new YuMeException("Invalid domain id.");
		}

		// Each load replaces the interstitial object, so an ad loaded by an earlier call and not
		// yet shown is no longer reachable from this view.
		interstitialAd = new PublisherInterstitialAd(activity);
		interstitialAd.setAdUnitId(domainId);
		interstitialAd.setAdListener(new DfpAdListener(this, this));
		resetRequestOptions();
		if (qsParams != null) {
			parseQueryParams(qsParams);
		}

		adRequestBuilder = new PublisherAdRequest.Builder();
		if (adRequestBuilder == null) {
			logger.error("Invalid DFP Builder.");
			return;
		}
		applyRequestOptions();
		PublisherAdRequest adRequest = adRequestBuilder.build();
		interstitialAd.loadAd(adRequest);

		logger.info("YuMeSDK_LoadDFPInterstitialAd(): Successful.");
	}

	public void YuMeSDK_ShowDFPInterstitialAd() throws YuMeException {
		logger.info("YuMeSDK_ShowDFPInterstitialAd(): Invoked.");
		if (!eBannerProvider.equals(YuMeBannerProvider.DFP) || !eBannerType.equals(YuMeBannerType.INTERSTITIAL)) {
			String errMsg = "YuMeSDK_ShowDFPInterstitialAd() : Invalid DFP INTERSTITIAL Ad.";
			throw new YuMeException(errMsg);
		}
		if (!isPlayServicesAvailable()) {
			String errorMsg = "Application didn't included Google Play Service Jar.";
			throw new YuMeException(errorMsg);
		}

		// Showing before the ad has loaded does nothing and raises no error;
		// YuMeSDK_IsDFPInterstitialLoaded can be polled first.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}

		logger.info("YuMeSDK_ShowDFPInterstitialAd(): Successful.");
	}

	public boolean YuMeSDK_IsDFPInterstitialLoaded() throws YuMeException {
		logger.info("YuMeSDK_IsDFPInterstitialLoaded(): Invoked.");
		// The wrong provider or type returns false, but the right type before any load throws,
		// because interstitialAd is still null.
		if (!eBannerProvider.equals(YuMeBannerProvider.DFP) || !eBannerType.equals(YuMeBannerType.INTERSTITIAL)) {
			return false;
		}
		if (!isPlayServicesAvailable()) {
			String errorMsg = "Application didn't included Google Play Service Jar.";
			throw new YuMeException(errorMsg);
		}
		if (interstitialAd == null) {
			String errMsg = "YuMeSDK_IsDFPInterstitialLoaded() : Invalid YuMeAdView object.";
			throw new YuMeException(errMsg);
		}
		return interstitialAd.isLoaded();
	}

	private void parseQueryParams(String queryStringParams) {
		if (queryStringParams == null) {
			return;
		}

		// Example: "gender=1&lat=12.5&keyword=news&color=red&x" sets gender 1, latitude 12.5 and
		// keyword news, puts color=red into networkExtras, and skips x because it has no '='.
		String[] params = queryStringParams.split("&");

		for (int i = 0; i < params.length; i++) {
			if (!params[i].equals("")) {
				// Only the text between the first and second '=' is kept, so "a=b=c" stores b;
				// "a=" splits into one part and is skipped.
				String[] nameValue = params[i].split("=");
				if (nameValue.length <= 1) {
					continue;
				}
				String name = nameValue[0];
				String value = nameValue[1];
				// Key names match ignoring case, but unrecognised keys keep their original case in
				// networkExtras.
				if (name.equalsIgnoreCase("dob")) {
					birthday = value;
				} else if (name.equalsIgnoreCase("gender")) {
					// A bad number is logged and leaves the field as it was; for example
					// "gender=x" keeps gender at 0 unless an earlier pair in the same string set
					// it.
					try {
						gender = Integer.parseInt(value.toString());
					} catch (NumberFormatException nfe) {
						logger.error("Could not parse Gender value :" + nfe);
					}
				} else if (name.equalsIgnoreCase("lat")) {
					try {
						latitude = Double.parseDouble(value.toString());
					} catch (NumberFormatException nfe) {
						logger.error("Could not parse Latitude value :" + nfe);
					}
				} else if (name.equalsIgnoreCase("lng")) {
					try {
						longitude = Double.parseDouble(value.toString());
					} catch (NumberFormatException nfe) {
						logger.error("Could not parse Longitude value :" + nfe);
					}
				} else if (name.equalsIgnoreCase("acc")) {
					try {
						accuracy = Float.parseFloat(value.toString());
					} catch (NumberFormatException nfe) {
						logger.error("Could not parse Accuracy value :" + nfe);
					}
				} else if (name.equalsIgnoreCase("manualimpression")) {
					try {
						manualImpressionsEnabled = Boolean.valueOf(value.toString());
					} catch (NumberFormatException nfe) {
						logger.error("Could not parse manualImpressionsEnabled value :" + nfe);
					}
				} else if (name.equalsIgnoreCase("tagForChildDirectedTreatment")) {
					try {
						childDirectedTreatment = Boolean.valueOf(value.toString());
					} catch (NumberFormatException nfe) {
						logger.error("Could not parse TagForChildDirectedTreatment value :" + nfe);
					}
				} else if (name.equalsIgnoreCase("publisherProvidedId")) {
					// A repeated key overwrites its earlier value, so only the last keyword,
					// publisherProvidedId or deviceId in the string is used.
					publisherProvidedId = value.toString();
				} else if (name.equalsIgnoreCase("deviceId")) {
					testDeviceId = value.toString();
				} else if (name.equalsIgnoreCase("keyword")) {
					keyword = value.toString();
				} else {
					// All other params will be treated as networkExtra only
					if (networkExtras == null) {
						networkExtras = new Bundle();
					}
					// A repeated unrecognised key replaces its earlier value in the bundle.
					networkExtras.putString(name, value);
				}
			}
		}
	}

	/**
	 * Copies the parsed fields into adRequestBuilder; each caller creates a fresh builder just
	 * before calling this.
	 */
	private void applyRequestOptions() {

		if (birthday != null) {
			// The birthday must be digits in day, month, four-digit year order; an unparsable
			// value is printed and the request goes out without a birthday.
			SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy");
			try {
				Date date = formatter.parse(birthday);
				adRequestBuilder.setBirthday(date);
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		adRequestBuilder.setGender(gender);

		// Location is sent unless both coordinates are 0, their reset default.
		if (latitude != 0 || longitude != 0) {
			Location location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			// An accuracy of 0 becomes 100, and the field itself is updated. For example,
			// lat=10&lng=20 with no acc gives a location with accuracy 100.
			if (accuracy == 0) {
				accuracy = 100.0f;
			}
			location.setAccuracy(accuracy);
			adRequestBuilder.setLocation(location);
		}

		if (publisherProvidedId != null) {
			adRequestBuilder.setPublisherProvidedId(publisherProvidedId);
		}
		if (keyword != null) {
			adRequestBuilder.addKeyword(keyword);
		}
		if (networkExtras != null) {
			AdMobExtras adMobExtras = new AdMobExtras(networkExtras);
			adRequestBuilder.addNetworkExtras(adMobExtras);
		}
		if (testDeviceId != null) {
			adRequestBuilder.addTestDevice(testDeviceId);
		}
		// The tag is set only when true; false leaves it unset rather than sending false.
		if (childDirectedTreatment == true) {
			adRequestBuilder.tagForChildDirectedTreatment(childDirectedTreatment);
		}
	}

	/**
	 * Matches the constructor defaults for the parsed options; appEventListenerEnabled is not
	 * reset, so it stays set across loads.
	 */
	private void resetRequestOptions() {
		birthday = null;
		gender = 0;
		latitude = 0.0d;
		longitude = 0.0d;
		accuracy = 0.0f;
		manualImpressionsEnabled = false;
		childDirectedTreatment = false;
		publisherProvidedId = null;
		keyword = null;
		testDeviceId = null;
		networkExtras = null;
	}

	/**
	 * Infers that Play Services is present from whether this one class can be loaded by name; when
	 * it cannot, the DFP methods throw in their matching mode before touching the library.
	 */
	private boolean isPlayServicesAvailable() {
		boolean playServiceAvalilable = false;
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			logger.info("Google Play Services are available");
			playServiceAvalilable = true;
		} catch (ClassNotFoundException e) {
			logger.info("Google Play Services are not available.");
			playServiceAvalilable = false;
		}

		return playServiceAvalilable;
	}

	/**
	 * Treats a missing handler and an uninitialized one the same way: it reports NOT_INITIALIZED
	 * through the handler's static error path and returns false.
	 */
	private boolean ensureBannerInitialized(String methodName) throws YuMeException {
		if ((this.bannerHandler == null) || (!this.bannerHandler.isSdkInitialized())) {
			String errorMsg = YuMeSDKBannerHandler.getMsgAppendedWithBannerHandle(
					methodName + "(): YuMe SDK is not Initialized.", this.viewUniqueId);
			YuMeSDKBannerHandler.loadBannerError(errorMsg, YuMeBannerError.NOT_INITIALIZED);
			return false;
		}
		return true;
	}

	/**
	 * Example: ("Done", 42) gives "########## Done{{{BannerViewUniqueId :42}}} ##########".
	 */
	private static String formatBannerMessage(String message, int viewUniqueId) {
		return "########## " + message + "{{{BannerViewUniqueId :" + viewUniqueId + "}}} ##########";
	}

}
