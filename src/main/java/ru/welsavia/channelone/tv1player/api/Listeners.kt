package ru.welsavia.channelone.tv1player.api

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource

/**
 * Failures of the secondary APIs (timezone, restrictions, ad injections, EPG); errorMessage holds
 * the URL that failed.
 */
interface SecondaryApiErrorListener {
    fun onParseResponseError(errorMessage: String, error: Throwable?)

    fun onRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?)
}

/**
 * Receives the chosen timezone, then the URLs to fetch the live stream info from.
 */
interface StreamDataCallback {
    fun collectStreamDataSource(dataSource: LiveStreamApiDataSource)

    fun sendSelectedTimezone(selectedTimezone: String?)
}
