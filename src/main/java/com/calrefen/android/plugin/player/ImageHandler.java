/*
 * Shows a still image as the base asset and drives its timed progress reports. load decodes a
 * local file at once, or fetches a remote one on a PlayerImage thread and posts the bitmap to the
 * main thread. show then sizes the view through PlayHandler, adds it behind the other children of
 * the ad layout and starts a one-second Timer. tick counts seconds against the ad's
 * baseAssetDuration and reports the quartiles and completion. pause and resume only switch state,
 * so ticks that come while PAUSED are dropped. loadId is raised by both load and release, so a
 * bitmap from an earlier load that arrives late is ignored.
 */
package com.calrefen.android.plugin.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows an image base asset for its duration. Once the image is on screen the start (0 %) is
 * reported, then one playback time per second (through the PlayerActivity, so on the UI thread)
 * and the 25/50/75 % marks; at the end 100 % and a COMPLETED playback. A pause stops the clock.
 */
final class ImageHandler {
    /** Cleared by PlayHandler.setControlBarVisibility; the player neither reads nor sets it otherwise. */
    static volatile boolean controlBarSuppressed = false;

    /**
     * Marks reported in this order by tick; 0 % is reported in show and 100 % at completion.
     */
    private static final int[] QUARTILES = {25, 50, 75};

    private final Logger logger = Logger.getInstance();
    private final PlayHandler playHandler;
    private final FrameLayout adLayout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile because tick reads it on the Timer thread while the other methods write it from
     * other threads.
     */
    volatile ImageState state = ImageState.IDLE;

    private ImageView imageView;
    private TextView countdownView;
    private Timer clock;
    private int elapsed;
    private int quartileIndex;
    /**
     * Generation counter: each load captures its value, and show discards any bitmap whose id no
     * longer matches.
     */
    private int loadId;

    ImageHandler(PlayHandler playHandler, PlayController playController, FrameLayout adLayout) {
        this.playHandler = playHandler;
        this.adLayout = adLayout;
    }

    /**
     * Starts loading the image: a local file at once, a remote one on a background thread.
     * False when there is nothing to load into.
     */
    boolean load(final String url) {
        // Returns without touching state or the current image.
        if ((url == null) || (adLayout == null) || (PlayController.getContext() == null)) {
            return false;
        }
        // Clears the previous image and stops its clock before the new load begins.
        release();
        state = ImageState.LOADING;
        // Example: loadId 3 becomes 4 in release and 5 here; a later release makes it 6, so the
        // pending show(bitmap, 5) returns early.
        final int id = ++loadId;
        if (StringUtils.isLocalPath(url)) {
            // A local file is shown synchronously on the caller's thread; decodeFile returns null
            // for a missing or unreadable file, which takes the failure path.
            show(BitmapFactory.decodeFile(StringUtils.toLocalPath(url)), id);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The response code is not needed here; fetch logs failures itself and returns
                    // null, which show treats as a failed load.
                    byte[] data = PlayController.httpModule.fetch(url, new int[1]);
                    final Bitmap bitmap = (data != null) ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(bitmap, id);
                        }
                    });
                }
            }, "PlayerImage").start();
        }
        return true;
    }

    private void show(Bitmap bitmap, int id) {
        // Drops stale loads, and loads whose state was changed by release in the meantime.
        if ((id != loadId) || (state != ImageState.LOADING)) {
            return;
        }
        if (bitmap == null) {
            logger.error("Image base asset could not be loaded.");
            state = ImageState.FAILED;
            // State becomes FAILED and no clock starts, so the failure is reported only once.
            YuMePlayerInterfaceImpl.notifyFinished(YuMePlaybackStatus.FAILED);
            return;
        }
        // Given the bitmap's size before the display size and position fields below are read.
        playHandler.layoutBaseAsset(bitmap.getWidth(), bitmap.getHeight(), false);

        imageView = new ImageView(PlayController.getContext());
        // FIT_XY stretches the bitmap to the computed box whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playHandler.baseAssetDisplayWidth, playHandler.baseAssetDisplayHeight);
        params.leftMargin = playHandler.baseAssetX;
        params.topMargin = playHandler.baseAssetY;
        // Index 0 puts the image behind every existing child of the ad layout, such as the
        // overlays.
        adLayout.addView(imageView, 0, params);
        imageView.setOnTouchListener(new BaseAssetTouchListener(PlayController.getContext(), playHandler));

        if (playHandler.hasBaseAssetTimerOverlay()) {
            countdownView = new TextView(PlayController.getContext());
            countdownView.setTextColor(Color.WHITE);
            countdownView.setBackgroundColor(Color.argb(128, 0, 0, 0));
            countdownView.setTypeface(null, Typeface.BOLD);
            countdownView.setPadding(8, 4, 8, 4);
            FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            // Added last, with no index, so it sits on top in the bottom-left corner; its text
            // comes through showCountdown.
            adLayout.addView(countdownView, countdownParams);
        }
        if (playHandler.overlayHandler != null) {
            // The base asset's box has changed, so overlays placed relative to it are laid out
            // again.
            playHandler.overlayHandler.onPlayerResized();
        }

        state = ImageState.SHOWING;
        elapsed = 0;
        quartileIndex = 0;
        // 0 % is reported before the clock starts, so the start always comes before the first
        // tick.
        playHandler.handlePlaybackPercentage(0);
        startClock();
    }

    private void startClock() {
        clock = new Timer("PlayerImageClock");
        // First tick after one second, then once a second, so elapsed equals the whole seconds
        // shown; tick runs on the Timer's thread, not the UI thread.
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000L, 1000L);
    }

    private void tick() {
        // Paused, completed or released: the tick is dropped and elapsed stays frozen.
        if (state != ImageState.SHOWING) {
            return;
        }
        // At least 1, so the division below is safe and a zero or negative duration completes on
        // the first tick.
        int duration = Math.max(1, playHandler.getAdInfo().baseAssetDuration);
        elapsed++;
        if (PlayController.playerActivity != null) {
            PlayController.playerActivity.queueEvent(elapsed);
        }
        // Example with duration 10: elapsed 3 gives 30 %, which reports 25. With duration 2,
        // elapsed 1 gives 50 % and the loop reports both 25 and 50 in one tick, so no mark is
        // skipped.
        int percent = (elapsed * 100) / duration;
        while ((quartileIndex < QUARTILES.length) && (percent >= QUARTILES[quartileIndex])) {
            playHandler.handlePlaybackPercentage(QUARTILES[quartileIndex++]);
        }
        // COMPLETED is set before the clock stops, so any later tick sees a state other than
        // SHOWING.
        if (elapsed >= duration) {
            state = ImageState.COMPLETED;
            stopClock();
            playHandler.handlePlaybackPercentage(100);
            YuMePlayerInterfaceImpl.notifyFinished(YuMePlaybackStatus.COMPLETED);
        }
    }

    /** Text of the asset's own countdown (the default timer); false when it has none. */
    boolean showCountdown(String text) {
        // False before show, after release, or when the asset has no timer overlay.
        if (countdownView == null) {
            return false;
        }
        countdownView.setText(text);
        return true;
    }

    void pause() {
        if (state == ImageState.SHOWING) {
            state = ImageState.PAUSED;
        }
    }

    void resume() {
        if (state == ImageState.PAUSED) {
            state = ImageState.SHOWING;
        }
    }

    private void stopClock() {
        // Takes the timer out of the field first; cancel may be called from inside tick on the
        // Timer thread, where the running task finishes and no further ones run.
        Timer t = clock;
        clock = null;
        if (t != null) {
            t.cancel();
        }
    }

    /** Stops the clock and takes the image off; a later load shows it again from the start. */
    void release() {
        stopClock();
        // Makes any fetch still in flight stale, so its show call does nothing.
        loadId++;
        if (imageView != null) {
            adLayout.removeView(imageView);
            imageView = null;
        }
        if (countdownView != null) {
            adLayout.removeView(countdownView);
            countdownView = null;
        }
        state = ImageState.IDLE;
        // Tells the PlayHandler that the asset must be loaded again before it can be shown.
        playHandler.loadRequired = true;
    }
}
