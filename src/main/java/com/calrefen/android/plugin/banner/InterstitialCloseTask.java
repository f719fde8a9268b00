package com.calrefen.android.plugin.banner;

/**
 * The interstitial's auto close: closes it on the UI thread when its duration is over.
 */
final class InterstitialCloseTask implements Runnable
{
    private final YuMeAdWidget widget;

    InterstitialCloseTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        widget.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                widget.closeInterstitial();
            }
        });
    }
}
