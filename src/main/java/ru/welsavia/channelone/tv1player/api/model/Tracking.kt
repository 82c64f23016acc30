/*
 * Holds tracking settings parsed by Gson from JSON keys; missing periods default to zero and
 * missing events to null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Tracking(
    @SerializedName("events")
    val events: Events? = null,

    @SerializedName("heartbeat_period_sec")
    val heartbeatPeriodSec: Int = 0,

    @SerializedName("heartbeat_tns_period_sec")
    val heartbeatTnsPeriodSec: Int = 0
)
