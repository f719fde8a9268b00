package com.calrefen.android.plugin.banner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The background executor shared by all widgets (image fetches, delayed and periodic tasks).
 */
final class ExecutorHolder
{
    private static ScheduledExecutorService executor = null;

    static synchronized ScheduledExecutorService getExecutor()
    {
        if(executor == null)
        {
            // Daemon threads, so pending ad tasks never keep the process alive
            executor = Executors.newScheduledThreadPool(2, new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable task)
                {
                    Thread thread = new Thread(task, "YuMeAdWidget");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        return executor;
    }
}
