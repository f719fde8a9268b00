/*
 * Implements the YuMePlayerInterface calls the plug-in makes; most of them hand their work to the
 * main thread through onUi, where the current PlayHandler, built anew by each SetAdInfo, is
 * started, paused, resumed and released. Shared state sits in statics: pluginPlayerInterface for
 * reports back, playController with the ad layout and start-event timer, and PlayController's
 * activity, content layout and context. The calls are expected in the order constructor,
 * setParentView, SetAdInfo and StartPlay, then the video, overlay and pause calls, then StopPlay;
 * a new SetAdInfo first releases the previous handler. notifyFinished, also called by the video
 * and web handlers, reports the end of an asset to the plug-in.
 */
package com.calrefen.android.plugin.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.sdk.YuMeAdInfo;
import com.calrefen.android.plugin.sdk.YuMeAssetType;
import com.calrefen.android.plugin.sdk.YuMeClickType;
import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;
import com.calrefen.android.plugin.sdk.YuMePlayerEventType;
import com.calrefen.android.plugin.sdk.YuMePlayerInfo;
import com.calrefen.android.plugin.sdk.YuMePlayerInterface;
import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePluginPlayerInterface;
import com.calrefen.android.plugin.sdk.YuMeTransitionEffect;
import com.calrefen.android.sdk.YuMePlayerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The plug-in's own ad player. It renders image, MRAID and VPAID base assets, lays the overlays,
 * control bar and timer over any base asset (a video one is played by the video player and
 * handed over through VideoStarted), and reports timeline, click and playback events back
 * through the plug-in's YuMePluginPlayerInterface. View work runs on the main thread.
 */
public final class YuMePlayerInterfaceImpl implements YuMePlayerInterface {
    /**
     * Reported as the player version by YuMePlayer_GetPlayerInfo.
     */
    static final String VERSION = "1.0";
    /** Seconds a base asset may take to start before it ends TIMED_OUT. */
    static final int START_TIMEOUT_SEC = 15;

    /** The plug-in the player reports to. */
    static volatile YuMePluginPlayerInterface pluginPlayerInterface = null;
    /**
     * Replaced by each constructor; handlers and tasks reach it through this field, e.g.
     * RefreshTask.
     */
    static volatile PlayController playController = null;

    /**
     * YuMePlayer_GetSupportedMimeTypes hands out a copy, so callers get their own list.
     */
    private static final List<String> MIME_TYPES = Arrays.asList(
            "image/jpeg", "image/jpg", "image/png", "image/gif", "image/bmp",
            "text/html", "application/javascript", "application/x-javascript");

    private final Logger logger = Logger.getInstance();
    /**
     * Bound to the main looper; onUi posts here when called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written on the main thread but read directly on the caller's thread
     * by VideoCompleted and the viewability queries.
     */
    private volatile PlayHandler playHandler = null;
    /**
     * Set by PauseAd and cleared by ResumeAd, so each report goes out once per change; a new ad
     * resets it.
     */
    private volatile boolean paused = false;

    public YuMePlayerInterfaceImpl(YuMePluginPlayerInterface pluginPlayer) {
        // Static, so the latest instance's plug-in is the one every report goes to.
        pluginPlayerInterface = pluginPlayer;
        playController = new PlayController();
        // The activity is created on the main thread; until that runs, startPlay finds none and
        // reports FAILED.
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayController.playerActivity = new PlayerActivity();
            }
        });
    }

    /** The app's view the ads are shown in. */
    public void setParentView(FrameLayout parentView) {
        // The parent's context is taken only when none is set yet; setAdInfo later replaces it
        // with activityContext().
        PlayController.contentLayout = parentView;
        if ((parentView != null) && (PlayController.getContext() == null)) {
            PlayController.setContext(parentView.getContext());
        }
    }

    /** Ends the current base asset with the given status, reported to the plug-in. */
    static void notifyFinished(YuMePlaybackStatus status) {
        // Cancels the start-event timer that startPlay armed before the status is reported.
        PlayController controller = playController;
        if (controller != null) {
            controller.stopStartEventTimer();
        }
        try {
            if (pluginPlayerInterface != null) {
                // The second argument is always false here.
                pluginPlayerInterface.YuMePluginPlayer_PlaybackFinished(status, false);
            }
        } catch (YuMePluginException e) {
            e.printStackTrace();
        }
    }

    private void onUi(Runnable task) {
        // On the main thread the task runs at once; from other threads it is posted, after tasks
        // posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Prefers the plug-in's activity context and falls back to the parent view's; null when
     * neither exists.
     */
    private static Context activityContext() {
        Context context = null;
        if (pluginPlayerInterface != null) {
            context = pluginPlayerInterface.YuMePluginPlayer_GetActivityContext();
        }
        if ((context == null) && (PlayController.contentLayout != null)) {
            context = PlayController.contentLayout.getContext();
        }
        return context;
    }

    private static void ensureContext() {
        if (PlayController.getContext() == null) {
            PlayController.setContext(activityContext());
        }
    }

    // ------------------------------------------------------------------------------

    @Override
    public List<String> YuMePlayer_GetSupportedMimeTypes() throws YuMePlayerException {
        return new ArrayList<String>(MIME_TYPES);
    }

    @Override
    public int YuMePlayer_GetProgressiveDownloadTimeoutSec() throws YuMePlayerException {
        // The same 15 seconds as the start timeout.
        return START_TIMEOUT_SEC;
    }

    @Override
    public YuMePlayerInfo YuMePlayer_GetPlayerInfo() throws YuMePlayerException {
        YuMePlayerInfo info = new YuMePlayerInfo();
        info.width = playController.getPlayerWidth();
        info.height = playController.getPlayerHeight();
        info.version = VERSION;
        return info;
    }

    @Override
    public void YuMePlayer_SetAdInfo(final YuMeAdInfo adInfo, boolean bIsLinkedAd, boolean bRenderBaseAsset) throws YuMePlayerException {
        // Null is rejected on the caller's thread, before anything is posted, so the exception
        // reaches the caller.
        if (adInfo == null) {
            throw new YuMePlayerException("YuMePlayer_SetAdInfo(): no ad info.");
        }
        onUi(new Runnable() {
            @Override
            public void run() {
                setAdInfo(adInfo);
            }
        });
    }

    private void setAdInfo(YuMeAdInfo adInfo) {
        releaseHandler();
        Context context = activityContext();
        // Replaces the context on every SetAdInfo, even with null; on null the method returns with
        // playHandler already cleared, so a following StartPlay reports FAILED.
        PlayController.setContext(context);
        if (context == null) {
            logger.error("No activity context for the player.");
            return;
        }
        PlayController controller = playController;
        controller.mediaKind = toMediaKind(adInfo.eBaseAssetType);
        // Each ad gets a new ad layout; the previous one is detached by the task releaseHandler
        // posted.
        controller.adLayout = new FrameLayout(context);
        paused = false;
        playHandler = new PlayHandler(controller, controller.adLayout, adInfo);
        logger.info("Ad info set, base asset " + adInfo.baseAssetID + " (" + adInfo.eBaseAssetType + ")");
    }

    /**
     * null and types not listed become NONE.
     */
    private static MediaKind toMediaKind(YuMeAssetType type) {
        if (type == null) {
            return MediaKind.NONE;
        }
        switch (type) {
            case IMAGE: return MediaKind.IMAGE;
            case VIDEO: return MediaKind.VIDEO;
            case MRAID: return MediaKind.MRAID;
            case VPAID: return MediaKind.VPAID;
            default: return MediaKind.NONE;
        }
    }

    @Override
    public void YuMePlayer_StartPlay(final boolean bRenderBaseAsset) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                startPlay(bRenderBaseAsset);
            }
        });
    }

    private void startPlay(boolean bRenderBaseAsset) {
        PlayHandler handler = playHandler;
        PlayerActivity activity = PlayController.playerActivity;
        // Needs a completed SetAdInfo, the activity and setParentView; without them the asset ends
        // FAILED at once.
        if ((handler == null) || (activity == null) || (PlayController.contentLayout == null)) {
            logger.error("Cannot start play: no ad info or parent view.");
            notifyFinished(YuMePlaybackStatus.FAILED);
            return;
        }
        activity.bindHandler(handler);
        activity.attachLayout(playController.adLayout);
        // No start timer is armed on this path, since the video player reports its own start.
        if (!bRenderBaseAsset) {
            // The video player renders the base asset; the overlays follow on VideoStarted.
            return;
        }
        // Armed before loading, so a failed load below reaches notifyFinished, which cancels it
        // again.
        playController.startStartEventTimer(START_TIMEOUT_SEC);
        if (!handler.loadBaseAsset()) {
            logger.error("Base asset could not be loaded.");
            notifyFinished(YuMePlaybackStatus.FAILED);
        }
    }

    @Override
    public void YuMePlayer_StopPlay() throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                releaseHandler();
            }
        });
    }

    private void releaseHandler() {
        // The field is cleared first, so calls arriving from here on see no handler.
        final PlayHandler handler = playHandler;
        playHandler = null;
        // The timer is stopped even when there is no handler to release.
        playController.stopStartEventTimer();
        if (handler == null) {
            return;
        }
        final FrameLayout adLayout = playController.adLayout;
        // Release, overlay reset and orientation restore run now; only the removal of the layout
        // is deferred.
        handler.release();
        if (handler.overlayHandler != null) {
            handler.overlayHandler.reset();
        }
        PlayController.restoreOrientation();
        Runnable detach = new Runnable() {
            @Override
            public void run() {
                // Clears the bound handler only while it is still this one, so a handler bound
                // since then stays.
                if (PlayController.boundHandler == handler) {
                    PlayController.boundHandler = null;
                }
                if (adLayout != null) {
                    // Empties the ad layout, then takes it out of whatever parent holds it.
                    adLayout.removeAllViews();
                    if (adLayout.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                    }
                }
            }
        };
        // After the tasks release() posted, so the layout leaves the parent view last.
        if (PlayController.playerActivity != null) {
            PlayController.playerActivity.runOnUiThread(detach);
        } else {
            // Without an activity the layout is removed at once.
            detach.run();
        }
    }

    @Override
    public void YuMePlayer_PauseAd() throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                // A repeated PauseAd does nothing and reports PAUSE only once.
                if ((handler == null) || paused) {
                    return;
                }
                paused = true;
                handler.pause();
                reportPlayerEvent(YuMePlayerEventType.PAUSE);
            }
        });
    }

    @Override
    public void YuMePlayer_ResumeAd() throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if ((handler == null) || !paused) {
                    return;
                }
                paused = false;
                // Only an image or video left in PAUSED is toggled back; MRAID and VPAID views are
                // resumed directly below.
                if (((handler.imageHandler != null) && (handler.imageHandler.state == ImageState.PAUSED))
                        || ((handler.videoHandler != null) && (handler.videoHandler.state == PlaybackState.PAUSED))) {
                    handler.togglePlayPause();
                }
                if (handler.mraidHandler != null) {
                    handler.mraidHandler.resume();
                }
                if (handler.vpaidHandler != null) {
                    handler.vpaidHandler.resume();
                }
                // RESUME is reported even when nothing needed toggling.
                reportPlayerEvent(YuMePlayerEventType.RESUME);
            }
        });
    }

    private static void reportPlayerEvent(YuMePlayerEventType type) {
        try {
            if (pluginPlayerInterface != null) {
                pluginPlayerInterface.YuMePluginPlayer_PlayerEventOccured(type);
            }
        } catch (YuMePluginException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void YuMePlayer_VideoStarted(final RelativeLayout videoView) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                // Ignored unless the current ad has a video handler.
                if ((handler != null) && (handler.videoHandler != null)) {
                    handler.videoHandler.start(videoView);
                }
            }
        });
    }

    @Override
    public void YuMePlayer_VideoCompleted(final YuMePlaybackStatus playbackStatus) throws YuMePlayerException {
        // Runs on the caller's thread rather than through onUi; with no video handler the status
        // goes straight to the plug-in.
        PlayHandler handler = playHandler;
        if ((handler != null) && (handler.videoHandler != null)) {
            handler.videoHandler.complete(playbackStatus);
        } else {
            notifyFinished(playbackStatus);
        }
    }

    @Override
    public void YuMePlayer_ShowCountdown(int seconds, YuMeAssetType assetType) throws YuMePlayerException {
        // The text is built before posting, on the caller's thread.
        final String text = String.valueOf(seconds);
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if (handler == null) {
                    return;
                }
                // The overlay's timer takes the text first; the image shows it only when
                // updateTimerText returns false.
                if ((handler.overlayHandler != null) && handler.overlayHandler.updateTimerText(text)) {
                    return;
                }
                if (handler.imageHandler != null) {
                    handler.imageHandler.showCountdown(text);
                }
            }
        });
    }

    @Override
    public void YuMePlayer_ShowImage(final int imageId) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if ((handler != null) && (handler.overlayHandler != null)) {
                    handler.overlayHandler.showOverlay(imageId);
                }
            }
        });
    }

    @Override
    public void YuMePlayer_HideImage(final int imageId) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if ((handler != null) && (handler.overlayHandler != null)) {
                    handler.overlayHandler.hideOverlay(imageId);
                }
            }
        });
    }

    @Override
    public void YuMePlayer_SetControlBarVisibility(final boolean bVisibility, final boolean bAnimate, final boolean bShowExtraOverlay) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if (handler != null) {
                    handler.setControlBarVisibility(bVisibility, bAnimate, bShowExtraOverlay);
                }
            }
        });
    }

    @Override
    public void YuMePlayer_SetOverlaysVisibility(final boolean bVisibility) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if (handler != null) {
                    handler.setOverlaysVisibility(bVisibility);
                }
            }
        });
    }

    /** FLIP turns the ad layout edge-on and back, then reports the effect shown. */
    @Override
    public void YuMePlayer_ShowTransitionEffect(final YuMeTransitionEffect effect) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                // The ad layout is read when the task runs, so the layout current at that moment
                // is the one animated.
                final FrameLayout layout = playController.adLayout;
                final Runnable shown = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pluginPlayerInterface != null) {
                                pluginPlayerInterface.YuMePluginPlayer_TransitionEffectShown();
                            }
                        } catch (YuMePluginException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Effects other than FLIP, or no layout, are reported at once without animation.
                if ((effect != YuMeTransitionEffect.FLIP) || (layout == null)) {
                    shown.run();
                    return;
                }
                // The end action runs when the 250 ms turn to 90 degrees completes; resetting to 0
                // makes the layout face forward again before the report.
                layout.animate().rotationY(90f).setDuration(250L).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        layout.setRotationY(0f);
                        shown.run();
                    }
                });
            }
        });
    }

    /**
     * A linked slate: with ad info it replaces the current asset and starts; without, the
     * current one resumes with its overlays.
     */
    @Override
    public void YuMePlayer_ShowLinkedAd(int baseAssetID, YuMeAdInfo adInfo, boolean bRenderBaseAsset) throws YuMePlayerException {
        // Without ad info the overlays are shown and the ad resumes; both go through onUi, so they
        // run in this order.
        if (adInfo == null) {
            YuMePlayer_SetOverlaysVisibility(true);
            YuMePlayer_ResumeAd();
            return;
        }
        // Both calls go through onUi, so startPlay always runs after setAdInfo has built the new
        // handler, whether posted or run inline.
        YuMePlayer_SetAdInfo(adInfo, true, bRenderBaseAsset);
        YuMePlayer_StartPlay(bRenderBaseAsset);
    }

    @Override
    public void YuMePlayer_OpenClickURL(String url, String target, YuMeClickType clickType, String params) throws YuMePlayerException {
        // A url that cannot be opened becomes an exception for the caller.
        if (!PlayController.openUrl(url)) {
            throw new YuMePlayerException("YuMePlayer_OpenClickURL(): cannot open " + url);
        }
    }

    @Override
    public int YuMePlayer_GetAdViewViewablePercentage() throws YuMePlayerException {
        PlayHandler handler = playHandler;
        // 0 when no ad is loaded.
        return (handler != null) ? handler.getAdViewViewablePercentage() : 0;
    }

    @Override
    public boolean YuMePlayer_IsAdViewActive() throws YuMePlayerException {
        PlayHandler handler = playHandler;
        return (handler != null) && handler.isVisibleToUser();
    }

    /** Televisions have no calendar. */
    @Override
    public boolean YuMePlayer_IsCalendarOperationsSupported() throws YuMePlayerException {
        ensureContext();
        // ensureContext may fill in the context first; without any context the answer is false.
        return (PlayController.getContext() != null) && (playController.getDeviceType() != DeviceType.TELEVISION);
    }

    @Override
    public void YuMePlayer_AddEventToCalendar(final String icsUrl) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                PlayHandler handler = playHandler;
                if ((handler != null) && (handler.overlayHandler != null)) {
                    // Only the overlay handler can show the dialog; without one the request is
                    // dropped.
                    handler.overlayHandler.showCalendarDialog(icsUrl);
                }
            }
        });
    }

    @Override
    public void YuMePlayer_ShowSurvey(final String surveyUrl) throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Makes sure a context exists even when no SetAdInfo has run yet.
                ensureContext();
                playController.showSurvey(surveyUrl);
            }
        });
    }

    @Override
    public void YuMePlayer_CloseSurvey() throws YuMePlayerException {
        onUi(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the close, and each close uses a new SurveyHandler.
                playController.surveyShowing = false;
                new SurveyHandler().closeSurvey();
            }
        });
    }
}
