/*
 * Receives the result message of a picture fetch on the main looper. A LOADED message holding a
 * Bitmap is saved by a SavePictureTask on the shared executor; anything else, a FAILED message or
 * a GIF that arrived as an AdImage, is reported to the ad as a download error.
 */
package com.calrefen.android.plugin.banner;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the picture an MRAID ad asked to store, and stores it on the executor.
 */
final class AdWidgetOwner extends Handler
{
    final AdWidgetHolder holder;

    AdWidgetOwner(AdWidgetHolder holder)
    {
        super(Looper.getMainLooper());

        this.holder = holder;
    }

    @Override
    public void handleMessage(Message message)
    {
        if(message.what == ImageRequestTask.LOADED && message.obj instanceof Bitmap)
        {
            ExecutorHolder.getExecutor().execute(new SavePictureTask(this, (Bitmap)message.obj));
        }
        else
        {
            holder.widget.sendErrorMessage("Error downloading picture.", "storepicture");
        }
    }
}
