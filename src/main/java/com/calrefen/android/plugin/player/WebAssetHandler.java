package com.calrefen.android.plugin.player;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calrefen.android.plugin.sdk.YuMeAdInfo;
import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;

/**
 * Common part of the MRAID and VPAID handlers: a web view filling the ad layout that shows the
 * rich media content, and a bridge where the page talks to the player by navigating to
 * "scheme://command?argument" urls. The start is reported once the content is up; the asset ends
 * with the status the bridge gives.
 */
abstract class WebAssetHandler {
    protected final Logger logger = Logger.getInstance();
    protected final PlayHandler playHandler;
    protected final PlayController playController;
    protected final FrameLayout adLayout;

    protected WebView webView;
    private boolean started;
    private boolean finished;

    WebAssetHandler(PlayHandler playHandler, PlayController playController, FrameLayout adLayout) {
        this.playHandler = playHandler;
        this.playController = playController;
        this.adLayout = adLayout;
    }

    /** The bridge's url scheme, e.g. "mraid". */
    abstract String scheme();

    /** The page to show for the (non-null) content. */
    abstract String buildPage(String content, YuMeAdInfo adInfo);

    static boolean isWebUrl(String content) {
        return content.startsWith("http://") || content.startsWith("https://");
    }

    /** A script the page asks for by this file name (e.g. "mraid.js"), or null. */
    String bridgeScriptName() {
        return null;
    }

    String bridgeScript() {
        return null;
    }

    /** Handles one bridge command. */
    abstract void onCommand(String command, String argument);

    /** Runs once the content has loaded. */
    void onContentLoaded() {
    }

    /** UI thread. False when there is no content or no place to show it. */
    @SuppressLint("SetJavaScriptEnabled")
    final boolean load() {
        YuMeAdInfo adInfo = playHandler.getAdInfo();
        if ((adInfo == null) || (adLayout == null) || (PlayController.getContext() == null)) {
            return false;
        }
        String content = (adInfo.baseAssetRichMediaContent != null) ? adInfo.baseAssetRichMediaContent : adInfo.baseAssetUrl;
        if (content == null) {
            return false;
        }
        String page = buildPage(content, adInfo);
        release();
        started = false;
        finished = false;
        playHandler.layoutBaseAsset(playController.getPlayerWidth(), playController.getPlayerHeight(), true);

        webView = new WebView(PlayController.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebViewClient(new Client());
        adLayout.addView(webView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String base = ((adInfo.baseAssetUrl != null) && adInfo.baseAssetUrl.startsWith("http")) ? adInfo.baseAssetUrl : "file:///";
        webView.loadDataWithBaseURL(base, page, "text/html", "UTF-8", null);
        return true;
    }

    /** Reports the start (0 %) once. */
    final void reportStarted() {
        if (!finished) {
            reportStartedIfNeeded();
        }
    }

    /** Ends the asset once with the given status. */
    final void finish(YuMePlaybackStatus status) {
        if (finished) {
            return;
        }
        finished = true;
        if (status == YuMePlaybackStatus.COMPLETED) {
            reportStartedIfNeeded();
        }
        YuMePlayerInterfaceImpl.notifyFinished(status);
    }

    private void reportStartedIfNeeded() {
        if (!started) {
            started = true;
            playHandler.handlePlaybackPercentage(0);
        }
    }

    /** A click-through from the content: opens the page and reports the click. */
    final void clickThrough(String url) {
        if ((url != null) && (url.length() > 0)) {
            PlayController.openUrl(url);
        }
        PlayController.reportClick(playHandler.getBaseAssetID());
    }

    void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    void release() {
        WebView view = webView;
        webView = null;
        if (view != null) {
            adLayout.removeView(view);
            view.destroy();
        }
    }

    private final class Client extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view == webView) {
                onContentLoaded();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url));
        }

        private boolean handleUrl(Uri uri) {
            if (scheme().equals(uri.getScheme())) {
                String command = uri.getHost();
                String argument = uri.getQueryParameter("url");
                logger.debug(scheme() + " command: " + command);
                onCommand(command, argument);
                return true;
            }
            // A link the user follows leaves the ad: a click-through.
            clickThrough(uri.toString());
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String name = bridgeScriptName();
            String path = request.getUrl().getPath();
            if ((name != null) && (path != null) && path.endsWith("/" + name)) {
                return new WebResourceResponse("text/javascript", "UTF-8",
                        new java.io.ByteArrayInputStream(bridgeScript().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            return null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if ((view == webView) && request.isForMainFrame()) {
                logger.error("Rich media content failed: " + error.getDescription());
                finish(YuMePlaybackStatus.FAILED);
            }
        }
    }
}
