package ru.welsavia.channelone.tv1player.entities

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.player.model.SourceInfo

/**
 * One playable item: its source and the ads of each roll.
 */
data class Item(
    val id: Int,
    val title: String,
    val mediaData: SourceInfo,
    val prerollURL: List<AdObject>,
    val postrollURL: List<AdObject>,
    val midrollURL: List<AdObject>,
    val pauserollURL: List<AdObject>
)
