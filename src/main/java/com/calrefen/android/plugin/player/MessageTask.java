package com.calrefen.android.plugin.player;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user on the UI thread.
 */
final class MessageTask implements Runnable {
    private final String message;

    MessageTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        Context context = PlayController.getContext();
        if ((context != null) && (message != null)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
