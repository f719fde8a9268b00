/*
 * Runs on a GifImageView's animation thread.
 */
package com.calrefen.android.plugin.player;

import android.graphics.Bitmap;

/**
 * Animation loop of a GifImageView: renders the next frame and posts it to the view until
 * animating is cleared.
 */
final class GifRunnable implements Runnable {
    private final GifImageView view;

    GifRunnable(GifImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The decoder is read once, so a later change to view.decoder does not affect a loop that
        // is already running.
        GifDecoder decoder = view.decoder;
        if (decoder == null) {
            return;
        }
        int time = 0;
        while (view.animating) {
            final Bitmap frame = decoder.getFrame(time);
            if (frame != null) {
                // Frames are rendered on this thread but set on the UI thread through post, since
                // views may only be changed there.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(frame);
                    }
                });
            }
            // A still image (duration 0) shows one frame and ends the loop.
            if (decoder.getDuration() <= 0) {
                break;
            }
            // stopAnimation interrupts the sleep, which ends the loop even before animating is
            // read again.
            try {
                Thread.sleep(GifDecoder.DEFAULT_DELAY_MS);
            } catch (InterruptedException e) {
                break;
            }
            // Time advances by a fixed 100 ms; getFrame wraps it, so at a 250 ms duration the time
            // 300 shows the frame at 50.
            time += GifDecoder.DEFAULT_DELAY_MS;
        }
    }
}
