/*
 * Sleeps half a second on the running thread, then clears the overlay manager's
 * calendar-dialog-active flag.
 */
package com.calrefen.android.plugin.player;

final class ResetFlagTask implements Runnable {

    @Override
    public final void run() {
        try {
            Thread.sleep(500);
            OverlayManager.calendarDialogActive = false;
        } catch (InterruptedException e) {
        }
    }
}
