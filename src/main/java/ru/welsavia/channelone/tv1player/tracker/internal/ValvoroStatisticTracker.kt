/*
 * Turns each statistics event into HTTP GETs. For each URL template the remote config lists under
 * that event, send fills the common macros plus the event's own and enqueues the request on a
 * shared OkHttp client without reading the answer. Setters record the player facts that the common
 * macros report. The embedded TrackerTimerStateChanger supplies time per state, and the EPG
 * provider supplies the current programme. The heartbeat periods are exposed for HeartbeatTracker,
 * which calls heartbeat and heartbeatTns. After releaseTracker no new request starts.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.net.Uri
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.tracker.internal.TrackerTimerStateChanger.State
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Sends each event to the URLs the remote config gives for it, with the macros filled from the
 * player's current state, the EPG's current programme and the time spent in each state.
 */
class ValvoroStatisticTracker(private val trackingInfo: TrackingInfo) : ValvoroStatiscticCallbacks {

    /**
     * Public so the player can report state changes. Its totals are read on every event for the
     * *_SEC macros.
     */
    val trackerTimerStateChanger = TrackerTimerStateChanger()

    /**
     * Both periods are read from trackingInfo on each access.
     */
    val heartbeatPeriodMs: Long get() = trackingInfo.heartbeatPeriodMs
    val heartbeatTnsPeriodMs: Long get() = trackingInfo.heartbeatTnsPeriodMs

    // One id per tracker: Mustache gives a new one on every read.
    private val sid = Mustache.sId
    private val sessionId = Mustache.sessionId

    /**
     * While null, the six EPG macros go out empty.
     */
    private var epgProvider: EpgProvider? = null
    private var isPip = false
    /**
     * Sent in seconds, for example 90500 ms becomes "90".
     */
    private var actualTimestamp = 0L
    private var isSubtitlesEnabled = false
    /**
     * Only BLACKOUT sets WAS_BLACKOUTED to TRUE.
     */
    private var streamType = StreamType.MAIN_VIDEO
    private var streamFormat = ""
    private var cdnDomain = ""
    private var streamPath = ""
    /**
     * Both counters run for the tracker's life. They are incremented before send, so the first
     * creative_request already reports 1.
     */
    private var adRequestCount = 0
    private var adCount = 0

    /**
     * Volatile so a release on one thread is seen by sends on others.
     */
    @Volatile
    private var isReleased = false

    /**
     * Read on each event, so the template lists come from trackingInfo at send time.
     */
    private val events get() = trackingInfo.events

    fun setEpgProvider(epgProvider: EpgProvider?) {
        this.epgProvider = epgProvider
    }

    fun setOnPipMode(isPip: Boolean) {
        this.isPip = isPip
    }

    /**
     * Stream time in epoch ms.
     */
    fun setActualTimestamp(timestamp: Long) {
        actualTimestamp = timestamp
    }

    fun setSubtitlesEnabled(isEnabled: Boolean) {
        isSubtitlesEnabled = isEnabled
    }

    /**
     * Stores the stream type; only the BLACKOUT check in commonMacros uses it.
     */
    fun setBlackoutFlag(streamType: StreamType) {
        this.streamType = streamType
    }

    /**
     * Null is stored as "", as in the two setters below.
     */
    fun setStreamFormat(format: String?) {
        streamFormat = format.orEmpty()
    }

    fun setCdnDomain(domain: String?) {
        cdnDomain = domain.orEmpty()
    }

    fun setStreamPath(path: String?) {
        streamPath = path.orEmpty()
    }

    /**
     * HeartbeatTracker calls this and heartbeatTns periodically on the main thread.
     */
    fun heartbeat() = send("heartbeat", events.heartbeat)

    fun heartbeatTns() = send("heartbeat_tns", events.heartbeatTns)

    override fun playerInitComplete() = send("player_init_complete", events.playerInitComplete)

    override fun firstPlayOrAd() = send("first_play_or_ad", events.firstPlayOrAd)

    override fun creativeRequest(adType: AdType?) {
        adRequestCount++
        send("creative_request", events.creativeRequest, adMacros(adType))
    }

    override fun creativeStart(adType: AdType?) {
        adCount++
        send("creative_start", events.creativeStart, adMacros(adType))
    }

    override fun creativeEnd(adType: AdType?) = send("creative_end", events.creativeEnd, adMacros(adType))

    override fun creativeSkip(adType: AdType?) = send("creative_skip", events.creativeSkip, adMacros(adType))

    /**
     * The exception message fills ERROR_ADV; a null exception or message gives "".
     */
    override fun creativeError(adType: AdType?, exception: Throwable?) = send(
        "creative_error", events.creativeError,
        adMacros(adType) + (Mustache.ERROR_ADV to exception?.message.orEmpty())
    )

    override fun advertClick(adType: AdType?) = send("advert_click", events.advertClick, adMacros(adType))

    override fun adSlotEnd(adType: AdType?) = send("ad_slot_end", events.adSlotEnd, adMacros(adType))

    /**
     * ERROR_CODE takes the enum's number, for example LS gives "7", while the string code goes to
     * ERROR_ID.
     */
    override fun mainContentError(
        errorTitle: String?, exception: Throwable?, errorCode: String?, errorCodeType: ErrorCodeType?
    ) = send(
        "main_content_error", events.mainContentError, mapOf(
            Mustache.ERROR_TITLE to errorTitle.orEmpty(),
            Mustache.ERROR_ID to errorCode.orEmpty(),
            Mustache.ERROR_CODE to (errorCodeType?.errorCode?.toString() ?: "")
        )
    )

    override fun mainContentPauseEnd() = send("main_content_pause_end", events.mainContentPauseEnd)

    override fun mainContentEnd() = send("main_content_end", events.mainContentEnd)

    override fun blackoutStart() = send("blackout_start", events.blackoutStart)

    override fun streamFail() = send("stream_fail", events.streamFail)

    /**
     * Both API error forms share the api_error event, with the message placed in API_URL.
     */
    override fun onApiParseResponseError(errorMessage: String, error: Throwable?) =
        send("api_error", events.apiError, mapOf(Mustache.API_URL to errorMessage))

    /**
     * ERROR_CODE carries the HTTP status here, for example 404 gives "404", not an ErrorCodeType
     * number.
     */
    override fun onApiRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?) = send(
        "api_error", events.apiError,
        mapOf(Mustache.API_URL to errorMessage, Mustache.ERROR_CODE to errorCode.toString())
    )

    /**
     * Only blocks later sends; requests already enqueued still run.
     */
    override fun releaseTracker() {
        isReleased = true
    }

    /**
     * For example MID_ROLL gives "mid_roll"; a null type gives "".
     */
    private fun adMacros(adType: AdType?) = mapOf(Mustache.AD_POSITION to (adType?.name?.lowercase() ?: ""))

    private fun send(eventName: String, templates: List<String>?, eventMacros: Map<Mustache, String> = emptyMap()) {
        // Events the config leaves out, or a released tracker, cost no work.
        if (isReleased || templates.isNullOrEmpty()) return
        // On duplicate keys the right-hand map wins, so event macros override common ones.
        val macros = commonMacros(eventName) + eventMacros
        for (template in templates) {
            val url = fillMacros(template, macros)
            try {
                // A filled URL that OkHttp rejects throws IllegalArgumentException. It is logged,
                // and the remaining templates are still sent.
                client.newCall(Request.Builder().url(url).build()).enqueue(ignoreAnswer)
            } catch (e: IllegalArgumentException) {
                Loggi.e("TRACKER_BAD_URL $url", e)
            }
        }
    }

    /**
     * Rebuilt for every event, so timers, counters and the programme reflect the moment of
     * sending.
     */
    private fun commonMacros(eventName: String): Map<Mustache, String> {
        val timer = trackerTimerStateChanger
        // Queried once per event, so all six EPG macros come from the same programme.
        val program = epgProvider?.getCurrentProgram()
        return mapOf(
            Mustache.EVENT_NAME to eventName,
            Mustache.EVENT_TYPE to Mustache.eventType,
            Mustache.EVENT_TS to Mustache.currentUserTime,
            Mustache.USER_OS_NAME to Mustache.OS_NAME,
            Mustache.USER_OS_VER_MAJOR to Mustache.osVersionMajor,
            Mustache.USER_OS_VER_MINOR to Mustache.osVersionMinor,
            Mustache.DEVICE_VENDOR to Mustache.deviceVendor,
            Mustache.DEVICE_MODEL to Mustache.deviceModel,
            Mustache.DEVICE_TYPE to Mustache.deviceType,
            Mustache.TNS_DEVICE_TYPE to Mustache.tnsDeviceType,
            Mustache.SDK_VERSION to Mustache.sdkVersion,
            Mustache.APPLICATION_ID to Mustache.applicationID,
            Mustache.APPLICATION_NAME to applicationName(),
            Mustache.CLIENT_TIME_ZONE_OFFSET to Mustache.timeZoneOffset,
            Mustache.UID to Mustache.userId,
            Mustache.ADV_ID to (Mustache.advId ?: ""),
            Mustache.LPD_ID to (Mustache.lpdid ?: ""),
            Mustache.SID to sid,
            Mustache.SESSION_ID to sessionId,
            Mustache.INSTANT_RAND_U32INT to Mustache.randomU32Int.toString(),
            Mustache.STREAM_TS to (actualTimestamp / 1000).toString(),
            Mustache.STREAM_FORMAT to streamFormat,
            Mustache.STREAM_PATH to streamPath,
            Mustache.CDN to cdnDomain,
            Mustache.WAS_BLACKOUTED to flag(streamType == StreamType.BLACKOUT),
            Mustache.PIP to flag(isPip),
            Mustache.IS_SUBTITLES_ENABLED to flag(isSubtitlesEnabled),
            Mustache.AD_REQUEST_COUNT to adRequestCount.toString(),
            Mustache.AD_COUNT to adCount.toString(),
            Mustache.INIT_SEC to timer.secondsIn(State.INIT).toString(),
            Mustache.PREPARING_SEC to timer.secondsIn(State.PREPARING).toString(),
            Mustache.CONTENT_SEC to timer.secondsIn(State.MAIN_CONTENT).toString(),
            Mustache.PAUSE_SEC to timer.secondsIn(State.PAUSED).toString(),
            Mustache.CLIENT_AD_SEC to timer.secondsIn(State.AD).toString(),
            Mustache.BLACKOUT_SEC to timer.secondsIn(State.BLACKOUT).toString(),
            Mustache.BUFFERING_SEC to timer.secondsIn(State.BUFFERING).toString(),
            Mustache.BUFFERING_COUNT to timer.bufferingCount.toString(),
            Mustache.EPG_ID to program?.channelId.orEmpty(),
            Mustache.PROGRAMME_ID to program?.programId.orEmpty(),
            Mustache.PROJECT_ID to program?.projectId.orEmpty(),
            Mustache.SEASON_ID to program?.seasonId.orEmpty(),
            Mustache.CONTRACTOR_PROJECT_ID to program?.programIdContractor.orEmpty(),
            Mustache.CONTRACTOR_SEASON_ID to program?.seasonIdContractor.orEmpty()
        )
    }

    private fun flag(value: Boolean) = if (value) Mustache.TRUE else Mustache.FALSE

    /**
     * Any failure, including a null SDK instance dereferenced inside let, gives "".
     */
    private fun applicationName(): String = try {
        ValvoroSDK.getInstance().let { it.applicationInfo.loadLabel(it.packageManager).toString() }
    } catch (e: Exception) {
        ""
    }

    companion object {
        /**
         * One client shared by all trackers, so they share its connection pool.
         */
        private val client = OkHttpClient()

        /**
         * Shared by all requests. Closing the response frees its connection, and failures are only
         * logged.
         */
        private val ignoreAnswer = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Loggi.w("TRACKER_REQUEST_FAILED ${call.request().url}", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        }

        /**
         * Values are percent-encoded, tags match case-insensitively, and a tag with no value is
         * removed.
         */
        @JvmStatic
        fun fillMacros(template: String, macros: Map<Mustache, String>): String {
            // Each value is percent-encoded before insertion, for example "a b" becomes "a%20b".
            // The third argument to replace makes tag matching ignore case.
            var url = template
            for ((tag, value) in macros) {
                url = url.replace(tag.mustacheKey, Uri.encode(value), true)
            }
            // Any tag still left, whether absent from the map or unknown, is replaced with NO_DATA
            // through the UNKNOWN_MUSTACHE pattern.
            return url.replace(Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex(), Mustache.NO_DATA)
        }
    }
}
