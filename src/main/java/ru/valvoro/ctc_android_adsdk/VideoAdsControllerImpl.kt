/*
 * Schedules and plays ad rolls around a video player. It parses an ad manifest into a domain
 * model, trying one format and then another, and registers one-shot time triggers for mid- and
 * content-rolls. Player lifecycle callbacks launch the pre-, pause- and post-rolls. Each roll is a
 * RollAds whose viewers are checked in turn until one yields a banner, and which then plays while
 * the player is held and a black loading container covers the inline view. Only one RollAds is
 * current at a time, because starting a roll cancels the previous one. The callbacks do nothing
 * until initialize has stored the model.
 */
package ru.valvoro.ctc_android_adsdk

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pro.horovodovodo4ka.kodable.core.types.kodablePath
import pro.horovodovodo4ka.kodable.core.utils.dekode

import kotlin.random.Random
import kotlin.random.nextUInt

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.getDelayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdLoadingOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.view.OncePrecise
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.AdControllerListener
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import ru.valvoro.interfaces.adstate.NoBannerAdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.BasicRollDescription
import ru.valvoro.models.DomainAdModel
import ru.valvoro.models.HssAdModelKodable
import ru.valvoro.models.RollType
import ru.valvoro.models.SirenAdModelKodable

internal class VideoAdsControllerImpl(
    private val player: Player,
    private var adSettings: AdSettings,
) : PlayerListener, AdController {

    /**
     * Stays null until initialize finishes, so the lifecycle callbacks below start no roll before
     * that.
     */
    private var model: DomainAdModel? = null
    private val listeners = MulticastDelegate<AdControllerListener>()
    /**
     * Drawn once per controller and appended as "pr" to every ad URL of every roll, whereas eid1
     * is drawn anew for each roll.
     */
    private val prValue = Random.nextUInt()
    private var adLoadingOverlay: AdLoadingOverlay? = null

    init {
        // Two-way wiring: player events reach this controller, and controller events such as
        // onAdControllerReady reach the player.
        player.listeners.addDelegate(this)
        listeners.addDelegate(player)
    }

    /**
     * Filled by initialize; each playerPlayed call passes the current playback time to these
     * triggers. A repeated initialize appends to the list rather than replacing it.
     */
    private val timeTokens = mutableListOf<TrackAction>()

    override fun playerPlayed(time: Double) {
        process(timeTokens, time)
    }

    override fun playerWillStartPlaying() {
        model?.preRoll?.let {
            // Only the preroll passes forceBlock, so the player is held and the loader shown even
            // while the roll's check is still pending.
            playBasicRoll(RollType.preroll, it, true)
        }
    }

    override fun playerWillPause() {
        model?.prePauseRoll?.let {
            playBasicRoll(RollType.prepauseroll, it)
        }
    }

    override fun playerWillContinue() {
        model?.pauseRoll?.let {
            playBasicRoll(RollType.pauseroll, it)
        }
    }

    override fun playerDidEndPlaying() {
        model?.postRoll?.let {
            playBasicRoll(RollType.postroll, it)
        }
    }

    override fun cancel() {
        rollAd?.cancel()
    }

    override fun initialize(initData: Any, manifestKey: String?) {

        // Byte input is turned into text with the platform default charset; any other input type
        // throws.
        val domainModel = when(initData) {
            is String -> getAdModel(initData, manifestKey)
            is ByteArray -> getAdModel(String(initData), manifestKey)
            else -> throw UnsupportedOperationException()
        }

        timeTokens += domainModel.midRoll.rollData.map { roll ->
            OncePrecise(roll.point, 1.0) {
                // The limit comes from the whole midroll group, not from the single point.
                playPointedRoll(RollType.midroll, roll.urls, roll.promoUrl, domainModel.midRoll.limit)
            }
        }

        timeTokens += domainModel.contentRoll.rollData.map { roll ->
            OncePrecise(roll.point, 1.0) {
                playPointedRoll(RollType.contentroll, roll.urls, roll.promoUrl, domainModel.contentRoll.limit)
            }
        }

        // Listeners receive all midroll points followed by all contentroll points, before model is
        // assigned.
        listeners.invoke {
            it.onAdControllerReady(this@VideoAdsControllerImpl,
                domainModel.midRoll.rollData.map { it.point } + domainModel.contentRoll.rollData.map { it.point })
        }

        model = domainModel
    }

    /**
     * Any failure to decode the Siren format falls back to the Hss format; if that also fails, its
     * exception leaves initialize.
     */
    private fun getAdModel(initData: String, manifestKey: String?) = try {
        dekode(SirenAdModelKodable, initData, manifestKey?.kodablePath).toDomainModel()
    } catch (_: Exception) {
        dekode(HssAdModelKodable, initData, manifestKey?.kodablePath).toDomainModel()
    }

    private fun playBasicRoll(rollType: RollType, baseBannerData: BasicRollDescription, forceBlock: Boolean = false) {

        baseBannerData.let {
            // Runs in GlobalScope, so it is not tied to the controller; only cancel() through
            // rollAd can stop it.
            GlobalScope.launch {
                playRollType(
                    it.rollData.urls,
                    rollType,
                    it.rollData.promoUrl,
                    it.limit,
                    forceBlock)
            }
        }
    }

    internal fun playPointedRoll(rollType: RollType, rollUrls: List<String>, promoUrl: String?, limit: Int) {

        GlobalScope.launch {
            playRollType(
                rollUrls,
                rollType,
                promoUrl,
                limit)
        }
    }

    private var rollAd: RollAds? = null

    override fun refresh() {
        rollAd?.restoreState()
    }

    private var adRollViewContainer: FrameLayout? = null

    private suspend fun showLoader() {

        // Makes the loader idempotent: for a forced preroll, playRollType shows it first and the
        // call from playConcreteRollType returns here. Likewise, the later hideLoader in finally
        // finds the container already null.
        if (adRollViewContainer != null)
            return

        // The cast throws if inlineView does not return a ViewGroup; this runs before switching to
        // the main thread.
        val inlineView = adSettings.inlineView.invoke() as ViewGroup
        val context = inlineView.context ?: return

        // Only VastSettings can supply a custom overlay; otherwise the default loading layout is
        // inflated below.
        adLoadingOverlay = (adSettings as? VastSettings)?.adLoadingOverlayProducer?.invoke()


        withContext(Dispatchers.Main) {
            adRollViewContainer = FrameLayout(context).apply {
                setBackgroundColor(Color.BLACK)
            }

            adRollViewContainer?.addView(
                adLoadingOverlay?.view
                ?: LayoutInflater.from(context).inflate(ru.valvoro.ctc_android_adsdk.R.layout.view_loading_v, inlineView, false)
            )
            inlineView.addView(adRollViewContainer)
            adLoadingOverlay?.startLoadingAnimation()
        }
    }

    private suspend fun hideLoader() {
        adRollViewContainer ?: return
        withContext(Dispatchers.Main) {
            (adRollViewContainer?.parent as? ViewGroup)?.removeView(adRollViewContainer)
            adLoadingOverlay?.endLoadingAnimation()
        }
        // Cleared so the next showLoader builds a fresh container.
        adRollViewContainer = null
    }

    /**
     * Promo null with urls ["", " "] gives false, so nothing is played or blocked; a non-blank
     * promo gives true whatever the urls are.
     */
    private fun rollHasContent(urls: List<String>, promoUrl: String?): Boolean =
        if (promoUrl.isNullOrBlank()) {
            urls.any { it.isNotBlank() }
        } else true

    internal suspend fun playRollType(
        urls: List<String>,
        rollType: RollType,
        promoUrl: String?,
        limit: Int,
        forceBlock: Boolean = false,
    ) {

        if (rollHasContent(urls, promoUrl)) {
            if (forceBlock) {
                player.canPlay = false
                showLoader()
            }
            // The block is lifted also when the roll is cancelled, or replaced by a new one, while
            // its check is pending.
            try {
                playConcreteRollType(urls, rollType, promoUrl, limit)
            } finally {
                if (forceBlock) {
                    hideLoader()
                    player.canPlay = true
                }
            }
        }
    }

    internal suspend fun playConcreteRollType(
        urls: List<String>,
        rollType: RollType,
        promoUrl:String?,
        limit: Int,
    ) {
        // The previous roll is cancelled before rollAd is replaced, so an overlapping trigger
        // stops the roll already running.
        rollAd?.cancel()
        RollAds(urls, rollType, promoUrl, limit, adSettings).also {
            rollAd = it
            // If this roll is cancelled while waiting, await throws, which skips playback and lets
            // the caller's finally restore the player.
            val meta = it.check.await()
            if (meta !is NoBannerAdMeta) {
                // Playback is blocked for the whole time the banners are shown, then released
                // after the play job completes.
                player.canPlay = false
                showLoader()
                it.playAsync()?.join()
                hideLoader()
                player.canPlay = true
            }
        }
    }

    inner class RollAds(
        private val urls: List<String>,
        private val rollType: RollType,
        private val promoUrl: String?,
        private val limit: Int,
        private val settings: AdSettings,
    ) {

        /**
         * A random value per roll, so every URL of one roll shares the same eid1.
         */
        private val eid1 = Random.nextUInt()

        internal var currentViewer: AdViewer? = null

        private val viewers by lazy {
            urls
                .filter { it.isNotEmpty() }
                .map { str ->

                    Uri.parse(str).buildUpon().apply {
                        appendQueryParameter("eid1", eid1.toString())
                        appendQueryParameter("pr", prValue.toString())

                        // Evaluated anew for each URL, and the custom pairs are appended after
                        // eid1 and pr.
                        settings.customQueryParams.invoke().forEach {
                            appendQueryParameter(it.key, it.value)
                        }
                    }.build().toString()
                }
                .mapIndexed { index: Int, s: String -> Triple(AdViewer(settings, s), index, s)}
                .getDelayed()
                .map {
                    // Reports the roll type, the index among non-empty URLs and the final URL with
                    // its query parameters.
                    settings.adLoadingCallback?.invoke(rollType, it.second, it.third)
                    it
                }
        }

        internal val checkers by lazy {
            // Each viewer runs its four check stages in strict sequence; GlobalScope.async starts
            // eagerly, so all viewers begin checking once checkers is first read.
            viewers.map {

                val (viewer, _, _) = it

                GlobalScope.async {
                    val trackingData = viewer.getTrackingData().await()
                    val step1 = viewer.step1ForAdCheck(trackingData).await()
                    val step2 = viewer.step2ForAdCheck(trackingData, step1).await()
                    viewer.processAdCheck(step2, trackingData).await()
                }
            }
        }

        internal val players by lazy {
            viewers
                .map {

                    val (viewer, _, _) = it

                    // The list is built eagerly, so currentViewer ends up as the last viewer;
                    // cancel and restoreState act on that one.
                    currentViewer = viewer

                    GlobalScope.async {
                        // Preparation and playback are both started before either is awaited; the
                        // pair is (preparation meta, playback result).
                        val preparation = viewer.prepareAd()
                        val player = viewer.playAd()
                        preparation.await() to player.await()
                    }
                }
        }

        // goes on to the next checker while no banner has been found
        val check by lazy {
            checkers.pipeAsync { it is NoBannerAdMeta }
        }

        private val playDeferred by lazy {
            GlobalScope.async {
                val meta = check.await()
                // Non-VAST metadata counts as non-exclusive.
                val isExclusive = (meta as? VastAdMeta)?.isExclusive ?: false

                // With limit 2 and a non-exclusive ad, the first banner gives counter 1 and
                // continues, and the second gives counter 2 and stops. An exclusive ad stops at
                // counter 1, and NoBannerAdMeta entries never raise the counter.
                var counter = 0
                // an exclusive ad stops after the first played banner, otherwise after `limit` banners
                players.pipeAsync {
                    if (it.first is NoBannerAdMeta) {
                        true
                    } else {
                        counter += 1
                        !((isExclusive && counter == 1) ||
                                counter >= limit)
                    }
                }.await()

                // A promo is played only after an exclusive ad, and only when a promo URL exists.
                if (isExclusive) {
                    if (promoUrl != null) {
                        AdViewer(settings, promoUrl).let {
                            it.playAd().await()
                        }
                    }
                }
            }
        }

        /**
         * Cancelling check also fails the await inside playDeferred and in playConcreteRollType.
         */
        fun cancel() {
            check.cancel()
            currentViewer?.cancel()
            playDeferred.cancel()
        }

        /**
         * Lazy, so the first call starts playback and later calls return the same Deferred.
         */
        fun playAsync() = playDeferred

        /**
         * Returns null when no viewer has been assigned yet.
         */
        fun restoreState() = currentViewer?.restoreAd()
    }
}
