package com.calrefen.android.plugin.player;

/**
 * States of an image base asset.
 */
enum ImageState {
    IDLE, LOADING, SHOWING, PAUSED, COMPLETED, FAILED
}
