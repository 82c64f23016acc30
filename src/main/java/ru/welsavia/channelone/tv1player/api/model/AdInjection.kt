package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjectionsResult(val adInjections: List<AdInjection>? = null)

/**
 * An ad break in stream time, in seconds.
 */
data class AdInjection(
    @SerializedName("startTs") val adInjectionStartTimestamp: Double = 0.0,
    @SerializedName("duration") val adInjectionDuration: Double = 0.0
) {
    val adInjectionEndTimestamp: Double
        get() = adInjectionStartTimestamp + adInjectionDuration

    /**
     * True while the break is on: from its start (inclusive) to its end (exclusive).
     */
    fun isValid(timestampInSeconds: Double): Boolean =
        adInjectionDuration > 0 &&
                timestampInSeconds >= adInjectionStartTimestamp &&
                timestampInSeconds < adInjectionEndTimestamp
}
