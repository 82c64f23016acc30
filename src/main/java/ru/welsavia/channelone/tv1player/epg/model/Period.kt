/*
 * Start and end times of a program; emptyPeriod sets both to 0.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Period(
    val startTime: Long,
    val endTime: Long
) {
    companion object {
        fun emptyPeriod(): Period {
            return Period(
                0,
                0
            )
        }
    }
}
