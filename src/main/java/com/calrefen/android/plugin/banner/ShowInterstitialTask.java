package com.calrefen.android.plugin.banner;

/**
 * Shows a loaded MRAID interstitial with its close button.
 */
final class ShowInterstitialTask implements Runnable
{
    private final YuMeAdWidget widget;

    ShowInterstitialTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        widget.showInterstitial();
    }
}
