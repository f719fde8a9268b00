package com.calrefen.android.plugin.player;

import android.app.AlertDialog;

/**
 * Holds the "Add event(s) to Calendar?" dialog once it is built.
 */
final class CalendarDialogHolder {
    AlertDialog dialog;
}
