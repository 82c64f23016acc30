package ru.welsavia.channelone.tv1player.player.model

/**
 * The viewer's country code and geo region as the stream balancer saw them.
 */
data class GeoInfo(val country: String, val geo: String) {
    companion object {
        @JvmStatic
        fun createEmptyGeoInfo() = GeoInfo("", "")
    }
}
