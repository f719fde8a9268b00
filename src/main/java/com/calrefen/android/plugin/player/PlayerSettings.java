package com.calrefen.android.plugin.player;

/**
 * Player-wide settings.
 */
final class PlayerSettings {
    /** When set, showing a zone overlay does not raise the overlay layout above its siblings. */
    boolean keepOverlayBehind = false;
}
