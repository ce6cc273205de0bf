package com.fennolin.podstream.streamer

import android.webkit.WebView
import com.calmenix.test.callJavaScriptFunction
import com.calmenix.test.isHashValid
import com.calmenix.test.isQualityValid
import com.calmenix.test.prepareStreaming
import com.fennolin.podstream.listeners.EventListener
import com.fennolin.podstream.util.ServerType

class PodStreamer(val view: WebView, val listener: EventListener) {

    init {
        view.prepareStreaming(listener)
    }

    /*
     *  Use the  **[playMedia]** method instead of nextMedia
     *
     *  This method is used to play the next video as soon as the video
     *  is finished..
     *
     *  This method can only used with automatic manifest creation feature.
     *
     *  If you send manifest file as argument user [playMedia] method
     *
     *  @param token Your token that is a hashcode
     *  that allows first manager to verify you
     *
     *  @param hashFile Unique Identifier for this video
     *
     *  @param quality video quality
     *  Acceptable array of numeric values [240, 360, 480, 720, 1080]
     *
     *  Reports an error to the listener if token, quality or hashFile is invalid
     */
    @Deprecated("Use the  **[playMedia]** method instead of nextMedia", level = DeprecationLevel.WARNING)
    fun nextMedia(token: String, hashFile: String, quality: String) {
        when {
            token.isEmpty() -> {
                listener.onError("token is invalid")
                return
            }
            !quality.isQualityValid() -> {
                listener.onError("quality is not valid value, acceptable values [240, 360, 480, 720, 1080]!!!")
                return
            }
            !hashFile.isHashValid() -> {
                listener.onError("hashFile is not valid value !!!")
                return
            }
            else -> {
                /**
                 * quality [240, 360, 480, 720, 1080]
                 */
                view.callJavaScriptFunction("playMediaAndRegister(\"$token\",\"$hashFile\",\"$quality\")")
            }
        }
    }

    /*
     *  This method is used to play the video..
     *
     *  This method can only used with automatic manifest creation feature.
     *
     *  If you send manifest file as argument user [playMedia] method
     *
     *  @param token Your token that is a hashcode
     *  that allows first manager to verify you
     *
     *  @param hashFile Unique Identifier for this video
     *
     *  @param quality video quality
     *  Acceptable array of numeric values [240, 360, 480, 720, 1080]
     *
     *  Reports an error to the listener if token, quality or hashFile is invalid
     */
    fun playMedia(token: String, hashFile: String, quality: String) {
        when {
            token.isEmpty() -> {
                listener.onError("token is invalid")
                return
            }
            !quality.isQualityValid() -> {
                listener.onError("quality is not valid value, acceptable values [240, 360, 480, 720, 1080]!!!")
                return
            }
            !hashFile.isHashValid() -> {
                listener.onError("hashFile is not valid value !!!")
                return
            }

            else -> {
                /**
                 * quality [240, 360, 480, 720, 1080]
                 */
                view.callJavaScriptFunction("playMediaAndRegister(\"$token\",\"$hashFile\",\"$quality\")")
            }
        }
    }

    /**
     *  This method is used to play the video..
     *
     *  @param token Your token that is a hashcode
     *  that allows first manager to verify you
     *
     *  @param hashFile Unique Identifier for this video
     *
     *  @param quality Numeric values
     *  Acceptable array of [240, 360, 480, 720, 1080]
     *
     *  Reports an error to the listener if any argument is invalid
     */
    fun playMedia(
        token: String,
        hashFile: String,
        quality: String,
        consumeLink: String,
        produceLink: String,
        manifest: String
    ) {
        when {
            token.isEmpty() -> {
                listener.onError("token is invalid")
                return
            }
            !quality.isQualityValid() -> {
                listener.onError("quality is not valid value, acceptable values [240, 360, 480, 720, 1080]!!!")
                return
            }
            !hashFile.isHashValid() -> {
                listener.onError("hashFile is not valid value !!!")
                return
            }
        }
        val m = manifest.replace("\"", "'").replace("\n", "")
        when {
            m.isEmpty() -> {
                listener.onError("manifest is invalid")
                return
            }
            consumeLink.isEmpty() -> {
                listener.onError("consumeLink is invalid")
                return
            }
            produceLink.isEmpty() -> {
                listener.onError("produceLink is invalid")
                return
            }
        }
        /**
         * quality [240, 360, 480, 720, 1080]
         */
        view.callJavaScriptFunction("playMedia(\"$consumeLink\",\"$produceLink\",\"$m\", \"$token\", \"$quality\", \"$hashFile\")")
    }

    /**
     * Use this method to start video.
     *
     * As soon as the default video is loaded,
     * the autoplay does not allow the video to be loaded automatically.
     *
     * You need to login once with user action
     */
    fun play() {
        view.callJavaScriptFunction("playVideo()")
    }

    /**
     * Use this method to pause currently playing video
     */
    fun pause() {
        view.callJavaScriptFunction("pauseVideo()")
    }

    /**
     * Reset former data and play media
     *
     * @param token Your token that is a hashcode
     * that allows first manager to verify you
     *
     * @param hashFile Unique Identifier for this video
     *
     */
    fun resetAndNextMedia(
        token: String,
        hashFile: String,
        quality: String,
        consumeLink: String,
        produceLink: String,
        manifest: String
    ) {
        when {
            token.isEmpty() -> {
                listener.onError("token is invalid")
                return
            }
            !quality.isQualityValid() -> {
                listener.onError("quality is not valid value, acceptable values [240, 360, 480, 720, 1080]!!!")
                return
            }
            !hashFile.isHashValid() -> {
                listener.onError("hashFile is not valid value !!!")
                return
            }
        }
        val m = manifest.replace("\"", "'").replace("\n", "")
        when {
            m.isEmpty() -> {
                listener.onError("manifest is invalid")
                return
            }
            consumeLink.isEmpty() -> {
                listener.onError("consumeLink is invalid")
                return
            }
            produceLink.isEmpty() -> {
                listener.onError("produceLink is invalid")
                return
            }
        }
        /**
         * quality [240, 360, 480, 720, 1080]
         */
        view.callJavaScriptFunction("resetAndNextMedia(\"$consumeLink\",\"$produceLink\",\"$m\", \"$token\", \"$quality\", \"$hashFile\")")
    }

    /**
     * Update consumer and producer link
     */
    fun updateConsumerAndProducerLink(consumeLink: String, produceLink: String) {
        view.callJavaScriptFunction("updateConsumerAndProducerLink(\"$consumeLink\",\"$produceLink\")")
    }

    /**
     * Update token
     */
    fun setToken(token: String) {
        view.callJavaScriptFunction("setToken(\"$token\")")
    }

    /**
     * Use specific url base
     */
    fun setBaseUrl(serverType: ServerType) {
        val base = when (serverType) {
            ServerType.MAIN -> "main-server"
            ServerType.LOCAL -> "local"
            ServerType.SANDBOX -> "sandbox"
        }

        view.callJavaScriptFunction("setBaseUrl(\"$base\")")
    }

    /**
     * fullScreen Mode
     */
    fun setFullScreen(fullScreen: Boolean) {
        view.callJavaScriptFunction("setFullScreen(\"$fullScreen\")")
    }
}
