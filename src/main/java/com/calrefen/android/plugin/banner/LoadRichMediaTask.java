package com.calrefen.android.plugin.banner;

/**
 * Loads the rich media content as a VPAID or an MRAID ad, by the widget's ad type.
 */
final class LoadRichMediaTask implements Runnable
{
    private final YuMeAdWidget widget;

    LoadRichMediaTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        if("vpaid".equalsIgnoreCase(widget.adType))
        {
            widget.loadVpaidAd();
        }
        else
        {
            widget.loadMraidAd();
        }
    }
}
