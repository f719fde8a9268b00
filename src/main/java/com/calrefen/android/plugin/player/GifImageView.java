package com.calrefen.android.plugin.player;

import android.content.Context;
import android.widget.ImageView;

/**
 * An overlay ImageView that can play an animated GIF on its own thread (see GifRunnable).
 */
final class GifImageView extends ImageView {
    volatile Thread animationThread;
    volatile GifDecoder decoder;
    volatile boolean animating;

    GifImageView(Context context) {
        super(context);
    }

    void stopAnimation() {
        this.animating = false;
        Thread thread = this.animationThread;
        if (thread != null) {
            thread.interrupt();
            this.animationThread = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
