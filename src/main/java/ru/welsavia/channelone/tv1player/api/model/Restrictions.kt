package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Times are epoch seconds.
 */
data class RestrictionsResult(
    val currentTs: Double = 0.0,
    @SerializedName("restrictions") val restrictionApiModels: List<RestrictionApiModel?>? = null
)

data class RestrictionApiModel(
    val beginTs: Double? = null,
    val endTs: Double? = null,
    val allowedCountries: List<String>? = null,
    val allowedGeo: List<String>? = null,
    val forbiddenCountries: List<String>? = null,
    val forbiddenGeo: List<String>? = null,
    val broadcastingAllowed: Boolean? = null
)

/**
 * Where restrictions are polled (refresh period in ms) and what plays during one; an empty
 * replacement URL means the default blackout.
 */
data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long
) {
    val isValid: Boolean
        get() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.any { it.isNotEmpty() }
}
