package com.calrefen.android.plugin.player;

/**
 * Makes the given PlayHandler the one the PlayerActivity's tasks work on.
 */
final class BindHandlerTask implements Runnable {
    private final PlayerActivity activity;
    private final PlayHandler handler;

    BindHandlerTask(PlayerActivity activity, PlayHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        PlayController.boundHandler = handler;
        activity.bindPending = false;
    }
}
