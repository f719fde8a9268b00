package com.calrefen.android.plugin.banner;

import android.graphics.Rect;

import java.util.Map;

/**
 * The listener interfaces through which a YuMeAdWidget reports to its owner.
 */
public final class YuMeAdWidgetDelegate
{
    private YuMeAdWidgetDelegate()
    {
    }

    // Activity side: detach, url opening and leaving the app
    public interface ActivityListener
    {
        void onDetachedFromWindow(YuMeAdWidget adWidget);

        // Returns true when the listener handled the url itself
        boolean onOpenUrl(YuMeAdWidget adWidget, String url);

        void onLeavingApplication(YuMeAdWidget adWidget);
    }

    // Device features offered to a rich media ad; null leaves the decision to the granted permissions
    public interface FeatureSupportHandler
    {
        Boolean shouldSupportSMS(YuMeAdWidget adWidget);

        Boolean shouldSupportPhone(YuMeAdWidget adWidget);

        Boolean shouldSupportCalendar(YuMeAdWidget adWidget);

        Boolean shouldSupportStorePicture(YuMeAdWidget adWidget);

        boolean shouldAddCalendarEntry(YuMeAdWidget adWidget, String calendarTaskUrl);

        boolean shouldStorePicture(YuMeAdWidget adWidget, String url);
    }

    public interface InternalBrowserListener
    {
        void onInternalBrowserPresented(YuMeAdWidget adWidget);

        void onInternalBrowserDismissed(YuMeAdWidget adWidget);
    }

    public interface RequestListener
    {
        void onReceivedAd(YuMeAdWidget adWidget);

        void onFailedToReceiveAd(YuMeAdWidget adWidget, Exception e);

        void onReceivedThirdPartyRequest(YuMeAdWidget adWidget, Map<String, String> properties, Map<String, String> parameters);

        void onAdRemoved(YuMeAdWidget adWidget);
    }

    // MRAID and VPAID events
    public interface RichMediaListener
    {
        void onExpanded(YuMeAdWidget adWidget);

        void onResized(YuMeAdWidget adWidget, Rect area);

        void onCollapsed(YuMeAdWidget adWidget);

        void onCloseButtonClick(YuMeAdWidget adWidget);

        // Returns true when the listener played the video itself
        boolean onPlayVideo(YuMeAdWidget adWidget, String url);

        void onEventProcessed(YuMeAdWidget adWidget, String request);

        void onAdImpression(YuMeAdWidget adWidget);

        void onAdClickThru(YuMeAdWidget adWidget);

        void onAdVideoStart(YuMeAdWidget adWidget);

        void onAdVideoFirstQuartile(YuMeAdWidget adWidget);

        void onAdVideoMidpoint(YuMeAdWidget adWidget);

        void onAdVideoThirdQuartile(YuMeAdWidget adWidget);

        void onAdVideoComplete(YuMeAdWidget adWidget);

        void onAdResume(YuMeAdWidget adWidget);

        void onAdPaused(YuMeAdWidget adWidget);

        void onAdError(YuMeAdWidget adWidget, boolean timeout);

        void onAdUserAcceptInvitation(YuMeAdWidget adWidget);

        void onAdUserClose(YuMeAdWidget adWidget);

        void onAdStopped(YuMeAdWidget adWidget);

        void onAdSkipped(YuMeAdWidget adWidget);

        void onAdVolumeChange(YuMeAdWidget adWidget, boolean muted);
    }

    // Set on the widget by the app; the widget calls nothing on it
    public interface LogListener
    {
    }
}
