/*
 * Keeps the per-source counters for one stream source. The setters of the counters are private, so
 * outside code changes them only through the methods here. isActive and bandwidth can be set
 * directly, and bandwidth starts at -1.
 */
package ru.welsavia.channelone.tv1player.entities

import ru.welsavia.channelone.tv1player.player.model.SourceInfo

/**
 * Counters for one stream source: buffering events, errors, switches and the last bandwidth.
 */
class Cdn(val sourceInfo: SourceInfo) {
    var isActive = false
    var bandwidth: Long = -1
    var bufferingCount = 0
        private set
    var errorCount = 0
        private set
    var switchCount = 0
        private set

    fun incrementBuffering() {
        bufferingCount++
    }

    fun incrementError() {
        errorCount++
    }

    fun clearBuffering() {
        bufferingCount = 0
    }

    fun clearError() {
        errorCount = 0
    }

    fun clearSwitcher() {
        switchCount = 0
    }
}
