package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import ru.welsavia.channelone.tv1player.entities.AdSlot

/**
 * Mid-roll slots waiting for their start time, and the slots already taken from the queue.
 */
object AdSlotQueueKeeper {

    val midRollQueue: Queue<AdSlot> = ConcurrentLinkedQueue()

    private val playedAdSlots: Queue<AdSlot> = ConcurrentLinkedQueue()

    fun addAdSlotToPlayed(adSlot: AdSlot) {
        playedAdSlots.add(adSlot)
    }
}
