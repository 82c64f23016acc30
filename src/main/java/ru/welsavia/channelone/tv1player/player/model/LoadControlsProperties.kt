package ru.welsavia.channelone.tv1player.player.model

/**
 * Buffer durations as the config gives them, in seconds; the player reads them in ms.
 */
data class LoadControlsProperties(
    val minBufferSec: Int,
    val maxBufferSec: Int,
    val bufferForPlaybackSec: Int,
    val bufferForPlaybackAfterRebufferSec: Int
) {
    val minBufferMs: Int get() = minBufferSec * 1000
    val maxBufferMs: Int get() = maxBufferSec * 1000
    val bufferForPlaybackMs: Int get() = bufferForPlaybackSec * 1000
    val bufferForPlaybackAfterRebufferMs: Int get() = bufferForPlaybackAfterRebufferSec * 1000

    fun hasNoProperties(): Boolean =
        minBufferSec == 0 && maxBufferSec == 0 && bufferForPlaybackSec == 0 && bufferForPlaybackAfterRebufferSec == 0

    /**
     * The limits the player's load control accepts: no negative value, both playback buffers
     * within the minimum buffer, and the minimum within the maximum.
     */
    val isValid: Boolean
        get() = bufferForPlaybackSec >= 0 && bufferForPlaybackAfterRebufferSec >= 0 &&
                minBufferSec >= bufferForPlaybackSec && minBufferSec >= bufferForPlaybackAfterRebufferSec &&
                maxBufferSec >= minBufferSec

    companion object {
        @JvmStatic
        fun createNoPropertiesLoadControl() = LoadControlsProperties(0, 0, 0, 0)
    }
}
