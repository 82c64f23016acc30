/*
 * Builds PlayerFragmentHost from named remote configs served by the stub and drives the player
 * fragment through live HLS playback, failing URLs and error escalation, the quality and subtitle
 * controls, cast discovery on Wi-Fi, and the auto-hiding controls. Each test waits through
 * runUntil on player state, host events or stub requests rather than fixed sleeps. closeHosts
 * destroys the activities after every test, so players and cached decoder info do not carry over
 * into the next one.
 */
package ru.welsavia.channelone.tv1player

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import ru.welsavia.channelone.tv1player.dialog.SelectChromeCastDeviceDialogFragment
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogFragment
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment
import ru.welsavia.channelone.tv1player.player.SystemUiBarSize
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import stubserver.StubServer

/** P4-P7, P11, P13: the player fragment as the app builds it, playing the stub's streams. */
@RunWith(RobolectricTestRunner::class)
class PlayerFragmentTest {

    @After
    fun closeHosts() = PlayerFragmentHost.closeAll()

    @Test
    fun startsAndPlaysTheLiveHlsStream() {
        val host = PlayerFragmentHost("legacy-live")
        host.runUntilPlaying()
        val player = host.player!!
        // The live config plays as HLS from the stub's master playlist, with the logo hidden while
        // it plays.
        assertEquals("HLS", player.playingVideoFormat)
        assertEquals("$PLAYER/hls/live/master.m3u8", player.streamUrl)
        assertEquals(View.GONE, host.view<View>(R.id.logo_valvoro).visibility)
        // A .ts request shows that media segments, not only playlists, were fetched.
        host.runUntil("segments") { host.requested("/hls/live/").any { it.endsWith(".ts") } }
        // the stream time (window start + position) reaches the host
        host.runUntil("stream time") { host.events.any { it.startsWith("timeline") } }
        // The first timeline event's number is the stream time in milliseconds; it must lie within
        // two minutes of the real clock, which the stub's live playlists follow.
        val streamTime = host.events.first { it.startsWith("timeline") }.substringAfter(' ').toLong()
        assertTrue("stream time $streamTime", Math.abs(streamTime - System.currentTimeMillis()) < 120000)
    }

    @Test
    fun triesEachUrlAsDashOrHlsThenShowsTheErrorDialogWithItsCode() {
        val host = PlayerFragmentHost("legacy-fail")
        // The dialog's presence ends the wait; requests and events are checked afterwards.
        host.runUntil("error dialog") { host.dialog<SimpleDialogFragment>() != null }

        // the .mpd as DASH (its manifest asked for), then the HLS URL, then no URL is left
        assertTrue(host.requested("/dash/none.mpd").isNotEmpty())
        assertTrue(host.requested("/hls/none/master.m3u8").isNotEmpty())
        // Both MAIN_VIDEO and LIVE_STREAM errors reached the host listener.
        assertTrue(host.events.toString(), host.events.containsAll(listOf("error MAIN_VIDEO", "error LIVE_STREAM")))
        val message = shadowOf(host.dialog<SimpleDialogFragment>()).message.toString()
        // The message ends with a number, then # and a word, in parentheses, as in "... (7 #abc)".
        assertTrue(message, message.matches(Regex(".+ \\(7 #\\w+\\)")))
    }

    @Test
    fun theThirdEscalationOfErrorsEndsPlaybackWithItsDialog() {
        // twenty URLs that fail: errors 6, 12 and 18 escalate, and the third escalation ends it all
        val host = PlayerFragmentHost("legacy-fail-many")
        // A 180000 ms limit, since twenty failing URLs are tried in turn.
        host.runUntil("error dialog", 180000) { host.dialog<SimpleDialogFragment>() != null }
        val message = shadowOf(host.dialog<SimpleDialogFragment>()).message.toString()
        // Here the parentheses hold the number alone, without the # part.
        assertTrue(message, message.matches(Regex(".+ \\(7\\)")))
        // the first start and seventeen restarts, none behind the dialog
        assertEquals(18, host.events.count { it == "init" })
    }

    @Test
    fun qualityDialogOverridesTheVariantPlayed() {
        val host = PlayerFragmentHost("legacy-live")
        host.runUntilPlaying()
        // Waits for a nonzero bitrate, so that before names the variant actually playing.
        host.runUntil("a variant") { host.player!!.bitrate > 0 }
        val before = host.player!!.bitrate

        host.view<View>(R.id.qualityButton).performClick()
        host.runUntil("quality dialog") { host.dialog<SelectQualityDialogFragment>() != null }
        val dialog = host.dialog<SelectQualityDialogFragment>()!!
        // auto, then the three variants
        assertEquals(4, shadowOf(dialog).items.size)
        // Item 3 is picked when the 400000 variant plays and item 1 otherwise, so the choice
        // always differs from the current variant; item 1 should play at 400000 and item 3 at
        // 1600000.
        val choice = if (before == 400000) 3 else 1
        shadowOf(dialog).clickOnItem(choice)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val wanted = if (choice == 3) 1600000 else 400000
        host.runUntil("the chosen variant") { host.player!!.bitrate == wanted }
        // quality reports the override as well as bitrate.
        assertEquals(wanted, host.player!!.quality!!.bitrate)
    }

    @Test
    fun subtitlesButtonCyclesThroughTheTracksAndOff() {
        val host = PlayerFragmentHost("legacy-live")
        host.runUntilPlaying()
        val button = host.view<Button>(R.id.subtitlesButton)
        assertEquals(View.VISIBLE, button.visibility)
        // An empty label means subtitles are off.
        assertEquals("", button.text.toString())

        // Each click moves to the next track, en then ru, and its subtitle files are fetched; one
        // more click turns subtitles off again.
        for (language in listOf("en", "ru")) {
            button.performClick()
            assertEquals(language, button.text.toString())
            host.runUntil("$language subtitles loaded") { host.requested("/hls/live/subs_${language}_").isNotEmpty() }
        }
        button.performClick()
        assertEquals("", button.text.toString())
        host.runUntil("playback on") { host.state == VideoPlayer.State.STARTED }
    }

    @Test
    fun castDiscoveryStartsOnWifiAndTheDeviceDialogListsNone() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Fakes a connected Wi-Fi network for the fragment to find.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // the device's address on the Wi-Fi: this machine's loopback, where no Chromecast answers
        val info = wifi.connectionInfo
        // setInetAddress is called through ReflectionHelpers with the stub's IP, then the edited
        // info is set on the shadow.
        ReflectionHelpers.callInstanceMethod<Any>(info, "setInetAddress",
            ReflectionHelpers.ClassParameter.from(InetAddress::class.java, InetAddress.getByName(StubServer.ip())))
        shadowOf(wifi).setConnectionInfo(info)

        val host = PlayerFragmentHost("legacy-live")
        val available = mutableListOf<Boolean>()
        // Records every availability report the fragment makes.
        host.fragment.setChromeCastIsAvailableListener { available.add(it) }
        host.runUntilPlaying()
        // One Wi-Fi lock is held while playback runs on Wi-Fi.
        assertEquals(1, shadowOf(wifi).activeLockCount)

        host.fragment.showAvailableChromeCastDevicesDialog()
        host.runUntil("device dialog") { host.dialog<SelectChromeCastDeviceDialogFragment>() != null }
        val dialog = host.dialog<SelectChromeCastDeviceDialogFragment>()!!
        assertEquals(app.getString(R.string.tv1player_cast_no_devices), shadowOf(dialog).message.toString())
        assertTrue(available.isNotEmpty())
        // Reports did come, and none of them said a device was available.
        assertFalse(available.contains(true))
    }

    @Test
    fun controlsShowWithTheToolbarHideAfterADelayAndPauseAndPlay() {
        val host = PlayerFragmentHost("legacy-live")
        host.runUntilPlaying()
        val pause = host.view<View>(R.id.pause_button)
        val play = host.view<View>(R.id.play_button)
        assertEquals(View.VISIBLE, pause.visibility)
        // The toolbar was shown together with the controls when playback started.
        assertEquals("toolbar show", host.events.last { it.startsWith("toolbar") })
        // The controls and toolbar then hide on their own, without any input.
        host.runUntil("auto-hide") { host.events.last { it.startsWith("toolbar") } == "toolbar hide" }
        assertNotEquals(View.VISIBLE, pause.visibility)

        // a finger's tap on the centre of the video, where the pause button shows, brings the
        // controls and the toolbar back and playback goes on
        val panel = host.view<View>(R.id.live_stream_controls)
        // The tap point is the pause button's centre in window coordinates, the space the root
        // view receives events in.
        val at = IntArray(2).also { pause.getLocationInWindow(it) }
        val x = at[0] + pause.width / 2f
        val y = at[1] + pause.height / 2f
        val now = SystemClock.uptimeMillis()
        // DOWN and, 50 ms later, UP at the same spot make a tap, dispatched at the root so the
        // fragment's own touch handling decides what it does.
        panel.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        panel.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the work the tap posted before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("toolbar show", host.events.last { it.startsWith("toolbar") })
        assertEquals(View.VISIBLE, pause.visibility)
        assertEquals(VideoPlayer.State.STARTED, host.state)
        // The tap only brought the controls back and was not taken as a pause click.
        assertEquals(0, host.events.count { it == "pause" })

        pause.performClick()
        // Pause takes effect at once, the play button shows in its place, and the toolbar listener
        // hears one pause.
        assertEquals(VideoPlayer.State.PAUSED, host.state)
        assertEquals(View.VISIBLE, play.visibility)
        assertEquals(1, host.events.count { it == "pause" })
        play.performClick()
        host.runUntilPlaying()

        // the panels keep clear of the navigation bar (portrait: below them)
        val bar = SystemUiBarSize(host.activity).navigationBarHeight
        // Waits until the panel's bottom margin equals the navigation bar height.
        host.runUntil("panel margin") { (panel.layoutParams as FrameLayout.LayoutParams).bottomMargin == bar }
    }
}
