/*
 * Holds the EPG answer as parsed. Every field is nullable and defaults to null, so a missing key
 * leaves null and each value must be checked before use.
 */
package ru.welsavia.channelone.tv1player.epg.model

/**
 * The EPG answer: the channel id and its programmes; times are epoch seconds.
 */
data class EpgResponse(
    val id: Int? = null,
    val programmes: List<Programme?>? = null
)

/**
 * Programme is one entry of programmes. Its beginTs and endTs are epoch seconds, and its
 * contractor ids stay as strings.
 */
data class Programme(
    val beginTs: Long? = null,
    val endTs: Long? = null,
    val projectId: Int? = null,
    val id: Int? = null,
    val projectIdInContractorEpg: String? = null,
    val seasonId: Int? = null,
    val seasonIdInContractorEpg: String? = null,
    val isAdvertsAllowed: Boolean? = null,
    val categories: List<CategoryResponse?>? = null,
    val episodes: List<EpisodeResponse?>? = null
)

data class CategoryResponse(
    val categoryIdInContractorEpg: String? = null,
    val id: Int? = null,
    val title: String? = null
)

data class EpisodeResponse(
    val id: Int? = null,
    val num: String? = null
)
