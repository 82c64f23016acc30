package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.entries.AdObjectEntry
import ru.welsavia.channelone.tv1player.api.model.AdObject

/**
 * Null for an entry without a URL.
 */
fun AdObjectEntry.toAdObject(): AdObject? =
    url?.takeIf { it.isNotEmpty() }?.let { AdObject.Modern(it) }
