/*
 * Undoes a resize by taking the inline web view out of the resize layout and removing that layout
 * from the window. The web view then goes back into the widget, filling it. It reports the Default
 * state through the handler that resized, notifies the rich media listener and runs a held-back
 * refresh for the inline ad.
 */
package com.calrefen.android.plugin.banner;

import android.view.ViewGroup;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeHandler;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts.State;

final class ResetToDefaultRunnable implements Runnable {

    private AdWidgetHolder holder;
    private YuMeBridgeHandler handler;

    ResetToDefaultRunnable(final AdWidgetHolder holder, final YuMeBridgeHandler handler) {
        this.holder = holder;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // With no resize layout, nothing was resized, so there is nothing to undo.
        if (this.holder.widget.resizeLayout == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) this.holder.widget.inlineWebView.getParent();
        if (parent != null) {
            parent.removeView(this.holder.widget.inlineWebView);
        }

        parent = (ViewGroup) this.holder.widget.resizeLayout.getParent();
        if (parent != null) {
            parent.removeView(this.holder.widget.resizeLayout);
        }

        // Both are cleared so that the next ResizeRunnable sees a null layout and builds a fresh
        // layout and close area.
        this.holder.widget.resizeLayout = null;
        this.holder.widget.resizeView = null;

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.holder.widget.addView(this.holder.widget.inlineWebView, params);

        this.holder.widget.updateBridgePosition(this.handler, State.Default);
        this.handler.setState(State.Default);

        if (this.holder.widget.richMediaListener != null) {
            this.holder.widget.richMediaListener.onCollapsed(this.holder.widget);
        }

        // A blocked refresh is resumed only when the inline handler itself was reset.
        if ((this.handler == this.holder.widget.inlineBridgeHandler)
                && this.holder.widget.refreshBlocked) {

            this.holder.widget.update();
        }
    }

}
