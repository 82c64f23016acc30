/*
 * Runs EpgProvider against the stub server with a listener that records every HTTP and parse error
 * as a string, so each test can assert the exact error text or that none came. One test reads the
 * current programme from a guide that loads, builds an ad URL from its macros and waits for a
 * repeat poll. The other points at a missing guide and checks both the 404 report and that ads
 * stay allowed.
 */
package ru.welsavia.channelone.tv1player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver
import ru.welsavia.channelone.tv1player.epg.EpgApiListener
import ru.welsavia.channelone.tv1player.epg.EpgProvider

/** P8: the EPG polled from the orbit's URL, its current programme and what ads may do during it. */
@RunWith(RobolectricTestRunner::class)
class EpgProviderTest {

    /**
     * Filled by the listener: parse errors as "parse <message>", HTTP errors as "<code>
     * <message>".
     */
    private val httpErrors = mutableListOf<String>()

    private val listener = object : EpgApiListener {
        override fun onEpgApiParseResponseError(errorMessage: String, error: Throwable?) {
            httpErrors.add("parse $errorMessage")
        }

        override fun onEpgApiRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?) {
            httpErrors.add("$errorCode $errorMessage")
        }
    }

    @Before
    fun setUp() {
        startPlayerSdk()
    }

    @Test
    fun currentProgrammeForbidsAdsAndFillsTheAdMacrosWhilePollingGoesOn() {
        // the western orbit's guide (the stub's timezone puts the app in the eastern one)
        val before = requestsTo("/epg/1.json").size
        val epgProvider = EpgProvider("$PLAYER/epg/1.json", listener)
        try {
            awaitOnMain { epgProvider.epg != null }
            val program = epgProvider.getCurrentProgram()
            assertEquals("502", program.programId)
            assertEquals("1", program.channelId)
            assertFalse(program.isAdvertsAllowed)

            // Known macros take the programme's values in either letter case, INSTANT_RAND_U32INT
            // takes the second argument 77, and the unknown macro becomes empty; colons in the
            // values come out percent-encoded as %3A.
            val url = AdMustacheResolver(epgProvider).prepareUrl(
                "https://ads.example/vast?project={{CONTRACTOR_PROJECT_ID}}&season={{contractor_season_id}}" +
                        "&category={{CONTRACTOR_CATEGORY_ID}}&episodes={{CONTRACTOR_EPISODE_ID}}&r={{INSTANT_RAND_U32INT}}&x={{NOT_KNOWN}}",
                "77"
            )
            assertEquals("https://ads.example/vast?project=news-live&season=s4&category=c9%3A&episodes=3%3A4&r=77&x=", url)

            // polled every 10 s
            awaitOnMain(15000) { requestsTo("/epg/1.json").size >= before + 2 }
        } finally {
            // Released in finally, so the provider is let go even when an assertion above fails.
            epgProvider.releaseEpgProvider()
        }
        // Checked after release: the whole run, polls included, produced no error report.
        assertEquals(emptyList<String>(), httpErrors)
    }

    @Test
    fun missingEpgIsReportedAndAllowsAds() {
        val epgProvider = EpgProvider("$PLAYER/epg/404.json", listener)
        try {
            awaitOnMain { httpErrors.isNotEmpty() }
            assertEquals("404 $PLAYER/epg/404.json", httpErrors[0])
            // With no guide loaded, a current programme is still returned, and it permits adverts.
            assertTrue(epgProvider.getCurrentProgram().isAdvertsAllowed)
        } finally {
            epgProvider.releaseEpgProvider()
        }
    }
}
