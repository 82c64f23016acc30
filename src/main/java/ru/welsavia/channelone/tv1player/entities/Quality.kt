/*
 * Describes a video quality level by height, width and bitrate, with three subclasses that differ
 * only in their type and description label.
 */
package ru.welsavia.channelone.tv1player.entities

import java.io.Serializable
import java.util.Objects
import kotlin.math.ceil

sealed class Quality(
    val height: Int,
    val width: Int,
    val bitrate: Int
) : Serializable {

    class High(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Middle(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Low(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)

    /**
     * Divides by 1024 and rounds up, so 1228800 gives 1200 and 1000 gives 1.
     */
    val bitrateInKbs: Long
        get() = ceil(bitrate.toDouble() / 1024).toLong()

    val qualityDescription: String
        get() = when (this) {
            is High -> "высокое"
            is Middle -> "среднее"
            is Low -> "низкое"
        }

    /**
     * Compares only the three numbers, so a High and a Low with equal values are equal; hashCode
     * uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else {
            if (other is Quality) {
                height == other.height && width == other.width && bitrate == other.bitrate
            } else {
                false
            }
        }
    }

    override fun hashCode(): Int = Objects.hash(height, width, bitrate)

    override fun toString(): String {
        return "Quality{, height='$height', width='$width', bitrate='$bitrate'}"
    }

    companion object {
        const val HIGH_QUALITY_BITRATE = 1228800
        const val LOW_QUALITY_BITRATE = 614400
    }
}
