package com.calrefen.android.plugin.player;

/**
 * States of a video base asset, played by the video player.
 */
enum PlaybackState {
    IDLE, PLAYING, PAUSED, COMPLETED, FAILED
}
