package ru.welsavia.channelone.tv1player.api.entries

/**
 * The config's ads of each roll: {"prerolls": [{"url": ...}], "midrolls": [...], "pauserolls": [...]}.
 */
data class AdObjectsEntry(
    val prerolls: List<AdObjectEntry>? = null,
    val midrolls: List<AdObjectEntry>? = null,
    val pauserolls: List<AdObjectEntry>? = null
)

data class AdObjectEntry(val url: String? = null)
