/*
 * Holds a timestamp and its programs; emptyEpg gives timestamp 0 and no programs.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Epg(val timestamp: Long,
               val programs: List<Program>) {
    companion object {
        fun emptyEpg(): Epg {
            return Epg(
                0,
                emptyList()
            )
        }
    }
}
