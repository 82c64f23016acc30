/*
 * Drives LiveStreamInfoProvider against the stub's balancer, session and ad endpoints, starting
 * from a numbered channel's player configuration mapped into a LiveStreamApiDataSource. request()
 * lets each test alter that data source first, then waits until the listener gets either stream
 * info or an error type; secondary HTTP and parse failures and the ad-config failure are only
 * recorded. The tests cover the fallback from a missing main balancer URL, the error types for
 * blocked, missing, unreachable and empty balancer URLs, and a failed ad list that does not stop
 * the stream info.
 */
package ru.welsavia.channelone.tv1player

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper

/** P3: stream URLs from the balancer, with the session, the CDN domain, geo and the ad lists. */
@RunWith(RobolectricTestRunner::class)
class LiveStreamInfoProviderTest {

    private val retrofit = startPlayerSdk()

    /**
     * Collects every listener callback; only onComplete and onError end the wait, through done.
     */
    private class Answer : LiveStreamInfoProvider.LiveStreamPlaylistListener {
        var info: LiveStreamInfo? = null
        var error: ErrorCodeType? = null
        val secondaryErrors = mutableListOf<String>()
        var adsError: String? = null
        // Secondary errors and the ad-config error never count as done, since the request goes on
        // after them.
        val done get() = info != null || error != null

        override fun onComplete(liveStreamInfo: LiveStreamInfo?) {
            info = liveStreamInfo
        }

        override fun onSecondaryApiRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?) {
            secondaryErrors.add("$errorCode $errorMessage")
        }

        override fun onSecondaryApiParseResponseError(errorMessage: String, error: Throwable?) {
            secondaryErrors.add("parse $errorMessage")
        }

        override fun onAdsConfigFetchError(message: String) {
            adsError = message
        }

        override fun onError(errorType: ErrorCodeType) {
            error = errorType
        }
    }

    /**
     * change defaults to the identity; the copy it returns is what the provider sees, while the
     * CDN domain is always taken from the unaltered configuration.
     */
    private fun request(channel: Int, change: (LiveStreamApiDataSource) -> LiveStreamApiDataSource = { it }): Answer {
        val configuration = loadConfiguration(channel)
        val answer = Answer()
        LiveStreamInfoProvider(retrofit, change(LiveStreamApiDataSourceMapper.mapFromPlayerConfig(configuration)),
            configuration.cdnDomain).requestLiveStreamInfo(answer)
        awaitOnMain { answer.done }
        return answer
    }

    @Test
    fun channelOneItemsGetTheSessionAndTheCdnDomainAfterTheMainUrlFails() {
        val sessionsBefore = requestsTo("/session.json").size
        val answer = request(6)
        // The !! fails the test at once if an error type arrived instead of info.
        val info = answer.info!!

        // the main balancer URL is missing, its backup answers
        assertEquals(listOf("404 $PLAYER/balancer/6-main.json"), answer.secondaryErrors)
        // takeLast(2) limits the check to the last two balancer requests, since requestsTo counts
        // every test's requests to the stub: the main URL first, then the backup.
        val balancer = requestsTo("/balancer/6").map { it.path }
        assertEquals(listOf("/balancer/6-main.json", "/balancer/6.json"), balancer.takeLast(2))
        // Exactly one session request is made for this answer.
        assertEquals(sessionsBefore + 1, requestsTo("/session.json").size)

        val hls = info.liveHlsStreamPlaylist.map { Uri.parse(it) }
        // The session id is read from the backup URL and must appear unchanged in the first URL,
        // which also gets the CDN domain as host and a wmsAuthSign parameter.
        val session = hls[1].getQueryParameter("s")!!
        assertTrue(session.length >= 16)
        assertEquals("streams.example", hls[0].host)
        assertEquals(session, hls[0].getQueryParameter("s"))
        assertTrue(hls[0].getQueryParameter("wmsAuthSign")!!.isNotEmpty())
        assertEquals("https://backup.streams.example/live/102/playlist.m3u8?s=$session", info.liveHlsStreamPlaylist[1])
        // one entry per item: the second item has no DASH URLs
        assertEquals(listOf("https://streams.example/dash/102/protected.mpd?s=$session", ""), info.liveMpdpStreamPlaylist)
        // No unfilled {{ }} template is left anywhere in the info.
        assertFalse(info.toString().contains("{{"))

        // GeoInfoMapper reads the country and region back out of the info.
        assertEquals(GeoInfo("RU", "SPE"), GeoInfoMapper.mapToGeoInfo(info))
        // In milliseconds: 2000 for HLS, 3000 for DASH, and a timezone offset of 10800000, that is
        // three hours.
        assertEquals(listOf(2000L, 3000L, 10800000L), listOf(info.hlsTimeStampDeltaMs, info.dashTimeStampDeltaMs, info.timeZoneMs))
        assertEquals(listOf("https://player.example/vast/preroll.xml"), info.preRollUrl)
        assertEquals(listOf("https://player.example/vast/pauseroll.xml"), info.pauseRollUrl)
    }

    @Test
    fun blockedProxyTypeFailedBalancerAndUnreachableHostAreReported() {
        // A balancer at vpn.json with an empty fallback list ends in onError with PTB.
        assertEquals(ErrorCodeType.PTB, request(6) { it.copy(apiUrl = "$PLAYER/balancer/vpn.json", apiUrls = emptyList()) }.error)

        // Channel 6's main URL gives 404, and without the fallback list nothing is left to try:
        // API1UN.
        val missing = request(6) { it.copy(apiUrls = emptyList()) }
        assertEquals(ErrorCodeType.API1UN, missing.error)

        // A host under .invalid, a name reserved never to resolve, gives API1NW.
        val unreachable = request(1) { it.copy(apiUrl = "https://unknown-host.invalid/balancer.json") }
        assertEquals(ErrorCodeType.API1NW, unreachable.error)

        // An empty main URL gives API1EM.
        assertEquals(ErrorCodeType.API1EM, request(1) { it.copy(apiUrl = "") }.error)
    }

    @Test
    fun ctcListsSkipNullsAndAFailedAdListOnlyReportsIt() {
        // Only the ad list URL is broken; the stream info must still complete.
        val answer = request(1) { it.copy(apiAdUrl = "$PLAYER/ads/404.json") }
        val info = answer.info!!
        // Channel 1's lists yield a single entry each.
        assertEquals(1, info.liveHlsStreamPlaylist.size)
        assertTrue(info.liveHlsStreamPlaylist[0].startsWith("https://streams.example/live/101/playlist.m3u8?wmsAuthSign="))
        assertTrue(info.liveMpdStreamPlaylist[0].startsWith("https://streams.example/dash/101/manifest.mpd?s="))
        // The failed ad list leaves the pre-roll list empty and is reported only through
        // onAdsConfigFetchError, with the status in its message.
        assertEquals(emptyList<String>(), info.preRollUrl)
        assertTrue(answer.adsError!!.contains("404"))
    }
}
