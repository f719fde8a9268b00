package com.calrefen.android.plugin.banner;

/**
 * Lets YuMeAdWidget.openUrlDirect be posted with the captured url and false as its flag.
 */
final class OpenUrlRunnable implements Runnable {

    private AdWidgetHolder holder;
    private String url;

    OpenUrlRunnable(final AdWidgetHolder holder, final String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public final void run() {
        YuMeAdWidget.openUrlDirect(this.holder.widget, this.url, false);
    }

}
