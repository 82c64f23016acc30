package ru.welsavia.channelone.tv1player.api.model

/**
 * A broadcast orbit: the timezones it serves and its own stream, restrictions, ad injection and
 * EPG URLs.
 */
data class Orbit(
    val timezones: List<String> = emptyList(),
    val streamsApiUrl: String = "",
    val restrictionsApiUrl: String? = null,
    val adInjectionsUrl: String? = null,
    val epgApiUrl: String? = null
)

/**
 * {"result": {"timezone": "Europe/Moscow"}}
 */
data class TimezoneApiResult(val result: Result? = null) {
    data class Result(val timezone: String? = null)
}
