/*
 * Builds LiveStreamApiDataSource objects for the player, either directly from a
 * PlayerConfiguration or from a configuration combined with an Orbit. In both paths null URLs
 * become empty strings and null URL lists become empty lists. apiFormat, proxyTypeIpList and the
 * remaining optional URLs are passed through unchanged.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {

    @JvmStatic
    fun mapFromPlayerConfig(playerConfiguration: PlayerConfiguration): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = playerConfiguration.apiUrl.orEmpty(),
            apiUrls = playerConfiguration.apiUrls ?: emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl.orEmpty(),
            apiAdUrls = playerConfiguration.apiAdUrls ?: emptyList(),
            hlsSessionUrl = playerConfiguration.hlsSessionUrl.orEmpty(),
            hlsSessionUrls = playerConfiguration.hlsSessionUrls ?: emptyList(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeIpList = playerConfiguration.proxyTypeIpList,
            adInjectionScheduleUrl = playerConfiguration.adInjectionScheduleUrl,
            restrictionsApiUrl = playerConfiguration.restrictionsApiUrl,
            epgUrl = playerConfiguration.epgUrl
        )
    }

    @JvmStatic
    fun mapFromOrbit(playerConfiguration: PlayerConfiguration, orbit: Orbit): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = getCorrectApiUrl(orbit),
            apiUrls = emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl.orEmpty(),
            apiAdUrls = playerConfiguration.apiAdUrls ?: emptyList(),
            hlsSessionUrl = playerConfiguration.hlsSessionUrl.orEmpty(),
            hlsSessionUrls = playerConfiguration.hlsSessionUrls ?: emptyList(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeIpList = playerConfiguration.proxyTypeIpList,
            restrictionsApiUrl = orbit.restrictionsApiUrl,
            adInjectionScheduleUrl = orbit.adInjectionsUrl,
            epgUrl = orbit.epgApiUrl
        )
    }

    /**
     * Returns the orbit streams URL as it is; an empty one stays empty.
     */
    private fun getCorrectApiUrl(orbit: Orbit) = if (orbit.streamsApiUrl.isNotEmpty()) orbit.streamsApiUrl else ""
}
