/*
 * Extension helpers that prepare a WebView to host a streaming player page and then drive that
 * page from Kotlin. prepareStreaming enables JavaScript and autoplay, wires a JS bridge and a
 * client to the same listener, then loads the player page. After that, calls go through
 * callJavaScriptFunction, and formatScript can build their text. The remaining helpers convert
 * between streams and strings in UTF-8 and validate quality and hash strings.
 */
package com.calmenix.test

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import com.fennolin.podstream.listeners.EventListener
import com.fennolin.podstream.util.WebViewClient
import com.fennolin.podstream.util.WebViewJsInterface
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.StandardCharsets

fun WebView.prepareStreaming(listener: EventListener) {
    this.settings.apply {
        domStorageEnabled = true
        allowContentAccess = true
        allowFileAccess = true
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        javaScriptEnabled = true
        mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //Allow load http

        mediaPlaybackRequiresUserGesture = false
    }

    // The bridge is registered before loadUrl because an injected object only reaches pages loaded
    // after the call, so the player page can use "handler" from its first load.
    addJavascriptInterface(WebViewJsInterface(this, listener), "handler")
    this.webViewClient = WebViewClient(context, listener)

    loadUrl("https://assets/sdk-android-player.html")
}

fun InputStream.inputStreamToString(): String? {
    val bufferSize = 1024
    val buffer = CharArray(bufferSize)
    val out = StringBuilder()
    val reader: Reader = InputStreamReader(this, StandardCharsets.UTF_8)
    while (true) {
        val charsRead = reader.read(buffer, 0, buffer.size)
        // A read of -1 (end of stream) or 0 both end the loop.
        if (charsRead <= 0) break
        out.append(buffer, 0, charsRead)
    }
    return out.toString()
}

fun String.inputStringToStream(): InputStream? {
    return ByteArrayInputStream(this.toByteArray(StandardCharsets.UTF_8))
}

fun WebView.callJavaScriptFunction(script: String) {
    // Posting runs the script on the view's UI thread, so callers on any thread can use this.
    this.post {
        // evaluateJavascript exists from API 19 (KITKAT); older devices run the script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script) {}
        } else {
            loadUrl("javascript:$script")
        }
    }
}

/**
 * Only String values get single quotes; others go in through toString. For example,
 * "f".formatScript("a", 2, null) gives f('a',2,null).
 */
fun String.formatScript(vararg params: Any?): String {
    val sb = StringBuilder(this).append('(')
    for (i in params.indices) {
        val param = params[i]
        if (param is String) {
            sb.append("'")
        }
        sb.append(param)
        if (param is String) {
            sb.append("'")
        }
        if (i != params.size - 1) {
            sb.append(",")
        }
    }
    sb.append(')')
    return sb.toString()
}

fun String.isQualityValid(): Boolean {
    // matches needs the whole string to match, so "720" passes while "7200" or " 720" fail.
    return this.isNotEmpty() && this matches Regex("\\b(?:240|360|480|720|1080)\\b")
}

fun String.isLettersOrDigits(): Boolean {
    // The isNotEmpty check is needed because the * pattern also matches an empty string.
    return this.isNotEmpty() && this matches Regex("^[a-zA-Z0-9]*$")
}

fun String.isHashValid(): Boolean {
    return this.isNotEmpty() && this.isLettersOrDigits()
}
