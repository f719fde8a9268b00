/*
 * Plays one ad item at a time through the player and video-player interfaces held by the plugin
 * context. startPlayback may first run a pre-ad survey. prepareAdInfo then builds the ad info
 * (asset URL, metadata, timed events, timers, overlays, control bar) and registers it by asset id;
 * playAd asks the activity to start, and beginAdPlay passes the info to the player. Player
 * callbacks for timeline events, clicks, swipes, video status, transitions and playback end fire
 * trackers, toggle overlays, switch linked slates and end in finishWithStatus. A Timer field holds
 * at most one schedule: its start method returns early if one exists, and stopTimers cancels them
 * all.
 */
package com.calrefen.android.plugin.sdk;

import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMePlayerException;
import com.calrefen.android.sdk.YuMeVideoPlaybackStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

final class AdPlaybackManager {
	/**
	 * Shared by every instance; all log lines in this class go through it.
	 */
	static Logger logger = Logger.getInstance();

	static int DEFAULT_FLAG = 1;
	/**
	 * Separates base assets (ids below it) from overlays, whose ids count up from it.
	 */
	static int ASSET_ID_LIMIT = 100;
	static int DEFAULT_INTERVAL = 1;

	/**
	 * Polls the viewable percentage while a measurable video or VPAID asset plays; startMrcPolling
	 * creates it and stopMrcPolling cancels and nulls it.
	 */
	private Timer mrcTimer;

	/**
	 * Keys into an item's surveys map, and the values onSurveyResult(String, Ad) compares against
	 * to choose between playing the ad and finishing it.
	 */
	public static String PRE_AD_TYPE = "pre_ad";
	public static String POST_AD_TYPE = "post_ad";

	private SurveyManager surveyManager;
	/**
	 * Source of timeline event ids. It is pre-incremented, so the first id is 1, and resetState
	 * does not touch it, so ids keep growing across every ad this manager handles.
	 */
	private int timelineIdCounter = 0;

	Ad currentItem = null;
	/**
	 * Maps an asset id to its ad info, timeline entries, countdown marks and click/swipe/started
	 * flags. It is created lazily and set to null by resetState and finishWithStatus, so every
	 * lookup must tolerate a null map.
	 */
	private HashMap<Integer, AssetEntry> assetMap = null;
	/**
	 * Key of the asset most lookups use; prepareAdInfo and a completed flip set it, and resetState
	 * puts it back to 0.
	 */
	private int currentAssetId = 0;

	YuMePlayerInterface player = null;

	/**
	 * Current slate when the item is a slate ad, null for ordinary ads; resetState clears it only
	 * when asked to end the slate.
	 */
	Slate slateInfo = null;
	private SlateManager slateManager = null;

	private Timer cbActiveTimer = null;
	private Timer slateTimer = null;
	private Timer transitionTimer = null;
	private Timer pendingTimer = null;

	/**
	 * Fallback control-bar hide delay in seconds, used when neither the slate nor the item's
	 * custom elements give a positive interval.
	 */
	private int cbIntervalSecs = 5;

	/**
	 * Per-device control-bar heights and spacings; setDeviceSizes copies one pair into
	 * controlBarHeight and controlBarSpacing, which stay 0 until it runs.
	 */
	private int phoneHeight = 60;
	private int tvHeight = 88;

	private int phoneSpacing = 6;
	private int tvSpacing = 12;

	private int controlBarHeight = 0;
	private int controlBarSpacing = 0;

	/**
	 * Set when a replay overlay is handled; showTimerOverlays and showImageOverlays do nothing
	 * while it is true, and refreshControlBar clears it.
	 */
	boolean overlayHandled = false;
	/**
	 * Set after a click URL is opened; at the 1-second timeline event it decides between hiding
	 * the control bar at once and starting the pending check.
	 */
	boolean webPageOpened = false;

	/**
	 * Slate id chosen by handleFlip and read again when onTransitionEffectShown completes the
	 * flip.
	 */
	private String flipTargetId = null;

	/**
	 * Formats the player supports, with the video player's list appended; getVideoMimeTypes
	 * returns only the video player's part.
	 */
	private List<String> mimeTypes = null;
	private List<String> videoMimeTypes = null;

	YuMePlayerInfo playerInfo = null;
	ProgressiveDownloadInfo progressiveInfo = null;

	private YuMePluginInterfaceImpl pluginInterface = null;
	PluginContext context = null;

	private RelativeLayout videoView = null;
	boolean videoPlaying = false;
	private Timer videoStartTimer = null;

	/**
	 * Zeroed by resetState and whenever a running viewability poll is stopped.
	 */
	int pendingFlag = 0;
	/**
	 * Ads completed in this session; notifyFinished reports COMPLETED whenever it is above zero
	 * and then zeroes it, as does endSession.
	 */
	private int playedCount = 0;

	/**
	 * True between starting a flip and onTransitionEffectShown; that callback is ignored while it
	 * is false.
	 */
	private boolean transitioning = false;

	int overlayIdCounter = 0;

	/**
	 * Takes its collaborators from the context and queries supported formats at once, so
	 * context.player must already be set; the video player may be absent.
	 */
	public AdPlaybackManager(PluginContext context) {
		this.pluginInterface = context.pluginInterface;
		this.context = context;

		this.player = context.player;

		loadMimeTypes();
	}

	/**
	 * Stores a new entry keyed by the info's baseAssetID, replacing any entry with that id. The
	 * info object itself is stored, so fields prepareAdInfo sets after registering are visible
	 * through the map.
	 */
	private void registerAsset(YuMeAdInfo info) {
		AssetEntry entry = new AssetEntry();
		entry.info = info;

		ensureAssetMap();
		assetMap.put(Integer.valueOf(info.baseAssetID), entry);
	}

	/**
	 * Adds the entry to the timeline map of the asset under currentAssetId, keyed by event id. It
	 * is dropped silently when no such entry exists, which is why prepareAdInfo registers the
	 * asset before adding any event.
	 */
	private void putTimelineEntry(TimelineEntry entry, int timelineId) {
		ensureAssetMap();
		AssetEntry currentEntry = getAssetEntry(currentAssetId);
		if (currentEntry != null) {
			if (currentEntry.timelineEntries == null) {
				currentEntry.timelineEntries = new HashMap<Integer, TimelineEntry>();
			}
			currentEntry.timelineEntries.put(Integer.valueOf(timelineId), entry);
		}
	}

	/**
	 * Null when no entry is registered for currentAssetId.
	 */
	private YuMeAdInfo getCurrentAdInfo() {
		AssetEntry entry = getAssetEntry(currentAssetId);
		return entry != null ? entry.info : null;
	}

	private HashMap<Integer, TimelineEntry> getCurrentTimelineEntries() {
		AssetEntry entry = getAssetEntry(currentAssetId);
		return entry != null ? entry.timelineEntries : null;
	}

	/**
	 * Null when the map is absent or has no entry for the id.
	 */
	private AssetEntry getAssetEntry(int assetId) {
		return assetMap != null ? assetMap.get(Integer.valueOf(assetId)) : null;
	}

	private void ensureAssetMap() {
		if (assetMap == null) {
			assetMap = new HashMap<Integer, AssetEntry>();
		}
	}

	/**
	 * Chooses control-bar sizes from the reported device type: television and tablet get 88 and
	 * 12, phone gets 60 and 6, and any other type keeps the previous values. prepareAdInfo copies
	 * these into the control bar, timers and overlay sizes, so until this runs they would be 0.
	 */
	final void setDeviceSizes() {
		if (context.reporter.getDeviceInfo().eType == YuMeDeviceType.TELEVISION) {
			this.controlBarHeight = this.tvHeight;
			this.controlBarSpacing = this.tvSpacing;
		} else if (context.reporter.getDeviceInfo().eType == YuMeDeviceType.PHONE) {
			this.controlBarHeight = this.phoneHeight;
			this.controlBarSpacing = this.phoneSpacing;
		} else if (context.reporter.getDeviceInfo().eType == YuMeDeviceType.TABLET) {
			this.controlBarHeight = this.tvHeight;
			this.controlBarSpacing = this.tvSpacing;
		}
	}

	/**
	 * Asks the player for its formats and appends the video player's list to the same list object.
	 * A player exception keeps whatever was read before it; the result is logged as a
	 * comma-separated list, or as NONE when the player list is null.
	 */
	private void loadMimeTypes() {
		try {
			this.mimeTypes = this.player.YuMePlayer_GetSupportedMimeTypes();

			if ((this.context != null) && (this.context.videoPlayer != null)) {
				this.videoMimeTypes = this.context.videoPlayer.YuMeVideoPlayer_GetSupportedMimeTypes();

				// Merged only when both lists exist, so a null player list stays null even when
				// the video player reports formats.
				if ((this.videoMimeTypes != null) && (this.mimeTypes != null)) {
					this.mimeTypes.addAll(this.videoMimeTypes);
				}
			}
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}

		if (this.mimeTypes == null) {
			logger.e("Mime Types supported by Player: NONE.");
		} else {
			StringBuilder sb = new StringBuilder("Mime Types supported by Player: ");
			int len = this.mimeTypes.size();
			for (int i = 0; i < len; i++) {
				sb.append(this.mimeTypes.get(i));
				if (i < len - 1) {
					sb.append(", ");
				}
			}
			logger.d(sb.toString());
		}
	}

	/**
	 * Retries the query when the first one yielded null; the result may still be null.
	 */
	final List<String> getMimeTypes() {
		if (this.mimeTypes == null) {
			loadMimeTypes();
		}
		return this.mimeTypes;
	}

	final List<String> getVideoMimeTypes() {
		return this.videoMimeTypes;
	}

	/**
	 * Case-insensitive linear search, so "VIDEO/MP4" matches "video/mp4"; a null list or null
	 * input gives false.
	 */
	final boolean isMimeTypeSupported(String mimeType) {
		if ((this.mimeTypes == null) || (mimeType == null)) { return false; }

		int len = this.mimeTypes.size();
		for (int i = 0; i < len; i++) {
			String type = this.mimeTypes.get(i);
			if ((type != null) && (type.equalsIgnoreCase(mimeType))) { return true; }
		}
		return false;
	}

	/**
	 * Copies width, height and version the first time only; later calls are ignored while a copy
	 * exists.
	 */
	final void setPlayerInfo(YuMePlayerInfo info) {
		if ((info != null) && (this.playerInfo == null)) {
			this.playerInfo = new YuMePlayerInfo();
			this.playerInfo.width = info.width;
			this.playerInfo.height = info.height;
			this.playerInfo.version = info.version;
		}
	}

	/**
	 * Creates the holder when needed, then overwrites timeoutSec; on a player exception the
	 * earlier value is kept and still logged.
	 */
	final void fetchProgressiveTimeout() {
		if (this.progressiveInfo == null) {
			this.progressiveInfo = new ProgressiveDownloadInfo();
		}

		try {
			this.progressiveInfo.timeoutSec = this.player.YuMePlayer_GetProgressiveDownloadTimeoutSec();
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}

		logger.d("Progressive Download Timeout(seconds): " + this.progressiveInfo.timeoutSec);
	}

	/**
	 * Entry point for a new item. Null items and slate items without slates are ignored, and all
	 * state, including any slate, is reset before the pre-ad survey check.
	 */
	final void startPlayback(Ad item) {
		if (item == null) { return; }

		if ((item.isSlate) && (item.slates == null)) { return; }

		resetState(true);

		// When a pre-ad survey starts, the ad is not played here. playAd runs later from
		// onSurveyResult(String, Ad).
		boolean surveyInitiated = onSurveyResult(item, PRE_AD_TYPE);
		if (!surveyInitiated) {
			playAd(item);
		}
	}

	/**
	 * Makes the item current and builds its ad info; on success the activity is asked to start the
	 * ad, otherwise the item ends as FAILED through finishWithStatus.
	 */
	private void playAd(Ad item) {
		this.currentItem = null;
		this.currentItem = item;

		if (!prepareAdInfo(null)) {
			finishWithStatus(YuMePlaybackStatus.FAILED);
			return;
		}

		this.context.activity.startAd();
	}

	/**
	 * Passes the current asset's info to the player and starts play. Rich-media assets are fetched
	 * through the reporter when their URL is a web address, otherwise the URL itself is used as
	 * content. Video starts the external video player first and then the player with false; other
	 * types start the player with true. Any failure ends playback as FAILED.
	 */
	final void beginAdPlay() {
		if (this.currentItem == null) { return; }

		if ((this.currentItem.isSlate) && (this.slateInfo != null)) {
			logger.d("Serving Slate: " + this.slateInfo.getSlateId());
		}

		YuMeAdInfo info = getCurrentAdInfo();

		logger.d("Setting Ad Info...");

		YuMeCallbackStatus status = YuMeCallbackStatus.OK;
		boolean isVideo = isBaseAssetVideo();
		try {
			// Third argument is true for every asset type other than video; the same flag goes to
			// StartPlay below.
			this.context.player.YuMePlayer_SetAdInfo(info, false, !isVideo);
		} catch (YuMePlayerException ex) {
			status = YuMeCallbackStatus.ERROR;
			ex.printStackTrace();
		}

		if (status == YuMeCallbackStatus.OK) {
			logger.d("Starting Ad Play...");

			status = YuMeCallbackStatus.OK;

			try {
				if (isBaseAssetRichMedia()) {
					YuMeAdInfo currentAdInfo = getCurrentAdInfo();

					try {
						String url = currentAdInfo.baseAssetUrl;
						boolean isTracker = (url.indexOf("http://") == 0) || (url.indexOf("https://") == 0);
						if (isTracker) {
							this.context.reporter.playUrl(currentAdInfo.baseAssetUrl, this.currentItem.isPF, null);
						} else {
							currentAdInfo.baseAssetRichMediaContent = currentAdInfo.baseAssetUrl;
							this.context.player.YuMePlayer_StartPlay(true);
						}
					} catch (YuMePlayerException ex) {
						ex.printStackTrace();
						logger.e("Starting Ad Play failed.");
						onPlaybackFinished(YuMePlaybackStatus.FAILED);
					}
				} else {
					if (isVideo) {
						String url = info.baseAssetUrl;
						boolean isLocal = false;
						// A local file URL is converted to a file path and flagged, so the video
						// player reads it from storage.
						if (StringUtils.isLocalFile(info.baseAssetUrl)) {
							isLocal = true;
							url = StringUtils.toFilePath(info.baseAssetUrl);
						}

						this.videoView = this.context.videoPlayer.YuMeVideoPlayer_Start(url, isLocal, info.baseAssetDuration, this.pluginInterface);
						this.videoPlaying = true;

						// Repeats every second until onVideoPlaybackStatus receives STARTED or
						// FAILED and stops it.
						startVideoStartTimer();
					}

					this.context.player.YuMePlayer_StartPlay(!isVideo);
				}
			} catch (YuMePlayerException ex) {
				status = YuMeCallbackStatus.ERROR;
				ex.printStackTrace();
			}

			if (status != YuMeCallbackStatus.OK) {
				logger.e("Starting Ad Play failed.");
				onPlaybackFinished(YuMePlaybackStatus.FAILED);
			}
		} else {
			logger.e("Setting Ad Info failed.");
			onPlaybackFinished(YuMePlaybackStatus.FAILED);
		}
	}

	/**
	 * Tears down the current item: custom elements, both players, timers, slate state and survey,
	 * then logs and zeroes the played count. No status is sent to the playback callback here.
	 */
	final void endSession() {
		if (this.context.customElements != null) {
			this.context.customElements.clearElements();
		}

		stopVideoPlayer();
		stopOverlayPlayer();
		resetState(true);
		endSurvey();

		if (this.currentItem != null) {
			logger.i("No. Of " + (this.currentItem.isPF ? "PF" : "Streaming") + " Ads Played Successfully: " + this.playedCount);
		}
		this.playedCount = 0;

		this.currentItem = null;
	}

	/**
	 * Builds the ad info for the current item, or for a linked slate when toSlateId is given and a
	 * slate is already current. Returns false when no URL can be chosen; on that path slate state
	 * is dropped and an unsupported-format error is reported. The info is registered before
	 * timeline events are added, because putTimelineEntry writes to the entry under
	 * currentAssetId.
	 */
	private boolean prepareAdInfo(String toSlateId) {
		Ad item = this.currentItem;
		boolean adInfoSet = false;
		boolean hasOverlays = false;
		if (item == null) { return false; }

		YuMeAdInfo adInfo = new YuMeAdInfo();
		if (this.currentItem != null) {
			String url = null;
			if (this.currentItem.isSlate) {
				if (this.currentItem.slates != null) {
					// The first call for a slate ad loads the slate config and starts at the first
					// slate; later calls switch only when a target id is passed, otherwise the
					// current slate is reused.
					if (this.slateInfo == null) {
						this.slateManager = new SlateManager(this.context);
						this.slateManager.loadConfig(this.currentItem);
						this.slateInfo = this.slateManager.getFirstSlate();
					} else if (toSlateId != null) {
						this.slateInfo = this.slateManager.getSlate(toSlateId);
					}

					if (this.slateInfo != null) {
						url = this.slateInfo.selectedUrl;
						// Only video slate URLs go through the creative's URL resolution; image
						// slate URLs are used as selected.
						if (this.slateInfo.assetType == AssetType.VIDEO) {
							url = resolveCreativeUrl(url);
						}
					}
				}
			} else {
				url = this.currentItem.url;
				// An item without an explicit URL picks one from its creative by kind: image, rich
				// media (marked interstitial), streaming video, or progressive video when isPF is
				// set.
				if (!StringUtils.isNotEmpty(url)) {
					if (this.currentItem.isImage) {
						url = this.context.mediaManager.selectImageUrl(this.currentItem.creative, null);
					} else if ((this.currentItem.isMraid) || (this.currentItem.isVpaid)) {
						url = this.context.mediaManager.selectRichMediaUrl(this.currentItem.creative);
						adInfo.displayPlacementType = "interstitial";
					} else if (!this.currentItem.isPF) {
						url = this.context.mediaManager.selectVideoUrl(this.currentItem.creative, null);
					} else {
						url = this.context.mediaManager.selectPfVideoUrl(this.currentItem.creative, null);
					}
				} else {
					url = resolveCreativeUrl(url);
				}
			}

			adInfoSet = StringUtils.isNotEmpty(url);
			if (adInfoSet) {
				// Rich-media URLs are kept as given; other URLs are swapped for a stored local
				// copy when storage lists one.
				if ((this.currentItem.isMraid) || (this.currentItem.isVpaid)) {
					adInfo.baseAssetUrl = url;
				} else {
					adInfo.baseAssetUrl = resolveLocalUrl(url);
				}

				if (this.currentItem != null) {
					AdCreative ac = null;
					if (!this.currentItem.isSlate) {
						ac = this.currentItem.creative;
					} else if (this.slateInfo != null) {
						ac = this.slateInfo.creative;
					}

					if (ac != null) {
						// Metadata is attached only when the chosen URL matches one of the
						// creative's media files. Play mode is LOCAL_FILE for a local URL,
						// PROGRESSIVE for an http URL, and otherwise left at its default.
						MediaFile mf = ac.getMediaFile(url);
						if (mf != null) {
							YuMeMetaData metaData = new YuMeMetaData();
							metaData.mimeType = mf.getType();
							metaData.bitrate = mf.getBitrate();
							if (StringUtils.isLocalFile(adInfo.baseAssetUrl)) {
								metaData.ePlayMode = YuMePlayMode.LOCAL_FILE;
							} else if (StringUtils.isHttpUrl(adInfo.baseAssetUrl)) {
								metaData.ePlayMode = YuMePlayMode.PROGRESSIVE;
							}
							metaData.width = mf.getWidth();
							metaData.height = mf.getHeight();
							metaData.bIsScalable = mf.isScalable();
							metaData.bMaintainAspectRatio = mf.isMaintainAspectRatio();
							adInfo.baseAssetMetaData = metaData;
						}
					}
				}

				// Type defaults to VIDEO and is refined by the item's flags in order: image, then
				// MRAID, then VPAID, so an item flagged both image and MRAID is an image.
				YuMeAssetType type = YuMeAssetType.VIDEO;
				TrackingEvents trackers = null;
				if (!this.currentItem.isSlate) {
					if (this.currentItem.isImage) {
						type = YuMeAssetType.IMAGE;
					} else {
						if (this.currentItem.isMraid) {
							type = YuMeAssetType.MRAID;
						} else if (this.currentItem.isVpaid) {
							type = YuMeAssetType.VPAID;
						}
					}
					adInfo.eBaseAssetType = type;
					adInfo.baseAssetID = this.currentItem.id;
					this.currentAssetId = adInfo.baseAssetID;
					registerAsset(adInfo);
					if (this.currentItem.adContent != null) {
						adInfo.baseAssetDuration = this.currentItem.adContent.getDuration();
						adInfo.adCreativeData = this.currentItem.adContent.getCreativeData();
					}

					trackers = this.currentItem.trackingEvents;
					if (trackers != null) {
						// Clickable when a click URL exists; for rich media it is clickable
						// whenever trackers are present.
						adInfo.bIsBaseAssetClickable = StringUtils.isNotEmpty(trackers.getClickUrl());
						if (isBaseAssetRichMedia()) {
							adInfo.bIsBaseAssetClickable = true;
						}
						addTrackerTimelineEvents(adInfo, trackers);
					}
				} else if (this.slateInfo != null) {
					if (this.slateInfo.assetType == AssetType.IMAGE) {
						type = YuMeAssetType.IMAGE;
						adInfo.eBaseAssetType = type;
					} else if (this.slateInfo.assetType == AssetType.VIDEO) {
						type = YuMeAssetType.VIDEO;
						adInfo.eBaseAssetType = type;
					}
					adInfo.baseAssetID = this.slateInfo.id;
					adInfo.baseAssetDuration = this.slateInfo.getDuration();
					// A slate is clickable when marked so, or when the slate manager has a video
					// URL for it.
					adInfo.bIsBaseAssetClickable = this.slateInfo.clickable || this.slateManager.getVideoUrl(this.slateInfo.getSlateId()) != null;
					adInfo.bIsBaseAssetSwipable = this.slateInfo.swipeEnabled;
					this.currentAssetId = adInfo.baseAssetID;
					registerAsset(adInfo);

					trackers = this.slateInfo.trackingEvents;
					addTrackerTimelineEvents(adInfo, trackers);
				}

				// Images need a positive duration, so a missing or zero value becomes 1 second (0
				// -> 1). Video durations are only logged here; showLinkedAdOnCheck later replaces
				// or rejects them.
				if (adInfo.eBaseAssetType == YuMeAssetType.IMAGE) {
					if (adInfo.baseAssetDuration <= 0) {
						adInfo.baseAssetDuration = 1;
					}
				} else {
					logger.i("Video Base Asset Duration received in Playlist: " + adInfo.baseAssetDuration);
				}
			} else {
				this.slateInfo = null;
				this.slateManager = null;
				logger.e("No supported ad formats received.");
				this.context.reporter.reportError(ErrorCode.CREATIVE_UNSUPPORTED_FORMAT, this.currentItem.trackingEvents, (this.currentItem.adContent != null) ? this.currentItem.adContent.getTag() : null);
			}
		}

		if (!adInfoSet) {
			logger.e("Error setting Base Asset Info.");
			return false;
		}

		// The full-length countdown timer is added only for a non-slate image ad or a clickable
		// slate. Example: a non-slate video with no slate gives (false || true) && true, so no
		// timer.
		if (((this.currentItem.isSlate) || (!this.currentItem.isImage)) && ((this.slateInfo == null) || (!this.slateInfo.clickable))) {
			hasOverlays = false;
		}
		else {
			hasOverlays = true;
		}

		AdContent adContent = this.currentItem.adContent;
		// Active ad content also earns a control bar below, even without a slate.
		boolean clickable = adContent != null ? adContent.active : false;
		if (hasOverlays) {
			YuMeTimerInfo timerInfo = new YuMeTimerInfo();
			timerInfo.backgroundImgURL = null;
			timerInfo.bIsVisibleAtStart = true;
			timerInfo.duration = adInfo.baseAssetDuration;
			timerInfo.heightPercent = -1;
			timerInfo.widthPercent = -1;
			timerInfo.xPercent = -1;
			timerInfo.yPercent = -1;
			timerInfo.eRegion = YuMeImageRegion.BOTTOM_LEFT;
			timerInfo.positionInRegion = -1;
			timerInfo.zIndex = -1;
			timerInfo.eType = YuMeOverlayType.NONE;
			if (adInfo.timersList == null) {
				adInfo.timersList = new ArrayList<YuMeTimerInfo>();
			}
			adInfo.timersList.add(timerInfo);
		}
		addOverlays(adInfo);

		// Any timer, built-in or from overlays, makes the player report countdown ticks every
		// second; with no timers the interval is left as it was.
		if (adInfo.timersList != null) {
			adInfo.timelineEventInterval = 1;
		}

		if (((this.slateInfo != null) && (this.slateInfo.hasControlBar)) || (clickable)) {
			YuMeControlBarInfo cbInfo = new YuMeControlBarInfo();
			cbInfo.bIsVisibleAtStart = true;
			cbInfo.height = this.controlBarHeight;
			cbInfo.elementSpacing = this.controlBarSpacing;

			adInfo.controlBarInfo = cbInfo;

			// With control-bar toggling on, a 1-second event is added so handleTimelineEvent can
			// decide then whether to hide the bar, and the base asset is made clickable, which
			// lets onAssetClicked show the bar again.
			if (this.context.config.bEnableCBToggle) {
				addAbsoluteTimelineEvent(adInfo, 1);
			}

			boolean overridable = this.context.config.bEnableCBToggle;
			if (overridable) {
				adInfo.bIsBaseAssetClickable = true;
			}
		}

		// Click and swipe flags are copied only after every change above, because onAssetClicked
		// and onBaseAssetSwipe read them from the entry, not from the info.
		AssetEntry entry = getAssetEntry(this.currentAssetId);
		entry.clickable = adInfo.bIsBaseAssetClickable;
		entry.swipable = adInfo.bIsBaseAssetSwipable;

		YuMeOrientation orientation = YuMeOrientation.NONE;

		// Orientation comes from the ad content or the slate only when the config allows
		// overriding; otherwise it stays NONE.
		if (this.context.config.bOverrideOrientation) {
			if ((this.currentItem != null) && (!this.currentItem.isSlate)) {
				if (this.currentItem.adContent != null) {
					orientation = this.currentItem.adContent.orientation;
				}
			} else if (this.slateInfo != null) {
				orientation = this.slateInfo.orientation;
			}
		}

		adInfo.eBaseAssetOrientation = orientation;

		return true;
	}

	/**
	 * Lets the item's or slate's creative map the URL; a null or empty answer keeps the original.
	 * Returns null when no item is current.
	 */
	private String resolveCreativeUrl(String url) {
		if (this.currentItem == null) { return null; }

		AdCreative ac = null;
		if (!this.currentItem.isSlate) {
			ac = this.currentItem.creative;
		} else if (this.slateInfo != null) {
			ac = this.slateInfo.creative;
		}

		if (ac != null) {
			String cUrl = ac.resolveUrl(url);
			if (StringUtils.isNotEmpty(cUrl)) {
				url = cUrl;
			}
		}
		return url;
	}

	/**
	 * Adds one PLAYBACK_PERCENTAGE event per tracker type that has at least one URL. Impression,
	 * survey, creative-view and zero all map to 0%, so several 0% events can exist, each with its
	 * own id; quartiles map to 25, 50, 75 and 100. Each event is also stored as an unfired
	 * timeline entry so handleTimelineEvent acts on it once.
	 */
	private void addTrackerTimelineEvents(YuMeAdInfo adInfo, TrackingEvents trackers) {
		if (trackers == null) { return; }

		List<TrackerEvent> list = new ArrayList<TrackerEvent>();
		Collections.addAll(list, new TrackerEvent[] { TrackerEvent.IMPRESSION, TrackerEvent.SURVEY, TrackerEvent.CREATIVEVIEW, TrackerEvent.ZERO,
				TrackerEvent.TWENTYFIVE, TrackerEvent.FIFTY, TrackerEvent.SEVENTYFIVE, TrackerEvent.HUNDRED });

		int prc = 0;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			TrackerEvent type = list.get(i);
			UrlList urlList = trackers.getTracker(type);
			ArrayList<String> urls = urlList != null ? urlList.getUrls() : null;
			if ((urls != null) && (urls.size() > 0)) {
				prc = -1;
				if ((type == TrackerEvent.IMPRESSION) || (type == TrackerEvent.SURVEY) || (type == TrackerEvent.CREATIVEVIEW) || (type == TrackerEvent.ZERO)) {
					prc = 0;
				} else if (type == TrackerEvent.TWENTYFIVE) {
					prc = 25;
				} else if (type == TrackerEvent.FIFTY) {
					prc = 50;
				} else if (type == TrackerEvent.SEVENTYFIVE) {
					prc = 75;
				} else if (type == TrackerEvent.HUNDRED) {
					prc = 100;
				}

				if (prc < 0) { continue; }

				YuMeTimelineEvent sdkEvent = new YuMeTimelineEvent();
				sdkEvent.eEventType = YuMeTimelineEventType.PLAYBACK_PERCENTAGE;
				sdkEvent.eventId = (++this.timelineIdCounter);
				sdkEvent.value = prc;

				if (adInfo.timelineEventsList == null) {
					adInfo.timelineEventsList = new ArrayList<YuMeTimelineEvent>();
				}
				adInfo.timelineEventsList.add(sdkEvent);

				TimelineEntry entry = new TimelineEntry();
				entry.event = sdkEvent;
				entry.fired = false;
				putTimelineEntry(entry, this.timelineIdCounter);
			}
		}
	}

	/**
	 * Adds an ABSOLUTE_TIME_IN_SECONDS event at the given second unless the current asset already
	 * has one at that second, so overlays sharing a time produce a single event. Example: requests
	 * for 5, 5 and 10 give two events.
	 */
	private void addAbsoluteTimelineEvent(YuMeAdInfo adInfo, int time) {
		YuMeTimelineEventType eventType = YuMeTimelineEventType.ABSOLUTE_TIME_IN_SECONDS;

		boolean exists = false;
		HashMap<Integer, TimelineEntry> entries = getCurrentTimelineEntries();
		if (entries != null) {
			Iterator<Map.Entry<Integer, TimelineEntry>> iterator = entries.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, TimelineEntry> pair = iterator.next();
				TimelineEntry entry = pair.getValue();
				if (entry == null) {
					continue;
				}

				YuMeTimelineEvent event = entry.event;
				if ((event != null) && (event.eEventType == eventType)) {
					if (event.value == time) {
						exists = true;
						break;
					}
				}
			}
		}

		if (exists) { return; }

		logger.d("Adding Absolute Timeline Event: " + time);

		YuMeTimelineEvent sdkEvent = new YuMeTimelineEvent();
		sdkEvent.eEventType = YuMeTimelineEventType.ABSOLUTE_TIME_IN_SECONDS;
		sdkEvent.eventId = (++this.timelineIdCounter);
		sdkEvent.value = time;

		if (adInfo.timelineEventsList == null) {
			adInfo.timelineEventsList = new ArrayList<YuMeTimelineEvent>();
		}
		adInfo.timelineEventsList.add(sdkEvent);

		TimelineEntry entry = new TimelineEntry();
		entry.event = sdkEvent;
		entry.fired = false;
		putTimelineEntry(entry, this.timelineIdCounter);
	}

	/**
	 * Turns the slate's or item's custom elements into timers and image overlays. Runs only for
	 * slates or active ad content, and only when the slate has overlays enabled or the item has
	 * enabled custom elements. On the first pass the map is sorted by z-index. Each element with a
	 * URL yields a timer or an image, plus absolute events at its start time and, for images, at
	 * its end time.
	 */
	private void addOverlays(YuMeAdInfo adInfo) {
		if (this.currentItem == null) { return; }

		if ((this.currentItem.isSlate) || ((this.currentItem.adContent != null) && (this.currentItem.adContent.active))) {
			if (((this.slateInfo == null) || (!this.slateInfo.overlaysEnabled)) && ((this.currentItem.customElements == null) || (!this.currentItem.overlaysEnabled))) { return; }

			Map<Integer, CustomElement> map = null;
			// A current slate's elements take precedence over the item's.
			if (this.slateInfo != null) {
				map = this.slateInfo.getElements();
			} else {
				map = this.currentItem.customElements.getElements();
			}

			if (map != null) {
				if (this.slateInfo != null) {
					if (!this.slateInfo.overlaysPrepared) {
						map = sortByZIndex(map);
						this.slateInfo.overlaysPrepared = true;
					}
				} else {
					// Item elements receive the base asset duration before their times are read.
					this.currentItem.customElements.setDuration(adInfo.baseAssetDuration);

					if (!this.currentItem.customElements.prepared) {
						map = sortByZIndex(map);
						this.currentItem.customElements.prepared = true;
					}
				}

				// end time of the last element that had a duration; kept across iterations
				int nextChangeTime = -1;
				Iterator<Map.Entry<Integer, CustomElement>> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, CustomElement> pair = iterator.next();

					CustomElement customElement = pair.getValue();
					if (customElement == null) { continue; }

					String url = null;
					if (customElement != null) {
						url = customElement.getUrl();
					}

					if (url == null) { continue; }

					int startTime = customElement.getStartTime();
					int duration = customElement.getDuration();

					// Example: start 3 with duration 4 gives a next event time of 7.
					if ((startTime >= 0) && (duration > 0)) {
						nextChangeTime = duration + startTime;

						customElement.setNextEventTime(nextChangeTime);
					}

					ElementType eType = customElement.getType();
					String type = customElement.getName();

					boolean isTimerElement = false;
					// An element counts as a timer when typed TIMER, or typed DISPLAY and named
					// "timer" in any letter case.
					if ((eType == ElementType.TIMER) || (((type != null) && (type.equalsIgnoreCase("timer"))) && (eType == ElementType.DISPLAY))) {
						isTimerElement = true;
					}

					if (isTimerElement) {
						// Timers run for the whole base asset and get no end-time event.
						customElement.setNextEventTime(-1);

						YuMeTimerInfo timerInfo = new YuMeTimerInfo();
						timerInfo.timerID = customElement.id;
						timerInfo.backgroundImgURL = resolveLocalUrl(url);
						timerInfo.mimeType = customElement.getCreativeType();
						timerInfo.bIsVisibleAtStart = customElement.getStartTime() == 0;
						timerInfo.duration = adInfo.baseAssetDuration;
						timerInfo.widthPercent = customElement.getWidthPercent();
						timerInfo.heightPercent = customElement.getHeightPercent();
						timerInfo.yPercent = customElement.getYPercent();
						timerInfo.xPercent = customElement.getXPercent();
						timerInfo.zIndex = customElement.getZIndex();
						timerInfo.eRegion = toImageRegion(customElement.position);
						timerInfo.textColor = customElement.getTextColor();
						// Region-anchored timers are square, one control-bar height on each side.
						if (timerInfo.eRegion != YuMeImageRegion.NONE) {
							timerInfo.positionInRegion = customElement.getPositionInRegion();
							timerInfo.width = this.controlBarHeight;
							timerInfo.height = this.controlBarHeight;
						}
						timerInfo.eType = toOverlayType(customElement.getType());

						if (adInfo.timersList == null) {
							adInfo.timersList = new ArrayList<YuMeTimerInfo>();
						}
						adInfo.timersList.add(timerInfo);

						if (timerInfo.bIsVisibleAtStart) {
							customElement.shown = true;
						}
					} else {
						// Calendar and call overlays are dropped when the player or device reports
						// no support, or when asking throws.
						if (customElement.action == ElementAction.CALENDAR) {
							try {
								if (!this.player.YuMePlayer_IsCalendarOperationsSupported()) {
									logger.d("Calendar Overlay present but not displayed.");
									continue;
								}
							} catch (YuMePlayerException ex) {
								ex.printStackTrace();
								continue;
							}
						} else if (customElement.action == ElementAction.CALL) {
							try {
								boolean isSupported = this.context.bsp.YuMeBSP_IsCallOperationSupported();
								if (!isSupported) {
									logger.d("Call Overlay present but not displayed, Device Type: " + this.context.reporter.getDeviceInfo().eType);
									continue;
								}
							} catch (YuMeBSPException ex) {
								ex.printStackTrace();
								continue;
							}
						}

						YuMeImageInfo imageInfo = new YuMeImageInfo();
						imageInfo.imageID = customElement.id;
						imageInfo.imageURL = resolveLocalUrl(url);
						imageInfo.mimeType = customElement.getCreativeType();
						imageInfo.bIsVisibleAtStart = customElement.getStartTime() == 0;
						// Play-button overlays start hidden even at time 0; other elements
						// starting at 0 are visible at start.
						if (customElement.action == ElementAction.PLAY) {
							imageInfo.bIsVisibleAtStart = false;
						}

						imageInfo.widthPercent = customElement.getWidthPercent();
						imageInfo.heightPercent = customElement.getHeightPercent();
						imageInfo.yPercent = customElement.getYPercent();
						imageInfo.xPercent = customElement.getXPercent();
						imageInfo.zIndex = customElement.getZIndex();
						// Clickable when the element has a click URL or any action other than
						// NONE.
						imageInfo.bIsClickable = (StringUtils.isNotEmpty(customElement.getClickUrl())) || (customElement.action != ElementAction.NONE);
						imageInfo.eRegion = toImageRegion(customElement.position);
						if (imageInfo.eRegion != YuMeImageRegion.NONE) {
							imageInfo.positionInRegion = customElement.getPositionInRegion();

							boolean showAsOverlay = false;
							// A flip element is also shown as a zone overlay only when control-bar
							// toggling is on.
							if ((customElement.action == ElementAction.FLIP) && (this.context.config.bEnableCBToggle)) {
								showAsOverlay = true;
							}

							imageInfo.bDisplayAlsoAsZoneOverlay = showAsOverlay;
							// Region images are one control-bar height tall. Width is the bar
							// height, except top-left images (184 on television or tablet, 92 on
							// phone) and close buttons (108 or 54); the top-left rule is checked
							// first.
							int width = this.controlBarHeight;
							YuMeDeviceType deviceType = this.context.reporter.getDeviceInfo().eType;
							if (imageInfo.eRegion == YuMeImageRegion.TOP_LEFT) {
								if ((deviceType == YuMeDeviceType.TELEVISION) || (deviceType == YuMeDeviceType.TABLET)) {
									width = 184;
								} else if (deviceType == YuMeDeviceType.PHONE) {
									width = 92;
								}
							} else if (customElement.action == ElementAction.CLOSEAD) {
								if ((deviceType == YuMeDeviceType.TELEVISION) || (deviceType == YuMeDeviceType.TABLET)) {
									width = 108;
								} else if (deviceType == YuMeDeviceType.PHONE) {
									width = 54;
								}
							}

							imageInfo.width = width;
							imageInfo.height = this.controlBarHeight;
						}
						imageInfo.eType = toOverlayType(customElement.getType());

						if (adInfo.imagesList == null) {
							adInfo.imagesList = new ArrayList<YuMeImageInfo>();
						}
						adInfo.imagesList.add(imageInfo);

						if (imageInfo.bIsVisibleAtStart) {
							customElement.shown = true;
						}
					}

					// Only positive start times get an absolute event; an element at 0 relies on
					// bIsVisibleAtStart.
					if (startTime > 0) {
						addAbsoluteTimelineEvent(adInfo, startTime);
					}

					// Image overlays also get an event at the end time, which may come from an
					// earlier element when this one has no duration.
					if ((!isTimerElement) && (nextChangeTime > 0)) {
						addAbsoluteTimelineEvent(adInfo, nextChangeTime);
					}
				}
			}
		}
	}

	/**
	 * Clears per-asset state and cancels all timers. With endSlate false the slate, slate manager
	 * and video-playing flag survive, which onPlaybackFinished and playAdById rely on to move
	 * within a slate ad. currentItem is not touched.
	 */
	private void resetState(boolean endSlate) {
		this.assetMap = null;
		this.currentAssetId = 0;
		this.webPageOpened = false;
		this.overlayHandled = false;
		this.videoView = null;
		this.overlayIdCounter = 0;
		this.pendingFlag = 0;

		stopTimers();

		if (endSlate) {
			this.videoPlaying = false;
			this.slateInfo = null;
			this.slateManager = null;
		}
	}

	/**
	 * Dispatches a player timeline callback. For NONE, timelineId is used as the elapsed second of
	 * a countdown tick; for ABSOLUTE_TIME_IN_SECONDS and PLAYBACK_PERCENTAGE it is the event id,
	 * and the stored entry is acted on once by setting fired.
	 */
	final void handleTimelineEvent(YuMeTimelineEventType eventType, int timelineId) {
		AssetEntry entry = null;
		switch (eventType) {
		case NONE: {
			// countdown tick: show the remaining seconds once per tick
			YuMeAdInfo adInfo = getCurrentAdInfo();
			if (adInfo == null) { return; }
			// Ticks are ignored unless the asset has timers and a countdown interval other than
			// -1.
			if ((adInfo.timelineEventInterval == -1) || (adInfo.timersList == null)) { return; }

			entry = getAssetEntry(this.currentAssetId);
			HashMap<Integer, Integer> shown = entry != null ? entry.countdownShown : null;
			// Each tick value is shown once; the marks are cleared only by a replay in
			// handleOverlayAction.
			if ((shown != null) && (shown.containsKey(Integer.valueOf(timelineId)))) { return; }

			ensureAssetMap();
			AssetEntry shownEntry = getAssetEntry(this.currentAssetId);
			if (shownEntry != null) {
				if (shownEntry.countdownShown == null) {
					shownEntry.countdownShown = new HashMap<Integer, Integer>();
				}
				shownEntry.countdownShown.put(Integer.valueOf(timelineId), Integer.valueOf(timelineId));
			}

			// Example: a 15-second asset at tick 3 shows 12; a tick past the duration shows
			// nothing.
			int remaining = adInfo.baseAssetDuration - timelineId;
			if (remaining >= 0) {
				try {
					this.context.player.YuMePlayer_ShowCountdown(remaining, adInfo.eBaseAssetType);
				} catch (YuMePlayerException ex) {
					ex.printStackTrace();
				}
			}
			return;
		}
		case ABSOLUTE_TIME_IN_SECONDS:
			if (this.currentItem == null) { return; }
			HashMap<Integer, TimelineEntry> map = getCurrentTimelineEntries();
			if (map == null) { return; }

			TimelineEntry timelineEntry = map.get(Integer.valueOf(timelineId));
			if ((timelineEntry == null) || (timelineEntry.fired)) { return; }
			timelineEntry.fired = true;

			// value holds the second the event was created for.
			int time = ((Integer)timelineEntry.event.value).intValue();

			// The 1-second event added by prepareAdInfo decides the control bar: hidden at once
			// when a web page was opened, otherwise a pending check runs after 50 ms.
			if (time == 1) {
				if (((this.slateInfo != null) && (this.slateInfo.hasControlBar)) || ((this.currentItem.adContent != null) && (this.currentItem.adContent.active))) {
					if ((getCurrentAdInfo() != null) && (this.context.config.bEnableCBToggle)) {
						if (this.webPageOpened) {
							setControlBarVisibility(false, false, false);
						} else {
							startPendingCheck();
						}
					}
				}
			}

			// Both overlay passes run for every absolute event, including the 1-second one.
			showTimerOverlays(time);

			showImageOverlays(time);

			break;
		case PLAYBACK_PERCENTAGE:
			if (this.currentItem == null) { return; }
			HashMap<Integer, TimelineEntry> trackerMap = getCurrentTimelineEntries();
			if (trackerMap == null) { return; }

			timelineEntry = trackerMap.get(Integer.valueOf(timelineId));
			TrackerEvent trackerType = TrackerEvent.UNKNOWN;
			if ((timelineEntry == null) || (timelineEntry.fired)) { return; }
			timelineEntry.fired = true;

			YuMeTimelineEvent event = timelineEntry.event;
			int prc = ((Integer)event.value).intValue();

			TrackingEvents startTracking = null;
			TrackingEvents adTracking = null;
			// At 0% the playback callback is reset, play is marked started so clicks and swipes
			// are accepted, the item's trackers are added as a second set, and viewability polling
			// starts. Other values only choose the quartile tracker type; an unlisted value stays
			// UNKNOWN.
			switch (prc) {
			case 0:
				this.context.playbackCallback.reset();

				entry = getAssetEntry(this.currentAssetId);
				if (entry != null) {
					entry.playStarted = true;
				}

				trackerType = TrackerEvent.ZERO;

				startTracking = this.currentItem.trackingEvents;

				startMrcPolling();
				break;
			case 25:
				trackerType = TrackerEvent.TWENTYFIVE;
				break;
			case 50:
				trackerType = TrackerEvent.FIFTY;
				break;
			case 75:
				trackerType = TrackerEvent.SEVENTYFIVE;
				break;
			case 100:
				trackerType = TrackerEvent.HUNDRED;
			}

			// Uses the same monitor as the synchronized timer start and stop methods, so
			// viewability updates and tracker firing here do not interleave with them.
			synchronized (this) {
				int percentage = 0;
				boolean isMeasurable = false;

				if (this.currentItem.viewability != null) {
					// Until the viewability tracker is hit the quartile index follows this event,
					// e.g. 75 / 25 = 3; after it is hit the stored index is kept and logged,
					// otherwise -1 is logged.
					this.currentItem.viewability.setCurQuartileProgress((this.currentItem.viewability.isbTrackerHit()) ?
							this.currentItem.viewability.getCurQuartileProgress() : event.value / 25);

					int viewabilityQuartilePos = -1;

					if (this.currentItem.viewability.isbTrackerHit()) {
						viewabilityQuartilePos = this.currentItem.viewability.getCurQuartileProgress();
					}

					try {
						isMeasurable = this.currentItem.viewability.isbIsMeasurable();
						percentage = isMeasurable ? this.player.YuMePlayer_GetAdViewViewablePercentage() : 0;

						boolean vActive = this.player.YuMePlayer_IsAdViewActive();
						logViewability(this.currentItem.viewability.isbIsMeasurable(), this.currentItem.viewability.getMRCReasonCode(),
								percentage, vActive, false, viewabilityQuartilePos);
					} catch (YuMePlayerException ex) {
						ex.printStackTrace();
					}
				} else {
					logger.i("handlePercentageTLEvent(): Viewability info is null");
				}

				// Slate ads fire the current slate's trackers, other ads the item's.
				if (this.currentItem != null) {
					if (!this.currentItem.isSlate) {
						adTracking = this.currentItem.trackingEvents;
					} else if (this.slateInfo != null) {
						adTracking = this.slateInfo.trackingEvents;
					}
				}

				hitTrackers(trackerType, startTracking, adTracking);
			}
		}
	}

	/**
	 * Shows each slate timer that is not visible at start when its element's start second arrives,
	 * once per element. Does nothing for non-slate ads or while overlayHandled is set.
	 */
	private void showTimerOverlays(int time) {
		if (this.slateInfo == null) { return; }

		YuMeAdInfo info = getCurrentAdInfo();
		if (info == null) { return; }
		if (info.timersList == null) { return; }
		if (this.overlayHandled) { return; }

		int len = info.timersList.size();
		for (int i = 0; i < len; i++) {
			YuMeTimerInfo timerInfo = info.timersList.get(i);
			if ((timerInfo == null) || (timerInfo.bIsVisibleAtStart)) { continue; }
			CustomElement event = SlateManager.getEventAt(this.slateInfo, timerInfo.timerID);
			if ((event != null) && (time == event.getStartTime()) && (!event.shown)) {
				event.shown = true;
				try {
					this.player.YuMePlayer_ShowImage(timerInfo.timerID);
				} catch (YuMePlayerException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * For each slate image overlay, decides at this second whether to show it (start reached, not
	 * yet shown, not visible at start) or hide it (end reached, not yet ended). Requires a slate
	 * manager, so non-slate ads are skipped, and does nothing while overlayHandled is set.
	 */
	private void showImageOverlays(int time) {
		YuMeAdInfo info = getCurrentAdInfo();
		if (info == null) { return; }
		if (info.imagesList == null) { return; }
		if (this.slateManager == null) { return; }
		if (this.overlayHandled) { return; }

		int len = info.imagesList.size();
		for (int i = 0; i < len; i++) {
			YuMeImageInfo imageInfo = info.imagesList.get(i);
			if (imageInfo == null) { continue; }
			CustomElement event = SlateManager.getEventAt(this.slateInfo, imageInfo.imageID);
			if (event != null) {
				boolean shouldShow = false;
				boolean shouldHide = false;
				boolean shouldHideAfterPlay = false;
				if (!imageInfo.bIsVisibleAtStart) {
					if ((time == event.getStartTime()) && (!event.shown)) {
						shouldShow = true;
						event.shown = true;
					}
				}

				if ((time == event.getEndTime()) && (!event.ended)) {
					shouldHide = true;
					event.ended = true;
				}

				// reaching the end time wins over showing
				if (shouldHide) {
					shouldShow = false;
				}

				// A PLAY overlay that is shown is hidden again in the same pass.
				if ((shouldShow) && (event.action == ElementAction.PLAY)) {
					shouldHideAfterPlay = true;
					shouldHide = false;
				}

				try {
					if (shouldShow) {
						this.player.YuMePlayer_ShowImage(imageInfo.imageID);
					}

					if ((shouldHide) || (shouldHideAfterPlay)) {
						this.player.YuMePlayer_HideImage(imageInfo.imageID);
					}
				} catch (YuMePlayerException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the end status from the player. TIMED_OUT stops both players, reports a timeout and
	 * finishes. Other statuses first reset per-asset state but keep the slate: COMPLETED either
	 * loads the next linked slate or counts the ad and runs the post-ad survey; FAILED stops
	 * video, reports a missing creative and finishes; INTERRUPTED goes straight to the playback
	 * callback while the item stays current.
	 */
	final void onPlaybackFinished(YuMePlaybackStatus status) {
		logger.i("********** playbackFinished called from Player with status: " + status + " ***********");

		if (this.currentItem == null) {
			logger.d("Ignoring YuMePlaybackStatus: " + status + " from Player.");
			return;
		}

		if (this.currentItem == null) { return; }

		// Polling and the control-bar timer stop before any branch runs.
		stopMrcPolling();

		stopCbActiveTimer();

		if (status == YuMePlaybackStatus.TIMED_OUT) {
			logger.e("Ad Play Timed Out.");

			if (this.currentItem != null) {
				stopVideoPlayer();
				stopOverlayPlayer();
				this.context.reporter.reportError(ErrorCode.RESPONSE_TIMED_OUT, this.currentItem.trackingEvents, (this.currentItem.adContent != null) ? this.currentItem.adContent.getTag() : null);
			}

			finishWithStatus(status);
		} else {
			boolean playNext = false;

			resetState(false);

			if (status == YuMePlaybackStatus.COMPLETED) {
				if (!this.currentItem.isSlate) {
					logger.d("Non-Slate Ad Play Completed Successfully.");
					playNext = true;
				} else {
					if (this.slateInfo != null) {
						// A linked slate moves to its target through the 100 ms slate timer
						// instead of finishing; with click-through its tracker flags are cleared
						// first.
						if (this.slateInfo.linked) {
							if ((this.currentItem.clickThrough) && (this.slateInfo.trackingEvents != null)) {
								this.slateInfo.trackingEvents.clearFlags();
							}

							String nextId = this.slateInfo.getTarget();
							scheduleSlateLoad(nextId);
						} else {
							logger.d("Slate Ad Play Completed Successfully.");
							playNext = true;
						}
					}
				}

				if (playNext) {
					this.playedCount += 1;

					// Video stops before the post-ad survey; if no survey starts the item finishes
					// at once, otherwise onSurveyResult(String, Ad) finishes it later.
					stopVideoPlayer();

					boolean surveyInitiated = onSurveyResult(this.currentItem, POST_AD_TYPE);
					if (!surveyInitiated) {
						finishWithStatus(status);
					}
				}
			} else if (status == YuMePlaybackStatus.FAILED) {
				logger.e("Ad Play Failed.");

				if (this.currentItem != null) {
					stopVideoPlayer();
					this.context.reporter.reportError(ErrorCode.CREATIVE_ABSENT, this.currentItem.trackingEvents, (this.currentItem.adContent != null) ? this.currentItem.adContent.getTag() : null);
				}

				finishWithStatus(status);
			} else if (status == YuMePlaybackStatus.INTERRUPTED) {
				this.context.playbackCallback.notifyStatus(YuMePlaybackStatus.INTERRUPTED);
			}
		}
	}

	/**
	 * Clears the current item and asset map, then notifies either directly or through a task
	 * posted to the UI thread. A streaming item asks the activity whether the UI thread is
	 * required, a progressive one asks whether storage is ready. Does nothing when no item is
	 * current, so a second call for the same item is ignored.
	 */
	private void finishWithStatus(YuMePlaybackStatus finalStatus) {
		if (this.currentItem == null) { return; }

		boolean isCurrentProgressive = this.currentItem.isPF;

		this.currentItem = null;
		this.assetMap = null;
		this.transitioning = false;

		boolean isPlayerOnUiThread = false;
		if (!isCurrentProgressive) {
			isPlayerOnUiThread = this.context.activity.requiresUiThread();
		} else {
			isPlayerOnUiThread = this.context.storage.isReady();
		}

		if (isPlayerOnUiThread) {
			AdActivity activity = this.context.activity;
			activity.runOnUiThread(new UiResumeTask(activity, finalStatus, isCurrentProgressive));
		} else {
			notifyFinished(finalStatus, isCurrentProgressive);
		}
	}

	/**
	 * Reports COMPLETED whenever at least one ad completed, e.g. a FAILED second ad after a good
	 * first one still reports COMPLETED. Then zeroes the count and resets all state, including the
	 * slate.
	 */
	final void notifyFinished(YuMePlaybackStatus finalStatus, boolean isCurrentProgressive) {
		logger.i("No. Of " + (isCurrentProgressive ? "PF" : "Streaming") + " Ads Played Successfully: " + this.playedCount);
		YuMePlaybackStatus thisFinalStatus = finalStatus;
		if (this.playedCount > 0) {
			thisFinalStatus = YuMePlaybackStatus.COMPLETED;
		}
		this.playedCount = 0;

		resetState(true);

		this.context.playbackCallback.notifyStatus(thisFinalStatus);
	}

	/**
	 * Routes a click by asset id. Base clicks need a clickable entry whose play has started,
	 * though an id with no entry passes; overlay clicks act by element action. Clicks with no
	 * current item are ignored.
	 */
	final void onAssetClicked(int assetId) {
		if (this.currentItem == null) { return; }

		boolean bDefaultAction = true;

		// ids below 100 are base assets, the rest are overlays
		if (assetId < ASSET_ID_LIMIT) {
			AssetEntry assetEntry = getAssetEntry(assetId);
			// Any base click on a measurable ad stops polling and fires the viewability tracker,
			// even when the click is then ignored below.
			if ((this.currentItem.viewability != null) && (this.currentItem.viewability.isbIsMeasurable())) {
				stopMrcPolling();
				hitViewabilityTracker(true);
			}

			if (assetEntry != null) {
				if (!assetEntry.clickable) {
					logger.i("Ignoring Base Asset Click Event as it is not Clickable, Asset Id: " + assetId);
					return;
				}

				if (!assetEntry.playStarted) {
					logger.i("Ignoring Base Asset Click Event received before play start, Asset Id: " + assetId);
					return;
				}
			}

			boolean needsOverlay = false;
			if (this.currentItem != null) {
				if (!this.currentItem.isSlate) {
					// Active content turns a tap into showing the control bar with its hide timer;
					// a skippable ad stops there, without the default click-through.
					if ((this.currentItem.adContent != null) && (this.currentItem.adContent.active)) {
						setControlBarVisibility(true, true, false);
						startCbActiveTimer();
						needsOverlay = true;

						if (this.currentItem.adContent.isSkippable()) {
							bDefaultAction = false;
						}
					}

					if (bDefaultAction) {
						TrackingEvents adTracking = this.currentItem.trackingEvents;
						if (adTracking != null) {
							hitTrackers(TrackerEvent.CLICK, null, adTracking);
							this.context.pluginInterface.adapterInterface.YuMePluginAdapter_EventListener(null, YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE, null);

							// Rich media opens no page here; its click tracker and click event
							// still fire.
							if (!isBaseAssetRichMedia()) {
								if (needsOverlay) {
									setControlBarVisibility(false, false, false);
								}

								openWebPage(adTracking.getClickUrl(), YuMeClickType.NONE);
							}
						}
					}
				} else if (this.slateInfo != null) {
					YuMeAdInfo info = getCurrentAdInfo();
					if (info == null) { return; }
					// Slates with a control bar only reveal it. Image slates with click-through
					// jump to the linked slate after 100 ms, without it they open the click URL;
					// video slates open the click URL.
					if (this.slateInfo.hasControlBar) {
						setControlBarVisibility(true, true, false);
						startCbActiveTimer();
						needsOverlay = true;
					} else if (info.eBaseAssetType == YuMeAssetType.IMAGE) {
						TrackingEvents adTracking = this.slateInfo.trackingEvents;
						if (this.currentItem.clickThrough) {
							if (adTracking != null) {
								hitTrackers(TrackerEvent.CLICK, null, adTracking);
								this.context.pluginInterface.adapterInterface.YuMePluginAdapter_EventListener(null, YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE, null);

								this.slateInfo.trackingEvents.clearFlags();
							}

							String nextId = this.slateInfo.getLinkedSlateId();
							if (StringUtils.isNotEmpty(nextId)) {
								logger.d("Stopping current Ad...");
								stopOverlayPlayer();

								scheduleSlateLoad(nextId);
							}
						} else if (adTracking != null) {
							hitTrackers(TrackerEvent.CLICK, null, adTracking);
							openWebPage(adTracking.getClickUrl(), YuMeClickType.NONE);
						}
					} else if (info.eBaseAssetType == YuMeAssetType.VIDEO) {
						TrackingEvents adTracking = this.slateInfo.trackingEvents;
						if (adTracking != null) {
							hitTrackers(TrackerEvent.CLICK, null, adTracking);
							openWebPage(adTracking.getClickUrl(), YuMeClickType.NONE);
						}
					}
				}
			}
		} else if (this.currentItem != null) {
			YuMeImageInfo imageInfo = findImageInfo(assetId);
			// An overlay missing from the image list is still processed; only a known
			// non-clickable one is ignored.
			if ((imageInfo != null) && (!imageInfo.bIsClickable)) {
				logger.i("Ignoring Overlay Click Event as it is not Clickable, Asset Id: " + assetId);
				return;
			}

			// On active item content, a MOREINFO element fires the click trackers and opens the
			// click URL with the bar hidden.
			if ((this.currentItem.adContent != null) && (this.currentItem.adContent.active) && (this.currentItem.customElements != null)) {
				stopMrcPolling();
				hitViewabilityTracker(true);

				CustomElement customElement = this.currentItem.customElements.getElement(Integer.valueOf(assetId));
				if ((customElement != null) && (customElement.action == ElementAction.MOREINFO)) {
					TrackingEvents adTracking = this.currentItem.trackingEvents;
					if (adTracking != null) {
						hitTrackers(TrackerEvent.CLICK, null, adTracking);
						setControlBarVisibility(false, false, false);
						openWebPage(adTracking.getClickUrl(), YuMeClickType.NONE);
					}
				}
			}
			// Slate overlays act by their element's action. GOTOURL, LINKTOSLATE, FLIP, CALL,
			// CALENDAR, REPLAY and PLAY also fire the viewability tracker; PAUSE and CLOSEAD only
			// stop polling.
			if (this.slateInfo != null) {
				CustomElement customElement = SlateManager.getEventAt(this.slateInfo, assetId);
				if (customElement != null) {
					if (customElement.action == ElementAction.GOTOURL) {
						stopMrcPolling();
						hitViewabilityTracker(true);

						String clickUrl = customElement.getClickUrl();
						if (StringUtils.isNotEmpty(clickUrl)) {
							if (this.slateInfo.hasControlBar) {
								setControlBarVisibility(false, false, false);
							}

							openWebPage(clickUrl, YuMeClickType.NONE);
						}
					} else if (customElement.action == ElementAction.LINKTOSLATE) {
						stopMrcPolling();
						hitViewabilityTracker(true);

						sendClickTrackers(customElement);

						String nextId = customElement.getLinkedSlateId();
						if (StringUtils.isNotEmpty(nextId)) {
							// Timers and the overlay player stop before the next slate loads; a
							// video slate also stops the video player.
							stopTimers();
							if ((this.slateInfo != null) && (this.slateInfo.assetType == AssetType.VIDEO)) {
								stopVideoPlayer();
							}
							stopOverlayPlayer();
							scheduleSlateLoad(nextId);
						}
					} else if (customElement.action == ElementAction.FLIP) {
						handleFlip(customElement, false);
					} else if (customElement.action == ElementAction.CALL) {
						stopMrcPolling();
						hitViewabilityTracker(true);

						sendClickTrackers(customElement);

						String number = customElement.getCallNumber();
						if (!StringUtils.isNotEmpty(number)) {
							logger.e("Invalid Phone Number.");
							return;
						}

						logger.d("Calling " + number + "...");
						// The session is torn down before dialing, and the callback receives
						// INTERRUPTED directly rather than through finishWithStatus.
						endSession();
						try {
							// The number is trimmed and prefixed, so " 123 " becomes "tel:123".
							this.context.bsp.YuMeBSP_MakeCall("tel:" + number.trim());
						} catch (YuMeBSPException ex) {
							ex.printStackTrace();
						}

						this.context.playbackCallback.notifyStatus(YuMePlaybackStatus.INTERRUPTED);
					} else if (customElement.action == ElementAction.CLOSEAD) {
						logger.d("Skipping Ad...");
						stopMrcPolling();

						stopVideoPlayer();
						stopOverlayPlayer();

						sendClickTrackers(customElement);
						// Skipping ends the item as INTERRUPTED.
						finishWithStatus(YuMePlaybackStatus.INTERRUPTED);
					} else if (customElement.action == ElementAction.CALENDAR) {
						stopMrcPolling();
						hitViewabilityTracker(true);

						logger.d("Performing Calendar Operation...");
						String icsUrl = customElement.getClickUrl();
						if (StringUtils.isNotEmpty(icsUrl)) {
							try {
								this.player.YuMePlayer_AddEventToCalendar(icsUrl);
							} catch (YuMePlayerException ex) {
								ex.printStackTrace();
							}
						} else {
							logger.e("Invalid ICS Url received in Playlist.");
						}
					} else if (customElement.action == ElementAction.REPLAY) {
						stopMrcPolling();
						hitViewabilityTracker(true);

						sendClickTrackers(customElement);

						stopCbActiveTimer();

						// Blocks the overlay show and hide passes until refreshControlBar clears
						// the flag.
						this.overlayHandled = true;

						handleOverlayAction(customElement.action);
					} else if (customElement.action == ElementAction.PLAY) {
						stopMrcPolling();
						hitViewabilityTracker(true);

						sendClickTrackers(customElement);

						handleOverlayAction(customElement.action);
					} else if (customElement.action == ElementAction.PAUSE) {
						stopMrcPolling();

						sendClickTrackers(customElement);

						handleOverlayAction(customElement.action);
					} else {
						logger.d("Unknown Overlay Type.");
					}
				}
			}
		}
	}

	/**
	 * Keeps slate play and pause buttons in step with the action and drives the players. PLAY
	 * hides play buttons, shows pause buttons and resumes; PAUSE does the reverse and pauses;
	 * REPLAY hides every element, clears its shown and ended flags and the countdown marks,
	 * re-arms absolute events and schedules a slate transition after 100 ms. Does nothing unless a
	 * slate with overlays enabled is current.
	 */
	private void handleOverlayAction(ElementAction action) {
		if (this.currentItem == null) { return; }

		if ((!this.currentItem.isSlate) || (this.slateInfo == null)) { return; }
		if (!this.slateInfo.overlaysEnabled) { return; }

		HashMap<Integer, CustomElement> map = this.slateInfo.getElements();
		if (map == null) { return; }
		Iterator<Map.Entry<Integer, CustomElement>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, CustomElement> pair = iterator.next();
			CustomElement event = pair.getValue();
			if (event == null) { continue; }
			if (event.action == ElementAction.PLAY) {
				try {
					if ((action == ElementAction.REPLAY) || (action == ElementAction.PLAY)) {
						this.player.YuMePlayer_HideImage(event.id);
					} else if (action == ElementAction.PAUSE) {
						this.player.YuMePlayer_ShowImage(event.id);
					}
				} catch (YuMePlayerException ex) {
					ex.printStackTrace();
				}
			}
			if (event.action == ElementAction.PAUSE) {
				try {
					if (action == ElementAction.PLAY) {
						this.player.YuMePlayer_ShowImage(event.id);
					} else if (action == ElementAction.PAUSE) {
						this.player.YuMePlayer_HideImage(event.id);
					}
				} catch (YuMePlayerException ex) {
					ex.printStackTrace();
				}
			}
			if (action == ElementAction.REPLAY) {
				event.shown = false;
				event.ended = false;
				try {
					this.player.YuMePlayer_HideImage(event.id);
				} catch (YuMePlayerException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (action == ElementAction.REPLAY) {
			AssetEntry assetEntry = getAssetEntry(this.currentAssetId);
			assetEntry.countdownShown = null;
			HashMap<Integer, TimelineEntry> timelineMap = getCurrentTimelineEntries();
			if (timelineMap != null) {
				Iterator<Map.Entry<Integer, TimelineEntry>> timelineIterator = timelineMap.entrySet().iterator();
				while (timelineIterator.hasNext()) {
					Map.Entry<Integer, TimelineEntry> pair = timelineIterator.next();
					TimelineEntry entry = pair.getValue();
					if (entry == null) { continue; }

					YuMeTimelineEvent event = entry.event;
					if ((event != null) && (event.eEventType == YuMeTimelineEventType.ABSOLUTE_TIME_IN_SECONDS)) {
						entry.fired = false;
					}
				}
			}
			scheduleSlateTransition();
		} else if (action == ElementAction.PLAY) {
			try {
				// The video player is resumed or paused only while video is playing; the overlay
				// player is in every case.
				if (this.videoPlaying) {
					this.context.videoPlayer.YuMeVideoPlayer_Resume();
				}
				this.player.YuMePlayer_ResumeAd();
			} catch (YuMePlayerException ex) {
				ex.printStackTrace();
			}
		} else if (action == ElementAction.PAUSE) {
			try {
				if (this.videoPlaying) {
					this.context.videoPlayer.YuMeVideoPlayer_Pause();
				}
				this.player.YuMePlayer_PauseAd();
			} catch (YuMePlayerException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Starts a flip to a linked slate, from a swipe (target and effect from the slate) or an
	 * overlay (from the element). Fires click trackers, pauses play, hides zone overlays and the
	 * control bar, then either shows the FLIP effect and waits for onTransitionEffectShown or
	 * calls it at once. transitioning is set in both branches so that callback is accepted.
	 */
	private void handleFlip(CustomElement element, boolean bySwipe) {
		stopMrcPolling();
		hitViewabilityTracker(true);

		YuMeTransitionEffect effect = null;

		if (bySwipe) {
			fireOverlayClick(null);

			if (this.slateInfo != null) {
				this.flipTargetId = this.slateInfo.getLinkedSlateId();
				effect = this.slateInfo.getTransitionEffect();
			}
		} else {
			fireOverlayClick(element);

			this.flipTargetId = element.getLinkedSlateId();
			effect = element.getEffect();
		}

		// With no slate, the click trackers have already fired but nothing else happens.
		Slate flipSourceInfo = this.slateInfo;
		if (flipSourceInfo == null) { return; }

		stopCbActiveTimer();

		if (flipSourceInfo.assetType == AssetType.VIDEO) {
			AssetType flipTargetAssetType = this.slateManager.getSlateType(this.flipTargetId);
			if (flipTargetAssetType == AssetType.IMAGE) {
				logger.d("Flipping from VIDEO to IMAGE...");
			} else if (flipTargetAssetType == AssetType.VIDEO) {
				logger.d("Flipping from VIDEO to VIDEO...");
			}
		} else if (flipSourceInfo.assetType == AssetType.IMAGE) {
			logger.d("Flipping from IMAGE to VIDEO...");
		}
		try {
			if (flipSourceInfo.assetType == AssetType.VIDEO) {
				this.context.videoPlayer.YuMeVideoPlayer_Pause();
			}

			this.player.YuMePlayer_PauseAd();

			setZoneOverlaysVisibility(false);

			setControlBarVisibility(false, true, false);

			if (effect == YuMeTransitionEffect.FLIP) {
				logger.d("Showing Transition Effect: " + effect);
				this.transitioning = true;
				this.player.YuMePlayer_ShowTransitionEffect(effect);
			} else {
				logger.d("Transition Effect Not set.");

				this.transitioning = true;
				onTransitionEffectShown(false);
			}
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Completes a flip. Video to video stops both players and loads the target through the 100 ms
	 * slate timer. Otherwise, with one registered asset the target's info is built and shown as a
	 * linked ad; with more, the player switches to the target by id and overlays and the control
	 * bar return.
	 */
	final void onTransitionEffectShown(boolean bStarted) {
		logger.d("Transition Effect Shown: " + bStarted);

		if (!this.transitioning) {
			logger.i("transitionEffectShown() called at wrong time. Hence ignoring the call.");
			return;
		}
		this.transitioning = false;

		if (this.slateInfo == null) {
			logger.e("transitionEffectShown(): currentSlateInfo is NULL.");
			return;
		}

		if ((this.slateInfo.assetType == AssetType.VIDEO) && (this.slateManager.getSlateType(this.flipTargetId) == AssetType.VIDEO)) {
			stopTimers();
			stopVideoPlayer();
			stopOverlayPlayer();
			scheduleSlateLoad(this.flipTargetId);
		} else {
			// The first flip registers the target through prepareAdInfo; once two or more assets
			// are registered, later flips take the branch that reuses ids.
			if ((this.assetMap != null) && (this.assetMap.size() == 1)) {
				boolean status = prepareAdInfo(this.flipTargetId);
				if (status) {
					YuMeAdInfo adInfo = getCurrentAdInfo();
					if (adInfo != null) {
						showLinkedAd(adInfo.baseAssetID, adInfo);
					}
				} else {
					stopVideoPlayer();
					stopOverlayPlayer();
					finishWithStatus(YuMePlaybackStatus.FAILED);
				}
			} else {
				this.slateInfo = this.slateManager.getSlate(this.flipTargetId);
				if (this.slateInfo != null) {
					this.currentAssetId = this.slateInfo.id;
					showLinkedAd(this.slateInfo.id, null);
					setZoneOverlaysVisibility(true);

					setControlBarVisibility(true, true, true);
					startCbActiveTimer();

					if (this.slateInfo.assetType == AssetType.VIDEO) {
						resetSlateOverlays();
					}
				}
			}
		}
	}

	/**
	 * Same guards as base clicks: an unknown id passes, a known one must be swipable and already
	 * started.
	 */
	final void onBaseAssetSwipe(int assetId) {
		AssetEntry assetEntry = getAssetEntry(assetId);
		if (assetEntry != null) {
			if (!assetEntry.swipable) {
				logger.i("Ignoring Base Asset Swipe Event as it is not Swipable, Asset Id: " + assetId);
				return;
			}

			if (!assetEntry.playStarted) {
				logger.i("Ignoring Base Asset Swipe Event received before play start, Asset Id: " + assetId);
				return;
			}
		}

		handleFlip(null, true);
	}

	/**
	 * Requires a current item. A slate ad's events go to the current slate's trackers.
	 */
	public final void onPlayerEvent(YuMePlayerEventType playerEvent) {
		TrackingEvents adTracking = !this.currentItem.isSlate ? this.currentItem.trackingEvents : (this.slateInfo != null) ? this.slateInfo.trackingEvents : null;
		if (adTracking == null) { return; }

		// Player events map one to one to tracker types; unlisted events fire nothing.
		if (playerEvent.equals(YuMePlayerEventType.EXPAND))
			hitTrackers(TrackerEvent.EXPAND, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.COLLAPSE))
			hitTrackers(TrackerEvent.COLLAPSE, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.CLOSE))
			hitTrackers(TrackerEvent.CLOSE, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.PAUSE))
			hitTrackers(TrackerEvent.PAUSE, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.RESUME))
			hitTrackers(TrackerEvent.RESUME, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.ACCEPT_INVITATION))
			hitTrackers(TrackerEvent.ACCEPTINVITATION, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.SKIP))
			hitTrackers(TrackerEvent.SKIP, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.MUTE))
			hitTrackers(TrackerEvent.MUTE, null, adTracking);
		else if (playerEvent.equals(YuMePlayerEventType.UNMUTE))
			hitTrackers(TrackerEvent.UNMUTE, null, adTracking);
	}

	/**
	 * Clears overlayHandled and redraws the bar. With toggling on, a slate's bar is visible while
	 * the hide timer runs and hidden otherwise, with the extra-overlay flag set; without toggling
	 * it is shown. Active non-slate content shows the bar unless toggling is on and no hide timer
	 * runs.
	 */
	final void refreshControlBar() {
		this.overlayHandled = false;

		if (this.slateInfo != null) {
			if (!this.slateInfo.hasControlBar) { return; }
			if (this.context.config.bEnableCBToggle) {
				if (this.cbActiveTimer != null) {
					setControlBarVisibility(true, true, true);
				} else {
					setControlBarVisibility(false, false, true);
				}
			} else {
				setControlBarVisibility(true, true, false);
			}
		} else if ((this.currentItem != null) && (this.currentItem.adContent != null) && (this.currentItem.adContent.active)) {
			boolean showCB = ((!this.context.config.bEnableCBToggle) || (this.cbActiveTimer != null)) ? true : false;
			if (showCB) {
				setControlBarVisibility(true, true, false);
			}
		}
	}

	/**
	 * For video assets, a positive duration from the player replaces the playlist value; when both
	 * are missing the ad fails with an invalid-info error. Other asset types are left alone.
	 */
	final void showLinkedAdOnCheck(int duration) {
		YuMeAdInfo adInfo = getCurrentAdInfo();
		if ((adInfo != null) && (adInfo.eBaseAssetType == YuMeAssetType.VIDEO)) {
			if (duration > 0) {
				adInfo.baseAssetDuration = duration;
				logger.i("Using Video Duration from Player: " + duration);
			} else if (adInfo.baseAssetDuration <= 0) {
				logger.i("Stopping ad play as invalid duration received in Playlist and from Player." + adInfo.baseAssetDuration);
				stopVideoPlayer();
				stopOverlayPlayer();
				this.context.reporter.reportError(ErrorCode.INVALID_AD_INFO, this.currentItem.trackingEvents, (this.currentItem.adContent != null) ? this.currentItem.adContent.getTag() : null);
				finishWithStatus(YuMePlaybackStatus.FAILED);
			} else {
				logger.i("Using Video Duration from Playlist: " + adInfo.baseAssetDuration);
			}
		}
	}

	/**
	 * Cancels all six timers; each stop method does nothing when its timer is null.
	 */
	final void stopTimers() {
		stopMrcPolling();
		stopCbActiveTimer();
		cancelSlateTimer();
		cancelTransitionTimer();
		cancelPendingCheck();

		stopVideoStartTimer();
	}

	/**
	 * Stops the survey manager's timers and drops it; a later survey creates a new manager.
	 */
	final void endSurvey() {
		if (this.surveyManager != null) {
			this.surveyManager.stopAllTimers();
			this.surveyManager = null;
		}
	}

	/**
	 * One-shot timer that runs CbActiveTask after the interval, e.g. 5 seconds becomes 5000 ms.
	 * The interval comes from the slate, else the item's custom elements, else cbIntervalSecs.
	 * Does nothing when toggling is off or a timer already exists.
	 */
	private synchronized void startCbActiveTimer() {
		if (!this.context.config.bEnableCBToggle) { return; }

		if (this.cbActiveTimer != null) { return; }

		int interval = 0;
		if (this.slateInfo != null)
			interval = this.slateInfo.getCbInterval();
		else if (this.currentItem.customElements != null) {
			interval = this.currentItem.customElements.getDuration();
		}
		if (interval <= 0) {
			interval = this.cbIntervalSecs;
		}

		String whichType = "VIDEO";
		if (this.slateInfo != null) {
			whichType = this.slateInfo.assetType.toString();
		}
		logger.d("Starting CB Active Timer: Interval (secs): " + interval + ", Asset Type: " + whichType);

		this.cbActiveTimer = new Timer();
		this.cbActiveTimer.schedule(new CbActiveTask(this), interval * 1000);
	}

	/**
	 * The field is nulled because refreshControlBar treats a non-null timer as a visible bar.
	 */
	final synchronized void stopCbActiveTimer() {
		if (this.cbActiveTimer == null) { return; }

		String whichType = "VIDEO";
		if (this.slateInfo != null) {
			whichType = this.slateInfo.assetType.toString();
		}
		logger.d("Stopping CB Active Timer, Asset Type: " + whichType);

		this.cbActiveTimer.cancel();
		this.cbActiveTimer = null;
	}

	/**
	 * Runs SlateLoadTask once after 100 ms; a request made while one is pending is dropped, so the
	 * first target wins.
	 */
	private synchronized void scheduleSlateLoad(String slateId) {
		if (this.slateTimer != null) { return; }

		this.slateTimer = new Timer();
		this.slateTimer.schedule(new SlateLoadTask(this, slateId), 100L);
	}

	/**
	 * Loads a slate by id within the current item: keeps slate state, rebuilds the ad info for
	 * that slate and asks the activity to start it; failure ends the item as FAILED.
	 */
	public final void playAdById(String adId) {
		cancelSlateTimer();

		resetState(false);

		if (!prepareAdInfo(adId)) {
			finishWithStatus(YuMePlaybackStatus.FAILED);
			return;
		}

		this.context.activity.startAd();
	}

	private void cancelSlateTimer() {
		if (this.slateTimer == null) { return; }

		this.slateTimer.cancel();
		this.slateTimer = null;
	}

	/**
	 * Runs SlateTransitionTask once after 100 ms; only one may be pending.
	 */
	private synchronized void scheduleSlateTransition() {
		if (this.transitionTimer != null) { return; }

		this.transitionTimer = new Timer();
		this.transitionTimer.schedule(new SlateTransitionTask(this), 100L);
	}

	final void cancelTransitionTimer() {
		if (this.transitionTimer == null) { return; }

		this.transitionTimer.cancel();
		this.transitionTimer = null;
	}

	/**
	 * Runs PendingCheckTask once after 50 ms; a request made while it is pending is ignored.
	 */
	final synchronized void startPendingCheck() {
		if (this.pendingTimer != null) { return; }

		this.pendingTimer = new Timer();
		this.pendingTimer.schedule(new PendingCheckTask(this), 50L);
	}

	final void cancelPendingCheck() {
		if (this.pendingTimer == null) { return; }

		this.pendingTimer.cancel();
		this.pendingTimer = null;
	}

	/**
	 * Unknown or null positions map to NONE, which skips the region sizing in addOverlays.
	 */
	private static YuMeImageRegion toImageRegion(ElementPosition elementPosition) {
		if (elementPosition == ElementPosition.TOP_LEFT) { return YuMeImageRegion.TOP_LEFT; }
		if (elementPosition == ElementPosition.TOP_RIGHT) { return YuMeImageRegion.TOP_RIGHT; }
		if (elementPosition == ElementPosition.BOTTOM_LEFT) { return YuMeImageRegion.BOTTOM_LEFT; }
		if (elementPosition == ElementPosition.BOTTOM_RIGHT) { return YuMeImageRegion.BOTTOM_RIGHT; }

		return YuMeImageRegion.NONE;
	}

	/**
	 * Zone overlays and timers draw as zone overlays; control, flip, button and display elements
	 * sit in the control bar; other types get NONE. elementType must be non-null, since switching
	 * on null throws.
	 */
	private static YuMeOverlayType toOverlayType(ElementType elementType) {
		switch (elementType) {
		case ZONE_OVERLAY:
		case TIMER:
			return YuMeOverlayType.ZONE_OVERLAY;
		case CONTROL:
		case FLIP_ACTION:
		case BUTTONS_ICONS:
		case DISPLAY:
			return YuMeOverlayType.CONTROL_BAR_OVERLAY;
		}
		return YuMeOverlayType.NONE;
	}

	/**
	 * Returns the stored local copy in local-URL form when storage lists one for this URL,
	 * otherwise the URL unchanged.
	 */
	private String resolveLocalUrl(String url) {
		String localUrl = StringUtils.findLocalUrl(this.context.storage.localUrls, url);
		return localUrl != null ? StringUtils.toLocalUrl(localUrl) : url;
	}

	/**
	 * Returns slate play and pause buttons to the playing state: play hidden, pause shown.
	 */
	private void resetSlateOverlays() {
		if (this.currentItem == null) { return; }

		if ((!this.currentItem.isSlate) || (this.slateInfo == null)) { return; }
		if (!this.slateInfo.overlaysEnabled) { return; }

		HashMap<Integer, CustomElement> map = this.slateInfo.getElements();
		if (map == null) { return; }
		Iterator<Map.Entry<Integer, CustomElement>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, CustomElement> pair = iterator.next();
			CustomElement event = pair.getValue();
			if (event == null) { continue; }
			try {
				if (event.action == ElementAction.PLAY) {
					this.player.YuMePlayer_HideImage(event.id);
				} else if (event.action == ElementAction.PAUSE) {
					this.player.YuMePlayer_ShowImage(event.id);
				}
			} catch (YuMePlayerException ex) {
				ex.printStackTrace();
			}
		}
	}

	final void setControlBarVisibility(boolean bVisibility, boolean bAnimate, boolean bShowExtraOverlay) {
		String whichType = "VIDEO";
		if (this.slateInfo != null) {
			whichType = this.slateInfo.assetType.toString();
		}
		logger.d("Setting Control Bar Visibility: bVisibility: " + bVisibility + ", bAnimate: " + bAnimate + ", bShowExtraOverlay: " + bShowExtraOverlay + ", Asset Type: " + whichType);
		try {
			this.player.YuMePlayer_SetControlBarVisibility(bVisibility, bAnimate, bShowExtraOverlay);
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
	}

	private void setZoneOverlaysVisibility(boolean bVisibility) {
		logger.d("Setting Zone Overlays Visibility: bVisibility: " + bVisibility);
		try {
			this.player.YuMePlayer_SetOverlaysVisibility(bVisibility);
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * webPageOpened is set even when opening the URL throws.
	 */
	private void openWebPage(String url, YuMeClickType clickType) {
		logger.d("Opening Web Page: " + url);
		try {
			this.player.YuMePlayer_OpenClickURL(url, null, clickType, null);
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
		this.webPageOpened = true;
	}

	/**
	 * Switches the player to a linked asset. For video, no new info resumes the existing video
	 * player, while new info starts it on the new URL (local files as paths) and restarts the
	 * start timer.
	 */
	private void showLinkedAd(int baseAssetID, YuMeAdInfo adInfo) {
		boolean isVideo = isBaseAssetVideo();
		logger.d("Showing Linked Ad (Flip), BaseAssetId: " + baseAssetID + ", adInfo: " + adInfo);
		try {
			this.player.YuMePlayer_ShowLinkedAd(baseAssetID, adInfo, !isVideo);

			if (isVideo) {
				if (adInfo == null) {
					this.context.videoPlayer.YuMeVideoPlayer_Resume();
				} else {
					boolean isLocal = false;
					String url = adInfo.baseAssetUrl;
					if (StringUtils.isLocalFile(adInfo.baseAssetUrl)) {
						isLocal = true;
						url = StringUtils.toFilePath(adInfo.baseAssetUrl);
					}

					this.videoView = this.context.videoPlayer.YuMeVideoPlayer_Start(url, isLocal, adInfo.baseAssetDuration, this.pluginInterface);
					this.videoPlaying = true;
					startVideoStartTimer();
				}
			}
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fires each non-null click tracker and sends one AD_CLICKED event per tracker, so three URLs
	 * give three events and an empty list gives none.
	 */
	private void sendClickTrackers(CustomElement element) {
		if (element == null) { return; }

		ArrayList<String> trackers = element.getClickTrackers();
		if (trackers == null) { return; }

		int len = trackers.size();
		for (int i = 0; i < len; i++) {
			String url = trackers.get(i);
			if (url != null) {
				this.context.reporter.fireTracker(url, TrackerEvent.CLICK);
				this.context.pluginInterface.adapterInterface.YuMePluginAdapter_EventListener(null, YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE, null);
			}
		}
	}

	/**
	 * An element click uses the element's trackers; a swipe (null element) fires the slate's click
	 * trackers plus one AD_CLICKED event.
	 */
	private void fireOverlayClick(CustomElement event) {
		if (event != null) {
			sendClickTrackers(event);
		} else if (this.slateInfo != null) {
			TrackingEvents adTracking = this.slateInfo.trackingEvents;
			if (adTracking != null) {
				hitTrackers(TrackerEvent.CLICK, null, adTracking);
			}
			this.context.pluginInterface.adapterInterface.YuMePluginAdapter_EventListener(null, YuMeAdEvent.AD_CLICKED, YuMeAdStatus.NONE, null);
		}
	}

	final void hitTrackers(TrackerEvent type, TrackingEvents overlayTracking, TrackingEvents baseTracking) {
		logger.i(new StringBuilder().append("PSPManager.java hitTrackers : ").append(type).append(" : ").append(overlayTracking).append(" : ").append(baseTracking).toString());
		this.context.reporter.fireTrackers(type, overlayTracking, baseTracking, true);
	}

	/**
	 * Fires the viewability tracker at most once per item, logging measurability, viewable
	 * percentage, active state and quartile first. callOnPlayStart forces active to true without
	 * asking the player; player errors count as 0% or inactive.
	 */
	final void hitViewabilityTracker(boolean callOnPlayStart) {
		boolean isMeasurable = false;
		int percentage = 0;
		boolean isActive = false;

		if (this.currentItem == null) { return; }

		if (this.currentItem.viewability != null) {
			if (!this.currentItem.viewability.isbTrackerHit()) {
				String viewabilityTracker = this.currentItem.viewability.getMRCTracker();
				try {
					isMeasurable = this.currentItem.viewability.isbIsMeasurable();
					percentage = isMeasurable ? this.player.YuMePlayer_GetAdViewViewablePercentage() : 0;
				} catch (YuMePlayerException ex) {
					percentage = 0;
					ex.printStackTrace();
				}

				try {
					isActive = callOnPlayStart ? true : this.player.YuMePlayer_IsAdViewActive();
				} catch (YuMePlayerException ex) {
					isActive = false;
					ex.printStackTrace();
				}

				logViewability(this.currentItem.viewability.isbIsMeasurable(), this.currentItem.viewability.getMRCReasonCode(),
						percentage, isActive, callOnPlayStart, this.currentItem.viewability.getCurQuartileProgress());

				this.context.reporter.fireTracker(viewabilityTracker, TrackerEvent.VIEWABILITY);

				this.currentItem.viewability.setbTrackerHit(true);
			} else {
				logger.d("Viewability tracker already hit.");
			}
		} else {
			logger.i("hitViewabilityTracker(): Viewability info is null");
		}
	}

	/**
	 * Returns a LinkedHashMap in OverlayZComparator order and renumbers only zone overlays and
	 * timers 0, 1, 2 in that order; other types keep their z-index. Example: zone A, button B,
	 * timer C in sorted order become A=0 and C=1. Null elements are left out of the result.
	 */
	private static Map<Integer, CustomElement> sortByZIndex(Map<Integer, CustomElement> originalMap) {
		logMapping(originalMap, false);
		int zIdx = 0;
		List<Map.Entry<Integer, CustomElement>> list = new LinkedList<Map.Entry<Integer, CustomElement>>(originalMap.entrySet());
		Collections.sort(list, new OverlayZComparator());

		Map<Integer, CustomElement> result = new LinkedHashMap<Integer, CustomElement>();
		for (Map.Entry<Integer, CustomElement> entry : list) {
			CustomElement elem = entry.getValue();
			if (elem == null) {
				continue;
			}

			ElementType eType = elem.getType();
			if ((eType == ElementType.ZONE_OVERLAY) || (eType == ElementType.TIMER)) {
				elem.setZIndex(zIdx);
				zIdx++;
			}
			result.put(entry.getKey(), elem);
		}
		logMapping(result, true);
		return result;
	}

	private static void logMapping(Map<Integer, CustomElement> map, boolean bModified) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, CustomElement> entry : map.entrySet()) {
			sb.append("{" + entry.getKey() + ", " + entry.getValue().getZIndex() + "}, ");
		}
		// The last two characters (the trailing ", ") are cut off; an empty map logs nothing after
		// the colon.
		logger.d("Overlay Id_Z-Index mapping " + (!bModified ? "(Received): " : "(Modified): ") +
				sb.substring(0, Math.max(sb.length() - 2, 0)));
	}

	/**
	 * Linear search of the current image list; null when absent.
	 */
	private YuMeImageInfo findImageInfo(int assetId) {
		YuMeAdInfo adInfo = getCurrentAdInfo();
		if ((adInfo == null) || (adInfo.imagesList == null)) { return null; }

		int len = adInfo.imagesList.size();
		for (int i = 0; i < len; i++) {
			YuMeImageInfo info = adInfo.imagesList.get(i);
			if ((info != null) && (info.imageID == assetId)) { return info; }
		}
		return null;
	}

	/**
	 * STARTED stops the start timer and, for video assets, tells the player with the view returned
	 * by the video player. FAILED also stops polling and reports a failed video. COMPLETED clears
	 * videoPlaying first, so a later stopVideoPlayer does not stop it again.
	 */
	final void onVideoPlaybackStatus(YuMeVideoPlaybackStatus status) {
		logger.d("Received Video PlayBack Status: " + status);
		try {
			if (status == YuMeVideoPlaybackStatus.STARTED) {
				stopVideoStartTimer();

				YuMeAdInfo info = getCurrentAdInfo();
				if ((info != null) && (info.eBaseAssetType == YuMeAssetType.VIDEO)) {
					this.context.playbackCallback.reset();

					this.context.player.YuMePlayer_VideoStarted(this.videoView);
				}
			} else if (status == YuMeVideoPlaybackStatus.FAILED) {
				stopVideoStartTimer();

				stopMrcPolling();

				this.context.player.YuMePlayer_VideoCompleted(YuMePlaybackStatus.FAILED);
			} else if (status == YuMeVideoPlaybackStatus.COMPLETED) {
				this.videoPlaying = false;

				this.context.player.YuMePlayer_VideoCompleted(YuMePlaybackStatus.COMPLETED);
			}
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * False when there is no current info.
	 */
	private boolean isBaseAssetVideo() {
		YuMeAdInfo adInfo = getCurrentAdInfo();
		return (adInfo != null) && (adInfo.eBaseAssetType == YuMeAssetType.VIDEO);
	}

	private boolean isBaseAssetRichMedia() {
		YuMeAdInfo adInfo = getCurrentAdInfo();
		return (adInfo != null) && ((adInfo.eBaseAssetType == YuMeAssetType.MRAID) || (adInfo.eBaseAssetType == YuMeAssetType.VPAID));
	}

	/**
	 * Runs VideoStartTask at once and then every second until stopVideoStartTimer cancels it.
	 */
	private synchronized void startVideoStartTimer() {
		if (this.videoStartTimer != null) { return; }

		logger.d("Starting Video Play Start Timer...");
		this.videoStartTimer = new Timer();
		this.videoStartTimer.schedule(new VideoStartTask(this), 0L, 1000L);
	}

	final void stopVideoStartTimer() {
		if (this.videoStartTimer == null) { return; }

		logger.d("Stopping Video Play Start Timer...");
		this.videoStartTimer.cancel();
		this.videoStartTimer = null;
	}

	/**
	 * Guarded by videoPlaying, so a second call does nothing; the flag is cleared even when
	 * stopping throws.
	 */
	private void stopVideoPlayer() {
		if (!this.videoPlaying) { return; }

		logger.d("Stopping Video Player.");
		try {
			this.context.videoPlayer.YuMeVideoPlayer_Stop();
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
		this.videoPlaying = false;
	}

	private void stopOverlayPlayer() {
		logger.d("Stopping Image/Overlays Player.");
		try {
			this.player.YuMePlayer_StopPlay();
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Passes the info first and the id second to the manager; ignored when no survey is running.
	 */
	final void handleSurveyInfo(String surveyId, String surveyInfo) {
		if (this.surveyManager != null)
			this.surveyManager.handleSurveyInfo(surveyInfo, surveyId);
	}

	/**
	 * Survey completion: a pre-ad result plays nextAd, a post-ad result finishes as COMPLETED,
	 * then the manager is reset and dropped. A non-null whichAd needs a surveyManager to exist.
	 */
	final void onSurveyResult(String whichAd, Ad nextAd) {
		if (whichAd != null) {
			if (whichAd.equals(PRE_AD_TYPE)) {
				playAd(nextAd);
			} else if (whichAd.equals(POST_AD_TYPE)) {
				finishWithStatus(YuMePlaybackStatus.COMPLETED);
			}

			this.surveyManager.reset();
			this.surveyManager = null;
		}
	}

	final void onSurveyStatus(YuMeSurveyStatus surveyStatus) {
		if (this.surveyManager == null) { return; }
		logger.d("Received Survey Status from Player: " + surveyStatus);
		this.surveyManager.handleStatus(surveyStatus);
	}

	/**
	 * Starts the named survey for the item and returns whether it began. It is false when there is
	 * no survey interface, no survey map, no entry for whichAd, or startSurvey declines. One
	 * manager is reused across pre and post surveys and reconfigured each time.
	 */
	private boolean onSurveyResult(Ad item, String whichAd) {
		if ((this.context.surveyInterface == null) || (item.surveys == null)) { return false; }

		Survey surveyInfo = item.surveys.get(whichAd);
		if (surveyInfo == null) {
			logger.d("No Survey Received in the Playlist: " + whichAd);
			return false;
		}

		if (this.surveyManager == null) {
			this.surveyManager = new SurveyManager(this.context);
		}

		this.surveyManager.setConfig(item);

		boolean surveyInitiated = this.surveyManager.startSurvey(whichAd);

		return surveyInitiated;
	}

	/**
	 * Null without a current item or ad content.
	 */
	final String getAdTag() {
		if ((this.currentItem != null) && (this.currentItem.adContent != null)) { return this.currentItem.adContent.getAdId(); }
		return null;
	}

	/**
	 * Continues a rich-media start with fetched content; null content fails playback. Requires a
	 * current ad info.
	 */
	public final void startRichMediaPlay(String csContent) {
		if (csContent == null) {
			logger.e("Starting Ad Play failed. RichMedia Playlist Fetched, but Processing Failed");
			onPlaybackFinished(YuMePlaybackStatus.FAILED);
			return;
		}

		YuMeAdInfo currentAdInfo = getCurrentAdInfo();
		currentAdInfo.baseAssetRichMediaContent = csContent;
		try {
			this.context.player.YuMePlayer_StartPlay(true);
		} catch (YuMePlayerException ex) {
			ex.printStackTrace();
			logger.e("Starting Ad Play failed.");
			onPlaybackFinished(YuMePlaybackStatus.FAILED);
		}
	}

	/**
	 * Decides measurability and starts viewability polling. Video and VPAID bases are measurable;
	 * MRAID and image bases get a reason code, but a slate ad counts as measurable when any slate
	 * in its order is video. Polling starts only for a measurable unit whose tracker has not
	 * fired, whose current base is video or VPAID, and with positive duration and percentage
	 * thresholds.
	 */
	private synchronized void startMrcPolling() {
		if (this.mrcTimer != null) {
			logger.d("startMRCPollingTimer(): MRC polling timer already started");
			return;
		}

		boolean isAdUnitApplicableForMRC = false;
		if ((this.currentItem != null) && (this.currentItem.viewability != null)) {
			YuMeAssetType baseAssetType = getBaseAssetType();

			if ((baseAssetType.equals(YuMeAssetType.VIDEO)) || (baseAssetType.equals(YuMeAssetType.VPAID))) {
				isAdUnitApplicableForMRC = true;
			} else {
				isAdUnitApplicableForMRC = false;
			}

			this.currentItem.viewability.setMRCReasonCode(MrcReasonCode.NONE);
			if (!isAdUnitApplicableForMRC) {
				MrcReasonCode eMRCReasonCode = baseAssetType.equals(YuMeAssetType.MRAID) ? MrcReasonCode.MRAID : baseAssetType.equals(YuMeAssetType.IMAGE) ? MrcReasonCode.PLAINIMAGE : MrcReasonCode.NONE;

				this.currentItem.viewability.setMRCReasonCode(eMRCReasonCode);
				if (this.currentItem.slates != null) {
					isAdUnitApplicableForMRC = false;
					ArrayList<String> slateList = this.currentItem.slates.getSlateOrder();
					int len = slateList.size();
					// The scan stops at the first video slate.
					for (int count = 0; (count < len) && (!isAdUnitApplicableForMRC); count++) {
						String slateId = slateList.get(count);
						isAdUnitApplicableForMRC = this.slateManager.getSlate(slateId).assetType.equals(AssetType.VIDEO);
					}

					eMRCReasonCode = isAdUnitApplicableForMRC ? MrcReasonCode.NONE : MrcReasonCode.PLAINIMAGE;
					this.currentItem.viewability.setMRCReasonCode(eMRCReasonCode);
				}

			}

			this.currentItem.viewability.setbIsMeasurable(isAdUnitApplicableForMRC);
			logger.d("Ad Unit Support for MRC : " + isAdUnitApplicableForMRC + " Reason: " + this.currentItem.viewability.getMRCReasonCode());
		} else
			logger.i("isAdUnitApplicableForMRC(): Viewability info is null");
		if (!isAdUnitApplicableForMRC) {
			logger.d("startMRCPollingTimer(): Not starting MRC polling timer as unsupported ad unit");
			return;
		}

		if (this.currentItem.viewability.isbTrackerHit()) {
			logger.d("startMRCPollingTimer(): Not starting MRC polling timer as viewability tracker already hit");
			return;
		}

		boolean isCurrentPlayableAsset = (getBaseAssetType().equals(YuMeAssetType.VIDEO)) || (getBaseAssetType().equals(YuMeAssetType.VPAID));

		if (!isCurrentPlayableAsset) {
			logger.d("startMRCPollingTimer(): Not starting MRC polling timer as unsupported current Base Asset Type");
			return;
		}

		int minReqMRCDuration = this.currentItem.viewability.getMinReqMRCDurationSecs();
		int minReqMRCPercentage = this.currentItem.viewability.getMinReqMRCPercentage();
		if ((minReqMRCDuration <= 0) || (minReqMRCPercentage <= 0)) {
			logger.d("startMRCPollingTimer(): Insufficient input for MRC Viewability feature");
			return;
		}

		if (this.mrcTimer == null) {
			// poll ten times within the required viewable duration
			int interval = minReqMRCDuration * 1000 / 10;

			logger.i("Starting MRC polling timer: Interval (millis): " + interval);

			this.mrcTimer = new Timer();
			// Example: a 2-second requirement gives 2000 / 10 = 200 ms, first run after 200 ms and
			// then every 200 ms.
			this.mrcTimer.schedule(new MrcPollTask(this, minReqMRCPercentage), interval, interval);
		}
	}

	/**
	 * pendingFlag is zeroed only when a timer was running.
	 */
	final synchronized void stopMrcPolling() {
		if (this.mrcTimer != null) {
			this.pendingFlag = 0;

			this.mrcTimer.cancel();
			this.mrcTimer = null;
		}
	}

	/**
	 * Records six parameters under the ad's tag: measurable, active and logAsMrc as 1 or 0, the
	 * reason code as its ordinal, and percentage and quartile as numbers. Nothing is recorded
	 * without ad content.
	 */
	private void logViewability(boolean isAdUnitApplicableForMRC, MrcReasonCode eMRCReasonCode, int percentage, boolean isActive, boolean logAsMrc, int viewabilityQuartilePos) {
		if ((this.currentItem != null) && (this.currentItem.adContent != null)) {
			String adTag = this.currentItem.adContent.getTag();
			String value = isAdUnitApplicableForMRC ? "1" : "0";
			ViewabilityLogger.putParam("ymea", value, adTag);
			ViewabilityLogger.putParam("yrcode", String.valueOf(eMRCReasonCode.ordinal()), adTag);
			ViewabilityLogger.putParam("ycpv", String.valueOf(percentage), adTag);
			ViewabilityLogger.putParam("yatab", isActive ? "1" : "0", adTag);
			ViewabilityLogger.putParam("yeng", logAsMrc ? "1" : "0", adTag);
			ViewabilityLogger.putParam("ympg", String.valueOf(viewabilityQuartilePos), adTag);
		}
	}

	/**
	 * NONE when there is no current info.
	 */
	private YuMeAssetType getBaseAssetType()
	{
		YuMeAssetType baseAssetType = YuMeAssetType.NONE;
		YuMeAdInfo yumeAdInfo = getCurrentAdInfo();

		if (yumeAdInfo != null) {
			baseAssetType = yumeAdInfo.eBaseAssetType;
		}
		return baseAssetType;
	}
}
