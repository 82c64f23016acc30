package ru.welsavia.channelone.tv1player.api.model

import ru.welsavia.channelone.tv1player.api.entries.AdObjectsEntry
import ru.welsavia.channelone.tv1player.player.DefaultValues
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * The player's remote config; JSON keys are the property names. isActual false marks a config the
 * player must not use. Timeouts, periods and delays are in ms, buffer sizes in seconds.
 */
data class RemoteConfig(
    val isActual: Boolean = false,
    val videoTitle: String? = null,
    val apiFormat: ApiFormat? = null,
    val apiUrl: String? = null,
    val apiUrls: List<String>? = null,
    val apiAdUrl: String? = null,
    val apiAdUrls: List<String>? = null,
    val hlsSessionUrl: String? = null,
    val hlsSessionUrls: List<String>? = null,
    val apiSecureUrl: String? = null,
    val cdnDomain: String? = null,
    val proxyTypeIpList: List<String>? = null,
    val srcOrder: List<VideoType>? = null,
    val oneUrlMaxTries: Int = DefaultValues.ONE_URL_MAX_TRIES,
    val connectTimeout: Long = DefaultValues.CONNECT_TIMEOUT_MS,
    val readTimeout: Long = DefaultValues.READ_TIMEOUT_MS,
    val userAgent: String? = null,
    val timezoneApiUrl: String? = null,
    val defaultTimezone: String? = null,
    val orbits: List<Orbit>? = null,
    val epgUrl: String? = null,
    val restrictionsApiUrl: String? = null,
    val restrictionsReplacementUrl: String? = null,
    val restrictionsRefreshPeriod: Long = DefaultValues.RESTRICTIONS_REFRESH_PERIOD_MS,
    val adsSdkType: PlayerConfiguration.AdsSdkType? = null,
    val adObjects: AdObjectsEntry? = null,
    val adfoxGetIdUrl: String? = null,
    val isAdSendCookies: Boolean = false,
    val isUsingAdInjections: Boolean = false,
    val adInjectionScheduleUrl: String? = null,
    val scheduleRefreshPeriod: Long = DefaultValues.SCHEDULE_REFRESH_PERIOD_MS,
    val midrollOnStartTimeout: Long = 0,
    val pauseRollDelay: Long = 0,
    val isAutoPlaybackAfterResume: Boolean = false,
    val isEnableTnsHeartbeatDuringAds: Boolean = false,
    val minBufferSec: Int = 0,
    val maxBufferSec: Int = 0,
    val bufferForPlaybackSec: Int = 0,
    val bufferForPlaybackAfterRebufferSec: Int = 0,
    val tracking: Tracking? = null,
    val cafSender: CafSender? = null
)
