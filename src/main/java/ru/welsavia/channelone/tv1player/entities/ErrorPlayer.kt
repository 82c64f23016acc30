package ru.welsavia.channelone.tv1player.entities

/**
 * A playback error: the ExoPlaybackException type, its cause's message and whether it stopped the
 * player.
 */
data class ErrorPlayer(val type: Int, val message: String?, val isFatal: Boolean)
