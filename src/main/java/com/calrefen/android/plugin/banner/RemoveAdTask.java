package com.calrefen.android.plugin.banner;

/**
 * Removes the widget's content and tells the request listener.
 */
final class RemoveAdTask implements Runnable
{
    private final YuMeAdWidget widget;

    RemoveAdTask(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void run()
    {
        widget.removeContent();

        if(widget.requestListener != null)
        {
            widget.requestListener.onAdRemoved(widget);
        }
    }
}
