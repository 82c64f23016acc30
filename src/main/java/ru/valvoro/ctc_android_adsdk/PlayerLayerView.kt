/*
 * Wraps one ExoPlayer that draws into a full-size SurfaceView, and turns its callbacks into
 * PlayerLayerViewDelegate calls. playUrl builds the player and starts a main-thread ticker that
 * reposts itself. On each tick while the video plays, the view reports the play and buffered
 * times, then runs pointsHandlers with the current second. ExoPlayer playback states map to
 * PlayerState, and BufferFinished is sent just before ReadyToPlay when buffering came first.
 * releasePlayer stops the ticker and drops the player, so seek, play and pause do nothing until
 * playUrl is called again.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaLoadData
import ru.valvoro.ctc_android_adsdk.view.TrackAction

enum class PlayerState { ReadyToPlay, Buffering, BufferFinished, PlayedToTheEnd, Error }

/** What a PlayerLayerView reports; times in seconds, on the main thread. */
interface PlayerLayerViewDelegate {
    fun playerIsPlaying(player: PlayerLayerView, value: Boolean)
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double)
    fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double)
    fun playerBitrateChanged(player: PlayerLayerView, oldValue: Double, newValue: Double)
}

/**
 * Plays one ad video with ExoPlayer. While it plays, every [TICK_MS] it reports the time to its
 * listener and gives it to [pointsHandlers], dropping those that are done.
 */
class PlayerLayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), Player.Listener, AnalyticsListener {

    var listener: PlayerLayerViewDelegate? = null
    /**
     * Each tick passes the position in seconds to every handler and removes those that return
     * false. For example, Once(10.0) runs on the first tick at 10 s or later. The list is not
     * cleared by releasePlayer.
     */
    val pointsHandlers: MutableList<TrackAction> = mutableListOf()

    private val surfaceView = SurfaceView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private val handler = Handler(Looper.getMainLooper())
    private var player: SimpleExoPlayer? = null
    /**
     * Set by STATE_BUFFERING and cleared on ready or release; it decides whether BufferFinished is
     * sent.
     */
    private var buffering = false
    /**
     * Holds the last positive bitrate seen. It starts at 0, so the first known bitrate is reported
     * as a change from 0.0.
     */
    private var bitrate = 0.0

    /**
     * Reposts itself every TICK_MS while a player exists, even while paused, but ticks only while
     * playing. Once player is null, the chain ends at the early return.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val player = player ?: return
            if (player.isPlaying) tick(player.currentPosition / 1000.0)
            handler.postDelayed(this, TICK_MS)
        }
    }

    private fun tick(time: Double) {
        val player = player ?: return
        // An unknown or non-positive duration becomes 0.0; 30500 ms gives 30.5.
        val total = player.duration.takeIf { it > 0 }?.div(1000.0) ?: 0.0
        listener?.playerPlayTimeDidChange(this, time, total)
        listener?.playerLoadedTimeDidChange(this, player.bufferedPosition / 1000.0, total)
        process(pointsHandlers, time)
    }

    fun playUrl(url: String) {
        // Dropping the old player first also removes its pending ticker, so only one tick chain
        // runs.
        releasePlayer()
        player = SimpleExoPlayer.Builder(context).build().apply {
            setVideoSurfaceView(surfaceView)
            addListener(this@PlayerLayerView)
            addAnalyticsListener(this@PlayerLayerView)
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
        handler.postDelayed(ticker, TICK_MS)
    }

    fun seek(seconds: Double) {
        // Converts seconds to milliseconds, truncated: 1.2345 becomes 1234.
        player?.seekTo((seconds * 1000).toLong())
    }

    fun play() {
        player?.playWhenReady = true
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun releasePlayer() {
        handler.removeCallbacks(ticker)
        player?.release()
        player = null
        buffering = false
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        listener?.playerIsPlaying(this, isPlaying)
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Only buffering, ready and ended are mapped; idle sends nothing.
        when (state) {
            Player.STATE_BUFFERING -> {
                buffering = true
                listener?.playerStateDidChanged(this, PlayerState.Buffering)
            }
            Player.STATE_READY -> {
                if (buffering) listener?.playerStateDidChanged(this, PlayerState.BufferFinished)
                buffering = false
                listener?.playerStateDidChanged(this, PlayerState.ReadyToPlay)
            }
            Player.STATE_ENDED -> {
                // The last tick is at the end, so every point up to it is reached.
                player?.let { tick(it.duration.coerceAtLeast(it.currentPosition) / 1000.0) }
                // The end tick runs first, so handlers see the final time before the listener
                // hears of the end.
                listener?.playerStateDidChanged(this, PlayerState.PlayedToTheEnd)
            }
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        listener?.playerStateDidChanged(this, PlayerState.Error)
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        // A missing format or a bitrate of zero or less leaves the stored value. A change from
        // 800000 to 1500000 reports (800000.0, 1500000.0), and an equal value reports nothing.
        val newValue = mediaLoadData.trackFormat?.bitrate?.takeIf { it > 0 }?.toDouble() ?: return
        if (newValue != bitrate) listener?.playerBitrateChanged(this, bitrate, newValue)
        bitrate = newValue
    }

    private companion object {
        const val TICK_MS = 200L
    }
}
