/*
 * Package-private enum naming the states a media player can be in.
 */
package ru.fenneren.adplayer;

enum MediaPlayerStatus 
{
    Idle,
    End,
    Error,
    Preparing,
    Initialized,
    Prepared,
    Started,
    Paused,
    PlaybackCompleted,
    Stopped,
}
