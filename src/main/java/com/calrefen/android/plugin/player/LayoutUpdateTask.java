/*
 * Sizes the ad layout to the surface layout, brings it in front of its siblings and has the bound
 * handler's overlays placed again. It changes views, so it must run on the UI thread.
 */
package com.calrefen.android.plugin.player;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Lays the ad layout over the active surface (the video player's layout): same size, in front of
 * it, and re-places the bound handler's overlays.
 */
final class LayoutUpdateTask implements Runnable {
    private final PlayerActivity activity;
    private final RelativeLayout surfaceLayout;
    private final FrameLayout adLayout;

    LayoutUpdateTask(PlayerActivity activity, RelativeLayout surfaceLayout, FrameLayout adLayout) {
        this.activity = activity;
        this.surfaceLayout = surfaceLayout;
        this.adLayout = adLayout;
    }

    @Override
    public void run() {
        if (adLayout == null) {
            return;
        }
        if (surfaceLayout != null) {
            ViewGroup.LayoutParams surfaceParams = surfaceLayout.getLayoutParams();
            ViewGroup.LayoutParams adParams = adLayout.getLayoutParams();
            // Copies the layout parameter values, which may be MATCH_PARENT or WRAP_CONTENT
            // constants rather than pixels; skipped when either view has no parameters yet.
            if ((surfaceParams != null) && (adParams != null)) {
                adParams.width = surfaceParams.width;
                adParams.height = surfaceParams.height;
                adLayout.setLayoutParams(adParams);
            }
        }
        // Reorders the parent's children so the ad layout is drawn over the surface.
        if (adLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) adLayout.getParent()).bringChildToFront(adLayout);
        }
        // Read once into a local because the volatile field may change while this runs.
        PlayHandler handler = PlayController.boundHandler;
        if ((handler != null) && (handler.overlayHandler != null)) {
            handler.overlayHandler.onPlayerResized();
        }
        activity.logger.debug("Ad layout updated over the surface.");
    }
}
