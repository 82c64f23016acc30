/*
 * Polls an EPG endpoint in the background and keeps the latest mapped programme guide for looking
 * up the current programme. Construction launches a coroutine on the IO dispatcher that fetches
 * the guide every ten seconds until releaseEpgProvider cancels it. Each successful response
 * replaces epg through synchronized accessors. HTTP and JSON parse errors are reported to the
 * listener; other failures are only logged.
 */
package ru.welsavia.channelone.tv1player.epg

import com.google.gson.stream.MalformedJsonException

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.awaitResponse

class EpgProvider(
    val url: String,
    private val epgApiListener: EpgApiListener
) {

    companion object {
        private const val REFRESH_PERIOD = 10000L
        private const val DATE_HEADER_NAME = "date"
    }

    @get:Synchronized
    @set:Synchronized
    var epg: Epg? = null

    /**
     * Polling starts as soon as the object is built; the job is kept so that release can cancel
     * it.
     */
    private val job = GlobalScope.launch(Dispatchers.IO) {
        initEpg()
    }

    private suspend fun initEpg() = coroutineScope {
        // An empty URL means no polling at all, so epg stays null.
        if (url.isEmpty()) return@coroutineScope

        while (isActive) {
            try {
                val call = RetrofitSimpleClient.getClient()
                    .create(EpgApi::class.java)
                    .getEpg(url)

                val response = call.awaitResponse()

                Loggi.d("GET_EPG task completed")

                response.body()?.let { body ->
                    if (body.programmes != null) {
                        // Uses the server's Date header as the reference time and falls back to
                        // the device clock, then converts it to seconds for the mapper.
                        val date = response.headers().getDate(DATE_HEADER_NAME) ?: Date()
                        val nowTimestamp = date.time / 1000
                        epg = EpgMapper.map(body, nowTimestamp)
                    } else {
                        Loggi.w("Epg response is empty")
                    }
                }

            } catch (e: HttpRequestException) {
                Loggi.w("Epg response has http error")
                epgApiListener.onEpgApiRequestHttpErrorCode(e.code, url, e)
            } catch (e: MalformedJsonException) {
                Loggi.w("Epg response parse error. ${e.message}")
                epgApiListener.onEpgApiParseResponseError(url, e)
            } catch (e: Exception) {
                Loggi.w("Epg is unavailable", e)
            }

            // Waits after every attempt, whether it succeeded or failed.
            delay(REFRESH_PERIOD)
        }
    }

    /**
     * Returns the programme whose period strictly contains the timestamp stored with the guide,
     * not the current clock, and falls back to an empty program.
     */
    fun getCurrentProgram(): Program {
        return epg?.let { epg ->
            val timestamp = epg.timestamp
            epg.programs?.let { programs ->
                programs.find { it.period.startTime < timestamp && it.period.endTime > timestamp }
            }
        } ?: Program.emptyProgram()
    }

    fun releaseEpgProvider() {
        Loggi.d("Release epg provider")

        job.cancel()
    }
}
