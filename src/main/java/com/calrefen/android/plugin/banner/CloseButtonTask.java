package com.calrefen.android.plugin.banner;

/**
 * Loads the close button on the UI thread once its delay is over.
 */
final class CloseButtonTask implements Runnable
{
    private final YuMeAdWidget widget;

    CloseButtonTask(YuMeAdWidget widget)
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
                widget.loadCloseButton();
            }
        });
    }
}
