/*
 * Handles OK on the calendar dialog: closes it, resets the shared dialog state, then asks the
 * platform for an app that can view the ICS url as text/calendar.
 */
package com.calrefen.android.plugin.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK on the calendar dialog: hands the event file (an ICS url) to the platform's calendar.
 */
final class CalendarPositiveListener implements DialogInterface.OnClickListener {
    private final CalendarDialogHolder holder;
    private final String icsUrl;

    CalendarPositiveListener(CalendarDialogHolder holder, String icsUrl) {
        this.holder = holder;
        this.icsUrl = icsUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The holder and flag are cleared before the activity lookup, so the dialog state resets
        // even when no activity is left to start from.
        dialog.dismiss();
        holder.dialog = null;
        OverlayManager.calendarDialogActive = false;

        Activity activity = PlayController.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(icsUrl), "text/calendar");
        // Lets the intent start from a context that may not be in an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app for text/calendar the failure is only logged, not rethrown.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().error("No calendar application for: " + icsUrl);
        }
    }
}
