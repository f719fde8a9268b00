/*
 * Handles page events of the VPAID web view. When the current bridge's page finishes, the widget
 * marks that bridge as loaded. A load error clears the VPAID content and reports a failed request.
 * Each url the page navigates to is handed to the widget's openUrl.
 */
package com.calrefen.android.plugin.banner;

import android.net.Uri;

import com.calrefen.android.plugin.vpaid.YuMeVPAIDWebViewHandler;

final class VpaidWebViewCallback implements YuMeVPAIDWebViewHandler.Handler {

    private YuMeAdWidget widget;

    VpaidWebViewCallback(final YuMeAdWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void webViewPageStarted(final YuMeVPAIDWebViewHandler handler) {
    }

    @Override
    public final void webViewPageFinished(final YuMeVPAIDWebViewHandler handler) {
        if (this.widget.vpaidBridgeHandler == null) {
            return;
        }

        if (this.widget.vpaidBridgeHandler.webView == handler) {
            this.widget.onVpaidBridgeLoaded(this.widget.vpaidBridgeHandler);
        }
    }

    @Override
    public final void webViewReceivedError(final YuMeVPAIDWebViewHandler handler,
                                           final int code, final String description, final String url) {
        // After the error the ad is dropped: VPAID content is cleared first, the optional request
        // listener is told, and the widget's content is removed last.
        this.widget.clearVpaidContent();

        if (this.widget.requestListener != null) {
            this.widget.requestListener.onFailedToReceiveAd(this.widget, null);
        }

        this.widget.removeContent();
    }

    @Override
    public final boolean webViewShouldOverrideUrlLoading(final YuMeVPAIDWebViewHandler handler,
                                                         final String url) {
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        boolean external = !scheme.toLowerCase().startsWith("http");
        boolean isVpaid = scheme.equalsIgnoreCase("vpaid");
        this.widget.openUrl(url, external, isVpaid);
        // Returning true keeps the web view from loading the url itself.
        return true;
    }

}
