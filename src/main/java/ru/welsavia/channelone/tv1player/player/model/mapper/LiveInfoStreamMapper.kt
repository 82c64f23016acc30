/*
 * Turns a live-stream list response, an optional session, advert data and a CDN domain into a
 * LiveStreamInfo. The result holds HLS, MPD and MPDP URL lists, ad roll URLs and time offsets. map
 * first checks its inputs, then builds each playlist the same way: pick the URLs for the API
 * format, append the session token with addToken, then substitute the CDN placeholder. Ad lists
 * and deltas come straight from the inputs, with empty or zero fallbacks. The finished object is
 * logged before it is returned, and nothing is kept between calls.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

object LiveInfoStreamMapper {

    private const val MUSTACHE_CDN_DOMAIN_KEY = "{{cdn_domain}}"

    /**
     * Throws StreamFormatInfoException when the format or the list is null, and
     * EmptyUrlsQueueException when all three playlists come out empty. A null session or CDN
     * domain is allowed and just leaves URLs without a token or with the placeholder in place.
     */
    @JvmStatic
    fun map(
        apiFormat: ApiFormat?,
        session: LiveStreamSession?, liveStreamList: LiveStreamList?,
        advertStreamBody: AdvertStream?, cdnDomain: String?
    ): LiveStreamInfo {
        if (apiFormat == null) {
            throw StreamFormatInfoException(ErrorCodeType.API0DE, "Unknown api format")
        }

        if (liveStreamList == null) throw StreamFormatInfoException(
            ErrorCodeType.API1EM,
            "Empty live stream list"
        )

        val sessionToken = session?.session

        val hlsPlayList = processHlsPlayList(apiFormat, liveStreamList, sessionToken, cdnDomain)
        val mpdpPlayList = processMpdpPlayList(apiFormat, liveStreamList, sessionToken, cdnDomain)
        val mpdPlayList = processMpdPlayList(apiFormat, liveStreamList, sessionToken, cdnDomain)

        // In CHANNEL_ONE format every item adds one entry to each list, an empty string when its
        // field is null, so any non-empty items list passes this check; StreamDataMapper drops
        // empty strings when building sources.
        if (hlsPlayList.isEmpty() && mpdpPlayList.isEmpty() && mpdPlayList.isEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        // A missing geo or country becomes an empty string rather than null.
        val geo = liveStreamList.geo ?: ""
        val country = liveStreamList.country ?: ""
        val preRollUrl = processPreRollUrl(advertStreamBody)
        val pauseRollUrl = processPauseRollUrl(advertStreamBody)
        val midRollUrl = processMidRollUrl(advertStreamBody)

        // Each delta is multiplied by 1000 and is 0 when absent; for example, an HLS delta of 5
        // becomes 5000.
        val streamHlsTimestampDelta =
            liveStreamList.hlsTimeStampDelta?.let { it * 1000L } ?: 0L
        val streamDashTimestampDelta =
            liveStreamList.dashTimeStampDelta?.let { it * 1000L } ?: 0L
        val clientTimezoneDelta =
            liveStreamList.clientTimezoneDelta?.let { it * 1000 } ?: 0L

        // Arguments are positional, so they must follow the LiveStreamInfo constructor order; the
        // MPD list comes before the MPDP list here.
        return LiveStreamInfo(
            country,
            geo,
            hlsPlayList,
            mpdPlayList,
            mpdpPlayList,
            preRollUrl,
            pauseRollUrl,
            midRollUrl,
            streamHlsTimestampDelta,
            streamDashTimestampDelta,
            clientTimezoneDelta
        ).also {
            Loggi.w(it.toString())
        }
    }

    /**
     * Builds HLS URLs: CHANNEL_ONE reads the hls field of each entry in items, while CTC reads the
     * top-level hls list. The MPDP and MPD builders below repeat this shape for their own fields.
     */
    private fun processHlsPlayList(
        apiFormat: ApiFormat, liveStreamList: LiveStreamList, session: String?,
        cdnDomain: String?
    ): MutableList<String> {
        val result = mutableListOf<String>()

        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val listItems =
                    liveStreamList.items?.toList() ?: mutableListOf()
                // A null item or a null hls field still adds an entry, because addToken turns a
                // null URL into an empty string.
                listItems.forEach { item ->
                    result.add(
                        replaceMustacheCdnDomainInUrl(
                            addToken(item?.hls, session),
                            cdnDomain
                        )
                    )
                }
            }
            ApiFormat.CTC -> {
                val listItems = liveStreamList.hls ?: mutableListOf()
                // Unlike the CHANNEL_ONE branch, null entries are skipped, so CTC lists get no
                // entries for nulls.
                listItems.forEach { item ->
                    if (item != null)
                        result.add(
                            replaceMustacheCdnDomainInUrl(
                                addToken(item, session),
                                cdnDomain
                            )
                        )
                }
            }
        }

        return result
    }

    /**
     * Same flow as processHlsPlayList, reading the mpdp fields.
     */
    private fun processMpdpPlayList(
        apiFormat: ApiFormat, liveStreamList: LiveStreamList, session: String?,
        cdnDomain: String?
    ): MutableList<String> {
        val result = mutableListOf<String>()

        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val listItems =
                    liveStreamList.items?.toList() ?: mutableListOf()
                listItems.forEach { item ->
                    result.add(
                        replaceMustacheCdnDomainInUrl(
                            addToken(item?.mpdp, session),
                            cdnDomain
                        )
                    )
                }
            }
            ApiFormat.CTC -> {
                val listItems = liveStreamList.mpdp ?: mutableListOf()
                listItems.forEach { item ->
                    if (item != null)
                        result.add(
                            replaceMustacheCdnDomainInUrl(
                                addToken(item, session),
                                cdnDomain
                            )
                        )
                }
            }
        }

        return result
    }

    /**
     * Same flow as processHlsPlayList, reading the mpd fields.
     */
    private fun processMpdPlayList(
        apiFormat: ApiFormat, liveStreamList: LiveStreamList, session: String?,
        cdnDomain: String?
    ): MutableList<String> {
        val result = mutableListOf<String>()

        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val listItems =
                    liveStreamList.items?.toList() ?: mutableListOf()
                listItems.forEach { item ->
                    result.add(
                        replaceMustacheCdnDomainInUrl(
                            addToken(item?.mpd, session),
                            cdnDomain
                        )
                    )
                }
            }
            ApiFormat.CTC -> {
                val listItems = liveStreamList.mpd ?: mutableListOf()
                listItems.forEach { item ->
                    if (item != null)
                        result.add(
                            replaceMustacheCdnDomainInUrl(
                                addToken(item, session),
                                cdnDomain
                            )
                        )
                }
            }
        }

        return result
    }

    /**
     * Appends the session as query parameter s, using & when the URL already has a query string.
     * For example, "a.m3u8?x=1" with token "T" gives "a.m3u8?x=1&s=T", and "a.m3u8" gives
     * "a.m3u8?s=T". A null URL always yields an empty string.
     */
    private fun addToken(url: String?, token: String?): String {

        if (token.isNullOrEmpty()) {
            // Logged once per URL for every playlist type, despite the HLS wording.
            Loggi.w("SESSION", "Hls session value is null or empty")
            return url ?: ""
        } else {
            url ?: return ""
            return if (url.contains("?")) {
                "$url&s=$token"
            } else {
                "$url?s=$token"
            }
        }
    }

    /**
     * Replaces every {{cdn_domain}} occurrence, ignoring case, with the given domain; a null
     * domain returns the URL unchanged. It runs after addToken, so the appended token is part of
     * the searched string.
     */
    private fun replaceMustacheCdnDomainInUrl(url: String, cdnDomain: String?) =
        cdnDomain?.let { url.replace(MUSTACHE_CDN_DOMAIN_KEY, it, ignoreCase = true) } ?: url

    /**
     * Each ad helper returns a new empty list when the advert body, its adList or the specific
     * list is null.
     */
    private fun processPreRollUrl(streamBody: AdvertStream?): MutableList<String> {
        return streamBody?.adList?.preRollUrl ?: mutableListOf()
    }

    private fun processPauseRollUrl(streamBody: AdvertStream?): MutableList<String> {
        return streamBody?.adList?.pauseRollUrl ?: mutableListOf()
    }

    private fun processMidRollUrl(streamBody: AdvertStream?): MutableList<String> {
        return streamBody?.adList?.midRollUrl ?: mutableListOf()
    }

}
