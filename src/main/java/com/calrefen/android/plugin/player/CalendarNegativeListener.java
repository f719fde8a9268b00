package com.calrefen.android.plugin.player;

import android.content.DialogInterface;

/**
 * Cancel on the calendar dialog: closes it and adds nothing.
 */
final class CalendarNegativeListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        OverlayManager.calendarDialogActive = false;
    }
}
