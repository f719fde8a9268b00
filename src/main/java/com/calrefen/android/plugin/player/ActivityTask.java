package com.calrefen.android.plugin.player;

/**
 * Base asset started: stops the start timer, shows the bound handler's control bar and overlays
 * and brings the ad layout to the front.
 */
final class ActivityTask implements Runnable {
    private final PlayerActivity activity;

    ActivityTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayHandler handler = PlayController.boundHandler;
        if (handler != null) {
            handler.handleBaseAssetStartedEvent();
        }
        PlayController controller = YuMePlayerInterfaceImpl.playController;
        if (controller != null) {
            controller.stopStartEventTimer();
        }
        if ((controller != null) && (controller.adLayout != null)) {
            controller.adLayout.bringToFront();
        }
    }
}
