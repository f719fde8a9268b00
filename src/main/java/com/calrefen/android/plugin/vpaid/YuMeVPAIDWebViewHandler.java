package com.calrefen.android.plugin.vpaid;

import android.content.Context;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeWebView;

/**
 * The web view of a VPAID unit. It loads the unit inside the bridge page, passes the bridge's
 * event urls to its bridge and reports its page events to its Handler.
 */
public class YuMeVPAIDWebViewHandler extends YuMeBridgeWebView<YuMeVPAIDWebViewHandler>
{
    public interface Handler extends YuMeBridgeWebView.Handler<YuMeVPAIDWebViewHandler>
    {
    }

    // The bridge script, from vpaid_bridge.js beside this class
    static final String SCRIPT = readScript(YuMeVPAIDWebViewHandler.class.getResourceAsStream("vpaid_bridge.js"));

    YuMeVPAIDBridgeHandler bridge = null;

    public YuMeVPAIDWebViewHandler(Context context)
    {
        super(context);
    }

    @Override
    protected boolean bridgeUrl(String url)
    {
        if(bridge != null && url.startsWith(YuMeVPAIDBridgeHandler.SCHEME + ":"))
        {
            bridge.handleEvent(url);
            return true;
        }
        return false;
    }

    /*
     * Loads a VPAID unit (its script, or an HTML fragment holding it) into the bridge page, with
     * the ad and video slots the unit plays in.
     */
    public void loadFragment(String unit, YuMeVPAIDBridgeHandler bridge)
    {
        this.bridge = bridge;
        setLoading();
        String content = unit.trim().startsWith("<") ? unit : "<script>" + unit + "</script>";
        loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><div id=\"slot\"></div>"
                + "<video id=\"videoslot\" style=\"width:100%;height:100%\" playsinline></video>"
                + "<script>" + SCRIPT + "</script>" + content + "<script>yumeVpaid.ready();</script></body></html>",
                "text/html", "UTF-8", null);
    }
}
