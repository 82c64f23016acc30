package ru.valvoro.ctc_android_adsdk.view

import android.text.Html
import android.view.View
import ru.valvoro.interfaces.AdView

/** The name of the page's VPAID ad object, and of the two bridges the page calls. */
const val vpaidJsVar = "vpaidAd"
const val jsNsVpaidEvents = "vpaidEvents"
const val jsNsVpaidView = "vpaidView"

/**
 * Something done as playback time goes on; false once it is done, when it is dropped.
 */
interface TrackAction {
    fun process(time: Double): Boolean
}

/** Runs its action once, on the first time at or past [targetTime]. */
class Once(private val targetTime: Double, private val action: () -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        if (time < targetTime) return true
        action()
        return false
    }
}

fun String.decodeHtmlEntities(): String = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** What the viewer can do with a playing ad. */
interface UserPlayerActions {
    var isActive: Boolean
    fun resume()
    fun pause()
    fun goto(goToContext: ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext)
    fun close()
    fun skip()
    fun reset()
}

interface AdViewListener {
    fun onAdError(adView: AdView)
}

interface OverlayTrackingListener {
    fun trackGoTo()
}

/** The VPAID ad's events, as its page reports them through the bridge. */
interface VPaidEventListener {
    fun onAdLoaded()
    fun onAdStarted()
    fun onAdStopped()
    fun onAdSkipped()
    fun onAdPaused()
    fun onAdPlaying()
    fun onAdUserClose()
    fun onAdVideoFirstQuartile()
    fun onAdVideoMidPoint()
    fun onAdVideoThirdQuartile()
    fun onAdVideoComplete()
    fun onAdUserAcceptInvitation()
    fun onAdUserMinimize()
    fun onAdImpression()
    fun onAdVolumeChange()
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean)
    fun onAdError()
}
