package com.calrefen.android.plugin.banner;

/**
 * Runs a widget task on the UI thread, logging what it throws instead of ending the app.
 */
final class UiThreadRunnable implements Runnable
{
    private final Runnable task;

    UiThreadRunnable(Runnable task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        try
        {
            task.run();
        }
        catch(RuntimeException e)
        {
            YuMeAdWidget.logger.logError("Ad task failed: " + e);
        }
    }
}
