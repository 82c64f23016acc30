/*
 * Declares the statistics events a player reports: init and first play, each stage of an ad
 * creative with its optional roll type, main content errors, pauses and end, blackout, stream
 * failure, and API errors. releaseTracker ends all reporting.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType

/**
 * The player's statistics events.
 */
interface ValvoroStatiscticCallbacks {
    fun playerInitComplete()

    fun firstPlayOrAd()

    fun creativeRequest(adType: AdType?)

    fun creativeStart(adType: AdType?)

    fun creativeEnd(adType: AdType?)

    fun creativeSkip(adType: AdType?)

    fun creativeError(adType: AdType?, exception: Throwable?)

    fun advertClick(adType: AdType?)

    fun adSlotEnd(adType: AdType?)

    /**
     * errorCodeType carries the numeric category and errorCode a free-form id.
     */
    fun mainContentError(errorTitle: String?, exception: Throwable?, errorCode: String?, errorCodeType: ErrorCodeType?)

    fun mainContentPauseEnd()

    fun mainContentEnd()

    fun blackoutStart()

    fun streamFail()

    fun onApiParseResponseError(errorMessage: String, error: Throwable?)

    fun onApiRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?)

    /**
     * After this the tracker sends nothing.
     */
    fun releaseTracker()
}
