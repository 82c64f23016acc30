/*
 * Fetches the data for a live stream one coroutine step at a time on the main thread. For each
 * resource, fetchFirst tries the URLs one by one and returns the first non-null body, reporting
 * each failed URL. A missing stream list or a blocked proxy type ends the request with an error
 * code. The session and ad list may be null, and the mapper gets whatever was fetched.
 * cancelActiveCall cancels the shared job and the in-flight call, which stops all pending work.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.awaitResponse

/**
 * Fetches, in turn, the stream list, the HLS session and the ad list, each from its main URL and
 * then its backups, and answers on the main thread once: onComplete with the mapped info, or
 * onError. Only the stream list is required; a failed session or ad list is reported and left out.
 */
class LiveStreamInfoProvider(
    retrofit: Retrofit,
    private val dataSource: LiveStreamApiDataSource,
    private val cdnDomain: String?
) {

    interface LiveStreamPlaylistListener {
        fun onComplete(liveStreamInfo: LiveStreamInfo?)

        fun onSecondaryApiRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?)

        fun onSecondaryApiParseResponseError(errorMessage: String, error: Throwable?)

        fun onAdsConfigFetchError(message: String)

        fun onError(errorType: ErrorCodeType)
    }

    private val api = retrofit.create(LiveStreamApi::class.java)
    /**
     * Every launched request is a child of this job, so cancelling it stops them all.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    @Volatile
    private var activeCall: Call<*>? = null

    /**
     * After this no listener method is called.
     */
    fun cancelActiveCall() {
        // Cancelling the job first means the failure from the cancelled call meets an inactive job
        // in fetchFirst and is rethrown instead of reported.
        job.cancel()
        activeCall?.cancel()
    }

    fun requestLiveStreamInfo(listener: LiveStreamPlaylistListener) {
        scope.launch {
            val streamUrls = CollectionUtils.createValidQueue(dataSource.apiUrl, dataSource.apiUrls)
            // With no URL configured, no request is made.
            if (streamUrls.isEmpty()) {
                listener.onError(ErrorCodeType.API1EM)
                return@launch
            }
            var lastError: Exception? = null
            val liveStreamList = fetchFirst(streamUrls, listener, { lastError = it }) {
                api.getLiveStreamList(it)
            }
            if (liveStreamList == null) {
                // MalformedJsonException is itself an IOException, so parse errors are excluded to
                // keep API1NW for network failures. Anything else, such as an empty body, gives
                // API1UN.
                listener.onError(if (lastError is IOException && !isParseError(lastError)) ErrorCodeType.API1NW else ErrorCodeType.API1UN)
                return@launch
            }
            val proxyType = liveStreamList.proxyType
            // A null proxyType is never blocked.
            if (proxyType != null && dataSource.proxyTypeIpList.orEmpty().contains(proxyType)) {
                listener.onError(ErrorCodeType.PTB)
                return@launch
            }

            // Uses the default onFailure, so a failed session is known only through the per-URL
            // reports, and the mapper gets null.
            val session: LiveStreamSession? =
                fetchFirst(CollectionUtils.createValidQueue(dataSource.hlsSessionUrl, dataSource.hlsSessionUrls), listener) {
                    api.getLiveStreamSession(it)
                }

            val adUrls = CollectionUtils.createValidQueue(dataSource.apiAdUrl, dataSource.apiAdUrls)
            var adError: Exception? = null
            val advertStream: AdvertStream? = fetchFirst(adUrls, listener, { adError = it }) {
                api.getAdvertStream(it)
            }
            // Reported only when every ad URL failed. With no ad URLs, adError stays null and
            // nothing is reported.
            adError?.takeIf { advertStream == null }?.let { listener.onAdsConfigFetchError(it.toString()) }

            // Only the mapper's two known exceptions become error codes; any other exception
            // propagates out of the coroutine.
            try {
                listener.onComplete(
                    LiveInfoStreamMapper.map(dataSource.apiFormat, session, liveStreamList, advertStream, cdnDomain)
                )
            } catch (e: StreamFormatInfoException) {
                Loggi.e("LIVE_STREAM_INFO_ERROR", e)
                listener.onError(e.errorCodeType)
            } catch (e: EmptyUrlsQueueException) {
                Loggi.e("LIVE_STREAM_INFO_ERROR", e)
                listener.onError(ErrorCodeType.API1EM)
            }
        }
    }

    /**
     * The body of the first URL that answers with 2xx and a body, or null. Each failed URL is
     * reported to the listener and then handed to onFailure.
     */
    private suspend fun <T> fetchFirst(
        urls: Iterable<String>,
        listener: LiveStreamPlaylistListener,
        onFailure: (Exception) -> Unit = {},
        request: (String) -> Call<T>
    ): T? {
        for (url in urls) {
            try {
                val call = request(url)
                activeCall = call
                val body = call.awaitResponse().body()
                if (body != null) return body
                // Records the empty body so callers can pick an error code, then tries the next
                // URL.
                onFailure(IllegalStateException("Empty body: $url"))
            } catch (e: HttpRequestException) {
                Loggi.w("Response with http error code ${e.code}", url)
                // The failed URL is passed as the message.
                listener.onSecondaryApiRequestHttpErrorCode(e.code, url, e)
                onFailure(e)
            } catch (e: Exception) {
                // Once the job is cancelled, the exception is rethrown so the coroutine ends
                // without calling the listener.
                if (!job.isActive) throw e
                Loggi.e("Request failed: $url", e)
                if (isParseError(e)) listener.onSecondaryApiParseResponseError(url, e)
                onFailure(e)
            }
        }
        return null
    }

    /**
     * Gson reports bad JSON with these types, and one of them is an IOException, which the caller
     * must tell apart from network failures.
     */
    private fun isParseError(e: Exception?) = e is MalformedJsonException || e is JsonParseException
}
