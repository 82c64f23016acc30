/*
 * Decides which stream data source and timezone to hand to streamDataCallback. When the orbit
 * settings are usable and the client picked no timezone, it asks the timezone API asynchronously
 * and uses the returned timezone to choose an orbit. A client-selected timezone skips the request
 * entirely. Every path ends in one default or orbit-specific send, except a cancelled request,
 * which sends nothing.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.stream.MalformedJsonException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.TimezoneApiResult
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi

class OrbitInfoProvider constructor(
    private val retrofit: Retrofit,
    private val playerConfiguration: PlayerConfiguration,
    private val streamDataCallback: StreamDataCallback,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {

    /**
     * Holds the in-flight timezone requests; each one removes itself from the list in its own
     * callback.
     */
    private var activeCalls = mutableListOf<Call<TimezoneApiResult>>()

    /**
     * Cancelling makes Retrofit report onFailure with isCanceled set, which removes the call from
     * the list and suppresses the default fallback.
     */
    fun cancelActiveCall() {
        activeCalls.forEach {
            it.cancel()
        }
    }

    fun setUpCurrentOrbit() {
        getTimezone()
    }

    private fun getTimezone() {
        if (isOrbitConfigurationValid() && playerConfiguration.clientSelectedTimezone == null) {
            val timezoneApi = retrofit.create(TimezoneApi::class.java)
            val timezoneApiUrl = playerConfiguration.timezoneApiUrl
            if (timezoneApiUrl == null) {
                sendDefaultStreamDataSource()
                return
            }
            val call = timezoneApi.getTimezone(timezoneApiUrl)
            activeCalls.add(call)

            call.enqueue(object : Callback<TimezoneApiResult> {
                override fun onResponse(
                    call: Call<TimezoneApiResult>,
                    response: Response<TimezoneApiResult>
                ) {
                    activeCalls.remove(call)
                    if (response.isSuccessful) {

                        // A successful response with no body or no timezone falls back to the
                        // default source.
                        val timezone = response.body()?.result?.timezone
                        if (timezone == null) {
                            sendDefaultStreamDataSource()
                        } else {
                            sendCurrentOrbit(timezone)
                        }
                    } else {
                        Loggi.w("TIMEZONE_API_ERROR response is not valid", timezoneApiUrl)
                        secondaryApiErrorListener.onRequestHttpErrorCode(
                            response.code(),
                            timezoneApiUrl,
                            HttpRequestException(response.code())
                        )
                        sendDefaultStreamDataSource()
                    }
                }

                override fun onFailure(call: Call<TimezoneApiResult>, throwable: Throwable) {
                    activeCalls.remove(call)
                    // A parse error is reported and then still falls through to the default
                    // source, because the call was not cancelled.
                    if (throwable is MalformedJsonException) {
                        Loggi.e("TIMEZONE_API_ERROR data parse error", throwable)
                        secondaryApiErrorListener.onParseResponseError(
                            timezoneApiUrl,
                            throwable
                        )
                    }
                    if (call.isCanceled) {
                        Loggi.w("Timezone call is cancelled.")
                    } else {
                        sendDefaultStreamDataSource()
                    }
                }
            })
        } else {
            // This branch is reached when the orbit settings are unusable or the client already
            // chose a timezone; a chosen timezone is matched against orbits even if the API
            // settings are invalid.
            if (playerConfiguration.clientSelectedTimezone == null) {
                sendDefaultStreamDataSource()
            } else {
                sendCurrentOrbit(playerConfiguration.clientSelectedTimezone ?: "")
            }
        }
    }

    private fun sendCustomStreamDataSource(orbit: Orbit, selectedTimezone: String) {
        val liveStreamApiDataSource =
            LiveStreamApiDataSourceMapper.mapFromOrbit(playerConfiguration, orbit)

        // The timezone is sent before the data source it belongs to.
        streamDataCallback.sendSelectedTimezone(selectedTimezone)
        streamDataCallback.collectStreamDataSource(liveStreamApiDataSource)
    }

    private fun sendDefaultStreamDataSource() {
        val playerConfigDataSource =
            LiveStreamApiDataSourceMapper.mapFromPlayerConfig(playerConfiguration)

        streamDataCallback.sendSelectedTimezone(playerConfiguration.defaultTimezone)
        streamDataCallback.collectStreamDataSource(playerConfigDataSource)
    }

    private fun sendCurrentOrbit(timezone: String) {
        // Matching is exact string containment and the first match wins, so if two orbits list the
        // same timezone the earlier one in orbits is used; an unlisted timezone gets the default
        // source.
        val currentOrbit =
            playerConfiguration.orbits.firstOrNull { it.timezones.contains(timezone) }
        if (currentOrbit == null) {
            sendDefaultStreamDataSource()
        } else {
            sendCustomStreamDataSource(currentOrbit, timezone)
        }
    }

    // if orbit config is invalid we should not run timezone API
    private fun isOrbitConfigurationValid(): Boolean {
        // Both an empty URL and an empty orbit list count as invalid.
        return !playerConfiguration.timezoneApiUrl.isNullOrEmpty() &&
                !playerConfiguration.orbits.isNullOrEmpty()
    }
}
