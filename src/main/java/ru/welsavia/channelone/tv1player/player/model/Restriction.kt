package ru.welsavia.channelone.tv1player.player.model

/**
 * One broadcast restriction window; times are epoch ms.
 */
data class Restriction(
    val beginTs: Long,
    val endTs: Long,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean
) {
    companion object {
        fun createEmptyRestriction() =
            Restriction(-1L, -1L, emptyList(), emptyList(), emptyList(), emptyList(), false)
    }
}

/**
 * The restrictions and the server's current time (epoch ms) they are matched against.
 */
data class RestrictionData(
    val restrictions: List<Restriction>,
    val currentTimestamp: Long
) {
    val isEmptyRestriction: Boolean
        get() = restrictions.isEmpty()

    companion object {
        fun createEmptyRestrictionData() = RestrictionData(emptyList(), -1L)
    }
}
