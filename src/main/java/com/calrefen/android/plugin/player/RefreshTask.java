package com.calrefen.android.plugin.player;

/**
 * Refreshes the player's views: takes a finished survey off the screen and re-places the overlays.
 */
final class RefreshTask implements Runnable {
    private final PlayerActivity activity;

    RefreshTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayController controller = YuMePlayerInterfaceImpl.playController;
        if (controller != null) {
            controller.refreshLayout();
        }
        activity.logger.debug("Player view refreshed.");
    }
}
