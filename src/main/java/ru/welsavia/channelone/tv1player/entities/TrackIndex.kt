package ru.welsavia.channelone.tv1player.entities

/**
 * A video track by group and index in it, with its bitrate in bit/s. A negative index means not
 * found.
 */
data class TrackIndex(val groupIndex: Int, val trackIndex: Int, val bitrate: Int) {

    val bitrateKbs: Int
        get() = bitrate / 1024

    val isGroupFound: Boolean
        get() = groupIndex >= 0

    val isTrackFound: Boolean
        get() = trackIndex >= 0
}
