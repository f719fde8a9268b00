package com.calrefen.android.plugin.player;

/**
 * The kind of device the player runs on; sets timer text sizes.
 */
enum DeviceType {
    PHONE, TABLET, TELEVISION
}
