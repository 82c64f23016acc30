package ru.welsavia.channelone.tv1player.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    @JvmField
    val LOCALE_RU = Locale("ru", "RU")

    @JvmStatic
    fun msToSeconds(ms: Double): Double = ms / 1000.0

    @JvmStatic
    fun secondsToMs(seconds: Double): Double = seconds * 1000.0

    /**
     * An epoch time in ms as local date and time, e.g. "17.12.2026 21:23:43".
     */
    @JvmStatic
    fun getFormattedDate(timeMs: Long): String =
        SimpleDateFormat("dd.MM.yyyy HH:mm:ss", LOCALE_RU).format(Date(timeMs))

    /**
     * A duration in ms as minutes and seconds, e.g. 75000 gives "01:15"; negative values give
     * "00:00".
     */
    @JvmStatic
    fun getFormattedTime(timeMs: Int): String {
        val totalSeconds = maxOf(timeMs, 0) / 1000
        return String.format(LOCALE_RU, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }

    @JvmStatic
    fun getUTCdatetimeAsDate(): Date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
}
