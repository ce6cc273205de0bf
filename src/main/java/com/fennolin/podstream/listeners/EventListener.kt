package com.fennolin.podstream.listeners

/**
 * Events From Web View
 */

interface EventListener {
    /**
     * Fired when error happened
     */
    fun onError(content: String?)

    /**
     * Fired When You Must Register
     */
    //Will Call this method when Must Call Register Api
    fun onStartRegister(content: String = "")

    //Will Call this method when Register Api Get Answer
    fun onRegister(content: String = "")

    /**
     * Fired when video play again
     */
    fun onVideoPlaying()

    /**
     * Fired when video end
     */
    fun onEndVideo(content: String = "")

    /**
     * web view was loaded
     */
    fun onStreamReady()

    /**
     * Fired when streamer fail or passed limit
     */
    fun onStreamerExpired()

    /**
     * Fired When Video Pause
     */
    fun onVideoPause()

    /**
     * Fired When full screen Button clicked!
     */
    fun onFullScreenChange(isFullScreen: Boolean)
}
