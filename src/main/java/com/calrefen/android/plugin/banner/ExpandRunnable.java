/*
 * Moves the inline MRAID ad to full screen and marks it expanded. Without an expand dialog it
 * takes the inline web view from its parent into a new AdDialog; with one it reuses it. Then the
 * bridge's position and state, the close button and the orientation are updated in that order, and
 * the rich media listener is told.
 */
package com.calrefen.android.plugin.banner;

import android.view.ViewGroup;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeHandler;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts.State;

/**
 * Expands the inline MRAID ad. A one-part expansion moves the inline web view into the expand
 * dialog; a two-part one already has its dialog from ShowUrlRunnable.
 */
final class ExpandRunnable implements Runnable {

    private AdWidgetHolder holder;
    private YuMeBridgeHandler handler;

    ExpandRunnable(final AdWidgetHolder holder, final YuMeBridgeHandler handler) {
        this.holder = holder;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final YuMeAdWidget widget = this.holder.widget;

        if (widget.expandDialog == null) {
            // A view can have only one parent, so it leaves the banner layout before going into
            // the dialog.
            final ViewGroup parent = (ViewGroup) widget.inlineWebView.getParent();
            if (parent != null) {
                parent.removeView(widget.inlineWebView);
            }

            widget.expandDialog = new AdDialog(widget, widget.getContext());
            widget.expandDialog.setContent(widget.inlineWebView);
            widget.expandDialog.show();
        }

        widget.updateBridgePosition(this.handler, State.Expanded);
        this.handler.setState(State.Expanded);

        widget.updateCloseButton();
        widget.applyOrientationProperties();

        if (widget.richMediaListener != null) {
            widget.richMediaListener.onExpanded(widget);
        }
    }

}
