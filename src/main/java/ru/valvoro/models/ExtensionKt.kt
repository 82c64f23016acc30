/*
 * Gives string helpers for parsing ad data: clock-style time text into seconds, and flag text into
 * a Boolean.
 */
@file:JvmName("ExtensionKt")

package ru.valvoro.models

// Parses "[hh:]mm:ss"-style text into seconds; null for blank input, 0.0 on malformed input
fun String.timeInterval(): Double? {
    if (this.isBlank()) {
        return null
    }

    val sec = doubleArrayOf(1.0, 60.0, 3600.0)
    var result = 0.0

    val times = this.split(":").toTypedArray()
    // Reversed so that index 0 holds seconds, matching the sec multipliers. "01:02:03.5" gives 3.5
    // + 2*60 + 1*3600 = 3723.5.
    val arr = times.reversedArray()

    // Four or more fields, as in "1:2:3:4", give 0.0.
    if (times.size > 3) {
        return 0.0
    }


    for (i in arr.indices) {
        try {
            result += arr[i].toDouble() * sec[i]
        } catch (e: Exception) {
            e.printStackTrace()
            return 0.0
        }
    }
    return result
}

fun String.toBool() : Boolean {
    // Matching is exact and case-sensitive, so "TRUE" or " 1" give false.
    return this == "1" || this == "true" || this == "yes"
}
