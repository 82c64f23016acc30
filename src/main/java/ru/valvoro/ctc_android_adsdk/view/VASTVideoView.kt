/*
 * Shows one VAST video ad inside a FrameLayout. prepare stores the model and settings, builds a
 * PlayerItem and attaches an overlay whose button events come back through the overlay listener
 * methods. The suspend play starts PlayerItem.play, which sets up the player on the main
 * dispatcher and then waits on a channel until completion, skip, close or error sends a value, so
 * the call returns only when the ad ends. Player callbacks and time points drive the tracking URL
 * hits, the skip and close buttons and the countdown, with overlay updates posted to the main
 * thread. release stops the player and cancels the view's coroutine scope.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VastVideoModel
import ru.valvoro.models.VideoClick

class VASTVideoView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VastViewOverlayListener, AdView, CoroutineScope {

    private var clickableAd: Boolean = false

    private lateinit var model: VastVideoModel

    /**
     * Background dispatcher by default, so UI work switches explicitly with
     * launch(Dispatchers.Main); the single Job lets release cancel every coroutine this view
     * started.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + Job()

    private var vastViewOverlay: VastViewOverlay? = null

    private var settings: VastSettings? = null


    /**
     * Listeners told about ad failures; error() calls onAdError on each of them.
     */
    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)
    }

    /**
     * Passing false only updates the overlay and the flag; a click listener set earlier stays, but
     * it reaches PlayerItem.goto, which does nothing while canGoto is false.
     */
    private fun setClickableAd(value: Boolean) {
        vastViewOverlay?.canGoto(value)
        clickableAd = value
        if (value) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.apply {
                setOnClickListener {
                    playerItem?.goto(VastViewGoToContext.Fullscreen)
                }
            }
        }
    }

    override fun onSkip() {
        settings?.vastTrackingListener?.onSkip()
        playerItem?.skip()
    }

    override fun onClose() {
        settings?.vastTrackingListener?.onClose()
        playerItem?.close()
    }

    /**
     * Goes through PlayerItem.goto, so nothing opens unless the current ad allowed clicks and the
     * confirmation callback accepts.
     */
    override fun onGoto(context: VastViewGoToContext) {
        settings?.vastTrackingListener?.goTo()
        playerItem?.goto(context)
    }

    /**
     * Also used when the user declines the confirmation, so the ad resumes and the overlay shows
     * the playing state again.
     */
    override fun onPlay() {
        settings?.vastTrackingListener?.onPlay()
        playerItem?.resume()
        vastViewOverlay?.isPlaying(true)
    }

    /**
     * Cancelling the scope's Job also cancels a play() still waiting on the channel and any send
     * still waiting for a receiver; coroutines launched here afterwards do not run their bodies.
     */
    override fun release() {
        playerItem?.reset()
        coroutineContext.cancel()
    }

    /**
     * Must run before play or getMeta, since model is lateinit. Data of another type throws
     * ClassCastException, while settings of another type just leave settings null, which drops
     * tracking callbacks, the custom overlay producer and the click confirmation.
     */
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        model = data as VastVideoModel
        playerItem = PlayerItem()
        this.settings =
            adSettings as? VastSettings

        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke()
            ?: AdSDKVastViewOverlay(context)

        vastViewOverlay?.setActionListener(this)
        // A view can have only one parent, so an overlay view already attached elsewhere is
        // detached first; addView would throw otherwise.
        vastViewOverlay?.view?.let { v ->
            (v.parent as ViewGroup?)?.apply {
                this.removeView(v)
            }
        }
        addView(vastViewOverlay?.view)
    }

    /**
     * Waits for the Job from PlayerItem.play, which finishes only after success, skip, close or
     * error sends on the channel, or after release cancels it.
     */
    override suspend fun play() {
        playerItem?.play()?.join()
    }

    /**
     * Only the first Exclusive extension counts; with none, the ad is reported as not exclusive.
     */
    override suspend fun getMeta(): AdMeta {

        val isExclusive =
            model.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value ?: false
        return VastAdMeta(isExclusive)
    }

    /**
     * Pauses the player directly rather than through PlayerItem.pause, so losing focus hits no
     * pause tracking URLs.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.pause()
            vastViewOverlay?.isPlaying(false)
        }
    }

    /**
     * Receives player callbacks and carries out user actions for the current model; a new one is
     * made in each prepare, and its init registers it as the player's listener.
     */
    inner class PlayerItem : UserPlayerActions, PlayerLayerViewDelegate {

        private val player: PlayerLayerView? = findViewById(R.id.player_layer)

        /**
         * Setting false detaches this item from the player and pauses it, so later player events
         * no longer reach it.
         */
        override var isActive = false
            set(value) {
                field = value
                if (value) {
                    player?.listener = this
                } else {
                    player?.listener = null
                    player?.pause()
                }
            }

        init {
            isActive = true
        }

        private var canSkip = false // разрешено ли пропустить рекламу
        private var canGoto = false
        private var isPlaying: Boolean = false // говорит о том, что идёт проигрывание видео

        private var canClose = false // разрешено ли закрыть рекламу

        /**
         * Called from time-point handlers as well as from preparePlayerForNewAd, so the overlay
         * call is posted to the main dispatcher.
         */
        fun setCanSkip(value: Boolean) {
            canSkip = value
            launch(Dispatchers.Main) {
                vastViewOverlay?.canSkip(value)
            }

        }

        fun setCanClose(value: Boolean) {
            canClose = value
            launch(Dispatchers.Main) {
                vastViewOverlay?.canClose(value)
            }
        }

        /**
         * Reports buffering to the tracking listener as well as the overlay, both on the main
         * dispatcher.
         */
        private fun setLoading(value: Boolean) {
            launch(Dispatchers.Main) {
                settings?.vastTrackingListener?.onBuffering(value)
                vastViewOverlay?.isLoading(value)
            }

        }

        private fun setInteractive(value: Boolean) {
            this@VASTVideoView.isClickable = value
            vastViewOverlay?.isInteractive(value)
        }


        override fun playerIsPlaying(player: PlayerLayerView, value: Boolean) {
            isPlaying = value
            setLoading(false)
        }

        /**
         * Holds the adId whose impressions were already sent, so a repeated ReadyToPlay for the
         * same adId does not send them again.
         */
        private var lastAdId: String? = null

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.ReadyToPlay -> {
                    // On the first ready state of a new adId, custom tracking and impression URLs
                    // are hit, then the start and creativeView events, in that order.
                    if (lastAdId != model.adId) {
                        lastAdId = model.adId
                        (
                                model.extensions.mapNotNull { (it as? Extension.CustomTracking)?.value }
                                        + model.impression.mapNotNull { Uri.parse(it) }
                                ).forEach { url ->
                                    hitUrl(url)
                                }
                        track(TrackingEvent.EventType.start)
                        track(TrackingEvent.EventType.creativeView)
                    }
                    setInteractive(true)
                }
                PlayerState.Buffering -> {
                    // The loading indicator is shown only while playback is not running, so
                    // buffering during play does not bring it up.
                    if (isPlaying == false) {
                        setLoading(true)
                    }
                }
                PlayerState.BufferFinished -> {
                    setLoading(false)
                }
                PlayerState.PlayedToTheEnd -> {
                    success()
                }
                PlayerState.Error -> {
                    error()
                }
            }
        }

        /**
         * Label clicks also hit AddClick URLs. Every click URL whose type is not through is hit,
         * then the first through URL is opened in an ACTION_VIEW activity; only when some activity
         * can handle it does the ad close (CloseAct true) or pause (CloseAct false or absent).
         */
        fun openAd(goToContext: VastViewGoToContext) {
            if (goToContext == VastViewGoToContext.Label) {
                model
                    .extensions
                    .filterIsInstance<Extension.AddClick>()
                    .forEach { click ->
                        hitUrl(click.value)
                    }
            }

            model.videoClicks
                .filter { it?.type != VideoClick.ClickType.through }
                .mapNotNull { it?.clickUrl }
                .forEach { url ->
                    hitUrl(url)
                }

            model.videoClicks
                .firstOrNull { it?.type == VideoClick.ClickType.through }
                ?.let { click ->
                    click.clickUrl?.let { url ->
                        Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = url
                            if (this.resolveActivity(context.packageManager) != null) {
                                context.startActivity(this)
                                model.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()
                                    ?.let { ext ->
                                        if (ext.value) {
                                            close()
                                        } else {
                                            pause()
                                        }
                                    } ?: run {
                                    pause()
                                }

                            }
                        }
                    }
                }

        }

        override fun resume() {
            track(TrackingEvent.EventType.resume)
            player?.play()
        }

        override fun pause() {
            track(TrackingEvent.EventType.pause)
            player?.pause()
        }

        /**
         * Click-through is refused until an IsClickable extension of the current model has set
         * canGoto to true.
         */
        override fun goto(goToContext: VastViewGoToContext) {
            if (!canGoto) return
            showDialog(goToContext)
        }

        /**
         * Like skip, it stops the player and then ends the waiting play() by sending false from a
         * background coroutine.
         */
        override fun close() {
            track(TrackingEvent.EventType.close)
            reset()
            launch {
                playerItem?.channel?.send(false)
            }
        }

        override fun skip() {
            track(TrackingEvent.EventType.skip)
            model.extensions.filterIsInstance<Extension.SkipAd>().forEach { ext ->
                ext.value?.let { url ->
                    hitUrl(url)
                }
            }
            reset()
            launch {
                playerItem?.channel?.send(false)
            }
        }

        /**
         * Shared by success, skip, close, error and release; it pauses, releases the player and
         * clears isPlaying but keeps this item attached as listener.
         */
        override fun reset() {
            player?.pause()
            player?.releasePlayer()
            isPlaying = false
        }

        /**
         * Hits every error URL of the model, ends the waiting play() and notifies each multicast
         * listener before stopping the player.
         */
        fun error() {
            model.errors.forEach { error ->
                hitUrl(Uri.parse(error))
            }
            launch {
                channel.send(false)
            }
            multicast {
                it.onAdError(this@VASTVideoView)
            }
            reset()
        }

        fun track(type: TrackingEvent.EventType) {
            model.trackingEvents
                .filter { it?.type == type }
                .mapNotNull { Uri.parse(it?.trackUrl) }
                .forEach { url ->
                    hitUrl(url)
                }
        }

        /**
         * Runs on the main dispatcher and ends only when the channel receives a value. The empty
         * catch makes any exception, including cancellation from release, end the Job quietly.
         */
        fun play(): Job {
            return launch(Dispatchers.Main) {
                try {
                    preparePlayerForNewAd()
                    channel.receive()
                } catch (e: Exception) {
                }
            }
        }

        private fun success() {
            track(TrackingEvent.EventType.complete)
            launch {
                channel.send(false)
            }
            reset()
        }

        /**
         * Resets skip, close, loading, click and counter state for a fresh ad before registering
         * time points and starting the URL at 0 seconds.
         */
        fun preparePlayerForNewAd() {
            updateCounter(0.0, model.creativeDuration) // когда задаём новое видео, обновляем как будто начинаем играть с 0 секунды
            player?.pause()
            isActive = true
            setCanSkip(false)
            setCanClose(false)
            setLoading(true)
            setInteractive(false)
            isPlaying = false
            canGoto = false
            setClickableAd(false)

            vastViewOverlay?.adTitleText(
                resources
                    .getText(R.string.default_ad_title)
                    .toString()
            )
            // Quartile points are fractions of creativeDuration: for a 20-second creative, the
            // Once handlers sit at 5, 10 and 15 seconds. The Any handler forwards its time value
            // to updateCounter together with the creative duration.
            player?.pointsHandlers?.addAll(
                arrayListOf<TrackAction>(
                    Once(model.creativeDuration * 0.25) {
                        track(TrackingEvent.EventType.firstQuartile)
                    },
                    Once(model.creativeDuration * 0.5) {
                        track(TrackingEvent.EventType.midpoint)
                    },
                    Once(model.creativeDuration * 0.75) {
                        track(TrackingEvent.EventType.thirdQuartile)
                    },
                    Any {
                        updateCounter(it, model.creativeDuration)
                    }
                )
            )

            // Extensions are read in list order, so an AdTitle replaces the default title set
            // above and a later IsClickable overrides an earlier one. SkipTime enables the skip
            // button and SkipTime2 the close button at their given seconds; FiveSecondPoint hits
            // its URL at 5 seconds.
            model
                .extensions
                .forEach {
                    when (it) {
                        is Extension.AdTitle -> vastViewOverlay?.adTitleText(it.value)
                        is Extension.LinkTxt -> vastViewOverlay?.adLinkText(it.value)
                        is Extension.SkipTime -> {
                            player?.pointsHandlers?.add(Once(it.value) {
                                setCanSkip(true)
                            })
                        }
                        is Extension.SkipTime2 -> {
                            player?.pointsHandlers?.add(Once(it.value) {
                                setCanClose(true)
                            })
                        }
                        is Extension.FiveSecondPoint -> {
                            player?.pointsHandlers?.add(Once(5.0) {
                                hitUrl(it.value)
                            })
                        }
                        is Extension.IsClickable -> {
                            canGoto = it.value
                            setClickableAd(it.value)
                        }
                        else -> {

                        }
                    }
                }

            player?.listener = this
            player?.playUrl(model.videoUrl)
            player?.seek(0.0)
        }

        /**
         * If settings or adShowConfirmation is null, the callback never runs, so goto does nothing
         * and the ad is not resumed.
         */
        private fun showDialog(goToContext: VastViewGoToContext) {
            settings?.adShowConfirmation?.invoke { accepted ->
                if (accepted) {
                    openAd(goToContext)
                } else {
                    onPlay()
                }
            }
        }

        /**
         * forceHttps falls back to false when there are no settings.
         */
        fun hitUrl(url: Uri) {
            NetworkManagerImpl.touch(url, settings?.forceHttps ?: false)
        }

        /**
         * Rendezvous channel: each send waits until the receive in play() takes it. Only the first
         * value ends play(); later sends find no receiver.
         */
        val channel = Channel<Boolean>()

        override fun playerPlayTimeDidChange(
            player: PlayerLayerView,
            currentTime: Double,
            totalTime: Double
        ) {

        }

        override fun playerLoadedTimeDidChange(
            player: PlayerLayerView,
            loadedDuration: Double,
            totalDuration: Double
        ) {
        }

        override fun playerBitrateChanged(
            player: PlayerLayerView,
            oldValue: Double,
            newValue: Double
        ) {
        }

    }

    private var playerItem: PlayerItem? = null

    /**
     * Posted to the main dispatcher. The tracking listener gets whole seconds by truncation, so
     * 12.9 becomes 12, while the overlay gets the exact values.
     */
    fun updateCounter(current: Double, total: Double) {
        launch(Dispatchers.Main) {
            settings?.vastTrackingListener?.onTimeUpdate(current.toInt())
            vastViewOverlay?.updateCounter(current, total)
        }
    }
}
