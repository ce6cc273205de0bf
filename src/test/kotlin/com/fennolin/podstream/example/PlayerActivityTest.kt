package com.fennolin.podstream.example

import android.os.Looper
import com.fennolin.podstream.util.WebViewJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @Test
    fun startLoadsThePageAndPlaysOnceItIsReady() {
        val webView = Robolectric.buildActivity(PlayerActivity::class.java).setup().get().streamer.view
        val shadow = shadowOf(webView)
        assertTrue(webView.settings.javaScriptEnabled)
        assertFalse(webView.settings.allowFileAccessFromFileURLs)
        assertFalse(webView.settings.allowUniversalAccessFromFileURLs)
        assertEquals("https://assets/sdk-android-player.html", shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("handler") is WebViewJsInterface)

        // Robolectric does not load pages, so the page-finished callback is called by hand to
        // start the ready path.
        webView.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl)
        assertEquals(listOf("onStreamReady"), ShadowLog.getLogsForTag(PlayerActivity.TAG).map { it.msg })
        val looper = shadowOf(Looper.getMainLooper())
        // Each script is posted to the main looper, so one task gives setBaseUrl and only the next
        // gives playMediaAndRegister; idling all at once would show only the last.
        looper.runOneTask()
        assertEquals("setBaseUrl(\"local\")", shadow.lastEvaluatedJavascript)
        looper.runOneTask()
        assertEquals("playMediaAndRegister(\"my-token\",\"abc123\",\"240\")", shadow.lastEvaluatedJavascript)
    }
}
