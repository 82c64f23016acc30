package ru.welsavia.channelone.tv1player.mappers

import com.google.android.exoplayer2.Format
import ru.welsavia.channelone.tv1player.entities.Quality

/**
 * Bitrate bands: up to 614400 is Low, above 1228800 is High, anything between is Middle.
 */
fun Format.toQuality(): Quality = when {
    bitrate <= Quality.LOW_QUALITY_BITRATE -> Quality.Low(height, width, bitrate)
    bitrate > Quality.HIGH_QUALITY_BITRATE -> Quality.High(height, width, bitrate)
    else -> Quality.Middle(height, width, bitrate)
}
