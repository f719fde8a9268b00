package com.calrefen.android.plugin.banner.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The web view of an MRAID ad. It gives the page the bridge script, passes the script's command
 * urls to its bridge and reports its page events to its Handler.
 */
public class YuMeWebViewHandler extends WebView
{
    public interface Handler
    {
        void webViewPageStarted(YuMeWebViewHandler handler);

        void webViewPageFinished(YuMeWebViewHandler handler);

        void webViewReceivedError(YuMeWebViewHandler handler, int code, String description, String url);

        boolean webViewshouldOverrideUrlLoading(YuMeWebViewHandler handler, String url);
    }

    // The bridge script, from mraid_bridge.js beside this class
    static final String SCRIPT = readScript(YuMeWebViewHandler.class.getResourceAsStream("mraid_bridge.js"));

    YuMeBridgeHandler bridge = null;
    private Handler handler = null;
    private boolean loaded = false;

    public YuMeWebViewHandler(Context context)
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
                    handler.webViewPageStarted(YuMeWebViewHandler.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A page loaded by url gets the script now; the script skips a second copy
                if(bridge != null)
                {
                    runScript(SCRIPT);
                }
                loaded = true;
                if(handler != null)
                {
                    handler.webViewPageFinished(YuMeWebViewHandler.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if(handler != null)
                {
                    handler.webViewReceivedError(YuMeWebViewHandler.this, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if(bridge != null && url.startsWith(YuMeBridgeHandler.SCHEME + ":"))
                {
                    bridge.handleCommand(url);
                    return true;
                }

                return handler != null && handler.webViewshouldOverrideUrlLoading(YuMeWebViewHandler.this, url);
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
     * Loads an MRAID creative (an HTML fragment) with the bridge script in front of it.
     */
    public void loadFragment(String fragment, YuMeBridgeHandler bridge)
    {
        this.bridge = bridge;
        loaded = false;
        loadDataWithBaseURL(null, "<script>" + SCRIPT + "</script>" + fragment, "text/html", "UTF-8", null);
    }

    // Pauses the page's videos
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

    public static String readScript(InputStream in)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
