package ru.welsavia.channelone.tv1player.api.model

/**
 * An ad to request for a roll; Modern is a VAST URL played through the ad SDK.
 */
sealed class AdObject {
    data class Modern(val url: String) : AdObject()
}
