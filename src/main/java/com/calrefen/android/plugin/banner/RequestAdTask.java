package com.calrefen.android.plugin.banner;

import java.util.TimerTask;

/**
 * Shows the widget's rich media content once the request delay has passed.
 */
final class RequestAdTask extends TimerTask
{
    private final YuMeAdWidget widget;

    RequestAdTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        widget.showRichMediaAd();
    }
}
