/*
 * Holds the player's settings in two layers: mutable fields with built-in defaults that the holder
 * sets directly, and a RemoteConfig snapshot that the getters read on every access. The getters
 * keep no copies, so populateWithRemoteConfig swaps every remote-derived value at once. Before it
 * runs, those values come from a default-constructed RemoteConfig. configurationState is a
 * separate one-way flag: it starts IN_PROGRESS, and only setConfigurationComplete moves it to
 * COMPLETE. Instances come only from createConfiguration, because the constructor is private.
 */
package ru.welsavia.channelone.tv1player.player

import android.graphics.Color
import ru.welsavia.channelone.tv1player.api.entries.AdObjectsEntry
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig
import ru.welsavia.channelone.tv1player.api.model.Tracking
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * The player's settings: the first group comes from the fragment's arguments (ConfigurationMapper),
 * the rest from the remote config once it has arrived. Timeouts, periods and delays are in ms.
 */
class PlayerConfiguration private constructor() {

    /**
     * Returned by adsSdkType, which falls back to ADS_MODERN when the remote config leaves the
     * value null.
     */
    enum class AdsSdkType { ADS_LEGACY, ADS_MODERN }

    enum class ConfigurationState { IN_PROGRESS, COMPLETE }

    /**
     * These local settings are plain fields, so they keep their values when the remote config is
     * replaced.
     */
    var isTvPlayer = false
    var resAdControls = 0
    var resLiveStreamControls = 0
    var isLogoVisible = true
    var isProgressBarVisible = true
    var backgroundColor = Color.BLACK
    var isPlayAfterInit = true
    var isCloseActivityWhenNegative = true
    var isShowDebugInfo = false
    var clientSelectedTimezone: String? = null

    /**
     * Anyone can read it, but only this class can write it, and no method here sets it back to
     * IN_PROGRESS.
     */
    var configurationState = ConfigurationState.IN_PROGRESS
        private set

    /**
     * It starts as a default RemoteConfig so that every getter below works before the real config
     * arrives.
     */
    private var remote = RemoteConfig()

    /**
     * Replaces the whole snapshot without merging and leaves configurationState untouched, so
     * callers must mark completion separately through setConfigurationComplete.
     */
    fun populateWithRemoteConfig(remoteConfig: RemoteConfig) {
        remote = remoteConfig
    }

    fun setConfigurationComplete() {
        configurationState = ConfigurationState.COMPLETE
    }

    val videoTitle: String? get() = remote.videoTitle
    val apiFormat: ApiFormat? get() = remote.apiFormat
    val apiUrl: String? get() = remote.apiUrl
    val apiUrls: List<String>? get() = remote.apiUrls
    val apiAdUrl: String? get() = remote.apiAdUrl
    val apiAdUrls: List<String>? get() = remote.apiAdUrls
    val hlsSessionUrl: String? get() = remote.hlsSessionUrl
    val hlsSessionUrls: List<String>? get() = remote.hlsSessionUrls
    val apiSecureUrl: String? get() = remote.apiSecureUrl
    val cdnDomain: String? get() = remote.cdnDomain
    val proxyTypeIpList: List<String>? get() = remote.proxyTypeIpList
    /**
     * A null remote list gives MPDP, then MPD, then HLS; an empty list is not null and is returned
     * as it is.
     */
    val srcOrder: List<VideoType> get() = remote.srcOrder ?: listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)
    val oneUrlMaxTries: Int get() = remote.oneUrlMaxTries
    val connectTimeout: Long get() = remote.connectTimeout
    val readTimeout: Long get() = remote.readTimeout
    /**
     * A null user agent becomes an empty string, so callers always get a non-null String.
     */
    val userAgent: String get() = remote.userAgent.orEmpty()
    val timezoneApiUrl: String? get() = remote.timezoneApiUrl
    val defaultTimezone: String? get() = remote.defaultTimezone
    val orbits: List<Orbit> get() = remote.orbits.orEmpty()
    val epgUrl: String? get() = remote.epgUrl
    val restrictionsApiUrl: String? get() = remote.restrictionsApiUrl
    val restrictionsReplacementUrl: String? get() = remote.restrictionsReplacementUrl
    val restrictionsRefreshPeriod: Long get() = remote.restrictionsRefreshPeriod
    val adsSdkType: AdsSdkType get() = remote.adsSdkType ?: AdsSdkType.ADS_MODERN
    val adObjectsEntry: AdObjectsEntry? get() = remote.adObjects
    val adfoxGetIdUrl: String? get() = remote.adfoxGetIdUrl
    val isAdSendCookies: Boolean get() = remote.isAdSendCookies
    val isUsingAdInjections: Boolean get() = remote.isUsingAdInjections
    val adInjectionScheduleUrl: String? get() = remote.adInjectionScheduleUrl
    val scheduleRefreshPeriod: Long get() = remote.scheduleRefreshPeriod
    val midrollOnStartTimeout: Long get() = remote.midrollOnStartTimeout
    val pauseRollDelay: Long get() = remote.pauseRollDelay
    val isAutoPlaybackAfterResume: Boolean get() = remote.isAutoPlaybackAfterResume
    val isEnableTnsHeartbeatDuringAds: Boolean get() = remote.isEnableTnsHeartbeatDuringAds
    val minBufferSec: Int get() = remote.minBufferSec
    val maxBufferSec: Int get() = remote.maxBufferSec
    val bufferForPlaybackSec: Int get() = remote.bufferForPlaybackSec
    val bufferForPlaybackAfterRebufferSec: Int get() = remote.bufferForPlaybackAfterRebufferSec
    val tracking: Tracking? get() = remote.tracking

    companion object {
        /**
         * Lets Java code call PlayerConfiguration.createConfiguration(), and each call returns a
         * new instance with every default in place.
         */
        @JvmStatic
        fun createConfiguration() = PlayerConfiguration()
    }
}
