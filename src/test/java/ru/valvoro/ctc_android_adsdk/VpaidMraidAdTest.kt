/*
 * Runs VPAID and MRAID creatives from vast.example manifests through AdRig, playing the part of
 * the page script that Robolectric's WebView does not run. Each test waits for a WebView anywhere
 * under the ad container, finishes its page load through the shadow's WebViewClient, then calls
 * the registered JavaScript interface objects in the order an ad's script would. The VPAID test
 * swaps in ScriptsKeepingWebView to read an earlier script. Each test ends when the player may
 * play again and the container is empty.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.ctc_android_adsdk.view.VPaidEventController
import ru.valvoro.ctc_android_adsdk.view.VPaidView
import ru.valvoro.ctc_android_adsdk.view.jsNsVpaidEvents
import ru.valvoro.ctc_android_adsdk.view.jsNsVpaidView
import stubserver.StubServer

/**
 * V4 and V5: VPAID and MRAID creatives run in a WebView. Robolectric's WebView runs no script, so
 * the test plays the page's part: it finishes loading and calls the bridges as the ad's script would.
 */
@RunWith(RobolectricTestRunner::class)
class VpaidMraidAdTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubServer() = StubServer.start()
    }

    /**
     * Depth-first search that returns the first WebView found under the view, or null if there is
     * none.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /** Robolectric's WebView keeping every script it is given, not only the last. */
    @Implements(WebView::class)
    class ScriptsKeepingWebView : ShadowWebView() {
        /**
         * Every evaluated script in order, because the shadow itself only exposes the last one.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Still calls the base shadow, so that lastEvaluatedJavascript keeps working.
            super.evaluateJavascript(script, callback)
        }
    }

    @Test
    @Config(shadows = [ScriptsKeepingWebView::class])
    fun vpaidAdIsInitialisedAndItsEventsBecomeVastPixels() {
        val rig = AdRig()
        rig.initialize("vpaid.json")
        rig.player.listeners { it.playerWillStartPlaying() }
        var web: WebView? = null
        // Also captures the found view in web for the steps below.
        rig.waitUntil("the VPAID page") { webView(rig.container).also { web = it } != null }
        val page = shadowOf(web)
        assertEquals("http://localhost/", page.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("<script src=\"https://vast.example/vpaid.js\">"))

        page.webViewClient.onPageFinished(web, "http://localhost/")
        // Finishing the page load is what makes the controller call initAd.
        assertEquals("vpaidAd.initAd(640,360,\"fullscreen\",300.0,creativeData,environmentVars)", page.lastEvaluatedJavascript)
        // the creative's parameters reach the page as they are in the VAST, quote and spaces too
        val parameters = Shadow.extract<ScriptsKeepingWebView>(web).scripts.single { it.startsWith("var creativeData") }
        // Parsing the text after "AdParameters: " as a JSON string gives the raw parameters back,
        // quotes unescaped.
        assertEquals("{\"video\": \"https://vast.example/media/vpaid.ts\", \"title\": \"The ad's video\"}",
            JSONTokener(parameters.substringAfter("AdParameters: ").removeSuffix("}")).nextValue())
        val events = page.getJavascriptInterface(jsNsVpaidEvents) as VPaidEventController
        val volume = page.getJavascriptInterface(jsNsVpaidView) as VPaidView
        events.onAdLoadedEvent()
        // Only after the loaded event does the controller start the ad.
        assertEquals("vpaidAd.startAd()", page.lastEvaluatedJavascript)
        events.onAdImpressionEvent()
        events.onAdStartedEvent()
        // The first volume report only sets the starting level.
        volume.onVolumeData(1.0)
        events.onAdVideoFirstQuartileEvent()
        events.onAdVideoMidPointEvent()
        // Going from 1.0 to 0.0 gives a mute pixel, and back to 1.0 later gives unmute.
        volume.onVolumeData(0.0)
        events.onAdUserMinimizeEvent()
        events.onAdClickThruEvent("https://advertiser.example/vpaid", "vpaid", "true")
        // A click-through pauses the ad before the confirmation is shown.
        assertEquals("vpaidAd.pauseAd()", page.lastEvaluatedJavascript)
        rig.confirmAndOpen("https://advertiser.example/vpaid")
        events.onAdPausedEvent()
        events.onAdPlayingEvent()
        volume.onVolumeData(1.0)
        events.onAdVideoThirdQuartileEvent()
        events.onAdVideoCompleteEvent()
        // The stopped event ends the ad and unblocks the player.
        events.onAdStoppedEvent()

        // the pixels go out on their own threads: all thirteen, then each once (the first volume
        // report, at the start, is neither a mute nor an unmute)
        rig.waitUntil("the ad to end and its pixels") { rig.player.canPlay && rig.pixels("vpaid-").size >= 13 }
        assertEquals(0, rig.container.childCount)
        assertEquals(listOf("addClick", "collapse", "complete", "creativeView", "firstQuartile", "impression", "midpoint",
            "mute", "pause", "resume", "start", "thirdQuartile", "unmute"), rig.pixels("vpaid-").map { it.removePrefix("vpaid-") }.sorted())
    }

    @Test
    fun vpaidErrorEndsTheAd() {
        val rig = AdRig()
        rig.initialize("vpaid.json")
        rig.player.listeners { it.playerWillStartPlaying() }
        var web: WebView? = null
        rig.waitUntil("the VPAID page") { webView(rig.container).also { web = it } != null }
        // The error has to come after the page load, once the bridges are in use.
        shadowOf(web).webViewClient.onPageFinished(web, "http://localhost/")

        (shadowOf(web).getJavascriptInterface(jsNsVpaidEvents) as VPaidEventController).onAdErrorEvent("{}")

        rig.waitUntil("the ad to end") { rig.player.canPlay }
        assertEquals(0, rig.container.childCount)
    }

    @Test
    fun mraidPageIsFetchedShownAndClosedByItsAd() {
        val rig = AdRig()
        rig.initialize("mraid.json")
        rig.player.listeners { it.playerWillStartPlaying() }
        var web: WebView? = null
        rig.waitUntil("the MRAID page") { webView(rig.container).also { web = it } != null }
        val page = shadowOf(web)
        // The loaded HTML carries both the script that defines window.mraid and the ad's own page
        // content.
        assertTrue(page.lastLoadDataWithBaseURL.data.let { it.contains("window.mraid") && it.contains("An MRAID ad") })
        // The MRAID page is fetched once from the stub server.
        assertEquals(1, rig.fetches("mraid.html").size)

        page.webViewClient.onPageFinished(web, "https://localhost/")
        assertEquals("mraid.fireReady()", page.lastEvaluatedJavascript)
        val mraid = page.getJavascriptInterface("mraidBridge") as MraidView
        mraid.open("https://advertiser.example/mraid")
        rig.confirmAndOpen("https://advertiser.example/mraid")
        // Opening the advertiser's site leaves the ad in place; only close ends it.
        assertEquals(false, rig.player.canPlay)
        mraid.close()

        rig.waitUntil("the ad to end") { rig.player.canPlay }
        assertEquals(0, rig.container.childCount)
    }
}
