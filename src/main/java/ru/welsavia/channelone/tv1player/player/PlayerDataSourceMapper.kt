/*
 * Builds the PlayerDataSource for a live stream from the player configuration, the live stream
 * resolver and the orbit-dependent data. The mapper first derives the restriction settings and
 * creates one Retrofit client with the configured timeouts. It then gathers the preroll, midroll
 * and pauseroll ad lists, taking the configured ad entries first and the plain ad URLs after them.
 * The restriction settings and the client are shared by the ad injections repository, the
 * restrictions repository and the data source itself.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.AdObjectEntry
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {

    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver, sourceInfo: SourceInfo, drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration, isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String?>?, geoInfo: GeoInfo?, orbitDependentlyDataSource: OrbitDependentlyDataSource,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): PlayerDataSource {
        // This is derived once because the same instance both decides whether a restrictions
        // repository is built and is stored in the data source.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration, orbitDependentlyDataSource)

        val retrofitClient =
            RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), playerConfiguration.connectTimeout, playerConfiguration.readTimeout)

        // Within each list, ads from the configuration come before URL-based ads, because the
        // configuration loop runs first.
        val prerollAds = mutableListOf<AdObject>()
        val midrollAds = mutableListOf<AdObject>()
        val pauserollAds = mutableListOf<AdObject>()
        // Nothing fills postrollAds here, so the data source always gets an empty list for it.
        val postrollAds = mutableListOf<AdObject>()

        // If adObjectsEntry or any one of its lists is null, that ad kind gets only the URL ads
        // added below. Entries whose toAdObject returns null are dropped.
        playerConfiguration.adObjectsEntry?.let { adObjectsEntry ->
            adObjectsEntry.prerolls?.forEach { entry: AdObjectEntry ->
                entry.toAdObject()?.let { adObject: AdObject ->
                    prerollAds.add(adObject)
                }
            }
            adObjectsEntry.midrolls?.forEach { entry: AdObjectEntry ->
                entry.toAdObject()?.let { adObject: AdObject ->
                    midrollAds.add(adObject)
                }
            }
            adObjectsEntry.pauserolls?.forEach { entry: AdObjectEntry ->
                entry.toAdObject()?.let { adObject: AdObject ->
                    pauserollAds.add(adObject)
                }
            }
        }

        // Null entries in preRollUrls are skipped. Each remaining URL, like each midroll and
        // pauseroll URL from the resolver, is wrapped as AdObject.Modern.
        preRollUrls?.forEach {
            it?.let {
                prerollAds.add(AdObject.Modern(it))
            }
        }
        liveStreamInfoResolver.midRollUrls?.let {
            it.forEach { url ->
                midrollAds.add(AdObject.Modern(url))
            }
        }
        liveStreamInfoResolver.pauseRollUrls?.let {
            it.forEach { url ->
                pauserollAds.add(AdObject.Modern(url))
            }
        }

        // The arguments are positional, so their order must match the constructor. The 0 and null
        // arguments are the same for every live source built here. A null title or adfox URL
        // becomes an empty string, and a null geoInfo becomes an empty GeoInfo.
        return PlayerDataSource(
            sourceInfo,
            drmInfo,
            0,
            playerConfiguration.videoTitle ?: "",
            null,
            isAutoPlaybackMainVideo,
            playerConfiguration.isAutoPlaybackAfterResume,
            playerConfiguration.pauseRollDelay,
            prerollAds,
            postrollAds,
            pauserollAds,
            midrollAds,
            playerConfiguration.isUsingAdInjections,
            playerConfiguration.isAdSendCookies,
            playerConfiguration.adfoxGetIdUrl ?: "",
            getAdvertInjectionsRepository(retrofitClient, orbitDependentlyDataSource, secondaryApiErrorListener),
            getRestrictionsRepository(retrofitClient, restrictionsApiInfo, secondaryApiErrorListener),
            playerConfiguration.scheduleRefreshPeriod,
            playerConfiguration.midrollOnStartTimeout,
            geoInfo ?: GeoInfo.createEmptyGeoInfo(),
            restrictionsApiInfo,
            mapLoadControlSettings(playerConfiguration),
            playerConfiguration.isEnableTnsHeartbeatDuringAds
        )
    }

    /**
     * The schedule URL is null when the orbit data source is null; this mapper always passes a
     * non-null one.
     */
    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit, orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): AdvertInjectionsRepository {
        return AdvertInjectionsRepository.createInstance(
            retrofitClient,
            orbitDependentlyDataSource?.adInjectionsScheduleUrl,
            secondaryApiErrorListener
        )
    }

    private fun getRestrictionsRepository(
        retrofitClient: Retrofit, restrictionsApiInfo: RestrictionsApiInfo,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): RestrictionsRepository? {
        // When isValid is false, the data source gets no restrictions repository. Otherwise the
        // single URL and the URL list are merged by createValidList; from this mapper the list is
        // always empty.
        return if (restrictionsApiInfo.isValid) {
            val validRestrictionsApiUrls = CollectionUtils.createValidList( restrictionsApiInfo.restrictionsApiUrl,
                restrictionsApiInfo.restrictionsApiUrls )
            RestrictionsRepository.createInstance(retrofitClient, validRestrictionsApiUrls, secondaryApiErrorListener)
        } else {
            null
        }
    }

    private fun mapRestrictionsApiInfo(
        playerConfiguration: PlayerConfiguration?, orbitDependentlyDataSource: OrbitDependentlyDataSource?
    ): RestrictionsApiInfo {
        val restrictionsRefreshPeriod = getRestrictionRefreshPeriod(playerConfiguration)
        // A missing orbit source gives an empty URL. The URL list below is always empty here.
        val restrictionsApiUrl = orbitDependentlyDataSource?.adRestrictionsApiUrl ?: ""
        val restrictionsApiUrls = emptyList<String>()
        val restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: ""
        return RestrictionsApiInfo(
            restrictionsApiUrl, restrictionsApiUrls, restrictionsReplacementUrl, restrictionsRefreshPeriod
        )
    }

    // Periods below 10 seconds fall back to one minute
    private fun getRestrictionRefreshPeriod(playerConfiguration: PlayerConfiguration?): Long {
        // A null configuration or a period under 10000 ms gets the default. For example, 9999
        // falls back to the default while 10000 is kept as is.
        return if (null != playerConfiguration && playerConfiguration.restrictionsRefreshPeriod >= 10000
        ) {
            playerConfiguration.restrictionsRefreshPeriod
        } else {
            DefaultValues.RESTRICTIONS_REFRESH_PERIOD_MS
        }
    }

    /**
     * The four buffer values are passed unchanged, in constructor order.
     */
    private fun mapLoadControlSettings(playerConfiguration: PlayerConfiguration): LoadControlsProperties {
        return LoadControlsProperties(
            playerConfiguration.minBufferSec, playerConfiguration.maxBufferSec,
            playerConfiguration.bufferForPlaybackSec, playerConfiguration.bufferForPlaybackAfterRebufferSec
        )
    }
}
