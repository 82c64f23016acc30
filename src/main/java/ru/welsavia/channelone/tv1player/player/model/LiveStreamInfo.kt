package ru.welsavia.channelone.tv1player.player.model

/**
 * Stream URLs by format, ad URLs by roll, and the time deltas in ms.
 */
data class LiveStreamInfo(
    val country: String,
    val geo: String,
    val liveHlsStreamPlaylist: List<String>,
    val liveMpdStreamPlaylist: List<String>,
    val liveMpdpStreamPlaylist: List<String>,
    val preRollUrl: List<String>?,
    val pauseRollUrl: List<String>?,
    val midRollUrl: List<String>?,
    val hlsTimeStampDeltaMs: Long,
    val dashTimeStampDeltaMs: Long,
    val timeZoneMs: Long
)
