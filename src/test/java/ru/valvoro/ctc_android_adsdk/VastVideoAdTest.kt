/*
 * Plays VAST preroll manifests through AdRig. One test plays full.json to the end, with a
 * confirmed click-through and a pause and resume. The other test has a video that fails to load,
 * and checks that only the error pixel fires before the ad ends.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** V3: a VAST video preroll plays over the content with its pixels and a confirmed click-through. */
@RunWith(RobolectricTestRunner::class)
class VastVideoAdTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubServer() = StubServer.start()
    }

    @Test
    fun prerollPlaysToTheEndWithPixelsAndClickThrough() {
        val rig = AdRig()
        rig.initialize("full.json")

        rig.player.listeners { it.playerWillStartPlaying() }
        rig.waitUntil("the ad to start") { rig.pixels("full-start").isNotEmpty() }
        // The ad blocks the content player while it runs.
        assertEquals(false, rig.player.canPlay)
        val link = rig.container.findViewById<View>(R.id.openAdV)
        assertEquals(View.VISIBLE, link.visibility)

        // The click shows a confirmation first, which confirmAndOpen accepts.
        link.performClick()
        rig.confirmAndOpen("https://advertiser.example/offer")
        // the browser takes the window: the ad waits for the play button
        rig.activity.window.decorView.dispatchWindowFocusChanged(false)
        // Pressing play resumes the ad, which is where the pause and resume pixels come from.
        rig.container.findViewById<View>(R.id.playButtonV).performClick()

        // Thirteen pixels are expected. The wait ends once the player is free and all thirteen
        // have arrived.
        rig.waitUntil("the ad to end and its pixels") { rig.player.canPlay && rig.pixels("full-").size >= 13 }
        assertEquals(0, rig.container.childCount)
        // each once (pixels fired together may arrive in any order)
        assertEquals(listOf("addClick", "clickTracking", "complete", "creativeView", "custom", "firstQuartile", "fiveSeconds",
            "impression", "midpoint", "pause", "resume", "start", "thirdQuartile"), rig.pixels("full-").map { it.removePrefix("full-") }.sorted())
    }

    @Test
    fun videoThatFailsToLoadHitsTheErrorPixelsAndEndsTheAd() {
        val rig = AdRig()
        rig.initialize("broken.json")

        rig.player.listeners { it.playerWillStartPlaying() }
        rig.waitUntil("the error pixel") { rig.pixels("broken-").isNotEmpty() }
        rig.waitUntil("the ad to end") { rig.player.canPlay }
        assertEquals(0, rig.container.childCount)
        // Only the error pixel fires: an ad that never loads sends no impression.
        assertEquals(listOf("broken-error"), rig.pixels("broken-"))
    }
}
