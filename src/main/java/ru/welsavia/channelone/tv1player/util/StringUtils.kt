package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.VideoType

object StringUtils {

    @JvmStatic
    fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /**
     * The title an error is tracked with, e.g. "LS error".
     */
    @JvmStatic
    fun createErrorTitle(errorCodeType: ErrorCodeType): String = "${errorCodeType.name} error"

    /**
     * The extension that picks the media source for a stream type; null lets the URL decide.
     */
    @JvmStatic
    fun convertVideoTypeToExtension(videoType: VideoType?): String? = when (videoType) {
        VideoType.MPDP, VideoType.MPD -> "mpd"
        VideoType.HLS -> "m3u8"
        else -> null
    }
}
