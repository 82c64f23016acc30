package ru.welsavia.channelone.tv1player.api.model

/**
 * CHANNEL_ONE answers with items[] of {hls, mpd, mpdp}; CTC with flat hls[], mpd[] and mpdp[].
 */
enum class ApiFormat {
    CHANNEL_ONE, CTC
}

/**
 * The stream balancer's answer. Deltas are in seconds; proxyType is the kind of address the
 * balancer saw the viewer come from.
 */
data class LiveStreamList(
    val items: List<Item?>? = null,
    val hls: List<String?>? = null,
    val mpd: List<String?>? = null,
    val mpdp: List<String?>? = null,
    val geo: String? = null,
    val country: String? = null,
    val proxyType: String? = null,
    val hlsTimeStampDelta: Long? = null,
    val dashTimeStampDelta: Long? = null,
    val clientTimezoneDelta: Long? = null
) {
    data class Item(val hls: String? = null, val mpd: String? = null, val mpdp: String? = null)
}

/**
 * The HLS session token that is appended to stream URLs as s=.
 */
data class LiveStreamSession(val session: String? = null)

/**
 * {"adList": {"preRollUrl": [...], "pauseRollUrl": [...], "midRollUrl": [...]}}
 */
data class AdvertStream(val adList: AdList? = null) {
    data class AdList(
        val preRollUrl: MutableList<String>? = null,
        val pauseRollUrl: MutableList<String>? = null,
        val midRollUrl: MutableList<String>? = null
    )
}

/**
 * The URLs the live stream info is fetched from, taken from the config or from an orbit.
 */
data class LiveStreamApiDataSource(
    val apiUrl: String,
    val apiUrls: List<String>,
    val apiAdUrl: String,
    val apiAdUrls: List<String>,
    val hlsSessionUrl: String,
    val hlsSessionUrls: List<String>,
    val apiFormat: ApiFormat?,
    val proxyTypeIpList: List<String>?,
    val adInjectionScheduleUrl: String?,
    val restrictionsApiUrl: String?,
    val epgUrl: String?
)
