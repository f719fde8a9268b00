package com.calrefen.android.plugin.player;

import android.widget.FrameLayout;

import com.calrefen.android.plugin.sdk.YuMeAdInfo;
import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;
import com.calrefen.android.plugin.sdk.YuMePluginException;

/**
 * Shows an MRAID base asset. The creative's mraid.js is served by the player: an mraid object
 * whose close, open and playVideo reach the player as "mraid://" urls. close ends the asset
 * (COMPLETED), open is a click-through, playVideo hands the video to the plug-in.
 */
final class MraidHandler extends WebAssetHandler {
    static final String MRAID_JS = "(function(){var l={},s='loading';"
            + "function f(e,a){(l[e]||[]).slice().forEach(function(g){g.apply(null,a||[]);});}"
            + "function go(c,u){location.href='mraid://'+c+(u?'?url='+encodeURIComponent(u):'');}"
            + "window.mraid={getVersion:function(){return '2.0';},getState:function(){return s;},"
            + "getPlacementType:function(){return 'interstitial';},isViewable:function(){return true;},"
            + "addEventListener:function(e,g){(l[e]=l[e]||[]).push(g);},"
            + "removeEventListener:function(e,g){if(l[e]){l[e]=l[e].filter(function(h){return h!==g;});}},"
            + "open:function(u){go('open',u);},close:function(){s='hidden';go('close');},"
            + "playVideo:function(u){go('playVideo',u);},useCustomClose:function(){},expand:function(){},resize:function(){},"
            + "getExpandProperties:function(){return {};},setExpandProperties:function(){},setOrientationProperties:function(){}};"
            + "setTimeout(function(){s='default';f('ready');f('stateChange',['default']);f('viewableChange',[true]);},0);})();";

    MraidHandler(PlayHandler playHandler, PlayController playController, FrameLayout adLayout) {
        super(playHandler, playController, adLayout);
    }

    @Override
    String scheme() {
        return "mraid";
    }

    @Override
    String bridgeScriptName() {
        return "mraid.js";
    }

    @Override
    String bridgeScript() {
        return MRAID_JS;
    }

    @Override
    String buildPage(String content, YuMeAdInfo adInfo) {
        // A bare web url becomes a full-size borderless iframe inside the generated page.
        if (isWebUrl(content)) {
            content = "<iframe src=\"" + content + "\" style=\"border:0;width:100%;height:100%\"></iframe>";
        }
        // The script tag is added only when the content does not already mention mraid.js, so the
        // bridge is not loaded twice; the relative src matches bridgeScriptName.
        String head = content.contains("mraid.js") ? "" : "<script src=\"mraid.js\"></script>";
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" + head
                + "</head><body style=\"margin:0\">" + content + "</body></html>";
    }

    @Override
    void onContentLoaded() {
        // The start is reported only once the page has loaded.
        reportStarted();
    }

    @Override
    void onCommand(String command, String argument) {
        // Unknown commands, and playVideo without a url, are ignored.
        if ("close".equals(command)) {
            finish(YuMePlaybackStatus.COMPLETED);
        } else if ("open".equals(command)) {
            clickThrough(argument);
        } else if ("playVideo".equals(command) && (argument != null)) {
            try {
                if (YuMePlayerInterfaceImpl.pluginPlayerInterface != null) {
                    YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_PlayMRAIDVideo(argument);
                }
            } catch (YuMePluginException e) {
                e.printStackTrace();
            }
        }
    }
}
