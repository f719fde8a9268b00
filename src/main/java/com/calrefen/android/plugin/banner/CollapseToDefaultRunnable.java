/*
 * Returns an expanded ad to its default inline state when run. It takes the shown web view out of
 * the expand dialog, then either puts the inline view back or tears down the secondary view. It
 * then drops the dialog, reports the Default state to the inline bridge, refreshes the close
 * button and tells the rich media listener. A refresh that was held back runs last.
 */
package com.calrefen.android.plugin.banner;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeHandler;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts.State;

final class CollapseToDefaultRunnable implements Runnable {

    private AdWidgetHolder holder;
    private YuMeBridgeHandler handler;

    CollapseToDefaultRunnable(final AdWidgetHolder holder, final YuMeBridgeHandler handler) {
        this.holder = holder;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // With no load requested, the inline web view goes back into the widget. Otherwise the
        // secondary view's video is stopped and the two-part expansion is dropped.
        if (!this.holder.widget.loadingRequested) {
            this.holder.widget.expandDialog.detachView(this.holder.widget.inlineWebView);
            this.holder.widget.addView(this.holder.widget.inlineWebView);
        } else {
            this.holder.widget.expandDialog.detachView(this.holder.widget.secondaryWebView);
            this.holder.widget.secondaryWebView.stopWebVideo();
            this.holder.widget.clearTextView();
            this.holder.widget.secondaryBridgeHandler = null;
            this.holder.widget.loadingRequested = false;
        }

        this.holder.widget.expandDialog = null;

        // The inline bridge is updated whichever handler asked for the collapse, and its position
        // is sent before the Default state.
        this.holder.widget.updateBridgePosition(this.holder.widget.inlineBridgeHandler, State.Default);
        this.holder.widget.inlineBridgeHandler.setState(State.Default);

        this.holder.widget.updateCloseButton();

        if (this.holder.widget.richMediaListener != null) {
            this.holder.widget.richMediaListener.onCollapsed(this.holder.widget);
        }

        // The postponed update runs only when the inline ad itself collapsed while refreshBlocked
        // was set.
        if ((this.handler == this.holder.widget.inlineBridgeHandler)
                && this.holder.widget.refreshBlocked) {
            this.holder.widget.update();
        }
    }

}
