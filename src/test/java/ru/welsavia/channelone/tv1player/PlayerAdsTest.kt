/*
 * Plays each kind of roll in a PlayerFragmentHost built from a named remote config, once through
 * the legacy ad player and once through the ad SDK, and checks the tracking requests the stub saw.
 * tracked() turns a roll's /stat/vast/<roll>/ request paths into event names, and runUntilTracked
 * runs the player until every given event is among them. A legacy roll counts as showing when the
 * state is ADVERT and the mute button is visible; an SDK roll, when vastContainer gains an extra
 * child. closeHosts destroys every host after each test, so no player carries over into the next
 * one.
 */
package ru.welsavia.channelone.tv1player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.entities.Item
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * P10: each roll from the stub's VAST through the legacy ad player and through the ad SDK's; the
 * tracking as the stub got it.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerAdsTest {

    @After
    fun closeHosts() = PlayerFragmentHost.closeAll()

    /**
     * Keeps only the last path segment, the event name, and only requests made since this host
     * began.
     */
    private fun PlayerFragmentHost.tracked(roll: String) = requested("/stat/vast/$roll/").map { it.substringAfterLast('/') }

    /**
     * The description names the wanted and already tracked events, so a timeout shows what was
     * missing.
     */
    private fun PlayerFragmentHost.runUntilTracked(roll: String, vararg events: String) =
        runUntil("$roll ${events.toList()}, tracked ${tracked(roll)}") { tracked(roll).containsAll(events.toList()) }

    /**
     * Both conditions must hold: the ADVERT state alone does not end the wait.
     */
    private fun PlayerFragmentHost.runUntilAd() =
        runUntil("an ad") { state == VideoPlayer.State.ADVERT && view<View>(R.id.mute_button).visibility == View.VISIBLE }

    /**
     * Events every played roll reports; quartiles are expected only of rolls watched to the end.
     */
    private val playback = listOf("onVastLoad", "impression", "creativeView", "start")
    private val quartiles = listOf("firstQuartile", "midpoint", "thirdQuartile", "complete")

    @Test
    fun preRollPlaysBeforeTheLiveStreamIsMutedAndSkipped() {
        val host = PlayerFragmentHost("legacy-preroll")
        host.runUntilAd()
        // The live controls stay hidden while the pre-roll runs.
        assertEquals(View.GONE, host.view<View>(R.id.live_stream_controls).visibility)
        host.view<View>(R.id.mute_button).performClick()
        host.runUntil("skip button") { host.view<View>(R.id.skip_button).visibility == View.VISIBLE }
        host.view<View>(R.id.skip_button).performClick()

        host.runUntilPlaying()
        // After the skip, the live stream URL is what plays.
        assertEquals("$PLAYER/hls/live/master.m3u8", host.player!!.streamUrl)
        host.runUntilTracked("preroll", *(playback + listOf("mute", "skip")).toTypedArray())
        // A skipped roll must not report complete.
        assertFalse(host.tracked("preroll").contains("complete"))
        // The host hears of the advert exactly twice: its start and its end.
        assertEquals(listOf("advert true", "advert false"), host.events.filter { it.startsWith("advert") })
    }

    @Test
    fun midRollPlaysInTheInjectedBreakToItsEnd() {
        val host = PlayerFragmentHost("legacy-midroll")
        host.runUntilPlaying()
        // the break is on in the stream's time; the next timeline update after the start timeout
        // takes it
        host.runUntilAd()
        host.runUntilPlaying()
        host.runUntilTracked("midroll", *(playback + quartiles).toTypedArray())
        // start is tracked once, so the break was not played twice.
        assertEquals(1, host.tracked("midroll").count { it == "start" })
    }

    @Test
    fun pauseRollAfterALongPauseIsClickedThroughAndClosed() {
        val host = PlayerFragmentHost("legacy-pauseroll")
        // a browser for the advertiser's site
        val site = Intent(Intent.ACTION_VIEW, Uri.parse("https://advertiser.example/pauseroll"))
        // Registers a browser activity so the click-through intent resolves and shows up as the
        // next started activity.
        shadowOf(host.activity.packageManager).addResolveInfoForIntent(site, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser.example"; name = "Browser" }
        })
        host.runUntilPlaying()
        host.view<View>(R.id.pause_button).performClick()
        // Timed with the real clock, which runUntil follows when it advances the looper; more than
        // 2500 ms counts as a long pause here.
        val paused = java.time.Clock.systemUTC().millis()
        host.runUntil("a long pause") { java.time.Clock.systemUTC().millis() - paused > 2500 }
        host.view<View>(R.id.play_button).performClick()
        host.runUntilAd()

        // muted while it plays, unmuted while the click-through has paused it
        host.view<View>(R.id.mute_button).performClick()
        host.view<View>(R.id.ad_frame).performClick()
        // Clicking the ad frame starts an activity for the advertiser's URL.
        assertEquals(site.data, shadowOf(host.activity).nextStartedActivity.data)
        host.view<View>(R.id.mute_button).performClick()
        host.runUntil("close button") { host.view<View>(R.id.close_button).visibility == View.VISIBLE }
        host.view<View>(R.id.close_button).performClick()

        host.runUntilPlaying()
        // click, pause and unmute come from the click-through, close from the close button.
        host.runUntilTracked("pauseroll", *(playback + listOf("mute", "click", "pause", "unmute", "close")).toTypedArray())
    }

    @Test
    fun postRollPlaysWhenTheItemEnds() {
        val host = PlayerFragmentHost("legacy-live")
        host.runUntilPlaying()
        // setItem switches to a VOD item whose one ad object points at the stub's post-roll VAST.
        host.player!!.setItem(Item(2, "VOD", SourceInfo(VideoType.HLS, "$PLAYER/hls/vod1/master.m3u8", 0, 0),
            emptyList(), listOf(AdObject.Modern("$PLAYER/vast/postroll.xml")), emptyList(), emptyList()))
        // setItem takes effect at once: the current source is already the VOD URL.
        assertEquals("$PLAYER/hls/vod1/master.m3u8", host.player!!.currentCdn!!.sourceInfo.videoUrl)
        host.runUntilAd()
        host.runUntil("the end") { host.state == VideoPlayer.State.PLAYBACK_COMPLETED }
        host.runUntilTracked("postroll", *(playback + quartiles).toTypedArray())
        // The VOD stream itself was requested, not only its post-roll.
        assertTrue(host.requested("/hls/vod1/").isNotEmpty())
    }

    @Test
    fun modernPreRollAndPostRollPlayOverThePlayerThroughTheAdSdk() {
        val host = PlayerFragmentHost("modern-preroll")
        val container = host.view<android.view.ViewGroup>(R.id.vastContainer)
        // The SDK adds its view to vastContainer, so more than one child means its ad is on
        // screen; once playback resumes the count is back to one.
        host.runUntil("the SDK's ad") { host.state == VideoPlayer.State.ADVERT && container.childCount > 1 }
        host.runUntilPlaying()
        assertEquals(1, container.childCount)
        // Only a subset of the legacy events is awaited for the SDK's rolls.
        host.runUntilTracked("preroll", "onVastLoad", "impression", "start", "complete")
        assertEquals(listOf("advert true", "advert false"), host.events.filter { it.startsWith("advert") })

        host.player!!.setItem(Item(2, "VOD", SourceInfo(VideoType.HLS, "$PLAYER/hls/vod1/master.m3u8", 0, 0),
            emptyList(), listOf(AdObject.Modern("$PLAYER/vast/postroll.xml")), emptyList(), emptyList()))
        host.runUntil("the SDK's post-roll") { host.state == VideoPlayer.State.ADVERT && container.childCount > 1 }
        host.runUntil("the end") { host.state == VideoPlayer.State.PLAYBACK_COMPLETED }
        assertEquals(1, container.childCount)
        host.runUntilTracked("postroll", "impression", "start", "complete")
    }

    @Test
    fun modernMidRollAndPauseRollPlayOverThePlayerThroughTheAdSdk() {
        val host = PlayerFragmentHost("modern-rolls")
        val container = host.view<android.view.ViewGroup>(R.id.vastContainer)
        host.runUntilPlaying()
        host.runUntil("the SDK's mid-roll") { host.state == VideoPlayer.State.ADVERT && container.childCount > 1 }
        host.runUntilPlaying()
        host.runUntilTracked("midroll", "impression", "start", "complete")

        host.view<View>(R.id.pause_button).performClick()
        val paused = java.time.Clock.systemUTC().millis()
        host.runUntil("a long pause") { java.time.Clock.systemUTC().millis() - paused > 2500 }
        host.view<View>(R.id.play_button).performClick()
        host.runUntil("the SDK's pause-roll") { host.state == VideoPlayer.State.ADVERT && container.childCount > 1 }
        host.runUntilPlaying()
        host.runUntilTracked("pauseroll", "impression", "start")
        // After the pause-roll, the mid-roll has still started only once.
        assertEquals(1, host.tracked("midroll").count { it == "start" })
    }
}
