package com.calrefen.android.plugin.banner;

/**
 * Lets YuMeAdWidget.openUrl be posted with the captured url, opened directly (not external,
 * not offered to the activity listener).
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
        this.holder.widget.openUrl(this.url, false, false);
    }

}
