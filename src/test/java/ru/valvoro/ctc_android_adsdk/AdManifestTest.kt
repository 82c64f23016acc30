/*
 * Checks which manifest format the controller reads and where its contents go. Each test records
 * the roll requests through the settings callback, gives the controller a manifest, and then
 * checks both the points handed to TestPlayer and the URL of the single request that a player
 * event triggers.
 */
package ru.valvoro.ctc_android_adsdk

import android.net.Uri
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.valvoro.models.RollType

/**
 * The ad manifest read by the controller: Siren first (at a Kodable path), HSS when that fails;
 * midroll and contentroll points go to the player, each roll's URLs to its requests.
 */
@RunWith(RobolectricTestRunner::class)
class AdManifestTest {

    /**
     * Adds an app=tv query parameter to every request and collects each roll request's type and
     * parsed URL in a synchronized list.
     */
    private fun requests(rig: AdRig) = Collections.synchronizedList(mutableListOf<Pair<RollType, Uri>>()).also { list ->
        rig.settings.customQueryParams = { mapOf("app" to "tv") }
        rig.settings.adLoadingCallback = { type, _, url -> list += type to Uri.parse(url) }
    }

    @Test
    fun sirenManifestAtAPathGivesPointsAndRollRequests() {
        val rig = AdRig()
        val requests = requests(rig)
        // The second argument is the path to the ads object inside the JSON.
        rig.controller.initialize("""{"id": 1, "data": {"ads": {
            "preroll": {"streams": [{"protocol": "vast", "url": "https://nohost.invalid/pre.xml?x=1"}], "extra": [1, {}]},
            "midroll": {"limit": 2, "rolls": [{"point": 30, "streams": []}, {"point": 120.5, "streams": []}, {"streams": []}]},
            "contentroll": {"rolls": [{"point": 90, "streams": []}]}}}}""", "data.ads")

        // The midroll points come first, then the contentroll points. The midroll without a point
        // adds none.
        assertEquals(listOf(30.0, 120.5, 90.0), rig.player.points)
        rig.player.listeners { it.playerWillStartPlaying() }
        rig.waitUntil("the preroll request") { requests.isNotEmpty() }
        val (type, uri) = requests.single()
        assertEquals(RollType.preroll, type)
        assertEquals("/pre.xml", uri.path)
        // The URL's own parameter stays first, the custom app parameter is added last, and eid1
        // and pr come between them.
        assertEquals(listOf("x", "eid1", "pr", "app"), uri.queryParameterNames.toList())
    }

    @Test
    fun hssManifestIsReadWhenSirenFailsAndCarriesAdfoxParams() {
        val rig = AdRig()
        val requests = requests(rig)
        // Passed as bytes with no path. Read as HSS, it has no roll points.
        rig.controller.initialize("""{"adfox": {"PUID1": 7, "PUID2": "news", "PUID3": 3},
            "postroll": {"urls": ["https://nohost.invalid/post.xml"]}}""".toByteArray())

        assertEquals(emptyList<Double>(), rig.player.points)
        rig.player.listeners { it.playerDidEndPlaying() }
        rig.waitUntil("the postroll request") { requests.isNotEmpty() }
        val (type, uri) = requests.single()
        assertEquals(RollType.postroll, type)
        // The adfox PUID values, numbers included, arrive as lowercase puid1 to puid3 query
        // parameters, next to the custom app parameter.
        assertEquals(listOf("7", "news", "3", "tv"), listOf("puid1", "puid2", "puid3", "app").map { uri.getQueryParameter(it) })
    }
}
