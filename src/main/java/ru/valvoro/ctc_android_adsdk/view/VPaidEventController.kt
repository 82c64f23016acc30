/*
 * Bridges VPAID ad events raised in a WebView page to a VPaidEventListener. registerEvents
 * injects, for each event, a global JavaScript callback that calls back into this object through
 * the interface named by jsNsVpaidEvents, then subscribes that callback on the VPAID object named
 * by vpaidJsVar. Each @JavascriptInterface method only forwards to the matching listener method,
 * so its name must equal the one built in the injected script or the event never reaches Kotlin.
 * The VPAID object has to exist in the page when registerEvents runs, since every subscribe call
 * refers to it.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.extensions.executeJs
import ru.valvoro.models.VPAIDEvents

class VPaidEventController(private val webView: WebView, private val eventListener: VPaidEventListener) {

    @SuppressLint("AddJavascriptInterface")
    fun registerEvents() {
        // with brings the event name constants into scope; AdClickThru and AdError get their own
        // registration because their callbacks take arguments.
        with(VPAIDEvents) {
            registerEventWithoutParams(AD_LOADED)
            registerEventWithoutParams(AD_STOPPED)
            registerEventWithoutParams(AD_SKIPPED)
            registerEventWithoutParams(AD_PAUSED)
            registerEventWithoutParams(AD_PLAYING)
            registerEventWithoutParams(AD_STARTED)
            registerEventWithoutParams(AD_USER_CLOSE)
            registerEventWithoutParams(AD_VIDEO_FIRST_QUARTILE)
            registerEventWithoutParams(AD_VIDEO_MID_POINT)
            registerEventWithoutParams(AD_VIDEO_THIRD_QUARTILE)
            registerEventWithoutParams(AD_VIDEO_COMPLETE)
            registerEventWithoutParams(AD_USER_ACCEPT_INVITATION)
            registerEventWithoutParams(AD_USER_MINIMIZE)
            registerEventWithoutParams(AD_IMPRESSION)
            registerEventWithoutParams(AD_VOLUME_CHANGE)
            registerAdClickThruEvent()
            registerOnAdErrorEvent()
        }
    }

    @JavascriptInterface
    fun onAdStartedEvent() {
        eventListener.onAdStarted()
    }

    @JavascriptInterface
    fun onAdVideoFirstQuartileEvent() {
        eventListener.onAdVideoFirstQuartile()
    }

    @JavascriptInterface
    fun onAdVideoMidPointEvent() {
        eventListener.onAdVideoMidPoint()
    }

    @JavascriptInterface
    fun onAdVideoThirdQuartileEvent() {
        eventListener.onAdVideoThirdQuartile()
    }

    @JavascriptInterface
    fun onAdVideoCompleteEvent() {
        eventListener.onAdVideoComplete()
    }

    @JavascriptInterface
    fun onAdUserAcceptInvitationEvent() {
        eventListener.onAdUserAcceptInvitation()
    }

    @JavascriptInterface
    fun onAdUserMinimizeEvent() {
        eventListener.onAdUserMinimize()
    }

    @JavascriptInterface
    fun onAdLoadedEvent() {
        eventListener.onAdLoaded()
    }

    @JavascriptInterface
    fun onAdSkippedEvent() {
        eventListener.onAdSkipped()
    }

    @JavascriptInterface
    fun onAdClickThruEvent(url: String?, id: String?, playerHandles: String?) {
        // toBoolean yields true only for "true" in any letter case; null or any other text becomes
        // false.
        eventListener.onAdClickThru(url, id, playerHandles?.toBoolean() ?: false)
    }

    @JavascriptInterface
    fun onAdPausedEvent() {
        eventListener.onAdPaused()
    }

    @JavascriptInterface
    fun onAdErrorEvent(message: String) {
        eventListener.onAdError()
    }

    @JavascriptInterface
    fun onAdPlayingEvent() {
        eventListener.onAdPlaying()
    }

    @JavascriptInterface
    fun onAdUserCloseEvent() {
        eventListener.onAdUserClose()
    }

    @JavascriptInterface
    fun onAdStoppedEvent() {
        eventListener.onAdStopped()
    }

    @JavascriptInterface
    fun onAdImpressionEvent() {
        eventListener.onAdImpression()
    }

    @JavascriptInterface
    fun onAdVolumeChangeEvent() {
        eventListener.onAdVolumeChange()
    }

    /**
     * For a name AdPaused this defines onAdPausedCallback, which calls onAdPausedEvent above, so
     * the name must match a method suffix exactly.
     */
    private fun registerEventWithoutParams(eventName: String) {
        webView.executeJs(
            """
            var on${eventName}Callback = function(){
                $jsNsVpaidEvents.on${eventName}Event()
            }
            """
        )
        // Subscribing runs after the callback is defined, otherwise the script would reference an
        // undefined variable.
        webView.executeJs("$vpaidJsVar.subscribe(on${eventName}Callback, \"$eventName\", null)")
    }

    private fun registerAdClickThruEvent() {
        webView.executeJs(
            """
            var onAdClickThruCallback = function(url, id, playerHandles){
                $jsNsVpaidEvents.onAdClickThruEvent(url, id, playerHandles)
            }
            """
        )
        webView.executeJs("$vpaidJsVar.subscribe(onAdClickThruCallback, \"AdClickThru\", null)")
    }

    private fun registerOnAdErrorEvent() {
        // JSON.stringify turns whatever error value the page sends into one string, matching the
        // String parameter of onAdErrorEvent.
        webView.executeJs(
            """
            var onAdErrorCallback = function(message){
                $jsNsVpaidEvents.onAdErrorEvent(JSON.stringify(message));
            }
            """
        )
        webView.executeJs("$vpaidJsVar.subscribe(onAdErrorCallback, \"AdError\", null)")
    }
}
