package com.calrefen.android.plugin.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the image ad's fetch result on the UI thread: shows it, or reports the failure.
 */
final class ImageRequestListener extends Handler
{
    private final YuMeAdWidget widget;

    ImageRequestListener(YuMeAdWidget widget)
    {
        super(Looper.getMainLooper());

        this.widget = widget;
    }

    @Override
    public void handleMessage(Message message)
    {
        if(message.what == ImageRequestTask.LOADED)
        {
            widget.showImageAd(message.obj);
        }
        else if(widget.requestListener != null)
        {
            widget.requestListener.onFailedToReceiveAd(widget, (Exception)message.obj);
        }
    }
}
