package ru.valvoro.ctc_android_adsdk.adSettings

import android.os.Handler
import android.os.Looper
import android.view.View
import ru.valvoro.ctc_android_adsdk.DefaultImplementation
import ru.valvoro.models.Ad
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.RollType

/**
 * What every ad needs from the app: [inlineView] is the ViewGroup the ads are laid over.
 */
open class AdSettings(val inlineView: () -> View?) {
    /** Added to every ad request URL. */
    var customQueryParams: () -> Map<String, String> = { emptyMap() }

    /** Told of each ad request as its roll reaches it: roll, index in the roll, URL. */
    var adLoadingCallback: ((RollType, Int, String) -> Unit)? = null
}

open class MraidSettings(inlineView: () -> View?) : AdSettings(inlineView) {
    /** Requests and pixels go over HTTPS even where the ad names http. */
    var forceHttps: Boolean = false

    /**
     * Asked before an ad opens its site; the answer goes to the callback. By default a dialog
     * ([DefaultImplementation]) over the inline view.
     */
    var adShowConfirmation: (((Boolean) -> Unit) -> Unit)? = { callback ->
        Handler(Looper.getMainLooper()).post { inlineView()?.context?.let { DefaultImplementation(it)(callback) } }
    }
}

open class VastSettings(inlineView: () -> View?) : MraidSettings(inlineView) {
    /** The view shown while a roll loads; view_loading_v when null. */
    var adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = null

    /** The controls laid over a video ad; AdSDKVastViewOverlay when null. */
    var vastViewOverlayProducer: (() -> VastViewOverlay)? = null

    var vastProcessingListener: VastProcessingListener? = null

    var vastTrackingListener: VastTrackingListener? = null

    /** The media file kinds this app plays; ads with none of them count as no banner. */
    var fileTypes: List<AdMediaFileType> = listOf(AdMediaFileType.VIDEO, AdMediaFileType.VPAID, AdMediaFileType.MRAID)
}

/** Each step of a VAST ad, tagged with the id of the ad view that handles it. */
interface VastProcessingListener {
    fun gotWrapperAd(ad: Ad.Wrapper, sessionId: String) {}
    fun endProcessingAd(ad: Ad.InLine, sessionId: String) {}
    fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, sessionId: String) {}
    fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Exception, sessionId: String) {}
    fun startPlayingAd(ad: Ad.InLine, sessionId: String) {}
    fun endPlayingAd(ad: Ad.InLine, sessionId: String) {}
}

/** The viewer's actions on a video ad, and its progress. */
interface VastTrackingListener {
    fun onSkip() {}
    fun onClose() {}
    fun goTo() {}
    fun onPlay() {}
    fun onBuffering(isBuffering: Boolean) {}
    /** Whole seconds played. */
    fun onTimeUpdate(seconds: Int) {}
}

interface AdLoadingOverlay {
    val view: View
    fun startLoadingAnimation()
    fun endLoadingAnimation()
}

/** The overlay's controls, handled by the video ad. */
interface VastViewOverlayListener {
    fun onSkip()
    fun onClose()
    fun onGoto(context: VastViewGoToContext)
    fun onPlay()
}

/** Where the viewer asked to open the ad's site: the link, or the picture itself. */
enum class VastViewGoToContext { Label, Fullscreen }
