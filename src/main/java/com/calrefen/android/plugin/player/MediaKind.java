package com.calrefen.android.plugin.player;

/**
 * The kind of base asset being played.
 */
enum MediaKind {
    NONE, IMAGE, VIDEO, MRAID, VPAID
}
