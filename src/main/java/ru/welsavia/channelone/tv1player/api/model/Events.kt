package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The statistics URL templates of each tracked event.
 */
data class Events(
    @SerializedName("player_init_complete") val playerInitComplete: List<String>? = null,
    @SerializedName("first_play_or_ad") val firstPlayOrAd: List<String>? = null,
    @SerializedName("creative_request") val creativeRequest: List<String>? = null,
    @SerializedName("creative_start") val creativeStart: List<String>? = null,
    @SerializedName("creative_end") val creativeEnd: List<String>? = null,
    @SerializedName("creative_skip") val creativeSkip: List<String>? = null,
    @SerializedName("creative_error") val creativeError: List<String>? = null,
    @SerializedName("advert_click") val advertClick: List<String>? = null,
    @SerializedName("ad_slot_end") val adSlotEnd: List<String>? = null,
    @SerializedName("main_content_error") val mainContentError: List<String>? = null,
    @SerializedName("main_content_pause_end") val mainContentPauseEnd: List<String>? = null,
    @SerializedName("main_content_end") val mainContentEnd: List<String>? = null,
    @SerializedName("blackout_start") val blackoutStart: List<String>? = null,
    @SerializedName("stream_fail") val streamFail: List<String>? = null,
    @SerializedName("api_error") val apiError: List<String>? = null,
    @SerializedName("heartbeat") val heartbeat: List<String>? = null,
    @SerializedName("heartbeat_tns") val heartbeatTns: List<String>? = null
)
