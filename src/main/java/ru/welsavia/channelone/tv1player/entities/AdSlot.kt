package ru.welsavia.channelone.tv1player.entities

/**
 * A mid-roll break: start in stream time (ms) and its length (ms).
 */
data class AdSlot(val startTime: Long, val duration: Double)
