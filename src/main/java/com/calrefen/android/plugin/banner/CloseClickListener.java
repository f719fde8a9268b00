/*
 * Forwards a tap on the resized ad's transparent close area to the bridge listener's close
 * handling, with the handler that asked for the resize.
 */
package com.calrefen.android.plugin.banner;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private ResizeRunnable owner;

    CloseClickListener(final ResizeRunnable owner) {
         this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        // Clicks from any view other than the current resizeView are ignored.
        if (v != this.owner.holder.widget.resizeView) {
            return;
        }

        this.owner.holder.widget.bridgeListener.mraidHandleClose(this.owner.handler);
    }

}
