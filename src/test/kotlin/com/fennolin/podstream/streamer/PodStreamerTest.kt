/*
 * Tests PodStreamer through the WebView it drives, under Robolectric. Streamer calls are judged by
 * the last JavaScript the WebView evaluated. Page events are fed into the handler bridge, and the
 * test records what reaches the listener. The bundled page is fetched from the WebView client by
 * URL. Invalid input must end in onError and leave the page untouched, while valid input must
 * reach the page as one exact script.
 */
package com.fennolin.podstream.streamer

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.fennolin.podstream.listeners.EventListener
import com.fennolin.podstream.util.ServerType
import com.fennolin.podstream.util.WebViewJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PodStreamerTest {
    /**
     * Each callback records its name and argument here, so tests compare the whole sequence, order
     * included.
     */
    private val events = mutableListOf<String>()
    private val listener = object : EventListener {
        override fun onError(content: String?) { events += "onError $content" }
        override fun onStartRegister(content: String) { events += "onStartRegister $content" }
        override fun onRegister(content: String) { events += "onRegister $content" }
        override fun onVideoPlaying() { events += "onVideoPlaying" }
        override fun onEndVideo(content: String) { events += "onEndVideo $content" }
        override fun onStreamReady() { events += "onStreamReady" }
        override fun onStreamerExpired() { events += "onStreamerExpired" }
        override fun onVideoPause() { events += "onVideoPause" }
        override fun onFullScreenChange(isFullScreen: Boolean) { events += "onFullScreenChange $isFullScreen" }
    }
    /**
     * A real Activity hosts the WebView. The streamer wires the WebView up when it is built, so
     * the handler bridge can be read in the very next field.
     */
    private val webView = Robolectric.buildActivity(Activity::class.java).setup().get().let {
        WebView(it).apply { it.setContentView(this) }
    }
    private val streamer = PodStreamer(webView, listener)
    private val handler = shadowOf(webView).getJavascriptInterface("handler") as WebViewJsInterface

    /** What the page was last told, once the WebView has run its posts. */
    private fun told(): String? {
        // Idling runs every queued task, so the result is the last script of the batch, or null if
        // none was evaluated.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Suppress("DEPRECATION")
    @Test
    fun playByTokenHashAndQuality() {
        // Each call fails a different check: an empty token, quality 700 outside the list, and a
        // hash containing a hyphen. Each reports onError.
        streamer.playMedia("", "abc123", "720")
        streamer.playMedia("token", "abc123", "700")
        streamer.nextMedia("token", "abc-123", "720")
        assertEquals(
            listOf(
                "onError token is invalid",
                "onError quality is not valid value, acceptable values [240, 360, 480, 720, 1080]!!!",
                "onError hashFile is not valid value !!!"
            ), events
        )
        // No rejected call sent anything to the page.
        assertNull(told())

        // A valid call reaches the page as playMediaAndRegister with token, hash and quality in
        // that order, and nextMedia takes the same route.
        streamer.playMedia("token", "abc123", "720")
        assertEquals("playMediaAndRegister(\"token\",\"abc123\",\"720\")", told())
        streamer.nextMedia("token", "def456", "240")
        assertEquals("playMediaAndRegister(\"token\",\"def456\",\"240\")", told())
    }

    @Test
    fun playWithAManifestAndResetAndNextMedia() {
        // Both methods take token, hash, quality, consume link, produce link and manifest and
        // share their checks, so one loop runs the same cases on each.
        val jobs = mapOf<String, (String, String, String, String, String, String) -> Unit>(
            "playMedia" to streamer::playMedia,
            "resetAndNextMedia" to streamer::resetAndNextMedia
        )
        for ((name, job) in jobs) {
            events.clear()
            // The script left by the previous round (null on the first) lets the test show that
            // rejected calls leave the page as it was.
            val before = told()
            // 1080p fails because quality must be a bare number from the list; the next three each
            // leave one of manifest, consume link or produce link empty.
            job("token", "abc123", "1080p", "http://c/", "http://p", "<MPD/>")
            job("token", "abc123", "240", "http://c/", "http://p", "")
            job("token", "abc123", "240", "", "http://p", "<MPD/>")
            job("token", "abc123", "240", "http://c/", "", "<MPD/>")
            assertEquals(
                listOf(
                    "onError quality is not valid value, acceptable values [240, 360, 480, 720, 1080]!!!",
                    "onError manifest is invalid",
                    "onError consumeLink is invalid",
                    "onError produceLink is invalid"
                ), events
            )
            assertEquals(before, told())

            // The accepted call sends the links and manifest first, then token, quality and hash,
            // separated by comma and space. The manifest's double quotes become single and its
            // line break is removed.
            job("token", "abc123", "240", "http://c/", "http://p", "<MPD type=\"static\">\n</MPD>")
            assertEquals(
                "$name(\"http://c/\",\"http://p\",\"<MPD type='static'></MPD>\", \"token\", \"240\", \"abc123\")",
                told()
            )
        }
    }

    @Test
    fun thePageControls() {
        // Pairs each control call with the exact script it must evaluate. MAIN, SANDBOX and LOCAL
        // map to main-server, sandbox and local, and the full-screen flag is sent as a quoted
        // string.
        val calls = listOf(
            { streamer.play() } to "playVideo()",
            { streamer.pause() } to "pauseVideo()",
            { streamer.updateConsumerAndProducerLink("http://c/", "http://p") }
                    to "updateConsumerAndProducerLink(\"http://c/\",\"http://p\")",
            { streamer.setToken("token") } to "setToken(\"token\")",
            { streamer.setBaseUrl(ServerType.MAIN) } to "setBaseUrl(\"main-server\")",
            { streamer.setBaseUrl(ServerType.SANDBOX) } to "setBaseUrl(\"sandbox\")",
            { streamer.setBaseUrl(ServerType.LOCAL) } to "setBaseUrl(\"local\")",
            { streamer.setFullScreen(true) } to "setFullScreen(\"true\")",
            { handler.setWebViewTextCallback() } to
                    "setText('This is a text from Android which is set in the html page.')"
        )
        // Reading after each call ties any mismatch to its own pair.
        for ((call, script) in calls) {
            call()
            assertEquals(script, told())
        }
    }

    @Test
    fun thePageEventsReachTheListener() {
        // Events arrive by name: onPause becomes onVideoPause, and full-screen text TRUE gives
        // true while yes gives false. A null name produces no callback.
        handler.handleEvent("onStartRegister", "abc123")
        handler.handleEvent("onRegister", "{}")
        handler.handleEvent("onVideoPlaying", null)
        handler.handleEvent("onPause", null)
        handler.handleEvent("onEndVideo", "abc123")
        handler.handleEvent("onStreamerExpired", null)
        handler.handleEvent("onFullScreenChange", "TRUE")
        handler.handleEvent("onFullScreenChange", "yes")
        handler.handleEvent(null, "abc123")
        // The error reaches onError as pretty-printed JSON, with the code 401 turned from text
        // into a number.
        handler.handleError("InvalidToken", "401")
        assertEquals(
            listOf(
                "onStartRegister abc123", "onRegister {}", "onVideoPlaying", "onVideoPause", "onEndVideo abc123",
                "onStreamerExpired", "onFullScreenChange true", "onFullScreenChange false",
                "onError {\n  \"errorMessage\": \"InvalidToken\",\n  \"errorCode\": 401\n}"
            ), events
        )
        // Unlike a null name, an unknown name such as onPlay throws.
        assertThrows(IllegalArgumentException::class.java) { handler.handleEvent("onPlay", "") }
    }

    @Test
    fun theAssetServerServesThePlayerPage() {
        // Asks the WebView client directly what it would answer for a plain GET of each URL.
        fun get(url: String) = webView.webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The page is served as text/html and loads player.js by a relative path, on the same
        // assets host.
        val page = get("https://assets/sdk-android-player.html")!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.reader().readText().contains("<script src=\"player.js\"></script>"))
        val script = get("https://assets/player.js")!!.data.reader().readText()
        // The script must define every function the streamer and bridge call by name, so a rename
        // on either side fails here.
        for (name in listOf(
            "playMediaAndRegister", "playMedia", "resetAndNextMedia", "updateConsumerAndProducerLink", "setToken",
            "setBaseUrl", "setFullScreen", "playVideo", "pauseVideo", "setText"
        )) assertTrue(name, script.contains("function $name("))

        // Other hosts and missing files give null, which lets the WebView load those URLs in its
        // usual way.
        assertNull(get("https://example.com/player.js"))
        assertNull(get("https://assets/missing.html"))
    }
}
