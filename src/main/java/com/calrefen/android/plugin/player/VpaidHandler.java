package com.calrefen.android.plugin.player;

import android.widget.FrameLayout;

import com.calrefen.android.plugin.sdk.YuMeAdInfo;
import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;

import org.json.JSONObject;

/**
 * Runs a VPAID base asset: a page loads the creative's script, subscribes to its events, inits
 * and starts it; each event reaches the player as a "vpaid://Event" url. Start and quartiles
 * become playback marks, AdClickThru a click-through, AdStopped/AdSkipped/AdUserClose end the
 * asset (COMPLETED) and AdError ends it FAILED.
 */
final class VpaidHandler extends WebAssetHandler {
    /**
     * A JavaScript array literal spliced into the page; the script subscribes to each name, so
     * events not listed here never reach onCommand, apart from AdClickThru, which is subscribed to
     * separately.
     */
    private static final String EVENTS = "['AdLoaded','AdStarted','AdImpression','AdVideoStart','AdVideoFirstQuartile',"
            + "'AdVideoMidpoint','AdVideoThirdQuartile','AdVideoComplete','AdStopped','AdSkipped','AdUserClose','AdError']";

    VpaidHandler(PlayHandler playHandler, PlayController playController, FrameLayout adLayout) {
        super(playHandler, playController, adLayout);
    }

    @Override
    String scheme() {
        return "vpaid";
    }

    @Override
    String buildPage(String content, YuMeAdInfo adInfo) {
        String creative;
        // The content takes one of three forms: an http(s) url is loaded as a script src, markup
        // is inserted as it is, and anything else is wrapped as an inline script.
        if (isWebUrl(content)) {
            creative = "<script src=\"" + content + "\"></script>";
        } else if (content.trim().startsWith("<")) {
            creative = content;
        } else {
            creative = "<script>" + content + "</script>";
        }
        // quote turns the creative data into a JavaScript string literal that can be spliced into
        // the initAd call; it becomes an empty string when there is none.
        String params = JSONObject.quote(adInfo.adCreativeData != null ? String.valueOf(adInfo.adCreativeData) : "");
        int w = playController.getPlayerWidth();
        int h = playController.getPlayerHeight();
        // The script calls startAd when AdLoaded arrives, passes the error message as the argument
        // of AdError, and turns any exception from getVPAIDAd or initAd into AdError. AdClickThru
        // carries the url only when the creative's flag asks the player to open it; otherwise the
        // argument is empty and clickThrough only reports the click.
        return "<html><body style=\"margin:0;background:#000\">"
                + "<div id=\"slot\" style=\"position:absolute;width:100%;height:100%\"></div>"
                + "<video id=\"vs\" style=\"width:100%;height:100%\"></video>" + creative
                + "<script>(function(){function s(e,a){location.href='vpaid://'+e+(a?'?url='+encodeURIComponent(a):'');}"
                + "try{var ad=getVPAIDAd();" + EVENTS + ".forEach(function(e){ad.subscribe(function(m){"
                + "if(e=='AdLoaded'){ad.startAd();}s(e,e=='AdError'?String(m):'');},e);});"
                + "ad.subscribe(function(u,id,p){s('AdClickThru',p?u:'');},'AdClickThru');"
                + "ad.initAd(" + w + "," + h + ",'normal',-1,{AdParameters:" + params + "},"
                + "{slot:document.getElementById('slot'),videoSlot:document.getElementById('vs'),videoSlotCanAutoPlay:true});"
                + "}catch(x){s('AdError',String(x));}})();</script></body></html>";
    }

    @Override
    void onCommand(String command, String argument) {
        // All three start events map to reportStarted, which reports 0 % at most once and not
        // after the asset has finished.
        if ("AdStarted".equals(command) || "AdImpression".equals(command) || "AdVideoStart".equals(command)) {
            reportStarted();
        } else if ("AdVideoFirstQuartile".equals(command)) {
            playHandler.handlePlaybackPercentage(25);
        } else if ("AdVideoMidpoint".equals(command)) {
            playHandler.handlePlaybackPercentage(50);
        } else if ("AdVideoThirdQuartile".equals(command)) {
            playHandler.handlePlaybackPercentage(75);
        } else if ("AdVideoComplete".equals(command)) {
            // Reports 100 % without ending the asset, which ends only on AdStopped, AdSkipped,
            // AdUserClose or AdError.
            playHandler.handlePlaybackPercentage(100);
        } else if ("AdClickThru".equals(command)) {
            clickThrough(argument);
        } else if ("AdStopped".equals(command) || "AdSkipped".equals(command) || "AdUserClose".equals(command)) {
            // finish first reports 0 % if no start was seen, then ends the asset; any later end
            // events are ignored.
            finish(YuMePlaybackStatus.COMPLETED);
        } else if ("AdError".equals(command)) {
            // The argument holds the message text the script sent.
            logger.error("VPAID error: " + argument);
            finish(YuMePlaybackStatus.FAILED);
        }
    }
}
