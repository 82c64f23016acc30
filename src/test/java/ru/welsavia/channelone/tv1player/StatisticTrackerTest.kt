/*
 * Drives ValvoroStatisticTracker, HeartbeatTracker and TrackerTimerStateChanger, and checks what
 * they send or count. The tracker is configured from channel 1's tracking block. Its requests
 * reach the stub asynchronously, so each check first notes how many requests a path already has,
 * acts, and then waits with awaitOnMain for the next request before reading its query parameters.
 * Heartbeat timers run on the main looper, whose clock the test advances with idleFor. The timer
 * test injects its own clock lambda and needs no looper.
 */
package ru.welsavia.channelone.tv1player

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker
import ru.welsavia.channelone.tv1player.tracker.internal.TrackerTimerStateChanger
import ru.welsavia.channelone.tv1player.tracker.internal.TrackerTimerStateChanger.State
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper
import stubserver.StubServer

/** P12: statistics events and heartbeats sent to the URLs of the remote config, macros filled. */
@RunWith(RobolectricTestRunner::class)
class StatisticTrackerTest {

    /**
     * This runs for each test instance, before any test body.
     */
    init {
        startPlayerSdk()
    }

    private fun newTracker() = ValvoroStatisticTracker(TrackingConfigMapper.mapConfigToInfo(loadConfiguration(1).tracking))

    /**
     * The stub keeps requests from earlier tests, so after is the count seen before the action,
     * and the request at that index is the first one the action produced.
     */
    private fun awaitRequest(path: String, after: Int): StubServer.Request {
        awaitOnMain { requestsTo(path).size > after }
        return requestsTo(path)[after]
    }

    @Test
    fun eventsAndHeartbeatsCarryTheSessionTheAppAndTheTimes() {
        val tracker = newTracker()
        val events = requestsTo("/stat/event").size
        tracker.playerInitComplete()
        val init = awaitRequest("/stat/event", events)
        assertEquals("player_init_complete", init.param("name"))
        assertEquals(RuntimeEnvironment.getApplication().packageName, init.param("app"))
        assertEquals(TrackerSettings.getUserId(), init.param("uid"))
        assertEquals("Android", init.param("os"))
        assertEquals("", init.param("vendor"))
        // The session id is taken from the first event, and every later event and heartbeat must
        // carry the same one.
        val sid = init.param("sid")

        tracker.mainContentError("LS error", null, "3F9A1C", ErrorCodeType.LS)
        val error = awaitRequest("/stat/event", events + 1)
        // The ErrorCodeType.LS error is sent as code 7, with the id and title passed through
        // unchanged.
        assertEquals(listOf("main_content_error", sid, "7", "3F9A1C", "LS error"),
            listOf("name", "sid", "code", "id", "title").map { error.param(it) })

        val heartbeats = HeartbeatTracker(tracker)
        val beats = requestsTo("/stat/heartbeat").size
        val tns = requestsTo("/stat/tns").size
        tracker.setOnPipMode(true)
        tracker.setStreamFormat("HLS")
        heartbeats.startHeartbeat()
        heartbeats.startHeartbeatTns()
        // A second startHeartbeat must not add a second timer, because the count check below
        // expects one beat per 30 s period.
        heartbeats.startHeartbeat()
        // 30 s of looper time is one heartbeat period, matching the config's 30000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val beat = awaitRequest("/stat/heartbeat", beats)
        // The PiP flag is sent as "1", and the format is the one set before the heartbeats
        // started.
        assertEquals(listOf(sid, "1", "HLS"), listOf("sid", "pip", "format").map { beat.param(it) })
        heartbeats.sendSingleHeartbeatTns()
        awaitRequest("/stat/tns", tns)
        assertEquals("3", requestsTo("/stat/tns")[tns].param("dvtp"))

        // one beat per period, none after stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        heartbeats.stopHeartbeats()
        // After the stop, 120 s of looper time would allow four more beats, and none may arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        // Sending happens off the main thread, so a real-time pause lets any stray request reach
        // the stub before counting.
        Thread.sleep(500)
        // Two heartbeats come from the two 30 s idles. The two TNS beats are the single one plus
        // one periodic beat after 60 s in total at the 60000 ms period.
        assertEquals(beats + 2, requestsTo("/stat/heartbeat").size)
        assertEquals(tns + 2, requestsTo("/stat/tns").size)

        // After releaseTracker, blackoutStart sends nothing, so the event count stays at the two
        // sent before.
        tracker.releaseTracker()
        tracker.blackoutStart()
        Thread.sleep(500)
        assertEquals(events + 2, requestsTo("/stat/event").size)
    }

    @Test
    fun timerAddsUpEachStateAndResumesTheInterruptedOne() {
        var now = 0L
        // The clock is a lambda over now, so each assignment moves time forward without any
        // waiting.
        val timer = TrackerTimerStateChanger { now }
        now = 1000
        timer.onPreparing()
        now = 3000
        timer.onMainContentStarted()
        now = 8000
        timer.onBuffering(true)
        now = 11000
        timer.onBuffering(false)
        now = 12000
        timer.onGoToBackground()
        now = 20000
        // onResume returns to MAIN_CONTENT, the state that going to the background interrupted, so
        // 20000 to 22500 counts as main content.
        timer.onResume()
        now = 22500
        timer.onBuffering(true)
        timer.onBuffering(true)

        // main content 5 s + 1 s + 2.5 s, counted in whole seconds
        assertEquals(listOf(1L, 2L, 8L, 3L, 8L, 0L),
            listOf(State.INIT, State.PREPARING, State.MAIN_CONTENT, State.BUFFERING, State.BACKGROUND, State.PAUSED)
                .map { timer.secondsIn(it) })
        // The bufferings counted are the one starting at 8000 and the one at 22500. The repeated
        // onBuffering(true) at the same moment adds none, and BUFFERING's 3 s runs from 8000 to
        // 11000.
        assertEquals(2, timer.bufferingCount)
    }
}
