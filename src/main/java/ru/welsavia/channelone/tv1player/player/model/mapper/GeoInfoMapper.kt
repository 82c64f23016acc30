/*
 * Builds a GeoInfo from the country and geo fields of a LiveStreamInfo, copying both unchanged.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo

object GeoInfoMapper {

    @JvmStatic
    fun mapToGeoInfo(liveStreamInfo: LiveStreamInfo): GeoInfo =
        GeoInfo(liveStreamInfo.country, liveStreamInfo.geo)
}
