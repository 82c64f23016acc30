package ru.valvoro.ctc_android_adsdk

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * V1 and V2: the controller plays each roll of the ad manifest, moving on while a request gives no
 * banner (none in the VAST, or a wrapper chain too long), up to the roll's limit, and after an
 * exclusive ad only the roll's promo.
 */
@RunWith(RobolectricTestRunner::class)
class AdControllerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubServer() = StubServer.start()
    }

    @Test
    fun rollsPlayUpToTheirLimitAndAnExclusiveAdEndsItsRollWithThePromo() {
        val rig = AdRig()
        rig.initialize("v1.json")

        rig.player.listeners { it.playerWillStartPlaying() }
        rig.waitUntil("two prerolls") { rig.pixels("short-complete").size == 2 && rig.player.canPlay }
        rig.player.listeners { it.playerDidEndPlaying() }
        rig.waitUntil("the postroll and its promo") { rig.pixels("promo-complete").size == 1 && rig.player.canPlay }

        assertEquals(listOf("n=1", "n=2"), rig.fetches("short.xml").map { it.path.substringAfter('?').substringBefore('&') })
        assertEquals(listOf("exclusive-complete", "exclusive-impression", "exclusive-start"), rig.pixels("exclusive-").sorted())
        assertEquals(0, rig.container.childCount)
    }

    @Test
    fun aPrerollCancelledWhileItsCheckIsPendingLiftsTheBlock() {
        val rig = AdRig()
        rig.initialize("v1.json")

        rig.player.listeners { it.playerWillStartPlaying() }
        rig.waitUntil("the loader") { rig.container.childCount == 1 && !rig.player.canPlay }
        // the check asks for the VASTs, and cannot end while the main looper stands still
        val end = System.currentTimeMillis() + 20000
        while (rig.fetches("short.xml").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        rig.controller.cancel()

        rig.waitUntil("the player unblocked") { rig.player.canPlay && rig.container.childCount == 0 }
    }

    @Test
    fun wrapperChainsUpToFiveHopsAreFollowedAndMerged() {
        val rig = AdRig()
        rig.initialize("v2.json")

        rig.player.listeners { it.playerWillStartPlaying() }
        rig.waitUntil("the unwrapped ad") { rig.pixels("chain-complete").isNotEmpty() && rig.player.canPlay }

        // w1's chain ends at the fifth hop: its wrappers' error pixels; empty.xml has no banner;
        // pair.xml's first ad has nothing playable, its second plays through four hops with the
        // pixels of every wrapper it came through
        assertEquals(listOf("w1-error", "w2-error", "w3-error", "w4-error", "w5-error"), rig.pixels("w").filter { it.endsWith("error") }.sorted())
        assertEquals(listOf("pair-impression", "w3-impression", "w4-impression", "w5-impression", "w5-start"),
            (rig.pixels("pair-") + rig.pixels("w").filterNot { it.endsWith("error") }).sorted())
        assertEquals(listOf("chain-complete", "chain-impression", "chain-start"), rig.pixels("chain-").sorted())
        assertEquals(emptyList<String>(), rig.pixels("flash-"))
        assertEquals(1, rig.fetches("empty.xml").size)
    }
}
