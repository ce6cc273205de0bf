/*
 * Bridge that page JavaScript calls into. handleEvent turns a message name into a PLayerEvents
 * value and forwards it to the matching EventListener callback. handleError packs a message and a
 * code into JSON for onError, and setWebViewTextCallback calls the page's setText function back.
 */
package com.fennolin.podstream.util

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.calmenix.test.callJavaScriptFunction
import com.calmenix.test.formatScript
import com.fennolin.podstream.listeners.EventListener
import org.json.JSONObject

class WebViewJsInterface(private val webView: WebView, val listener: EventListener) {
    val TAG = "WebViewJsInterface"
    @JavascriptInterface
    fun handleEvent(message: String?, content: String?) {

        // A null message falls to the else branch, and any other message must equal an enum name
        // exactly.
        when (message?.let { PLayerEvents.valueOf(it) }) {
            PLayerEvents.onRegister -> listener.onRegister(content!!)
            PLayerEvents.onVideoPlaying -> listener.onVideoPlaying()
            PLayerEvents.onStartRegister -> listener.onStartRegister(content!!)
            PLayerEvents.onEndVideo -> listener.onEndVideo(content!!)
            PLayerEvents.onStreamerExpired -> listener.onStreamerExpired()
            PLayerEvents.onPause -> listener.onVideoPause()
            // Only "true", in any letter case, gives true; every other string gives false.
            PLayerEvents.onFullScreenChange -> listener.onFullScreenChange(content!!.toBoolean())
            else -> print("other events")
        }

    }

    @JavascriptInterface
    fun setWebViewTextCallback() {
        // Calling a JavaScript function
        val jsFunctionName = "setText"
        val jsArgument = "This is a text from Android which is set in the html page."
        webView.callJavaScriptFunction(jsFunctionName.formatScript(jsArgument))
    }

    @JavascriptInterface
    fun handleError(message:String?,errorCode : String?){

        // message is quoted as a JSON string. errorCode is inserted as it is, unquoted, so it must
        // already be a JSON literal such as 42.
        val json = """
  |{
  |  "errorMessage": ${JSONObject.quote(message.toString())},
  |  "errorCode": $errorCode
  |}""".trimMargin()
      // Example: message bad and errorCode 401 give {"errorMessage": "bad", "errorCode": 401}, and
      // a null message becomes "null".
      listener.onError(json)
    }
}
