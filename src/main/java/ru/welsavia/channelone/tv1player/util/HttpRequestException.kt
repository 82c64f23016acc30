package ru.welsavia.channelone.tv1player.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response

/**
 * A response outside 2xx, with its HTTP status code.
 */
class HttpRequestException(val code: Int) : Exception("HTTP error code: $code")

/**
 * Runs the call on the IO dispatcher and returns its response; a non-2xx status throws
 * HttpRequestException, a parse or network failure throws as the call does.
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> {
    val response = withContext(Dispatchers.IO) { execute() }
    if (!response.isSuccessful) throw HttpRequestException(response.code())
    return response
}
