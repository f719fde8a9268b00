package com.calrefen.android.plugin.banner;

/**
 * The periodic update: refreshes the ad on the UI thread.
 */
final class UpdateTask implements Runnable
{
    private final YuMeAdWidget widget;

    UpdateTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        widget.runOnUiThread(new RefreshRunnable((AdWidgetHolder)widget.bridgeListener));
    }
}
