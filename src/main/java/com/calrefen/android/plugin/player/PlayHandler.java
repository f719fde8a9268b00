/*
 * Drives one ad's base asset and its overlays: the constructor picks a single image, video, MRAID
 * or VPAID handler from the asset type, and adds an overlay manager when the ad has images or
 * timers. loadBaseAsset loads the asset once, then applies the orientation and sets up the
 * overlays. pause, release and togglePlayPause fan out to whichever handlers exist. Playback
 * progress arrives through handlePlaybackPercentage and handlePlaybackTime, which report matching
 * timeline events to the plugin player interface. layoutBaseAsset writes the asset's on-screen
 * rectangle into the public position fields, which getAdViewViewablePercentage then uses to
 * measure how much of the ad lies inside the layout.
 */
package com.calrefen.android.plugin.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.calrefen.android.plugin.sdk.YuMeAdInfo;
import com.calrefen.android.plugin.sdk.YuMeAssetType;
import com.calrefen.android.plugin.sdk.YuMeControlBarInfo;
import com.calrefen.android.plugin.sdk.YuMeImageInfo;
import com.calrefen.android.plugin.sdk.YuMeImageRegion;
import com.calrefen.android.plugin.sdk.YuMeOverlayType;
import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMeTimelineEvent;
import com.calrefen.android.plugin.sdk.YuMeTimelineEventType;
import com.calrefen.android.plugin.sdk.YuMeTimerInfo;

import java.util.HashMap;
import java.util.List;

public class PlayHandler {
    YuMeAdInfo adInfo = null;
    /**
     * Cleared once a load succeeds, so later loadBaseAsset calls skip loading and only redo
     * orientation and overlay setup.
     */
    boolean loadRequired = true;
    MraidHandler mraidHandler;
    ImageHandler imageHandler;
    VideoHandler videoHandler;
    VpaidHandler vpaidHandler;
    OverlayManager overlayHandler;

    private PlayController playController = null;
    private FrameLayout adLayout = null;

    /**
     * Counts handlePlaybackTime calls since the last interval event and is reset to zero each time
     * one fires.
     */
    private int timelineEventCounter = 0;
    /**
     * Created lazily on the first absolute-time event match; each key and value is the time that
     * matched.
     */
    private HashMap<Integer, Integer> firedTimelineEvents = null;
    
    // Flag to indicate that baseAsset has started.
    boolean baseAssetStarted = false;

    // Position information for base asset
    public int baseAssetDisplayHeight;
    /**
     * These five fields are written only by layoutBaseAsset and read by
     * getAdViewViewablePercentage, so they hold zero until a layout has run.
     */
    public int baseAssetDisplayWidth;
    public int baseAssetX;
    public int baseAssetY;
    public double baseAssetWidthScale;

    public PlayHandler(PlayController playController, FrameLayout adLayout, YuMeAdInfo adInfo) {
        Logger.getInstance();
        this.playController = playController;
        this.adLayout = adLayout;
        this.adInfo = adInfo;
        // At most one base-asset handler is created, and any other asset type leaves all four
        // null, so later null checks tell which kind of ad is playing.
        if (this.adInfo.eBaseAssetType == YuMeAssetType.IMAGE) {
            imageHandler = new ImageHandler(this, this.playController, this.adLayout);
        }
        else if (this.adInfo.eBaseAssetType == YuMeAssetType.VIDEO) {
            videoHandler = new VideoHandler(this, this.playController, this.adLayout, adInfo.baseAssetDuration);
        }
        else if (this.adInfo.eBaseAssetType == YuMeAssetType.MRAID) {
            mraidHandler = new MraidHandler(this, this.playController, this.adLayout);
        }
        else if (this.adInfo.eBaseAssetType == YuMeAssetType.VPAID) {
            vpaidHandler = new VpaidHandler(this, this.playController, this.adLayout);
        }

        // Create the overlay manager if we have anything to work with
        if ((this.adInfo.imagesList != null) || (this.adInfo.timersList != null)) {
            overlayHandler = new OverlayManager(this, this.playController, this.adLayout);
        }
    }

    final boolean loadBaseAsset() {
        boolean result = true;
        // A video ad matches none of the branches below, so result stays false and loadRequired
        // stays true; a null URL does the same for every type.
        if (loadRequired) {
            result = false;
            if (adInfo.baseAssetUrl != null) {
                if (adInfo.eBaseAssetType == YuMeAssetType.IMAGE) { // Image ad
                    result = imageHandler.load(adInfo.baseAssetUrl);
                }
                else if ((adInfo.eBaseAssetType == YuMeAssetType.MRAID)) { // MRAID ad
                    result = mraidHandler.load();
                }
                else if ((adInfo.eBaseAssetType == YuMeAssetType.VPAID)) { // VPAID ad
                    result = this.vpaidHandler.load();
                }
            }
            loadRequired = !result;
        }
        
        // Also reached with result true when no load was required, so every repeat call after a
        // successful load reapplies the orientation and overlay setup.
        if (result) {
            // Force the orientation to the one required by the base asset
            applyOrientation();
            
            // Initialize the control bar & overlays
            if ((this.adInfo.imagesList != null) || (this.adInfo.timersList != null)) {
                this.overlayHandler.setUp();
            }
        }
        return(result);
    }

    /**
     * The else-if chain releases only the first non-null handler, which is the only one the
     * constructor can have created.
     */
    final void release() {
        if (this.imageHandler != null) {
            this.imageHandler.release();
        }
        else if (this.videoHandler != null) {
            this.videoHandler.release();
        }
        else if (this.mraidHandler != null) {
            this.mraidHandler.release();
        }
        else if (this.vpaidHandler != null) {
            this.vpaidHandler.release();
        }
        
        // Bind this handler to the activity
        if ((this.adInfo.imagesList != null) || (this.adInfo.timersList != null)) {
            PlayController.playerActivity.bindHandler(this);
        }
        
        // Attach adLayout to the activity
        if (PlayController.contentLayout != null) {
            PlayController.playerActivity.attachLayout(adLayout);
        }
    }

    /**
     * Unlike release, every handler present is paused, and the overlay manager is told the player
     * was resized so it can relay its views.
     */
    final void pause() {
        if (this.videoHandler != null) {
            this.videoHandler.pause();
        }
        if (this.imageHandler != null) {
            this.imageHandler.pause();
        }
        if (this.overlayHandler != null) {
            this.overlayHandler.onPlayerResized();
        }
        if (this.mraidHandler != null) {
            this.mraidHandler.pause();
        }
        if (this.vpaidHandler != null) {
            this.vpaidHandler.pause();
        }
    }

    public YuMeAdInfo getAdInfo() {
        return(this.adInfo);
    }

    /**
     * Handle a timeline event occurring by percentage
     * @param percentage
     */
    final void handlePlaybackPercentage(int percentage) {
        if (adInfo == null) return;

        // A zero percentage marks the start of the base asset: it sets baseAssetStarted, posts a
        // layout refresh to the UI thread and, when interval events are on, fires an interval
        // event with value 0.
        if (percentage == 0) {
            // Base asset has started
            baseAssetStarted = true;

            // Refresh the layout
            PlayerActivity activity = PlayController.playerActivity;
            activity.runOnUiThread(new ActivityTask(activity));

            if (this.adInfo.timelineEventInterval > 0) {
                try {
                    // Generate a time based event at the beginning
                    YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_TimelineEventOccured(YuMeTimelineEventType.NONE, 0);
                } catch (YuMePluginException e) {
                    e.printStackTrace();
                }
            }
        }

        // Generate a percentage based event if any
        if (adInfo.timelineEventsList != null) {
            int size = adInfo.timelineEventsList.size();
            // Only the first PLAYBACK_PERCENTAGE event whose value equals the percentage is
            // reported, because of the break; null entries and other event types are skipped.
            for (int i = 0; i < size; i++) {
                YuMeTimelineEvent event = adInfo.timelineEventsList.get(i);
                if (event == null) {
                    continue;
                }
                if (event.eEventType != YuMeTimelineEventType.PLAYBACK_PERCENTAGE) {
                    continue;
                }
                if (event.value != percentage) {
                    continue;
                }
                try {
                    YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_TimelineEventOccured(event.eEventType, event.eventId);
                } catch (YuMePluginException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Handle a timeline event occurring by time
     * @param time
     */
    final void handlePlaybackTime(int time) {
        if (adInfo == null) return;

        // Check if we generate a time based event every interval
        if (this.adInfo.timelineEventInterval > 0) {

            // An interval of 1 fires on every positive time, in other cases count intervals
            boolean activateFlag = ((this.adInfo.timelineEventInterval == 1) && (time > 0));
            if (!activateFlag) {
                this.timelineEventCounter += 1;
                activateFlag = this.timelineEventCounter == this.adInfo.timelineEventInterval;
            }

            // Check if it is time to generate an event
            if (activateFlag) {
                this.timelineEventCounter = 0;
                try {
                    // Generate a time based event
                    YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_TimelineEventOccured(YuMeTimelineEventType.NONE, time);
                } catch (YuMePluginException e) {
                    e.printStackTrace();
                }
            }
        }

        if (adInfo.timelineEventsList != null) {
            int size = this.adInfo.timelineEventsList.size();
            // Matches only ABSOLUTE_TIME_IN_SECONDS events whose value equals the time, reports
            // the first one, and then records the time in firedTimelineEvents.
            for (int i = 0; i < size; i++) {
                YuMeTimelineEvent event = adInfo.timelineEventsList.get(i);
                if (event == null) {
                    continue;
                }
                if ((event.eEventType != YuMeTimelineEventType.ABSOLUTE_TIME_IN_SECONDS)) {
                    continue;
                }
                if (event.value != time) {
                    continue;
                }
                try {
                    YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_TimelineEventOccured(event.eEventType, event.eventId);
                } catch (YuMePluginException e) {
                    e.printStackTrace();
                }
                if (this.firedTimelineEvents == null) {
                    this.firedTimelineEvents = new HashMap<Integer, Integer>();
                }
                this.firedTimelineEvents.put(time, time);
                break;
            }
        }
    }

    final boolean isBaseAssetClickable() {
        if (adInfo != null) {
            return adInfo.bIsBaseAssetClickable;
        }
        return (false);
    }

    final boolean isBaseAssetSwipable() {
        if (adInfo != null) {
            return adInfo.bIsBaseAssetSwipable;
        }
        return (false);
    }

    final int getBaseAssetID() {
        if (adInfo != null) {
            return adInfo.baseAssetID;
        }
        return (0);
    }

    final YuMeControlBarInfo getControlBarInfo() {
        if (adInfo != null) {
            return adInfo.controlBarInfo;
        }
        return(null);
    }

    /**
     * Unlike the getters around it, this reads adInfo without a null check.
     */
    final boolean hasControlBar() {
        return(adInfo.controlBarInfo != null);
    }

    final List<YuMeImageInfo> getImagesList() {
        if (adInfo != null) {
            return adInfo.imagesList;
        }
        return(null);
    }

    /**
     * True only for an image ad with a timer that has no background image, is visible at start,
     * lasts exactly the base asset's duration, and keeps the default values: -1 for geometry,
     * position and z-index, BOTTOM_LEFT as its region and NONE as its overlay type.
     */
    final boolean hasBaseAssetTimerOverlay() {
        if ((adInfo != null) && (adInfo.eBaseAssetType == YuMeAssetType.IMAGE) && (adInfo.timersList != null)) {
            int size = adInfo.timersList.size();
            for (int i = 0; i < size; i++) {
                YuMeTimerInfo overlayTimer = adInfo.timersList.get(i);
                if (overlayTimer == null) {
                    continue;
                }
                if (overlayTimer.backgroundImgURL != null) {
                    continue;
                }
                if (!overlayTimer.bIsVisibleAtStart) {
                    continue;
                }
                if (overlayTimer.duration != adInfo.baseAssetDuration) {
                    continue;
                }
                if ((overlayTimer.heightPercent != -1) || (overlayTimer.widthPercent != -1) ||
                        (overlayTimer.xPercent != -1) || (overlayTimer.yPercent != -1)) {
                    continue;
                }
                if (overlayTimer.eRegion != YuMeImageRegion.BOTTOM_LEFT) {
                    continue;
                }
                if (overlayTimer.positionInRegion != -1) {
                    continue;
                }
                if ((overlayTimer.zIndex != -1) || (overlayTimer.eType != YuMeOverlayType.NONE)) {
                    continue;
                }
                return(true);
            }
        }
        return(false);
    }

    /**
     * Only an image base asset is released here; the handler is bound back to the activity only
     * when overlays are configured.
     */
    final void onPauseRequested() {
        // Release the active player
        if (this.imageHandler != null) {
            this.imageHandler.release();
        }

        // Bind this handler to the activity
        if (this.overlayHandler != null) {
            PlayController.playerActivity.bindHandler(this);
        }
    }

    /**
     * A paused image or video resumes; in any other state the asset goes through loadBaseAsset
     * again, which loads only if loadRequired is still set. MRAID and VPAID ads are not touched.
     */
    final void togglePlayPause() {
        if (this.imageHandler != null) {
            if (this.imageHandler.state == ImageState.PAUSED) {
                this.imageHandler.resume();
            } else {
                this.loadBaseAsset();
            }
        } else if (videoHandler != null) {
            if (this.videoHandler.state == PlaybackState.PAUSED) {
                this.videoHandler.resume();
            } else {
                this.loadBaseAsset();
            }
        }
    }

    public void handleBaseAssetStartedEvent() {
        if (this.overlayHandler != null) {
            this.overlayHandler.showControlBarAndOverlays();
        }        
    }

    public void setControlBarVisibility(boolean controlBarVisible, boolean animate, boolean extraVisible) {
        if (this.overlayHandler != null) {

            if (animate) {
                this.overlayHandler.fadeControlBar(controlBarVisible);
            } else {
                this.overlayHandler.setControlBarVisibility(controlBarVisible, extraVisible);
            }
            // Both static suppression flags are cleared after any explicit visibility change, but
            // only when an overlay manager exists.
            ImageHandler.controlBarSuppressed = VideoHandler.controlBarSuppressed = false;
        }       
    }

    public void setOverlaysVisibility(boolean visibility) {
        if (this.overlayHandler != null) {
            this.overlayHandler.setOverlayLayoutVisible(visibility);
        }
    }

    final boolean isOverlayShowing() {
        return((this.overlayHandler != null) && (this.overlayHandler.controlBar != null) && !this.overlayHandler.controlBar.hidden);
    }

    /**
     * Each supported orientation maps to an ActivityInfo constant only when it differs from the
     * activity's current requested orientation, and -1 means leave it unchanged. For example,
     * PORTRAIT_LANDSCAPE maps to SCREEN_ORIENTATION_SENSOR unless that is already requested, and
     * prepareOrientation runs before setOrientation.
     */
    final void applyOrientation() {
        if (adInfo == null) return;

        // Apply the orientation requested by the ad
        Activity activity = (Activity) PlayController.getContext();
        if (activity != null) {
            int currorientation = activity.getRequestedOrientation();
            int descriptororientation = -1;
            switch (adInfo.eBaseAssetOrientation)
            {
                case LANDSCAPE_ONLY:
                    descriptororientation = (currorientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : -1;
                    break;

                case PORTRAIT_ONLY:
                    descriptororientation = (currorientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : -1;
                    break;

                case PORTRAIT_LANDSCAPE:
                    descriptororientation = (currorientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : -1;
                    break;

                default:
                    descriptororientation = -1;
                    break;
            }

            if (descriptororientation != -1) {
                PlayController.prepareOrientation();
                this.playController.setOrientation(descriptororientation);
            }
        }
    }

    /**
     * Fits the asset into the player. For a 1280x720 player and a 640x480 asset that is not
     * stretched, it is centred at its own size: top=(720-480)/2=120, left=(1280-640)/2=320. A
     * 1920x800 asset has aspect 2.4, wider than 1.78, so it is fitted to the width:
     * height=800*(1280/1920)=533, top=(720-533)/2=93.
     */
    final void layoutBaseAsset(int baseassetwidth, int baseassetheight, boolean streched) {
        int newwidth = this.playController.getPlayerWidth();
        int newheight = this.playController.getPlayerHeight();
        int newtop = 0;
        int newleft = 0;
        // A zero or negative asset dimension skips fitting, so the asset fills the whole player at
        // the origin.
        if ((baseassetwidth > 0) && (baseassetheight > 0)) {
            double playerAspectRatio = (double) newwidth / (double) newheight;
            double assetAspectRatio = (double) baseassetwidth / (double)baseassetheight;
            if ((baseassetwidth < newwidth) && (baseassetheight < newheight) && !streched) {
                newtop = (int) (((double) newheight - (double) baseassetheight) / 2.0);
                newleft = (int) (((double) newwidth - (double)baseassetwidth) / 2.0);
                newwidth = baseassetwidth;
                newheight = baseassetheight;
            } else if (assetAspectRatio > playerAspectRatio) {
                int scaledheight = (int) ((double) baseassetheight * ((double) newwidth / (double)baseassetwidth));
                newtop = (int) (((double) newheight - (double) scaledheight) / 2.0);
                newheight = scaledheight;
            } else {
                int scaledwidth = (int) ((double) baseassetwidth * ((double) newheight / (double)baseassetheight));
                newleft = (int) (((double) newwidth - (double) scaledwidth) / 2.0);
                newwidth = scaledwidth;
            }
        }

        // Return the position
        this.baseAssetDisplayHeight = newheight;
        this.baseAssetDisplayWidth = newwidth;
        this.baseAssetX = newleft;
        this.baseAssetY = newtop;

        // Calculate the scale necessary for this to work
        this.baseAssetWidthScale = ((double)newwidth/(double)baseassetwidth);

        // Return if overlay is not configured
        if (this.overlayHandler == null) {
            return;
        }

        // Hide the overlays before they're relayed
        this.overlayHandler.setOverlaysVisible(false);
    }

    final boolean isVisibleToUser() {
        if (adLayout == null) {
            return(false);
        }
        if (adLayout.getVisibility() != View.VISIBLE) {
            return(false);
        }
        // When the root view holds focus, visibility depends on window focus; a visible layout
        // whose root lacks focus counts as visible.
        if (adLayout.getRootView().hasFocus()) {
            return(adLayout.getRootView().hasWindowFocus());
        }
        return(true);
    }

    public int getAdViewViewablePercentage() {
        int[] location = new int[2];
        // The view rectangle is the layout's position in its window and its size; the ad rectangle
        // is the stored base-asset position and display size from layoutBaseAsset.
        adLayout.getLocationInWindow(location);
        return( calculateAdViewViewablePercentage (
                location[0],
                location[1],
                adLayout.getWidth(),
                adLayout.getHeight(),
                baseAssetX,
                baseAssetY,
                baseAssetDisplayWidth,
                baseAssetDisplayHeight
        ));
    }

    /**
     * Calculate the viewable area given dimensions of view and ad
     * @param vX view left
     * @param vY view top
     * @param vW view width
     * @param vH view height
     * @param aX ad left
     * @param aY ad top
     * @param aW ad width
     * @param aH ad height
     * @return percentage of the ad area that is visible within the view
     */
    public int calculateAdViewViewablePercentage(int vX, int vY, int vW, int vH, int aX, int aY, int aW, int aH) {
        int dx = aX - vX;
        int dy = aY - vY;

        int visiblePercentage = 0;
        int w, h = 0;
        int leftAlignedWidth = 0;
        int rightAlignedWidth = 0;
        int topAlignedHeight = 0;
        int bottomAlignedHeight = 0;

        if ((aW == 0) || (aH == 0)){
            // nothing to be viewable if it has no dimensions
            return (0);
        }
        

        // Proceeds only when the two rectangles touch or overlap on both axes; otherwise the
        // result stays 0.
        if ((vX - aW <= aX) && (vX + vW >= aX) && (vY - aH <= aY) && (vY + vH >= aY)) {
            

            // On each axis the overlap length is measured from whichever rectangle starts later,
            // and clamped to the ad size or the view size.
            if (dy >= 0) {
                // ad top is lower than video top
                topAlignedHeight = vY + vH - aY;
                if (topAlignedHeight < 0) {
                    topAlignedHeight = 0;
                }
                if (topAlignedHeight > aH) {
                    topAlignedHeight = aH;
                }
            } else {
                // v top is lower than ad top
                bottomAlignedHeight = aY + aH - vY;
                if (bottomAlignedHeight > vH) {
                    bottomAlignedHeight = vH;
                }
            }
            h = (dy >= 0) ? topAlignedHeight : bottomAlignedHeight;
            if (dx >= 0) {
                // a left is more right than v left
                leftAlignedWidth = vX + vW - aX;
                if (leftAlignedWidth < 0) {
                    leftAlignedWidth = 0;
                }
                if (leftAlignedWidth > aW) {
                    leftAlignedWidth = aW;
                }
            } else {
                // v left is more right than a left
                rightAlignedWidth = aX + aW - vX;
                if (rightAlignedWidth > vW) {
                    rightAlignedWidth = vW;
                }
            }
            w = (dx >= 0) ? leftAlignedWidth : rightAlignedWidth;
            // Integer division truncates. For a 100x100 view at (0,0) and a 100x100 ad at (50,50),
            // the overlap is 50x50, giving 50*50*100/10000=25.
            visiblePercentage = (w * h * 100) / (aW * aH);
        }
        return visiblePercentage;
    }
}
