/*
 * Fetches the restrictions schedule from one of several alternative URLs, trying exactly one URL
 * per call with a blocking Retrofit request and returning the parsed result or null. actualIndex
 * persists across calls, so a failure that rotates it makes the next call use the following URL,
 * wrapping back to the first.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult

class RestrictionsRepository private constructor(
        private val restrictionsScheduleApi: RestrictionsScheduleApi,
        private val restrictionsApiUrls: List<String>,
        private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    /**
     * Stays within 0 until restrictionsApiUrls.size, since it starts at 0 and switchActualIndex
     * wraps; the emptiness check below means it is only read when the list has entries.
     */
    private var actualIndex = 0

    fun restrictionsResult(): RestrictionsResult? {
        return if (restrictionsApiUrls.isEmpty()) {
            null
        } else {
            val restrictionUrl = restrictionsApiUrls[actualIndex]
            try {
                val response = restrictionsScheduleApi.getRestrictionsSchedule(restrictionUrl).execute()

                if (response.isSuccessful) {
                    val restrictionResponse = response.body()
                    // A success whose body or restrictionApiModels is null rotates to the next
                    // URL, while HTTP error codes and JSON parse errors below leave the index
                    // unchanged, so the next call retries the same URL.
                    if (restrictionResponse?.restrictionApiModels != null) {
                        return restrictionResponse
                    } else {
                        Loggi.d("RESTRICTION response is not correct. Switch to next")
                        switchActualIndex()
                    }
                } else {
                    Loggi.e("Response with http error code", restrictionUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                            response.code(),
                            restrictionUrl,
                            HttpRequestException(response.code())
                    )
                }
            } catch (me: MalformedJsonException) {
                Loggi.e("Cant parse json. " + me.message, me)
                secondaryApiErrorListener.onParseResponseError(restrictionUrl, me)
            } catch (e: Exception) {
                Loggi.e("RESTRICTIONS_API_ERROR: cant get restrictionApiModels schedule", e)
                // Other exceptions, such as network failures, are logged and rotate the index
                // without notifying the listener.
                switchActualIndex()
            }

            null
        }
    }

    private fun switchActualIndex() {
        // With three URLs the index goes 0, 1, 2, then back to 0; with a single URL it stays 0.
        actualIndex = if (actualIndex < restrictionsApiUrls.size - 1) {
            actualIndex + 1
        } else {
            0
        }
    }

    companion object {

        fun createInstance(
                retrofit: Retrofit,
                restrictionsApiUrls: List<String>,
                secondaryApiErrorListener: SecondaryApiErrorListener
        ): RestrictionsRepository {
            val scheduleApi = retrofit.create(RestrictionsScheduleApi::class.java)

            return RestrictionsRepository(scheduleApi, restrictionsApiUrls, secondaryApiErrorListener)
        }
    }
}
