package com.calrefen.android.plugin.banner;

/**
 * Shows a loaded VPAID interstitial. It gets no close button: the unit ends it by stopping or
 * skipping.
 */
final class ShowVpaidInterstitialTask implements Runnable
{
    private final YuMeAdWidget widget;

    ShowVpaidInterstitialTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        widget.interstitialDialog.show();
    }
}
