/*
 * Plays a VAST response as a full-screen ad by resolving each ad, reporting its metadata and then
 * playing its linear creatives one after another in child views. The caller must call prepare
 * first, which stores the VAST document and settings; getMeta and play then force lazily built
 * chains of coroutines that share one list of deferred ads. Each ad is fetched once through
 * unwrap, which follows wrapper links. For each playable creative, a video, MRAID or VPAID view is
 * swapped in on the main thread, and the code suspends until that view's play returns.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout

import java.util.UUID

import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.delayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.MediaFile
import ru.valvoro.models.VAST
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VPaidParameters
import ru.valvoro.models.VPaidViewMode
import ru.valvoro.models.VastVideoModel

class VASTHolderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), AdView {

    /**
     * The child view now showing a creative, replaced at each launch; release only reaches this
     * one view.
     */
    private var currentAdView: AdView? = null
    /**
     * Set in prepare; every lazy chain below reads it, so calling play or getMeta before prepare
     * throws an uninitialized-property error.
     */
    private lateinit var vast: VAST
    private var settings: VastSettings? = null

    override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    /**
     * Awaits the per-ad metas through pipeAsync with a predicate matching anything that is not a
     * VastAdMeta; a null result becomes NoBannerMeta.
     */
    private val metaPromise by lazy { GlobalScope.async { vastMetas.pipeAsync { it !is VastAdMeta }.await() ?: NoBannerMeta } }
    private val playPromise by lazy { GlobalScope.async { playAds.pipeAsync().await() } }
    /**
     * Pods take priority: when present, the second element of each pod pair is used, otherwise the
     * plain ad list; null entries are dropped and each remaining ad gets its own unwrap job.
     */
    private val vastAds by lazy {
        (if (vast.pods.isNotEmpty()) vast.pods.map { it.second } else vast.ads.toList())
                .filterNotNull().delayed.map { fetchAdContentAsync(it) }
    }
    private val vastMetas by lazy {
        // One meta per ad, reusing the same deferred fetch as playback, so no ad is downloaded
        // twice.
        vastAds.map { deferredAd ->
            GlobalScope.async {
                val ad = deferredAd.await() ?: return@async NoBannerMeta
                val currentCreative = ad.creatives.firstOrNull() as? Creative.Linear ?: return@async NoBannerMeta
                // Needs a media file whose type is supported and listed in settings.fileTypes;
                // with null settings, the check is never true, so the result is NoBannerMeta.
                currentCreative.mediaFiles.firstOrNull { it.fileType != AdMediaFileType.NOT_SUPPORTED && settings?.fileTypes?.contains(it.fileType) == true }
                        ?: return@async NoBannerMeta
                // Exclusive is taken from the first Exclusive extension and defaults to false when
                // there is none.
                VastAdMeta(ad.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value ?: false)
            }
        }
    }
    private val playAds by lazy {
        vastAds.map { deferredAd ->
            GlobalScope.async {
                val ad = deferredAd.await() ?: return@async
                // Only linear creatives carrying MRAID, VPAID or video survive, so the error
                // branch below cannot be reached for them.
                val playableCreatives = ad.creatives.filter {
                    (it as? Creative.Linear)?.let { linear -> linear.hasMRAID || linear.hasVPAID || linear.hasVideo } ?: false
                }
                for (creative in playableCreatives) {
                    if (creative !is Creative.Linear) continue
                    // Video wins over MRAID and MRAID over VPAID when a creative has several; each
                    // launch suspends until its view finishes, so creatives play in sequence.
                    if (creative.hasVideo) {
                        val videoModel = makeVastVideoModel(ad, creative)
                        launchVideoView(ad, videoModel)
                    } else if (creative.hasMRAID) {
                        launchMraid(ad, creative.mediaFiles.first().url)
                    } else if (creative.hasVPAID) {
                        val vPaidModel = makeVpaidModel(ad, creative)
                        launchVPaidView(vPaidModel)
                    } else {
                        multicast { it.onAdError(this@VASTHolderView) }
                    }
                }
            }
        }

    }

    init {
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }

    override fun release() {
        currentAdView?.release()
    }

    /**
     * A non-VAST data argument throws at the cast, while settings of another type leave settings
     * null.
     */
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        this.vast = data as VAST
        this.settings = adSettings as? VastSettings
        setBackgroundColor(Color.BLACK)
        adIterator = if (vast.pods.isNotEmpty()) vast.pods.map { it.second }.iterator() else vast.ads.iterator()
    }

    override suspend fun play() {
        playPromise.await()
    }


    override suspend fun getMeta(): AdMeta = metaPromise.await()


    private fun fetchAdContentAsync(ad: Ad) = GlobalScope.async { unwrap(ad) }

    /**
     * Resolves an ad to its inline form, fetching each wrapper's reference URI and recursing on
     * the first ad of the returned document, up to five levels.
     */
    private tailrec suspend fun unwrap(
        wrapper: Ad?,
        nestingCount: Int = 0
    ): Ad.InLine? {
        if (nestingCount >= 5) {
            throw Exception("Vast loading recursion")
        }
        return when (wrapper) {
            is Ad.InLine -> {
                settings?.vastProcessingListener?.endProcessingAd(wrapper, sessionId)
                wrapper
            }
            is Ad.Wrapper -> {
                settings?.vastProcessingListener?.gotWrapperAd(wrapper, sessionId)
                // The recursive call sits inside this try, so an error deeper in the chain,
                // including the depth limit, is caught by the nearest wrapper. That wrapper
                // reports it, pings its error URIs and yields null.
                try {
                    val wrapperLink = wrapper.referenceUri
                    val data = NetworkManagerImpl.getData(wrapperLink, settings?.forceHttps == true)
                    val vast = VAST.createFromXml(data)
                    val unwrappedAd = vast.ads.firstOrNull()
                    // Combines the wrapper into the fetched ad before recursing, so the inline
                    // result carries what the wrappers held.
                    unwrappedAd?.plusAssign(wrapper)
                    if (unwrappedAd == null) {
                        settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(wrapper, sessionId)
                    }
                    unwrap(unwrappedAd, nestingCount + 1)
                } catch (ex: Exception) {
                    settings?.vastProcessingListener?.gotErrorWhileUnwrap(wrapper, ex, sessionId)
                    wrapper.errors.map { Uri.parse(it) }.forEach { NetworkManagerImpl.touch(it, settings?.forceHttps == true) }
                    null
                }
            }

            else -> null
        }
    }

    private var adIterator: Iterator<Ad?>? = null

    private fun makeVpaidModel(ad: Ad.InLine, currentCreative: Creative.Linear): VPaidModel {
        val mediaFile = currentCreative.mediaFiles.first { it.fileType == AdMediaFileType.VPAID }
        val url = mediaFile.url
        val size = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getSize(size)
        // Uses the media file's own size and bitrate, always in full-screen mode.
        val params = VPaidParameters(
                mediaFile.width.toInt(),
                mediaFile.height.toInt(),
                mediaFile.bitrate,
                VPaidViewMode.FULLSCREEN,
                currentCreative.adParameters
        )
        return VPaidModel(
                url,
                params,
                ad.extensions,
                currentCreative.videoClicks.toList(),
                ad.impression,
                currentCreative.trackingEvents
        )
    }

    private fun makeVastVideoModel(ad: Ad, currentCreative: Creative.Linear): VastVideoModel {
        val file = getPreferredBitrateFile(currentCreative.mediaFiles)
        return VastVideoModel(
                ad.ID,
                file.url,
                currentCreative.trackingEvents,
                ad.extensions,
                ad.impression,
                currentCreative.duration,
                currentCreative.videoClicks,
                ad.errors
        )
    }

    /**
     * Picks the first VIDEO file below the bitrate limit. Otherwise it falls back to the first
     * file of any type at or above the limit, then to the first file at all. An empty list throws.
     * With the default limit, a list of [VPAID 500, VIDEO 800] gives the VIDEO 800 file.
     */
    private fun getPreferredBitrateFile(
            files: List<MediaFile>,
            bitrate: Double = Double.MAX_VALUE
    ): MediaFile {
        return files.filter { it.fileType == AdMediaFileType.VIDEO }
                .filter { it.bitrate < bitrate }.firstOrNull()
                ?: files.firstOrNull { !(it.bitrate < bitrate) }
                ?: files.firstOrNull()!!
    }


    private suspend fun launchVPaidView(vpaidModel: VPaidModel) {
        // Constructed before switching to Main, unlike the video view, which is created on Main.
        currentAdView = VPaidView(context)
        withContext(Main) {
            this@VASTHolderView.removeAllViews()
            this@VASTHolderView.addView(currentAdView as VPaidView)
        }
        withContext(Main) {
            settings?.let {
                (currentAdView as VPaidView).prepare(vpaidModel, it)
            }
            currentAdView?.play()
        }

    }

    private suspend fun launchVideoView(ad: Ad.InLine, videoModel: VastVideoModel) {
        withContext(Main) {
            currentAdView = VASTVideoView(context)
            this@VASTHolderView.removeAllViews()
            this@VASTHolderView.addView(currentAdView as VASTVideoView)
            settings?.let {
                (currentAdView as VASTVideoView).prepare(videoModel, it)
            }
            // The start and end callbacks wrap the suspending play, so endPlayingAd fires only
            // once playback returns.
            settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
            currentAdView?.play()
            settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
        }

    }

    private suspend fun launchMraid(ad: Ad.InLine, htmlLink: String) {
        currentAdView = MraidView(context)
        withContext(Main) {
            this@VASTHolderView.removeAllViews()
            this@VASTHolderView.addView(currentAdView as MraidView)
        }
        // The HTML is always fetched with forced HTTPS, whatever settings.forceHttps holds, and
        // between the two main-thread blocks so the network call stays off Main.
        val htmlData = NetworkManagerImpl.getData(htmlLink, true)
        withContext(Main) {
            (currentAdView as MraidView).prepare(htmlData, settings as MraidSettings)
            settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
            currentAdView?.play()
            settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
        }

    }

    /**
     * One random id per holder instance, passed to every processing-listener callback so events
     * from one session can be matched.
     */
    private val sessionId: String = UUID.randomUUID().toString()
}
