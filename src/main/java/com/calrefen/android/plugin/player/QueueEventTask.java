package com.calrefen.android.plugin.player;

import java.util.ArrayList;

/**
 * Hands the playback times queued on the PlayerActivity to the bound handler, in order, on the
 * UI thread; handled times move to completedIndices.
 */
final class QueueEventTask implements Runnable {
    private final PlayerActivity activity;

    QueueEventTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<Integer> times;
        synchronized (activity) {
            if ((activity.pendingIndices == null) || activity.pendingIndices.isEmpty()) {
                return;
            }
            times = new ArrayList<Integer>(activity.pendingIndices);
            activity.pendingIndices.clear();
            if (activity.completedIndices == null) {
                activity.completedIndices = new ArrayList<Integer>();
            }
        }
        PlayHandler handler = PlayController.boundHandler;
        for (Integer time : times) {
            if (handler != null) {
                handler.handlePlaybackTime(time);
            }
            synchronized (activity) {
                activity.completedIndices.add(time);
            }
        }
    }
}
