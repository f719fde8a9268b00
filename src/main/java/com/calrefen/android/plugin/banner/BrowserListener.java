package com.calrefen.android.plugin.banner;

import android.content.DialogInterface;

/**
 * Tells the widget's listener when the internal browser is dismissed, and runs a refresh that
 * was blocked while it was open.
 */
final class BrowserListener implements DialogInterface.OnDismissListener
{
    private final YuMeAdWidget widget;

    BrowserListener(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if(widget.internalBrowserListener != null)
        {
            widget.internalBrowserListener.onInternalBrowserDismissed(widget);
        }

        if(widget.refreshBlocked)
        {
            widget.update();
        }
    }
}
