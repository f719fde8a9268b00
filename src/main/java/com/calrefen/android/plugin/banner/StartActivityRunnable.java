package com.calrefen.android.plugin.banner;

import android.content.Intent;

/**
 * Starts an activity for the ad only when canStartIntent allows it.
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
        if (YuMeAdWidget.canStartIntent(this.holder.widget, this.intent)) {
            this.holder.widget.getContext().startActivity(this.intent);

            // The leave-application listener is told only after startActivity returns without
            // throwing, and never when the intent was refused.
            if (this.holder.widget.leaveAppListener != null) {
                this.holder.widget.leaveAppListener.onLeavingApplication(
                                                            this.holder.widget);
            }
        }
    }

}
