package com.calrefen.android.plugin.banner;

/**
 * Lets YuMeAdWidget.showUrl be posted as a Runnable with the captured url.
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
        YuMeAdWidget.showUrl(this.holder.widget, this.url);
    }

}
