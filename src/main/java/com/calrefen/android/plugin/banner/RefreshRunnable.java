/*
 * Wraps the widget's refreshAd call so that it can be posted or scheduled as a Runnable.
 */
package com.calrefen.android.plugin.banner;

final class RefreshRunnable implements Runnable {

    private AdWidgetHolder holder;

    RefreshRunnable(final AdWidgetHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.widget.refreshAd();
    }

}
