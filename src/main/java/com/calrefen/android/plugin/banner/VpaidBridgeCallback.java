/*
 * Receives VPAID bridge events and maps each to widget actions or rich media listener calls.
 * Initialization and click-through act only on events from the widget's current
 * vpaidBridgeHandler; the other events don't check their source. A loaded ad is started at once. A
 * stopped or skipped ad closes an interstitial, or only its internal browser if that is open,
 * while other placements report onAdStopped. Several events are accepted and ignored.
 */
package com.calrefen.android.plugin.banner;

import android.net.Uri;

import com.calrefen.android.plugin.banner.mraid.YuMeConsts;
import com.calrefen.android.plugin.vpaid.YuMeVPAIDBridgeHandler;
import com.calrefen.android.plugin.vpaid.YuMeVPAIDProperties;

/**
 * Turns VPAID bridge events into widget actions and richMediaListener calls. Most callbacks call
 * richMediaListener with no null check, so it has to be set before VPAID content runs.
 */
final class VpaidBridgeCallback implements YuMeVPAIDBridgeHandler.CallbackHandler {

    private YuMeAdWidget widget;

    VpaidBridgeCallback(final YuMeAdWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void vpaidInitializeAd(final YuMeVPAIDBridgeHandler handler) {
        // Events from any bridge other than the widget's current one are ignored.
        if (handler != this.widget.vpaidBridgeHandler) {
            return;
        }

        if (handler == this.widget.vpaidBridgeHandler) {
            this.widget.prepareVpaidAd();
        }

        // The ad is prepared before onVpaidBridgeLoaded is called; VpaidWebViewCallback also calls
        // onVpaidBridgeLoaded when the bridge's page finishes.
        this.widget.onVpaidBridgeLoaded(handler);
    }

    @Override
    public final void vpaidEventAdPaused(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdPaused(this.widget);
    }

    @Override
    public final void vpaidEventAdPlaying(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdResume(this.widget);
    }

    @Override
    public final void vpaidEventAdError(final YuMeVPAIDBridgeHandler handler) {
        final YuMeVPAIDProperties properties = handler.getVPAIDProperties();
        YuMeAdWidget.logger.error(properties.getAdErrorMsg());
        // The error text sets the listener flag: exactly "VPAID API Response Timeout", ignoring
        // case, passes true, and any other text passes false.
        if (properties.getAdErrorMsg().equalsIgnoreCase("VPAID API Response Timeout")){
            this.widget.richMediaListener.onAdError(this.widget, true);
        }else{
             this.widget.richMediaListener.onAdError(this.widget, false);
        }
    }

    @Override
    public final void vpaidEventAdLoaded(final YuMeVPAIDBridgeHandler handler) {
        // Loading leads straight to starting the ad, with no step in between.
        handler.VPAIDStartAd();
    }

    @Override
    public final void vpaidEventAdStarted(final YuMeVPAIDBridgeHandler handler) {
    }

    @Override
    public final void vpaidEventAdStopped(final YuMeVPAIDBridgeHandler handler) {
        // With the internal browser open, only the browser is dismissed and the interstitial stays
        // up.
        if (this.widget.placementType == YuMeConsts.PlacementType.Interstitial) {
            if (this.widget.isInternalBrowserOpen()) {
                this.widget.dismissInternalBrowser();
            } else {
                this.widget.closeInterstitial();
            }
        } else {
            this.widget.richMediaListener.onAdStopped(this.widget);
        }
    }

    @Override
    public final void vpaidEventAdSkipped(final YuMeVPAIDBridgeHandler handler) {
        // onAdSkipped is sent only when the skip state reads true; the close or stop handling
        // below runs either way.
        if(handler.getVPAIDProperties().getAdSkipState()){
            this.widget.richMediaListener.onAdSkipped(this.widget);
        }
        if (this.widget.placementType == YuMeConsts.PlacementType.Interstitial) {
            if (this.widget.isInternalBrowserOpen()) {
                this.widget.dismissInternalBrowser();
            } else {
                this.widget.closeInterstitial();
            }
        } else {
            this.widget.richMediaListener.onAdStopped(this.widget);
        }
    }

    @Override
    public final void vpaidEventAdSkippableStateChange(final YuMeVPAIDBridgeHandler handler) {
    }

    @Override
    public final void vpaidEventAdSizeChange(final YuMeVPAIDBridgeHandler handler) {
    }

    @Override
    public final void vpaidEventAdLinearChange(final YuMeVPAIDBridgeHandler handler) {
    }

    @Override
    public final void vpaidEventAdVolumeChange(final YuMeVPAIDBridgeHandler handler) {
        // The listener flag means silent: a volume above 0 passes false, and a volume of 0 or
        // below passes true.
        if(handler.getVPAIDProperties().getAdVolume() > 0){
            this.widget.richMediaListener.onAdVolumeChange(this.widget,false);
        }else{
            this.widget.richMediaListener.onAdVolumeChange(this.widget,true);
        }
    }

    @Override
    public final void vpaidEventAdUserAcceptInvitation(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdUserAcceptInvitation(this.widget);
    }

    @Override
    public final void vpaidEventAdUserMinimize(final YuMeVPAIDBridgeHandler handler) {
        // A user minimize is reported to the listener as a collapse.
        this.widget.richMediaListener.onCollapsed(this.widget);
    }

    @Override
    public final void vpaidEventAdUserClose(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdUserClose(this.widget);
    }

    @Override
    public final void vpaidEventAdExpandedChange(final YuMeVPAIDBridgeHandler handler) {
        // Only a change to expanded is reported; this event sends nothing when the ad is no longer
        // expanded.
        if(handler.getVPAIDProperties().getAdExpanded()){
            this.widget.richMediaListener.onExpanded(this.widget);
        }
    }

    @Override
    public final void vpaidEventAdDurationChange(final YuMeVPAIDBridgeHandler handler) {
    }

    @Override
    public final void vpaidEventAdRemainingTimeChange(final YuMeVPAIDBridgeHandler handler) {
    }

    @Override
    public final void vpaidEventAdImpression(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdImpression(this.widget);
    }

    @Override
    public final void vpaidEventAdVideoFirstQuartile(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdVideoFirstQuartile(this.widget);
    }

    @Override
    public final void vpaidEventAdVideoMidpoint(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdVideoMidpoint(this.widget);
    }

    @Override
    public final void vpaidEventAdVideoThirdQuartile(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdVideoThirdQuartile(this.widget);
    }

    @Override
    public final void vpaidEventAdVideoComplete(final YuMeVPAIDBridgeHandler handler) {
        this.widget.richMediaListener.onAdVideoComplete(this.widget);
    }

    @Override
    public final void vpaidEventAdClickThru(final YuMeVPAIDBridgeHandler handler,
                                            final String url) {
        if (handler != this.widget.vpaidBridgeHandler) {
            return;
        }

        // With a url the widget opens the link itself; with none, only the listener is told of the
        // click-through.
        if (url != null) {
            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            // A link without a scheme, or with any scheme not starting with "http",
            // case-insensitive, is opened externally; "https" counts as http.
            boolean external = (scheme == null) || !scheme.toLowerCase().startsWith("http");

            this.widget.openUrl(url, external,true);

        } else {
            this.widget.richMediaListener.onAdClickThru(this.widget);
        }
    }

    @Override
    public final void vpaidEventAdInteraction(final YuMeVPAIDBridgeHandler handler) {
    }

}
