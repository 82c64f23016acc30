/*
 * Plays the yandex.json manifest until the in-stream preroll's complete pixel has arrived and the
 * player is unblocked, then checks the VMAP query and the pixels.
 */
package ru.valvoro.ctc_android_adsdk

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** V7: a roll URL naming a Yandex in-stream page loads its VMAP's preroll and plays it as a VAST ad. */
@RunWith(RobolectricTestRunner::class)
class InstreamAdTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubServer() = StubServer.start()
    }

    @Test
    fun instreamPrerollPlaysAsVastWithItsPixels() {
        val rig = AdRig()
        rig.initialize("yandex.json")

        rig.player.listeners { it.playerWillStartPlaying() }
        // Twice the default 20 s timeout, because the VMAP load comes before the ad.
        rig.waitUntil("the in-stream ad to end", timeoutMs = 40000) {
            StubServer.requests("ads.example/instream/pixel/preroll/complete").isNotEmpty() && rig.player.canPlay
        }

        // The newest VMAP request, because the stub server's log can hold requests from other
        // tests.
        val vmap = StubServer.requests("ads.example/instream/vmap").last()
        assertEquals(listOf("R-V-123-1", "7"), listOf(vmap.param("page_id"), vmap.param("category_id")))
        assertEquals(listOf("complete", "firstQuartile", "impression", "midpoint", "start", "thirdQuartile"),
            StubServer.requests("ads.example/instream/pixel/preroll/").map { it.path.substringAfterLast('/') }.sorted())
        // When the roll ends, the ad's views leave the container.
        assertEquals(0, rig.container.childCount)
    }
}
