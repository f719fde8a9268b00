/*
 * Carries out the MRAID commands a YuMeBridgeHandler passes on, acting on the widget they belong
 * to. Each command checks the bridge's state and whether the widget is an interstitial, then does
 * its view work by posting a runnable through widget.runOnUiThread. Storing a picture instead
 * starts an image fetch whose result message goes to an AdWidgetOwner. Features the
 * FeatureSupportHandler refuses are reported back to the ad with sendErrorMessage.
 */
package com.calrefen.android.plugin.banner;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeHandler;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts.State;
import com.calrefen.android.plugin.banner.mraid.YuMeResizeProperties;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Carries out the MRAID commands of the widget's bridges, posting the matching runnable to the
 * UI thread.
 */
final class AdWidgetHolder implements YuMeBridgeHandler.Handler
{
    final YuMeAdWidget widget;

    AdWidgetHolder(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void mraidHandleClose(YuMeBridgeHandler handler)
    {
        // Closing depends on the state: expanded restores the orientation and collapses, resized
        // returns to default, and loading or default only closes a shown interstitial; any other
        // state does nothing.
        switch(handler.getState())
        {
            case Expanded:
                widget.restoreOrientation();
                widget.runOnUiThread(new CollapseToDefaultRunnable(this, handler));
                break;
            case Resized:
                widget.runOnUiThread(new ResetToDefaultRunnable(this, handler));
                break;
            case Loading:
            case Default:
                // A shown interstitial closes; an inline ad stays in its place
                if(widget.isInterstitial() && widget.interstitialDialog != null && widget.interstitialDialog.isShowing())
                {
                    widget.closeInterstitial();
                }
                break;
        }
    }

    @Override
    public void mraidHandleExpand(YuMeBridgeHandler handler, String url)
    {
        // Only the inline ad expands, from its default state
        if(handler != widget.inlineBridgeHandler || widget.isInterstitial() || handler.getState() != State.Default)
        {
            return;
        }

        // A url makes a two-part expansion; ShowUrlRunnable is posted first so that ExpandRunnable
        // finds the expand dialog already made and does not move the inline web view.
        if(url != null && url.length() > 0)
        {
            widget.runOnUiThread(new ShowUrlRunnable(this, url));
        }
        widget.runOnUiThread(new ExpandRunnable(this, handler));
    }

    @Override
    public void mraidHandleResize(YuMeBridgeHandler handler)
    {
        // Unlike expand, resize is allowed from any state but expanded, so a resized ad can resize
        // again.
        if(handler != widget.inlineBridgeHandler || widget.isInterstitial() || handler.getState() == State.Expanded)
        {
            return;
        }

        // The resized ad is placed at its offset from the widget, with the close area top right
        YuMeResizeProperties properties = handler.getResizeProperties();
        int[] location = new int[2];
        widget.getLocationOnScreen(location);
        int left = location[0] + properties.getOffsetX();
        int top = location[1] + properties.getOffsetY();
        int closeSize = YuMeAdWidget.dpToPx(widget.closeButtonSize);

        // Example: widget at screen (0, 300), offset (10, -20), size 320x250 and a 50 px close
        // button give an ad area at left 10, top 280, and a close area at left 10 + 320 - 50 = 280
        // on the same top.
        widget.runOnUiThread(new ResizeRunnable(this, properties.getWidth(), properties.getHeight(), left, top,
                left + properties.getWidth() - closeSize, top, handler));
    }

    @Override
    public void mraidHandleOpen(YuMeBridgeHandler handler, String url)
    {
        widget.runOnUiThread(new OpenUrlRunnable(this, url));
    }

    @Override
    public void mraidHandleStorePicture(YuMeBridgeHandler handler, String url)
    {
        if(widget.featureSupportHandler != null && !widget.featureSupportHandler.shouldStorePicture(widget, url))
        {
            widget.sendErrorMessage("Storing pictures is not allowed.", "storepicture");
            return;
        }

        // The fetch result arrives as a message at a new AdWidgetOwner, which saves the picture or
        // reports the failure.
        ImageRequest.load(url, widget.getUserAgent(), false, new AdWidgetOwner(this));
    }

    @Override
    public void mraidHandlePlayVideo(YuMeBridgeHandler handler, String url)
    {
        if(widget.richMediaListener != null && widget.richMediaListener.onPlayVideo(widget, url))
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        widget.runOnUiThread(new StartActivityRunnable(this, intent));
    }

    @Override
    public void mraidHandleCreateCalendarEvent(YuMeBridgeHandler handler, String request)
    {
        if(widget.featureSupportHandler != null && !widget.featureSupportHandler.shouldAddCalendarEntry(widget, request))
        {
            widget.sendErrorMessage("Calendar entries are not allowed.", "createCalendarEvent");
            return;
        }

        // The event's fields are read from the command url's query: description goes to the title,
        // summary to the description.
        Uri event = Uri.parse(request);
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, event.getQueryParameter("description"));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getQueryParameter("location"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getQueryParameter("summary"));
        putTime(intent, CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getQueryParameter("start"));
        putTime(intent, CalendarContract.EXTRA_EVENT_END_TIME, event.getQueryParameter("end"));
        widget.runOnUiThread(new StartActivityRunnable(this, intent));
    }

    // MRAID dates are W3C date-times such as 2014-06-15T10:00-08:00; one that doesn't parse is left out
    private static void putTime(Intent intent, String name, String value)
    {
        if(value == null)
        {
            return;
        }

        try
        {
            // SimpleDateFormat's Z wants +hhmm, so the offset's colon goes and a trailing Z
            // becomes +0000: 2014-06-15T10:00-08:00 becomes 2014-06-15T10:00-0800, 21 characters,
            // taking the minutes pattern, while 2014-06-15T10:00:00-0800 has 24 and takes the
            // seconds pattern.
            String time = value.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2").replaceAll("Z$", "+0000");
            String pattern = time.length() > 22 ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd'T'HH:mmZ";
            intent.putExtra(name, new SimpleDateFormat(pattern, Locale.US).parse(time).getTime());
        }
        catch(java.text.ParseException e)
        {
            YuMeAdWidget.logger.logError("Bad calendar date: " + value);
        }
    }

    @Override
    public void mraidHandleOrientation(YuMeBridgeHandler handler)
    {
        // Orientation properties apply to an expanded ad or an interstitial
        if(handler.getState() == State.Expanded || widget.isInterstitial())
        {
            widget.applyOrientationProperties();
        }
    }
}
