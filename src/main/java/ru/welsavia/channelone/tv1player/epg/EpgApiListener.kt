package ru.welsavia.channelone.tv1player.epg

/**
 * EPG request failures; errorMessage holds the EPG URL.
 */
interface EpgApiListener {
    fun onEpgApiParseResponseError(errorMessage: String, error: Throwable?)

    fun onEpgApiRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?)
}
