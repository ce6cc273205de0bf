/*
 * Serves bundled assets to a WebView and reports when a page has loaded. Requests with host assets
 * are answered from the app's assets folder, dropping the URL's first 15 characters to form the
 * asset path. Other requests, and assets that fail to open, return null so the WebView loads them
 * itself. onPageFinished tells the EventListener the stream is ready.
 */
package com.fennolin.podstream.util

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.calmenix.test.inputStreamToString
import com.calmenix.test.inputStringToStream
import com.fennolin.podstream.listeners.EventListener
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection

class WebViewClient(
    val context: Context,
    val listener: EventListener
) : android.webkit.WebViewClient() {

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val uri = request.url
        if (uri.host == "assets") {
            try {
                var response: InputStream? = null

                // Matching uses the whole URL text, so player.js anywhere in it, even in a query,
                // takes this branch.
                if (uri.toString().contains("player.js")) {

                    // player.js is read fully into a string, the asset closed, and wrapped as a stream again.
                    response =
                        context.assets.open(
                            uri.toString().substring(15)
                        ).use { it.inputStreamToString() }?.inputStringToStream()!!
                } else {


                    response =
                        context.assets.open(uri.toString().substring(15))
                }
                // Content type is guessed from the path's extension and is null if unknown.
                return WebResourceResponse(
                    URLConnection.guessContentTypeFromName(uri.path),
                    "utf-8",
                    response
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return null
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        listener.onStreamReady()
        super.onPageFinished(view, url)
    }

}
