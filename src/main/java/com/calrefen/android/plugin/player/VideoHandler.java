/*
 * The video player plays the base asset itself; this class reacts to its start and end calls and,
 * in between, runs a 500 ms timer that reads the position and duration from the plug-in. start
 * lays the ad layout over the video layout, attaches touch handling, sets up the overlays and
 * reports 0 %. Each poll queues every whole second passed on the PlayerActivity and reports any
 * 25/50/75 % marks reached. complete cancels the timer, then reports the marks still due and 100 %
 * on COMPLETED before telling the plug-in the asset finished. pause and resume only change state,
 * which makes polls skip while paused.
 */
package com.calrefen.android.plugin.player;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;
import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePluginPlayerInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Follows a video base asset that the video player plays. When the video starts, the ad layout is
 * laid over the video's layout, the overlays are set up and the start (0 %) is reported; then the
 * video's position is polled (through the plug-in, in ms) for the playback seconds and the
 * 25/50/75 % marks. The video's end reports 100 % and the playback status.
 */
final class VideoHandler {
    /** Cleared by PlayHandler.setControlBarVisibility; the player neither reads nor sets it otherwise. */
    static volatile boolean controlBarSuppressed = false;

    /**
     * Reported in this order through quartileIndex, each at most once between one start and the
     * next.
     */
    private static final int[] QUARTILES = {25, 50, 75};
    /**
     * Serves as both the first delay and the period, so the first poll comes 500 ms after start.
     */
    private static final long POLL_MS = 500L;

    private final Logger logger = Logger.getInstance();
    private final PlayHandler playHandler;
    private final FrameLayout adLayout;
    /**
     * Whole seconds; poll falls back to this when the plug-in reports no positive duration.
     */
    private final int durationSec;

    /**
     * Volatile because start and complete write it on the calling thread while poll reads it on
     * the timer's thread.
     */
    volatile PlaybackState state = PlaybackState.IDLE;

    private Timer poller;
    private int lastSecond;
    private int quartileIndex;

    VideoHandler(PlayHandler playHandler, PlayController playController, FrameLayout adLayout, int durationSec) {
        this.playHandler = playHandler;
        this.adLayout = adLayout;
        this.durationSec = durationSec;
    }

    /** UI thread: the video player has started; videoLayout is the layout it plays in. */
    void start(RelativeLayout videoLayout) {
        // Runs only from IDLE, so a repeated VideoStarted is ignored; release returns PLAYING or
        // PAUSED to IDLE, but a finished video stays ended.
        if (state != PlaybackState.IDLE) {
            return;
        }
        state = PlaybackState.PLAYING;
        lastSecond = 0;
        quartileIndex = 0;

        YuMePluginPlayerInterface plugin = YuMePlayerInterfaceImpl.pluginPlayerInterface;
        // Stays {0, 0} when there is no plug-in or the call throws, and layoutBaseAsset then gets
        // zeros.
        int[] resolution = new int[2];
        int durationMs = -1;
        try {
            if (plugin != null) {
                plugin.YuMePluginPlayer_GetVideoResolution(resolution);
                durationMs = plugin.YuMePluginPlayer_GetDuration();
                if (durationMs > 0) {
                    // The plug-in reports milliseconds and takes back whole seconds, e.g. 30500 ms
                    // becomes 30.
                    plugin.YuMePluginPlayer_SetBaseAssetDuration(durationMs / 1000);
                }
            }
        } catch (YuMePluginException e) {
            e.printStackTrace();
        }
        playHandler.layoutBaseAsset(resolution[0], resolution[1], false);
        if (PlayController.playerActivity != null) {
            PlayController.playerActivity.updateLayout(adLayout, videoLayout);
        }
        if (adLayout != null) {
            adLayout.setOnTouchListener(new BaseAssetTouchListener(PlayController.getContext(), playHandler));
        }
        if (playHandler.overlayHandler != null) {
            playHandler.overlayHandler.setUp();
        }

        // 0 % is reported before the timer exists, so it always comes before any quartile.
        playHandler.handlePlaybackPercentage(0);

        // Timer runs poll on its own thread, not on the UI thread.
        poller = new Timer("PlayerVideoPoll");
        poller.schedule(new TimerTask() {
            @Override
            public void run() {
                poll();
            }
        }, POLL_MS, POLL_MS);
    }

    private void poll() {
        if (state != PlaybackState.PLAYING) {
            return;
        }
        YuMePluginPlayerInterface plugin = YuMePlayerInterfaceImpl.pluginPlayerInterface;
        if (plugin == null) {
            return;
        }
        int position;
        int duration;
        try {
            position = plugin.YuMePluginPlayer_GetCurrentPosition();
            duration = plugin.YuMePluginPlayer_GetDuration();
        } catch (YuMePluginException e) {
            return;
        }
        // Falls back to durationSec in ms; if that is also 0 or the position is negative, this
        // tick reports nothing.
        if (duration <= 0) {
            duration = durationSec * 1000;
        }
        if ((position < 0) || (duration <= 0)) {
            return;
        }
        int second = position / 1000;
        // Catches up skipped seconds: with lastSecond 3 and position 5200 ms, second is 5 and both
        // 4 and 5 are queued.
        while (lastSecond < second) {
            lastSecond++;
            if (PlayController.playerActivity != null) {
                PlayController.playerActivity.queueEvent(lastSecond);
            }
        }
        // The long product avoids int overflow; e.g. 15000 of 60000 ms gives 25 and fires the 25 %
        // mark.
        fireQuartiles((int) ((position * 100L) / duration));
    }

    private void fireQuartiles(int percent) {
        // Reports every mark reached since the last poll, so a jump from 20 % to 80 % reports 25,
        // 50 and 75 in order.
        while ((quartileIndex < QUARTILES.length) && (percent >= QUARTILES[quartileIndex])) {
            playHandler.handlePlaybackPercentage(QUARTILES[quartileIndex++]);
        }
    }

    /** The video player reported its end: marks left are reported, then the status. */
    void complete(YuMePlaybackStatus status) {
        // An ended video ignores further end calls.
        if ((state == PlaybackState.COMPLETED) || (state == PlaybackState.FAILED)) {
            return;
        }
        // Timer stops first so no poll reports marks after the end.
        stopPolling();
        if (status == YuMePlaybackStatus.COMPLETED) {
            state = PlaybackState.COMPLETED;
            // Reports any of 25/50/75 not yet sent, so the marks still arrive in order before 100.
            fireQuartiles(100);
            playHandler.handlePlaybackPercentage(100);
        } else {
            state = PlaybackState.FAILED;
            logger.error("Video base asset ended with status " + status);
        }
        YuMePlayerInterfaceImpl.notifyFinished(status);
    }

    void pause() {
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSED;
        }
    }

    void resume() {
        if (state == PlaybackState.PAUSED) {
            state = PlaybackState.PLAYING;
        }
    }

    private void stopPolling() {
        Timer t = poller;
        // Field is cleared before cancel, so a second call does nothing.
        poller = null;
        if (t != null) {
            t.cancel();
        }
    }

    void release() {
        stopPolling();
        if (adLayout != null) {
            adLayout.setOnTouchListener(null);
        }
        // COMPLETED and FAILED are kept, which keeps both start and complete from running again.
        if ((state == PlaybackState.PLAYING) || (state == PlaybackState.PAUSED)) {
            state = PlaybackState.IDLE;
        }
    }
}
