package com.calrefen.android.plugin.banner.mraid;

import android.content.Context;

/**
 * The web view of an MRAID ad. It gives the page the bridge script, passes the script's command
 * urls to its bridge and reports its page events to its Handler.
 */
public class YuMeWebViewHandler extends YuMeBridgeWebView<YuMeWebViewHandler>
{
    public interface Handler extends YuMeBridgeWebView.Handler<YuMeWebViewHandler>
    {
    }

    // The bridge script, from mraid_bridge.js beside this class
    static final String SCRIPT = readScript(YuMeWebViewHandler.class.getResourceAsStream("mraid_bridge.js"));

    YuMeBridgeHandler bridge = null;

    public YuMeWebViewHandler(Context context)
    {
        super(context);
    }

    @Override
    protected boolean bridgeUrl(String url)
    {
        if(bridge != null && url.startsWith(YuMeBridgeHandler.SCHEME + ":"))
        {
            bridge.handleCommand(url);
            return true;
        }
        return false;
    }

    @Override
    protected void pageFinished()
    {
        // A page loaded by url gets the script now; the script skips a second copy
        if(bridge != null)
        {
            runScript(SCRIPT);
        }
    }

    /*
     * Loads an MRAID creative (an HTML fragment) with the bridge script in front of it.
     */
    public void loadFragment(String fragment, YuMeBridgeHandler bridge)
    {
        this.bridge = bridge;
        setLoading();
        loadDataWithBaseURL(null, "<script>" + SCRIPT + "</script>" + fragment, "text/html", "UTF-8", null);
    }
}
