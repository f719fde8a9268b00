package com.calrefen.android.plugin.banner.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A web view that talks to an ad's bridge script, the part the MRAID and VPAID web views share:
 * it passes the script's urls to the view's bridge, runs script in the page and reports its page
 * events to its Handler. V is the view itself, the type its Handler is told about.
 */
public abstract class YuMeBridgeWebView<V extends YuMeBridgeWebView<V>> extends WebView
{
    public interface Handler<V>
    {
        void webViewPageStarted(V handler);

        void webViewPageFinished(V handler);

        void webViewReceivedError(V handler, int code, String description, String url);

        boolean webViewShouldOverrideUrlLoading(V handler, String url);
    }

    private Handler<V> handler = null;
    private boolean loaded = false;

    protected YuMeBridgeWebView(Context context)
    {
        super(context);

        @SuppressWarnings("unchecked")
        final V self = (V)this;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                loaded = false;
                if(handler != null)
                {
                    handler.webViewPageStarted(self);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                pageFinished();
                loaded = true;
                if(handler != null)
                {
                    handler.webViewPageFinished(self);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if(handler != null)
                {
                    handler.webViewReceivedError(self, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if(bridgeUrl(url))
                {
                    return true;
                }

                return handler != null && handler.webViewShouldOverrideUrlLoading(self, url);
            }
        });
    }

    /*
     * Gives a url of the bridge script to the view's bridge; false when the url is not one.
     */
    protected abstract boolean bridgeUrl(String url);

    // A page has loaded; its handler hears of it next
    protected void pageFinished()
    {
    }

    public void setHandler(Handler<V> handler)
    {
        this.handler = handler;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    // The view's content is loading anew
    protected void setLoading()
    {
        loaded = false;
    }

    // Pauses the page's videos
    public void stopWebVideo()
    {
        runScript("var v=document.getElementsByTagName('video');for(var i=0;i<v.length;i++)v[i].pause();");
    }

    /*
     * Runs script in the page, on the UI thread.
     */
    public void runScript(final String script)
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
