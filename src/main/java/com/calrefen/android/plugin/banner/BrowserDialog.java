/*
 * Shows web pages inside the app in a full screen dialog. The page start and finish callbacks
 * drive setLoading, which keeps the loading flag and the progress bar's visibility in step. Every
 * way of dismissing, the button, close() or back, ends in the BrowserListener given to the
 * constructor.
 */
package com.calrefen.android.plugin.banner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The internal browser: a full screen dialog with a web view, a loading indicator and a close
 * button.
 */
final class BrowserDialog extends Dialog implements View.OnClickListener
{
    // True while the page is loading; shows the indicator
    boolean loading = false;

    private final WebView webView;
    private final ProgressBar progress;

    BrowserDialog(Context context, String url, BrowserListener listener)
    {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout layout = new FrameLayout(context);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                setLoading(false);
            }
        });
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progress = new ProgressBar(context);
        layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView close = new ImageView(context);
        // The path is relative, so the image is looked up next to this class in its package's
        // resources.
        close.setImageDrawable(new BitmapDrawable(context.getResources(), BrowserDialog.class.getResourceAsStream("close_button.png")));
        close.setOnClickListener(this);
        // A fixed 50 dp, not the widget's closeButtonSize.
        int size = YuMeAdWidget.dpToPx(50);
        layout.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));

        setContentView(layout);
        setOnDismissListener(listener);

        // Loading starts before the dialog is shown, so onPageStarted can set the flag early; show
        // then applies it again as the dialog appears.
        webView.loadUrl(url);
    }

    void setLoading(boolean b)
    {
        loading = b;
        progress.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    @Override
    public void show()
    {
        // Puts the progress bar in line with the current flag just before the dialog appears.
        setLoading(loading);
        super.show();
    }

    // Stops the page and dismisses the browser
    void close()
    {
        // Stops the page before dismissing, so the dismiss listener runs with no load still in
        // progress.
        webView.stopLoading();
        dismiss();
    }

    @Override
    public void onClick(View v)
    {
        // The button only dismisses; it does not stop the page as close() does.
        dismiss();
    }
}
