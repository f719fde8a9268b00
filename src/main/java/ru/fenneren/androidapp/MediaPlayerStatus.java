/*
 * Names the states a media player can be in, one constant each.
 */
package ru.fenneren.androidapp;

enum MediaPlayerStatus {
    IDLE,
    END,
    ERROR,
    PREPARING,
    INITIALIZED,
    PREPARED,
    STARTED,
    PAUSED,
    PLAYBACK_COMPLETED,
    STOPPED
}
