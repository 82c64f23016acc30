package ru.welsavia.channelone.tv1player

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import ru.welsavia.channelone.tv1player.player.EmptyValvoroTvPlayerListener
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener
import stubserver.StubServer

/**
 * The player fragment as the app creates it, in a host activity, against the stub: the host
 * listener and toolbar record what the fragment tells them.
 */
class PlayerFragmentHost(config: String) : EmptyValvoroTvPlayerListener(), ValvoroPlayerToolbarListener {

    val events = mutableListOf<String>()
    private val since = java.time.Clock.systemUTC().millis()
    var player: ValvoroTvPlayerApi? = null
    val activity: FragmentActivity
    val fragment: ValvoroTVPlayerFragment

    init {
        startPlayerSdk()
        registerAvcDecoder()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        open.add(controller)
        activity = controller.get()
        fragment = PlayerLiveFragmentBuilder().buildWithRemoteConfig("$PLAYER/config/$config.json").result
        fragment.setValvoroTVPlayerListener(this)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById<T>(id)!!

    /** The dialog the fragment shows, as AlertDialog, once its fragment is of the given kind. */
    inline fun <reified T : DialogFragment> dialog(): AlertDialog? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.dialog as AlertDialog?

    val state get() = player?.state

    /**
     * Lets the player run until done(): the main looper's clock follows the real one at twice its
     * pace, so the stub's live playlists (which move with the real clock) keep up with the player.
     */
    fun runUntil(what: String, timeoutMs: Long = 40000, done: () -> Boolean) {
        val clock = java.time.Clock.systemUTC()
        val start = clock.millis()
        var last = start
        while (!done()) {
            assertTrue("timed out waiting for $what; events $events", clock.millis() - start < timeoutMs)
            Thread.sleep(10)
            val now = clock.millis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * (now - last)))
            last = now
        }
    }

    fun runUntilPlaying() = runUntil("playback") { state == VideoPlayer.State.STARTED }

    /** The stub's requests to player.example since this host began whose path starts with path. */
    fun requested(path: String): List<String> = requestsTo(path).filter { it.time >= since }.map { it.path }

    override fun onInitValvoroTVPlayer(player: ValvoroTvPlayerApi) {
        this.player = player
        player.setToolbarListener(this)
        events.add("init")
    }

    override fun onErrorValvoroTVPlayer(msg: String, errorCode: VideoPlayer.ErrorCode, causedBySource: Boolean) {
        events.add("error $errorCode")
    }

    override fun onAdvertValvoroTVPlayer(requestAd: Boolean) {
        events.add("advert $requestAd")
    }

    override fun onPauseClick() {
        events.add("pause")
    }

    override fun onTimelineChanged(timelineChangeMillis: Long) {
        events.add("timeline $timelineChangeMillis")
    }

    override fun show() {
        events.add("toolbar show")
    }

    override fun hide() {
        events.add("toolbar hide")
    }

    companion object {
        private val open = mutableListOf<ActivityController<FragmentActivity>>()

        /**
         * Destroys the hosts' activities, so their players are released, and takes the decoder
         * away again (ExoPlayer keeps what it found in a cache of its own).
         */
        fun closeAll() {
            val all = open.toList()
            open.clear()
            all.forEach { it.pause().stop().destroy() }
            MediaCodecUtil.clearDecoderInfoCache()
        }

        private const val AVC_DECODER = "stub.avc.decoder"

        /** The device's H.264 decoder, as Robolectric lets a test provide one. */
        fun registerAvcDecoder() {
            MediaCodecUtil.clearDecoderInfoCache()
            val level = CodecProfileLevel().apply {
                profile = CodecProfileLevel.AVCProfileBaseline
                level = CodecProfileLevel.AVCLevel4
            }
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(AVC_DECODER).setIsEncoder(false).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(arrayOf(level))
                        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                        .build()
                ).build()
            )
            ShadowMediaCodec.addDecoder(AVC_DECODER, ShadowMediaCodec.CodecConfig(65536, 65536) { input, output ->
                output.put(input)
            })
        }
    }
}
