/*
 * Player event names; handleEvent matches incoming message strings to them exactly, case included.
 */
package com.fennolin.podstream.util

enum class PLayerEvents {
    onRegister,
    onVideoPlaying,
    onStartRegister,
    onEndVideo,
    onStreamerExpired,
    onFullScreenChange,
    onPause
}
