package com.calrefen.android.plugin.banner;

/**
 * Lets YuMeAdWidget.openSecondaryExpand be posted as a Runnable with the captured url.
 */
final class ShowUrlRunnable implements Runnable {

    private AdWidgetHolder holder;
    private String url;

    ShowUrlRunnable(final AdWidgetHolder holder, final String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public final void run() {
        this.holder.widget.openSecondaryExpand(this.url);
    }

}
