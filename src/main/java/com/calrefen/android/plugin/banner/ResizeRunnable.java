/*
 * Resizes an inline ad by moving its web view into a full-window RelativeLayout on the activity's
 * decor view, at the given size and margins. A transparent view on top acts as the close tap area.
 * The first resize builds that layout, and later ones only update the layout params of both views.
 * It then reports the Resized state through the requesting handler and tells the rich media
 * listener. ResetToDefaultRunnable undoes it, and CloseClickListener reads the handler field.
 */
package com.calrefen.android.plugin.banner;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeHandler;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts.State;

final class ResizeRunnable implements Runnable {

    /**
     * Size and offsets go into the layout params unchanged as pixels; only the close button size
     * is converted with dpToPx.
     */
    private int width;
    private int height;
    private int leftMargin;
    private int topMargin;
    private int closeMarginLeft;
    private int closeMarginTop;

    final YuMeBridgeHandler handler;
    final AdWidgetHolder holder;

    ResizeRunnable(final AdWidgetHolder holder, final int width, final int height,
                   final int leftMargin, final int topMargin,
                   final int closeMarginLeft, final int closeMarginTop,
                   final YuMeBridgeHandler handler) {
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.closeMarginLeft = closeMarginLeft;
        this.closeMarginTop = closeMarginTop;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final ViewGroup decorView = (ViewGroup) this.holder.widget.getActivity()
                                                            .getWindow().getDecorView();

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.width,
                                                                    this.height);
        // Only left and top margins place the ad; right and bottom get Integer.MIN_VALUE.
        params.setMargins(this.leftMargin, this.topMargin,
                          Integer.MIN_VALUE, Integer.MIN_VALUE);

        // The close area is a square, closeButtonSize dp on each side, placed by its own margins
        // in the same layout.
        final RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                YuMeAdWidget.dpToPx(this.holder.widget.closeButtonSize),
                YuMeAdWidget.dpToPx(this.holder.widget.closeButtonSize));
        closeParams.setMargins(this.closeMarginLeft, this.closeMarginTop,
                               Integer.MIN_VALUE, Integer.MIN_VALUE);

        if (this.holder.widget.resizeLayout == null) {
            // The web view must leave its current parent before it is added to the new layout,
            // since a view can have only one parent.
            final ViewGroup parent = (ViewGroup) this.holder.widget.inlineWebView.getParent();
            if (parent != null) {
                parent.removeView(this.holder.widget.inlineWebView);
            }

            this.holder.widget.resizeView = new View(this.holder.widget.getContext());
            this.holder.widget.resizeView.setBackgroundColor(Color.TRANSPARENT);
            this.holder.widget.resizeView.setOnClickListener(
                                                new CloseClickListener(this));

            this.holder.widget.resizeLayout = new RelativeLayout(this.holder.widget.getContext());
            this.holder.widget.resizeLayout.addView(this.holder.widget.inlineWebView, params);
            this.holder.widget.resizeLayout.addView(this.holder.widget.resizeView, closeParams);

            final ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The layout is added at index 0 and then brought to the front, so it ends up above
            // the window's other content.
            decorView.addView(this.holder.widget.resizeLayout, 0, adParams);

            decorView.bringChildToFront(this.holder.widget.resizeLayout);
        } else {
            this.holder.widget.resizeLayout.updateViewLayout(this.holder.widget.inlineWebView, params);
            this.holder.widget.resizeLayout.updateViewLayout(this.holder.widget.resizeView, closeParams);
        }

        this.holder.widget.updateBridgePosition(this.handler, State.Resized);
        this.handler.setState(State.Resized);

        if (this.holder.widget.richMediaListener != null) {
            // The Rect is built as left, top, width, height, so its right and bottom fields hold
            // the size rather than edge coordinates. For example, margins 10 and 20 with a 300x250
            // size give Rect(10, 20, 300, 250).
            this.holder.widget.richMediaListener.onResized(this.holder.widget,
                                                    new Rect(this.leftMargin,
                                                            this.topMargin,
                                                            this.width, this.height));
        }
    }

}
