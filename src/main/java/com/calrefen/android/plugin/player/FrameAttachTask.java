package com.calrefen.android.plugin.player;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts the ad layout into the content layout (the parent view the app gave), filling it and on
 * top of its other children.
 */
final class FrameAttachTask implements Runnable {
    private final PlayerActivity activity;
    private final FrameLayout adLayout;

    FrameAttachTask(PlayerActivity activity, FrameLayout adLayout) {
        this.activity = activity;
        this.adLayout = adLayout;
    }

    @Override
    public void run() {
        FrameLayout content = PlayController.contentLayout;
        if ((content == null) || (adLayout == null)) {
            return;
        }
        if (adLayout.getParent() != content) {
            if (adLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) adLayout.getParent()).removeView(adLayout);
            }
            content.addView(adLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adLayout.bringToFront();
        activity.logger.debug("Ad layout attached.");
    }
}
