package com.calrefen.android.plugin.player;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Activity for layout operations in the main thread
 * 
 */
final class PlayerActivity extends Activity {
    Logger logger = Logger.getInstance();
    boolean bindPending = false;
    volatile ArrayList<Integer> pendingIndices;
    volatile ArrayList<Integer> completedIndices;

    /**
     * Local wrapping of the runOnUiThread to enable it to be synchronized
     * 
     * @param message
     */
    public final synchronized void showMessage(String message) {
        // synchronized only orders the posting; the task itself runs later on the UI thread.
        runOnUiThread(new MessageTask(message));
    }

    /**
     * Local wrapping of the runOnUiThread to enable it to be synchronized
     * 
     * @param adLayout
     * @param activeSurfaceLayout
     */
    public final synchronized void updateLayout(FrameLayout adLayout, RelativeLayout activeSurfaceLayout) {
        runOnUiThread(new LayoutUpdateTask(this, activeSurfaceLayout, adLayout));
    }

    /**
     * Local wrapping of the runOnUiThread to enable it to be synchronized, attaching the adlayout
     * to the PlayerActivity
     * 
     * @param adLayout
     */
    public final synchronized void attachLayout(FrameLayout adLayout) {
        runOnUiThread(new FrameAttachTask(this, adLayout));
    }

    /**
     * Queue up a value for handling on the UI thread.
     * 
     * @param time
     */
    final synchronized void queueEvent(int time) {
        try {
            // The list is created on first use. Each call adds one value and posts one task.
            if (pendingIndices == null) {
                pendingIndices = new ArrayList<Integer>();
            }
            pendingIndices.add(time);
            runOnUiThread(new QueueEventTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind the given handler to the PlayerActivity on the UI thread.
     * 
     * @param activePlayerHandler
     */
    final void bindHandler(PlayHandler activePlayerHandler) {
        try {
            // Set before posting, so it is already true when the bind task runs. Unlike the other
            // posting methods, this one is not synchronized.
            this.bindPending = true;

            runOnUiThread(new BindHandlerTask(this, activePlayerHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshView() {
        runOnUiThread(new RefreshTask(this));
    }
}
