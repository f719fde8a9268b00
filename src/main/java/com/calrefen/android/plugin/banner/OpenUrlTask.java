package com.calrefen.android.plugin.banner;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url for the ad: web urls in the internal browser when it is used, everything else
 * (and urls marked external) through an activity.
 */
final class OpenUrlTask implements Runnable
{
    private final YuMeAdWidget widget;
    private final boolean external;
    private final String url;

    OpenUrlTask(YuMeAdWidget widget, boolean external, String url)
    {
        this.widget = widget;
        this.external = external;
        this.url = url;
    }

    @Override
    public void run()
    {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        boolean web = scheme != null && scheme.toLowerCase().startsWith("http");

        if(web && !external && widget.useInternalBrowser)
        {
            // The browser shows the page as loading until it has finished
            widget.openInternalBrowser(url, true);
            return;
        }

        new StartActivityRunnable((AdWidgetHolder)widget.bridgeListener, new Intent(Intent.ACTION_VIEW, uri)).run();
    }
}
