package ru.welsavia.channelone.tv1player.player.model

/**
 * The URLs that come from the chosen orbit (or the config when none is chosen).
 */
data class OrbitDependentlyDataSource(
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String?
)
