package com.calrefen.android.plugin.player;

/**
 * Where an overlay lives: over the base asset or in the control bar (mirrors YuMeOverlayType).
 */
enum OverlayKind {
    ZONE_OVERLAY, CONTROLBAR_OVERLAY
}
