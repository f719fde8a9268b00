package com.calrefen.android.plugin.banner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The full screen dialog of an interstitial or an expanded MRAID ad, with a close button in its
 * top right corner. With a custom close the ad draws the button; the corner still closes.
 */
final class AdDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener
{
    private final YuMeAdWidget widget;
    private final FrameLayout content;
    private final ImageView closeView;
    private boolean customClose = false;

    AdDialog(YuMeAdWidget widget, Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.widget = widget;

        FrameLayout layout = new FrameLayout(context);
        content = new FrameLayout(context);
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeView = new ImageView(context);
        closeView.setOnClickListener(this);
        int size = YuMeAdWidget.dpToPx(widget.closeButtonSize);
        layout.addView(closeView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));

        setContentView(layout);
        setOnCancelListener(this);
    }

    void setContent(View view)
    {
        if(view.getParent() != null)
        {
            ((ViewGroup)view.getParent()).removeView(view);
        }

        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void clearContent()
    {
        content.removeAllViews();
    }

    // Takes the view out of the dialog and closes it
    void detachView(View view)
    {
        content.removeView(view);
        dismiss();
    }

    void setCloseButton(Drawable drawable)
    {
        closeView.setImageDrawable(customClose ? null : drawable);
    }

    void useDefaultClose()
    {
        customClose = false;
    }

    void useCustomClose()
    {
        customClose = true;
        closeView.setImageDrawable(null);
    }

    @Override
    public void onClick(View v)
    {
        if(widget.richMediaListener != null)
        {
            widget.richMediaListener.onCloseButtonClick(widget);
        }

        close();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        close();
    }

    // An MRAID ad closes through its bridge; an interstitial without one just closes
    private void close()
    {
        if(widget.inlineBridgeHandler != null)
        {
            widget.bridgeListener.mraidHandleClose(widget.inlineBridgeHandler);
        }
        else
        {
            widget.closeInterstitial();
        }
    }
}
