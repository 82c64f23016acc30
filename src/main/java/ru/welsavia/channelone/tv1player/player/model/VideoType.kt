package ru.welsavia.channelone.tv1player.player.model

/**
 * MPDP is DASH protected by Widevine, MPD plain DASH, HLS an m3u8 playlist.
 */
enum class VideoType {
    MPDP, MPD, HLS, UNKNOWN
}
