package com.calrefen.android.plugin.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on clickable overlays. A tap reports the overlay's id; while a click is being handled
 * (calendarDialogActive, cleared by ResetFlagTask or the calendar dialog) further taps are ignored.
 */
final class OverlayTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (OverlayManager.calendarDialogActive) {
            return true;
        }
        OverlayManager.calendarDialogActive = true;
        OverlayManager.onOverlayClicked(v);
        return true;
    }
}
