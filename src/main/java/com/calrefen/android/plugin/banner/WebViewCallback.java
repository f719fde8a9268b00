/*
 * Handles page events of the MRAID web views. A finished page tells the widget whether the inline
 * or the secondary bridge has loaded. A load error clears the inline content and reports a failed
 * request. Each navigation is routed through openUrl.
 */
package com.calrefen.android.plugin.banner;

import android.net.Uri;

import com.calrefen.android.plugin.banner.mraid.YuMeWebViewHandler;

final class WebViewCallback implements YuMeWebViewHandler.Handler {

    private YuMeAdWidget widget;

    WebViewCallback(final YuMeAdWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void webViewPageStarted(final YuMeWebViewHandler handler) {
    }

    @Override
    public final void webViewPageFinished(final YuMeWebViewHandler handler) {
        if (this.widget.inlineBridgeHandler == null) {
            return;
        }

        // Pages are matched by web view identity. A page from neither the inline nor the current
        // secondary bridge is ignored, and with no inline bridge nothing happens.
        if (this.widget.inlineBridgeHandler.webView == handler) {
            this.widget.onBridgeLoaded(this.widget.inlineBridgeHandler);
        } else if ((this.widget.secondaryBridgeHandler == null)
                    || (this.widget.secondaryBridgeHandler.webView != handler)) {
        } else {
            this.widget.onBridgeLoaded(this.widget.secondaryBridgeHandler);
        }
    }

    @Override
    public final void webViewReceivedError(final YuMeWebViewHandler handler,
                                           final int code, final String description, final String url) {
        this.widget.clearInlineContent();

        if (this.widget.requestListener != null) {
            this.widget.requestListener.onFailedToReceiveAd(this.widget, null);
        }

        this.widget.removeContent();
    }

    @Override
    public final boolean webViewShouldOverrideUrlLoading(final YuMeWebViewHandler handler,
                                                         final String url) {
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        boolean external = !scheme.toLowerCase().startsWith("http");
        boolean isMraid = scheme.equalsIgnoreCase("mraid");
		// The third openUrl argument is true for an mraid scheme or whenever the ad type is image,
		// so even an http link in an image ad sets it.
		boolean isImage = this.widget.adType.equalsIgnoreCase("image");
        this.widget.openUrl(url, external, (isImage || isMraid));
        // Returning true stops the web view from loading the url itself.
        return true;
    }

}
