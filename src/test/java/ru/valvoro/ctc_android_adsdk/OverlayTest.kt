/*
 * Plays overlay.json and follows its two ads through the overlay controls. The first ad is skipped
 * once its skip control appears, and the second is closed once its close control appears. Each
 * test waits through AdRig, and the final pixel list proves that each control fired its own
 * pixels.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** V6: the overlay's title, countdown and progress, and its skip and close controls as they come. */
@RunWith(RobolectricTestRunner::class)
class OverlayTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubServer() = StubServer.start()
    }

    @Test
    fun skipAndCloseAppearInTimeTakeFocusAndEndTheirAds() {
        val rig = AdRig()
        rig.initialize("overlay.json")
        rig.player.listeners { it.playerWillStartPlaying() }

        rig.waitUntil("the first ad") { rig.pixels("overlay-start").size == 1 }
        val skip = rig.container.findViewById<View>(R.id.skipAdV)
        // Skip is hidden at first, then becomes visible while the ad plays.
        assertEquals(View.GONE, skip.visibility)
        rig.waitUntil("skip") { skip.visibility == View.VISIBLE }
        // The control that appears takes focus, so that a remote can press it.
        assertTrue(skip.isFocused)
        assertEquals(View.GONE, rig.container.findViewById<View>(R.id.closeAdV).visibility)
        assertEquals(View.GONE, rig.container.findViewById<View>(R.id.progressBarV).visibility)
        assertEquals("Overlay & co", rig.container.findViewById<TextView>(R.id.adTitleV).text.toString())
        // By the time skip shows, the countdown reads between 3 and 5 seconds.
        assertTrue(rig.container.findViewById<TextView>(R.id.countdownTextV).text.matches(Regex("[345] seconds")))
        skip.performClick()

        rig.waitUntil("the second ad") { rig.pixels("overlay-start").size == 2 }
        val close = rig.container.findViewById<View>(R.id.closeAdV)
        rig.waitUntil("close") { close.visibility == View.VISIBLE }
        assertTrue(close.isFocused)
        close.performClick()

        // Seven pixels are expected in all, and they may arrive after the player is unblocked.
        rig.waitUntil("the roll to end and its pixels") { rig.player.canPlay && rig.pixels("overlay-").size >= 7 }
        assertEquals(listOf("close", "impression", "impression", "skip", "skipAd", "start", "start"),
            rig.pixels("overlay-").map { it.removePrefix("overlay-") }.sorted())
    }
}
