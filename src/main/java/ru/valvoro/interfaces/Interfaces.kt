package ru.valvoro.interfaces

import kotlinx.coroutines.Deferred
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.AdController
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.adstate.AdMeta

/** Where an ad's data comes from: getData yields what AdView.prepare takes (a VAST). */
interface AdContentProvider {
    fun getData(): Deferred<Any?>
}

interface AdControllerListener {
    /** The manifest is read; [points] are the content times (s) of the midrolls and contentrolls. */
    fun onAdControllerReady(controller: AdController, points: List<Double>)
}

/** A view that shows one kind of ad: prepared with its data, then played until the ad ends. */
interface AdView {
    val multicast: MulticastDelegate<AdViewListener>

    fun prepare(data: Any?, adSettings: AdSettings)

    /** Returns when the ad has ended (completed, skipped, closed or failed). */
    suspend fun play()

    fun release()

    /** Whether there is a banner to play, and what kind; null when unknown. */
    suspend fun getMeta(): AdMeta?
}

/**
 * The content player the ad controller works with. The controller adds itself to [listeners] and
 * sets [canPlay] to false while an ad holds the screen.
 */
interface Player : AdControllerListener {
    val listeners: MulticastDelegate<PlayerListener>
    var canPlay: Boolean
}

/** Content player events, each sent to the ad controller. */
interface PlayerListener {
    /** Content time in seconds, sent as playback goes on. */
    fun playerPlayed(time: Double)
    fun playerWillStartPlaying()
    fun playerWillPause()
    fun playerWillContinue()
    fun playerDidEndPlaying()
}
