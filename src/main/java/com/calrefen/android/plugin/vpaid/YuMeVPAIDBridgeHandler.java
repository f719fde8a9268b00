/*
 * Drives one VPAID unit loaded in a YuMeVPAIDWebViewHandler. Commands go out as yumeVpaid.* calls
 * through webView.runScript. Events come back when the web view hands a vpaidbridge: url to
 * handleEvent. handleEvent first copies the url's volume, expanded, skippable and msg values into
 * the shared YuMeVPAIDProperties, then calls the matching CallbackHandler method, then asks the
 * script for the next event.
 */
package com.calrefen.android.plugin.vpaid;

import android.net.Uri;

import org.json.JSONObject;

/**
 * The native side of a VPAID unit's bridge: calls the unit through the bridge script and passes
 * its events (vpaidbridge:// urls) to the CallbackHandler.
 */
public class YuMeVPAIDBridgeHandler
{
    /**
     * Each method receives the handler, so the callee can read getVPAIDProperties(), which
     * handleEvent has already updated from the same url before dispatching.
     */
    public interface CallbackHandler
    {
        void vpaidInitializeAd(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdLoaded(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdStarted(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdStopped(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdSkipped(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdSkippableStateChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdSizeChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdLinearChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdDurationChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdExpandedChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdRemainingTimeChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdVolumeChange(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdImpression(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdVideoFirstQuartile(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdVideoMidpoint(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdVideoThirdQuartile(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdVideoComplete(YuMeVPAIDBridgeHandler handler);

        // url is null when the player is not to open it
        void vpaidEventAdClickThru(YuMeVPAIDBridgeHandler handler, String url);

        void vpaidEventAdInteraction(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdUserAcceptInvitation(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdUserMinimize(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdUserClose(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdPaused(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdPlaying(YuMeVPAIDBridgeHandler handler);

        void vpaidEventAdError(YuMeVPAIDBridgeHandler handler);
    }

    /**
     * YuMeVPAIDWebViewHandler.bridgeUrl passes only urls beginning with "vpaidbridge:" to
     * handleEvent.
     */
    static final String SCHEME = "vpaidbridge";

    public final YuMeVPAIDWebViewHandler webView;
    private final CallbackHandler callback;
    /**
     * Only VPAIDInitAd changes this, and it moves only from Loading to Initialized; nothing here
     * sets it back.
     */
    private YuMeVPAIDConsts.State state = YuMeVPAIDConsts.State.Loading;
    /**
     * A single instance per handler, changed in place by handleEvent; getVPAIDProperties returns
     * this same object, so holders see later updates.
     */
    private final YuMeVPAIDProperties properties = new YuMeVPAIDProperties();

    public YuMeVPAIDBridgeHandler(YuMeVPAIDWebViewHandler webView, CallbackHandler callback)
    {
        this.webView = webView;
        this.callback = callback;
        // Links the web view back to this handler so that bridgeUrl can reach handleEvent;
        // loadFragment also sets this link.
        webView.bridge = this;
    }

    public YuMeVPAIDConsts.State getState()
    {
        return state;
    }

    public YuMeVPAIDProperties getVPAIDProperties()
    {
        return properties;
    }

    // Sizes are in dp; null bitrate and environment take the unit's defaults
    public void VPAIDInitAd(int width, int height, YuMeVPAIDConsts.ViewMode viewMode, Integer desiredBitrate, String creativeData, String environmentVars)
    {
        // The state is set before the script is sent, whether or not the unit accepts the call.
        state = YuMeVPAIDConsts.State.Initialized;
        // A null bitrate is sent as -1, and JSONObject.quote turns the creative data into a
        // quoted, escaped script string, with null becoming an empty one. For example, (320, 240,
        // Normal, null, "{}") produces yumeVpaid.initAd(320,240,'normal',-1,"{}").
        webView.runScript("yumeVpaid.initAd(" + width + "," + height + ",'" + viewMode.jsName + "',"
                + (desiredBitrate != null ? desiredBitrate : -1) + "," + JSONObject.quote(creativeData != null ? creativeData : "") + ")");
    }

    public void VPAIDResizeAd(int width, int height, YuMeVPAIDConsts.ViewMode viewMode)
    {
        // For example, (640, 360, Fullscreen) sends yumeVpaid.resizeAd(640,360,'fullscreen').
        webView.runScript("yumeVpaid.resizeAd(" + width + "," + height + ",'" + viewMode.jsName + "')");
    }

    public void VPAIDStartAd()
    {
        webView.runScript("yumeVpaid.startAd()");
    }

    /*
     * Passes one event url of the bridge script on, then lets the script send its next one.
     */
    void handleEvent(String url)
    {
        Uri uri = Uri.parse(url);
        // The volume is parsed only when present and non-empty, so otherwise the last value stays,
        // starting at 1. A non-numeric value makes parseDouble throw NumberFormatException before
        // any callback runs.
        String volume = uri.getQueryParameter("volume");
        if(volume != null && volume.length() > 0)
        {
            properties.adVolume = Double.parseDouble(volume);
        }
        properties.adExpanded = "true".equals(uri.getQueryParameter("expanded"));
        properties.adSkipState = "true".equals(uri.getQueryParameter("skippable"));
        // The message is replaced only when msg is present, so the last error text stays across
        // later events.
        if(uri.getQueryParameter("msg") != null)
        {
            properties.adErrorMsg = uri.getQueryParameter("msg");
        }

        // A url with no host becomes "" and falls to the default branch, which calls no callback.
        String event = uri.getHost() != null ? uri.getHost() : "";
        // Event names match case-insensitively. Locale.US keeps the lowercasing free of locale
        // rules, such as Turkish dotless i, that would break names like "AdImpression".
        switch(event.toLowerCase(java.util.Locale.US))
        {
            case "initializead": callback.vpaidInitializeAd(this); break;
            case "adloaded": callback.vpaidEventAdLoaded(this); break;
            case "adstarted": callback.vpaidEventAdStarted(this); break;
            case "adstopped": callback.vpaidEventAdStopped(this); break;
            case "adskipped": callback.vpaidEventAdSkipped(this); break;
            case "adskippablestatechange": callback.vpaidEventAdSkippableStateChange(this); break;
            case "adsizechange": callback.vpaidEventAdSizeChange(this); break;
            case "adlinearchange": callback.vpaidEventAdLinearChange(this); break;
            case "addurationchange": callback.vpaidEventAdDurationChange(this); break;
            case "adexpandedchange": callback.vpaidEventAdExpandedChange(this); break;
            case "adremainingtimechange": callback.vpaidEventAdRemainingTimeChange(this); break;
            case "advolumechange": callback.vpaidEventAdVolumeChange(this); break;
            case "adimpression": callback.vpaidEventAdImpression(this); break;
            case "advideofirstquartile": callback.vpaidEventAdVideoFirstQuartile(this); break;
            case "advideomidpoint": callback.vpaidEventAdVideoMidpoint(this); break;
            case "advideothirdquartile": callback.vpaidEventAdVideoThirdQuartile(this); break;
            case "advideocomplete": callback.vpaidEventAdVideoComplete(this); break;
            // The url is null when the event carries no url parameter.
            case "adclickthru": callback.vpaidEventAdClickThru(this, uri.getQueryParameter("url")); break;
            case "adinteraction": callback.vpaidEventAdInteraction(this); break;
            case "aduseracceptinvitation": callback.vpaidEventAdUserAcceptInvitation(this); break;
            case "aduserminimize": callback.vpaidEventAdUserMinimize(this); break;
            case "aduserclose": callback.vpaidEventAdUserClose(this); break;
            case "adpaused": callback.vpaidEventAdPaused(this); break;
            case "adplaying": callback.vpaidEventAdPlaying(this); break;
            case "aderror": callback.vpaidEventAdError(this); break;
            default: break;
        }

        // Runs for every event, including unknown and empty ones, after the callback has returned.
        webView.runScript("yumeVpaid.next()");
    }
}
