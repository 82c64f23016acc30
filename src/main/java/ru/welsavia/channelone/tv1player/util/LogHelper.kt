package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.model.AdInjection

object LogHelper {

    /**
     * Seconds from the stream time to the nearest injection that starts later, e.g. "42", or
     * "none" when no injection is ahead. Both values are in seconds.
     */
    fun nextAdStartsAfter(timestampInSeconds: Double, adInjections: List<AdInjection>): String {
        val next = adInjections
            .map { it.adInjectionStartTimestamp }
            .filter { it > timestampInSeconds }
            .minOrNull() ?: return "none"
        return String.format(TimeUtils.LOCALE_RU, "%.0f", next - timestampInSeconds)
    }
}
