/*
 * Turns a LiveStreamInfo into an ordered queue of stream sources and hands them out one at a time
 * for playback retries. The queue is built once at construction by mapping the playlists of each
 * format in srcOrder, so sources of earlier formats come first. Each read of actualStreamData can
 * remove the head of the queue, while isNeedDrmInfo and isUrlsQueueEmpty only inspect it. Reading
 * actualStreamData on an empty queue throws EmptyUrlsQueueException.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.LinkedList
import kotlin.jvm.JvmOverloads
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

class LiveStreamInfoResolver @JvmOverloads constructor(
    private val liveStreamInfo: LiveStreamInfo,
    private val srcOrder: List<VideoType>,
    private val maxTriesForOneUrl: Int = 1
) {
    private val urlsQueue =
        createStreamUrlsQueue()
    /**
     * Counts how many times the current head has been handed out. It starts at 1 because the first
     * return already counts as a try.
     */
    private var currentStreamDataRuns = 1

    val isUrlsQueueEmpty: Boolean
        get() = urlsQueue.isEmpty()

    val preRollUrls: List<String>?
        get() = liveStreamInfo.preRollUrl

    val midRollUrls: List<String>?
        get() = liveStreamInfo.midRollUrl

    val pauseRollUrls: List<String>?
        get() = liveStreamInfo.pauseRollUrl

    /**
     * Peeks without removing, so this reports whether the source now at the head is an MPDP
     * stream, the only type treated as needing DRM info.
     */
    val isNeedDrmInfo: Boolean
        get() {
            val currentStreamData = urlsQueue.peek()
            return currentStreamData?.videoType == VideoType.MPDP
        }

    /**
     * Each read changes state. Example with maxTriesForOneUrl = 2: the first read sees 1 < 2,
     * bumps the counter to 2 and peeks source A. The second read sees 2 < 2 is false, resets the
     * counter to 1 and polls A, so A is returned twice and then removed. With the default of 1,
     * every read polls the next source.
     */
    val actualStreamData: SourceInfo
        get() {
            if (isUrlsQueueEmpty) {
                throw EmptyUrlsQueueException("Stream error - urls queue is empty")
            }
            val streamData: SourceInfo?
            // The same source is returned until maxTriesForOneUrl is reached, then it is removed from the queue
            if (currentStreamDataRuns < maxTriesForOneUrl) {
                currentStreamDataRuns++
                streamData = urlsQueue.peek()
            } else {
                currentStreamDataRuns = 1
                streamData = urlsQueue.poll()
            }
            Loggi.d("Current live stream data is : $streamData")
            // Cannot be null here, because the empty queue was rejected above.
            return streamData!!
        }

    private fun createStreamUrlsQueue(): LinkedList<SourceInfo> {
        val queue = LinkedList<SourceInfo>()
        // Sources are appended in srcOrder order, and a format listed twice adds its sources
        // twice. Types other than MPDP, MPD and HLS add nothing and only log a warning.
        for (format in srcOrder) {
            when (format) {
                VideoType.MPDP -> queue.addAll(
                    StreamDataMapper.mapMpdpUrls(
                        liveStreamInfo.liveMpdpStreamPlaylist,
                        liveStreamInfo.dashTimeStampDeltaMs,
                        liveStreamInfo.timeZoneMs
                    )
                )
                VideoType.MPD -> queue.addAll(
                    StreamDataMapper.mapMpdUrls(
                        liveStreamInfo.liveMpdStreamPlaylist,
                        liveStreamInfo.dashTimeStampDeltaMs,
                        liveStreamInfo.timeZoneMs
                    )
                )
                VideoType.HLS -> queue.addAll(
                    StreamDataMapper.mapHlsUrls(
                        liveStreamInfo.liveHlsStreamPlaylist,
                        liveStreamInfo.hlsTimeStampDeltaMs,
                        liveStreamInfo.timeZoneMs
                    )
                )
                else -> Loggi.w("Unsupported streaming format")
            }
        }
        return queue
    }
}
