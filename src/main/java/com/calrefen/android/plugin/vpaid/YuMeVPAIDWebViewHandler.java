package com.calrefen.android.plugin.vpaid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrefen.android.plugin.banner.mraid.YuMeWebViewHandler;

/**
 * The web view of a VPAID unit. It loads the unit inside the bridge page, passes the bridge's
 * event urls to its bridge and reports its page events to its Handler.
 */
public class YuMeVPAIDWebViewHandler extends WebView
{
    public interface Handler
    {
        void webViewPageStarted(YuMeVPAIDWebViewHandler handler);

        void webViewPageFinished(YuMeVPAIDWebViewHandler handler);

        void webViewReceivedError(YuMeVPAIDWebViewHandler handler, int code, String description, String url);

        boolean webViewshouldOverrideUrlLoading(YuMeVPAIDWebViewHandler handler, String url);
    }

    // The bridge script, from vpaid_bridge.js beside this class
    static final String SCRIPT = YuMeWebViewHandler.readScript(YuMeVPAIDWebViewHandler.class.getResourceAsStream("vpaid_bridge.js"));

    YuMeVPAIDBridgeHandler bridge = null;
    private Handler handler = null;
    private boolean loaded = false;

    public YuMeVPAIDWebViewHandler(Context context)
    {
        super(context);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(0);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                loaded = false;
                if(handler != null)
                {
                    handler.webViewPageStarted(YuMeVPAIDWebViewHandler.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                loaded = true;
                if(handler != null)
                {
                    handler.webViewPageFinished(YuMeVPAIDWebViewHandler.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if(handler != null)
                {
                    handler.webViewReceivedError(YuMeVPAIDWebViewHandler.this, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if(bridge != null && url.startsWith(YuMeVPAIDBridgeHandler.SCHEME + ":"))
                {
                    bridge.handleEvent(url);
                    return true;
                }

                return handler != null && handler.webViewshouldOverrideUrlLoading(YuMeVPAIDWebViewHandler.this, url);
            }
        });
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /*
     * Loads a VPAID unit (its script, or an HTML fragment holding it) into the bridge page, with
     * the ad and video slots the unit plays in.
     */
    public void loadFragment(String unit, YuMeVPAIDBridgeHandler bridge)
    {
        this.bridge = bridge;
        loaded = false;
        String content = unit.trim().startsWith("<") ? unit : "<script>" + unit + "</script>";
        loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><div id=\"slot\"></div>"
                + "<video id=\"videoslot\" style=\"width:100%;height:100%\" playsinline></video>"
                + "<script>" + SCRIPT + "</script>" + content + "<script>yumeVpaid.ready();</script></body></html>",
                "text/html", "UTF-8", null);
    }

    // Pauses the unit's videos
    public void stopWebVideo()
    {
        runScript("var v=document.getElementsByTagName('video');for(var i=0;i<v.length;i++)v[i].pause();");
    }

    /*
     * Runs script in the page, on the UI thread.
     */
    void runScript(final String script)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            evaluateJavascript(script, null);
            return;
        }

        post(new Runnable()
        {
            @Override
            public void run()
            {
                evaluateJavascript(script, null);
            }
        });
    }
}
