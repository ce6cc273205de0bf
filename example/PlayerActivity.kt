/*
 * Hosts the player in a WebView that fills the screen. onCreate hands the WebView and this
 * activity, as its listener, to PodStreamer. Once the streamer reports onStreamReady, the activity
 * picks the local server and starts one media item. Every other event is only written to the log
 * under TAG.
 */
package com.fennolin.podstream.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import com.fennolin.podstream.listeners.EventListener
import com.fennolin.podstream.streamer.PodStreamer
import com.fennolin.podstream.util.ServerType

/**
 * An app's player screen: plays the stand-in server's placeholder media (start stubs/PodServer.java
 * with the same token first) and logs each event.
 */
class PlayerActivity : Activity(), EventListener {
    /**
     * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException; the test
     * reaches the WebView through this property.
     */
    lateinit var streamer: PodStreamer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        streamer = PodStreamer(webView, this)
    }

    override fun onStreamReady() {
        log("onStreamReady")
        // The base URL is sent before playback, and the test sees setBaseUrl("local") evaluated
        // before playMediaAndRegister.
        streamer.setBaseUrl(ServerType.LOCAL)
        // Plays hash abc123 at quality 240 with TOKEN, which reaches the page as
        // playMediaAndRegister("my-token","abc123","240").
        streamer.playMedia(TOKEN, "abc123", "240")
    }

    override fun onError(content: String?) = log("onError $content")
    override fun onStartRegister(content: String) = log("onStartRegister $content")
    override fun onRegister(content: String) = log("onRegister $content")
    override fun onVideoPlaying() = log("onVideoPlaying")
    override fun onEndVideo(content: String) = log("onEndVideo $content")
    override fun onStreamerExpired() = log("onStreamerExpired")
    override fun onVideoPause() = log("onVideoPause")
    override fun onFullScreenChange(isFullScreen: Boolean) = log("onFullScreenChange $isFullScreen")

    private fun log(text: String) {
        Log.i(TAG, text)
    }

    companion object {
        const val TAG = "PlayerActivity"
        const val TOKEN = "my-token"
    }
}
