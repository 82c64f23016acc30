package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

enum class StreamType {
    MAIN_VIDEO, BLACKOUT
}

/**
 * The event URL templates and the heartbeat periods in ms; a period of 0 sends no heartbeat.
 */
data class TrackingInfo(
    val events: Events,
    val heartbeatPeriodMs: Long,
    val heartbeatTnsPeriodMs: Long
)

object TrackingConfigMapper {

    @JvmStatic
    fun mapConfigToInfo(tracking: Tracking?): TrackingInfo = TrackingInfo(
        tracking?.events ?: Events(),
        (tracking?.heartbeatPeriodSec ?: 0) * 1000L,
        (tracking?.heartbeatTnsPeriodSec ?: 0) * 1000L
    )
}
