package ru.welsavia.channelone.tv1player.player.model

import java.io.Serializable

/**
 * One stream URL. timestampDelta (ms) is added to the stream time; timeZoneDelta (ms) is the
 * client's timezone shift that goes with it.
 */
data class SourceInfo(
    val videoType: VideoType,
    val videoUrl: String,
    val timestampDelta: Long,
    val timeZoneDelta: Long
) : Serializable
