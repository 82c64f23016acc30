/*
 * Fetches the ad injection schedule from a single configured URL with a blocking Retrofit call and
 * always hands back a list, empty on any failure. Failures become calls on the
 * SecondaryApiErrorListener: HTTP errors pass their real status code, timeouts and unresolved
 * hosts are mapped to fixed codes, and malformed JSON is reported as a parse error. Instances come
 * only from createInstance, which builds the API proxy from the given Retrofit.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.AdInjection

class AdvertInjectionsRepository private constructor(
        private val adInjectionScheduleApi: AdInjectionScheduleApi,
        private val mScheduleUrl: String?,
        private val secondaryApiErrorListener: SecondaryApiErrorListener
) {

    /**
     * execute() runs the request on the calling thread and blocks until it completes or throws.
     */
    fun schedule(): List<AdInjection> {
        return if (!mScheduleUrl.isNullOrEmpty()) {
            try {
                val response = adInjectionScheduleApi.getAdInjectionSchedule(mScheduleUrl).execute()

                if (response.isSuccessful) {
                    // A successful response whose body or adInjections list is null falls through
                    // to the empty list without notifying the listener.
                    response.body()?.adInjections?.let { return it }
                } else {
                    Loggi.e("Response with http error code", mScheduleUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                            response.code(),
                            mScheduleUrl,
                            HttpRequestException(response.code())
                    )
                }
            } catch (me: MalformedJsonException) {
                // This catch has to precede the generic Exception handler, since
                // MalformedJsonException is an IOException and would otherwise be caught there
                // instead.
                Loggi.e("Cant parse json. " + me.message, me)
                secondaryApiErrorListener.onParseResponseError(mScheduleUrl, me)
            } catch (e: Exception) {
                // Network failures are reported as HTTP status codes
                when (e) {
                    is SocketTimeoutException -> {
                        Loggi.e("Response with http error code", mScheduleUrl)
                        // A socket timeout maps to code 504 here and an unknown host maps to 404
                        // below.
                        secondaryApiErrorListener.onRequestHttpErrorCode(
                                504,
                                mScheduleUrl,
                                HttpRequestException(504)
                        )
                        return ArrayList(0)
                    }
                    is UnknownHostException -> {
                        Loggi.e("Response with http error code", mScheduleUrl)
                        secondaryApiErrorListener.onRequestHttpErrorCode(
                                404,
                                mScheduleUrl,
                                HttpRequestException(404)
                        )
                        return ArrayList(0)
                    }
                    else -> {
                        // Any other exception is only logged; the listener is not called and the
                        // method returns the empty list below.
                        Loggi.e("Cant get ad inject schedule", e)
                    }
                }
            }
            ArrayList(0)
        } else {
            // A null or empty URL skips the request entirely.
            ArrayList(0)
        }
    }

    companion object {

        fun createInstance(
                retrofit: Retrofit,
                adInjectionScheduleUrl: String?,
                secondaryApiErrorListener: SecondaryApiErrorListener
        ): AdvertInjectionsRepository {
            val scheduleApi = retrofit.create(AdInjectionScheduleApi::class.java)

            return AdvertInjectionsRepository(scheduleApi, adInjectionScheduleUrl, secondaryApiErrorListener)
        }
    }
}
