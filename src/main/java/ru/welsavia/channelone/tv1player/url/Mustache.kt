/*
 * Declares the placeholder tokens that can appear in tracking and ad URL templates, each enum
 * constant holding its literal {{...}} key, and a companion object whose getters compute the
 * device, OS, time and identifier values those placeholders stand for. Every companion property is
 * a getter with no backing field, so each read recomputes its value, and random or time-based ones
 * such as sId, sessionId and randomU32Int differ on every access. UNKNOWN_MUSTACHE holds a regular
 * expression rather than a literal key, and eid3 combines several of the other getters into one
 * identifier string.
 */
package ru.welsavia.channelone.tv1player.url

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.JvmStatic
import kotlin.random.Random
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

enum class Mustache(val mustacheKey: String) {
    USER_OS_NAME("{{USER_OS_NAME}}"),
    CDN("{{CDN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"),
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"),
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),
    BUFFERING_SEC("{{BUFFERING_SEC}}"),
    INIT_SEC("{{INIT_SEC}}"),
    BITRATE("{{BITRATE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"),
    DEVICE_TYPE("{{DEVICE_TYPE}}"),
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),
    AD_POSITION("{{AD_POSITION}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    APPLICATION_ID("{{APPLICATION_ID}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    STREAM_PATH("{{STREAM_PATH}}"),
    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),
    BLACKOUT_SEC("{{BLACKOUT_SEC}}"),
    PREPARING_SEC("{{PREPARING_SEC}}"),
    ERROR_ADV("{{ERROR_ADV}}"),
    EPG_ID("{{EPG_ID}}"),
    API_URL("{{API_URL}}"),
    ERROR_CODE("{{ERROR_CODE}}"),
    PIP("{{PIP}}"),
    LPD_ID("{{AF_LPDID}}"),
    SESSION_ID("{{SESSION_ID}}"),
    IS_SUBTITLES_ENABLED("{{IS_SUBTITLES_MODE}}"),
    CONTRACTOR_PROJECT_ID("{{CONTRACTOR_PROJECT_ID}}"),
    CONTRACTOR_SEASON_ID("{{CONTRACTOR_SEASON_ID}}"),
    CONTRACTOR_CATEGORY_ID("{{CONTRACTOR_CATEGORY_ID}}"),
    CONTRACTOR_EPISODE_ID("{{CONTRACTOR_EPISODE_ID}}"),
    /**
     * Unlike the other keys this is a regex pattern: the escaped braces with a lazy .*? match a
     * single {{...}} token, stopping at the first closing pair rather than spanning several
     * tokens.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}");

    companion object {
        const val OS_NAME = "Android"
        const val NO_DATA = ""
        const val TRUE = "1"
        const val FALSE = "0"

        val sdkVersion: String
            get() = Uri.encode("4.4.4")

        /**
         * Takes the text before the first dot of the release string, so "10.2.1" gives "10" and
         * "11" gives "11"; the elvis fallback turns a null result into an empty string.
         */
        val osVersionMajor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: ""

        /**
         * Takes everything after the first dot, so "10.2.1" gives "2.1", while a release with no
         * dot such as "11" yields the default "0.0".
         */
        val osVersionMinor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: ""

        val deviceVendor: String
            get() = Build.MANUFACTURER ?: ""

        val deviceModel: String
            get() = Build.MODEL ?: ""

        /**
         * rawOffset is in milliseconds and excludes daylight saving, so a zone at UTC+3 gives
         * 10800000 / 1000 = "10800" seconds.
         */
        val timeZoneOffset: String
            get() = (TimeZone.getDefault().rawOffset / 1000).toString()

        val userId: String
            get() = TrackerSettings.getUserId() ?: ""

        val sId: String
            get() = UUID.randomUUID().toString()

        /**
         * Unix time in whole seconds, truncated by integer division of the millisecond clock.
         */
        val currentUserTime: String
            get() = (Calendar.getInstance().timeInMillis / 1000).toString()

        val advId: String?
            get() = AdvertisingIdHelper.getInstance().advertisingId

        val deviceType: String
            get() = if (DeviceChecker.isTv()) DEVICE_TYPE_TV else DEVICE_TYPE_MOBILE

        /**
         * Any exception while reading the SDK context or its package name is logged and produces
         * an empty string instead of propagating.
         */
        val applicationID: String
            get() = try {
                Uri.encode(ValvoroSDK.getInstance().applicationContext.packageName)
            } catch (e: Exception) {
                Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                ""
            }

        // Non-negative random value
        val randomU32Int: Int
            get() = (0..Int.MAX_VALUE).random(Random)

        /**
         * Builds a colon-separated identifier in which the advid segment appears only when an
         * advertising ID is present, so with device type "3", user "u1", no advertising ID and MAC
         * "m" the result is "dvtp:3:adid:u1:mac:m"; the value is logged before being returned.
         */
        @JvmStatic
        val eid3: String
            get() {
                val devType = "dvtp:$tnsDeviceType"
                val adId = ":adid:$userId"

                val advIdPart = when {
                    !advId.isNullOrEmpty() -> ":advid:$advId"
                    else -> ""
                }

                val mac = ":mac:$deviceMac"

                return (devType + adId + advIdPart + mac).also { eid3 ->
                    Loggi.d("EID_3", "eid3 is: $eid3")
                }
            }

        val tnsDeviceType: String
            get() = TNS_DEVICE_TYPE_ANDROID

        val eventType: String
            get() = EVENT_TYPE_LIVE

        /**
         * Decimal millisecond timestamp followed directly by a random non-negative int with no
         * separator, so a time of 1000 and a random value of 42 give "100042".
         */
        val sessionId: String
            get() = Date().time.toString() + randomU32Int.toString()

        /**
         * Null when the SDK has no application context; otherwise the value comes from
         * AdFoxProvider.
         */
        val lpdid: String?
            get() = ValvoroSDK.getInstance().applicationContext?.let { AdFoxProvider.getLpdid(it) }

        private const val TNS_DEVICE_TYPE_ANDROID = "3"

        private const val DEVICE_TYPE_MOBILE = "mobile"
        private const val DEVICE_TYPE_TABLET = "tablet"
        private const val DEVICE_TYPE_TV = "TV"

        private const val EVENT_TYPE_LIVE = "1"

        private val deviceMac: String
            get() = MacAddressHelper.getInstance().macAddress
    }
}
