/*
 * Checks how LiveStreamInfoResolver hands out SourceInfo for one fixed LiveStreamInfo: drain()
 * reads actualStreamData until isUrlsQueueEmpty, so its list shows both the order and the repeats.
 * The format list sets the order and which formats are used at all; the optional count sets how
 * many times each URL comes.
 */
package ru.welsavia.channelone.tv1player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.LiveStreamInfoResolver
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

/** The order the player tries stream URLs in, and how often each. */
@RunWith(RobolectricTestRunner::class)
class LiveStreamInfoResolverTest {

    /**
     * Three HLS URLs, one of them blank and never handed out, plus one MPD and one MPDP; 2000 and
     * 3000 are the HLS and DASH deltas, 10800000 the timezone offset.
     */
    private val info = LiveStreamInfo(
        "RU", "SPE",
        listOf("hls-1", "", "hls-2"), listOf("mpd-1"), listOf("mpdp-1"),
        null, null, null, 2000, 3000, 10800000
    )

    private fun drain(resolver: LiveStreamInfoResolver): List<SourceInfo> {
        val handed = mutableListOf<SourceInfo>()
        while (!resolver.isUrlsQueueEmpty) handed.add(resolver.actualStreamData)
        return handed
    }

    @Test
    fun urlsComeInTheConfiguredFormatOrderEachAsOftenAsAllowed() {
        val resolver = LiveStreamInfoResolver(info, listOf(VideoType.MPDP, VideoType.HLS), 2)
        // True at the start with MPDP first in the order, and false once everything is drained.
        assertTrue(resolver.isNeedDrmInfo)

        val handed = drain(resolver)
        // With a count of 2 each URL comes twice in a row before the next, and MPD, left out of
        // the order, never comes.
        assertEquals(listOf("mpdp-1", "mpdp-1", "hls-1", "hls-1", "hls-2", "hls-2"), handed.map { it.videoUrl })
        // DASH sources carry the DASH delta, HLS ones the HLS delta
        assertEquals(SourceInfo(VideoType.MPDP, "mpdp-1", 3000, 10800000), handed[0])
        assertEquals(SourceInfo(VideoType.HLS, "hls-1", 2000, 10800000), handed[2])
        assertFalse(resolver.isNeedDrmInfo)
        // Reading past the end throws EmptyUrlsQueueException rather than returning a source.
        try {
            resolver.actualStreamData
            throw AssertionError("no URL is left")
        } catch (expected: EmptyUrlsQueueException) {
        }
    }

    @Test
    fun eachUrlOnceByDefaultAndFormatsLeftOutOfTheOrderNever() {
        // MPDP is left out of the order, so mpdp-1 never comes; with no count each URL comes once.
        val handed = drain(LiveStreamInfoResolver(info, listOf(VideoType.HLS, VideoType.MPD)))
        assertEquals(listOf("hls-1", "hls-2", "mpd-1"), handed.map { it.videoUrl })
    }
}
