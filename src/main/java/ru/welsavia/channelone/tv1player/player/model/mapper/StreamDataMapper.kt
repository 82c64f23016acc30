/*
 * Turns lists of URL strings into SourceInfo entries tagged MPDP, MPD or HLS, dropping empty
 * strings such as those LiveInfoStreamMapper produces for items without a URL. Every entry from
 * one call carries the same timestamp and timezone deltas, and the input order is kept.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

object StreamDataMapper {

    fun mapMpdpUrls(mpdpUrls: List<String>, timestampDelta: Long, timeZoneDelta: Long): List<SourceInfo> =
        mpdpUrls.filter { it.isNotEmpty() }.map { SourceInfo(VideoType.MPDP, it, timestampDelta, timeZoneDelta) }

    fun mapMpdUrls(mpdUrls: List<String>, timestampDelta: Long, timeZoneDelta: Long): List<SourceInfo> =
        mpdUrls.filter { it.isNotEmpty() }.map { SourceInfo(VideoType.MPD, it, timestampDelta, timeZoneDelta) }

    fun mapHlsUrls(hlsUrls: List<String>, timestampDelta: Long, timeZoneDelta: Long): List<SourceInfo> =
        hlsUrls.filter { it.isNotEmpty() }.map { SourceInfo(VideoType.HLS, it, timestampDelta, timeZoneDelta) }
}
