/*
 * Posts an ad's activity launch and, once the launch happens, tells the optional activity listener
 * that the user is leaving the application.
 */
package com.calrefen.android.plugin.banner;

import android.content.Intent;

/**
 * Starts an activity for the ad only when canHandleIntent allows it.
 */
final class StartActivityRunnable implements Runnable {

    private AdWidgetHolder holder;
    private Intent intent;

    StartActivityRunnable(final AdWidgetHolder holder, final Intent intent) {
        this.holder = holder;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // When canHandleIntent refuses, nothing starts and no listener is called.
        if (this.holder.widget.canHandleIntent(this.intent)) {
            this.holder.widget.getContext().startActivity(this.intent);

            if (this.holder.widget.activityListener != null) {
                this.holder.widget.activityListener.onLeavingApplication(
                                                            this.holder.widget);
            }
        }
    }

}
