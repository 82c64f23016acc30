package ru.welsavia.channelone.tv1player.player

/**
 * Polls the regional restrictions while observing; the stream time is in epoch ms.
 */
interface RestrictionResolverApi {
    fun startObserveRestrictions()

    fun stopObserveRestrictions()

    fun setStreamTimeStamp(currentTimestamp: Long)
}
