/*
 * Holds one player start. sourceInfo and videoId are var, so the source can be swapped while the
 * other settings stay fixed. Ads come as lists per roll, plus optional repositories for injections
 * and restrictions.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Everything one start of the player needs. Periods and delays are in ms. A null playback
 * position becomes an empty one.
 */
class PlayerDataSource(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo?,
    var videoId: Int,
    val title: String,
    videoPlaybackPosition: PlaybackPosition?,
    val isAutoPlaybackMainVideo: Boolean,
    val isAutoPlaybackAfterResume: Boolean,
    val pauseRollDelay: Long,
    val preRollUrls: List<AdObject>,
    val postRollUrls: List<AdObject>,
    val pauseRollUrls: List<AdObject>,
    val midRollUrls: List<AdObject>,
    val isUsingAdInjections: Boolean,
    val isAdSendCookies: Boolean,
    val adfoxGetIdUrl: String,
    val advertInjectionsRepository: AdvertInjectionsRepository?,
    val restrictionsRepository: RestrictionsRepository?,
    val adScheduleRefreshPeriod: Long,
    val adMidrollTimeout: Long,
    val geoInfo: GeoInfo,
    val restrictionsApiInfo: RestrictionsApiInfo,
    val loadControlsProperties: LoadControlsProperties,
    val isEnableTnsHeartbeatDuringAds: Boolean
) {
    /**
     * The constructor parameter of the same name may be null. This property replaces null with an
     * empty position, so readers never check for null.
     */
    val videoPlaybackPosition: PlaybackPosition =
        videoPlaybackPosition ?: PlaybackPosition.getEmptyPlaybackPosition()

    /**
     * Both parts are needed. Valid restriction API data without a repository, or a repository with
     * invalid data, yields false.
     */
    val isValidRestrictionApiConfigData: Boolean
        get() = restrictionsApiInfo.isValid && restrictionsRepository != null
}
