/*
 * Checks how a channel's remote config, served by the stub, ends up first in a PlayerConfiguration
 * and then in the live player data source. setUp starts the stub and the SDK. The first two tests
 * read a config through loadConfiguration and pass it to
 * PlayerDataSourceMapper.mapDataToLivePlayerDataSource, together with a hand-built LiveStreamInfo,
 * SourceInfo and orbit-dependent source. The last test calls PlayerConfigApi directly, so it sees
 * the raw answers for a stale config and for a missing one.
 */
package ru.welsavia.channelone.tv1player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.LiveStreamInfoResolver
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.player.PlayerDataSourceMapper
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper

/** P1: the remote config the channel list names, as the player reads and applies it. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Before
    fun setUp() {
        // This has to run before every test body, because loadConfiguration and the direct API
        // calls send their requests to player.example, which only the started stub answers.
        startPlayerSdk()
    }

    @Test
    fun remoteConfigFillsTheConfigurationAndThePlayerDataSource() {
        // Channel 1's config is the full one, and every later assertion on ads, buffers, tracking
        // and restrictions depends on what it holds.
        val configuration = loadConfiguration(1)

        assertEquals(PlayerConfiguration.ConfigurationState.COMPLETE, configuration.configurationState)
        assertEquals(ApiFormat.CTC, configuration.apiFormat)
        assertEquals(listOf(VideoType.HLS, VideoType.MPD), configuration.srcOrder)
        assertEquals(listOf("Asia/Novosibirsk", "Asia/Omsk"), configuration.orbits[1].timezones)
        assertEquals(PlayerConfiguration.AdsSdkType.ADS_MODERN, configuration.adsSdkType)
        // The tracking block goes through the same mapper that the statistic tracker tests use,
        // and its heartbeat periods come out in milliseconds: 30000 and 60000.
        val tracking = TrackingConfigMapper.mapConfigToInfo(configuration.tracking)
        assertEquals(30000L, tracking.heartbeatPeriodMs)
        assertEquals(60000L, tracking.heartbeatTnsPeriodMs)

        // The orbit-dependent part of the config is mapped on its own and passed to the data
        // source mapper. The restrictions endpoint comes from it, which is why restrictions are
        // valid here and absent in the channel 6 test.
        val apiDataSource = LiveStreamApiDataSourceMapper.mapFromPlayerConfig(configuration)
        // The stream's midroll list is what ends up in midRollUrls, wrapped as AdObject.Modern to
        // match the config's ADS_MODERN.
        val info = LiveStreamInfo("RU", "MOW", listOf("https://streams.example/a.m3u8"), emptyList(), emptyList(),
            emptyList(), emptyList(), listOf("https://player.example/vast/midroll.xml"), 0, 0, 0)
        // The single preroll expected in the result is the one passed in here, so channel 1's
        // config adds no preroll of its own.
        val dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
            LiveStreamInfoResolver(info, configuration.srcOrder), SourceInfo(VideoType.HLS, "https://streams.example/a.m3u8", 0, 0),
            null, configuration, true, listOf("https://player.example/vast/preroll.xml"), null,
            OrbitDependentlyDataSourceMapper.map(apiDataSource), recordingErrors()
        )
        // buffer sizes are seconds in the config and ms for the player, the after-rebuffer one its own
        with(dataSource.loadControlsProperties) {
            // Each value is the config's seconds times 1000. For example, 15000 ms is a 15 s
            // minimum buffer and 30000 ms is a 30 s maximum.
            assertEquals(listOf(15000, 30000, 2000, 5000),
                listOf(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs))
            assertTrue(isValid)
        }
        assertEquals(listOf(AdObject.Modern("https://player.example/vast/preroll.xml")), dataSource.preRollUrls)
        assertEquals(listOf(AdObject.Modern("https://player.example/vast/midroll.xml")), dataSource.midRollUrls)
        // The pause-roll delay and the restrictions refresh period also come out in milliseconds:
        // 60000 and 30000.
        assertEquals(60000L, dataSource.pauseRollDelay)
        assertEquals(30000L, dataSource.restrictionsApiInfo.restrictionsRefreshPeriod)
        assertTrue(dataSource.isValidRestrictionApiConfigData)
        assertTrue(dataSource.isUsingAdInjections)
        // The live data source gets -1 as its position.
        assertEquals(-1L, dataSource.videoPlaybackPosition.positionMs)
    }

    @Test
    fun configAdObjectsComeBeforeStreamAdsAndEmptyEntriesAreDropped() {
        // Channel 6's config carries a preroll of its own. The stream passes null for its
        // remaining ad lists and an empty orbit-dependent source.
        val configuration = loadConfiguration(6)
        val dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
            LiveStreamInfoResolver(LiveStreamInfo("", "", listOf("u"), emptyList(), emptyList(), null, null, null, 0, 0, 0),
                configuration.srcOrder), SourceInfo(VideoType.HLS, "u", 0, 0),
            null, configuration, false, listOf("https://player.example/vast/stream-preroll.xml"), null,
            OrbitDependentlyDataSource(null, null), recordingErrors()
        )
        // The config's ad objects come first, then the stream's preroll. Only these two remain,
        // because none of the config's empty entries survive.
        assertEquals(
            listOf(AdObject.Modern("https://player.example/vast/preroll.xml"), AdObject.Modern("https://player.example/vast/stream-preroll.xml")),
            dataSource.preRollUrls
        )
        // no restrictions URL from the orbit-dependent source: no repository, no observing
        assertNull(dataSource.restrictionsRepository)
        assertFalse(dataSource.isValidRestrictionApiConfigData)
        // no buffer sizes in the config: the player keeps its own load control
        assertTrue(dataSource.loadControlsProperties.hasNoProperties())
    }

    @Test
    fun staleConfigIsNotActualAndAMissingConfigIsAnHttpError() {
        // the fragment reports API0DE for a config that is not actual, API0NW for a non-2xx answer
        val api = RetrofitSimpleClient.getClient().create(PlayerConfigApi::class.java)
        // Channel 7's config parses and comes back with a 2xx answer, so its staleness shows only
        // through isActual and not through the HTTP status.
        val stale = api.getRemoteConfig("$PLAYER/config/7.json").execute()
        assertTrue(stale.isSuccessful)
        assertFalse(stale.body()!!.result!!.config!!.isActual)
        // execute() returns a Response for a non-2xx answer instead of throwing, so a missing
        // config surfaces as a plain 404 code with no body.
        val missing = api.getRemoteConfig("$PLAYER/config/404.json").execute()
        assertEquals(404, missing.code())
    }
}
