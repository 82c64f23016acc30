/*
 * Measures stays in each player state on an injectable clock, which defaults to the monotonic
 * elapsed-realtime clock. Each switch adds the finished stretch to its state's total. Buffering
 * and background act as interruptions that remember one state to return to. The tracker reads the
 * totals in whole seconds, along with the count of buffering starts. All mutation runs through
 * synchronized methods.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.SystemClock
import java.util.EnumMap

/**
 * Adds up the time the player spends in each state. Buffering and background interrupt the
 * current state, which goes on when they end.
 */
class TrackerTimerStateChanger(private val clock: () -> Long = { SystemClock.elapsedRealtime() }) {

    enum class State {
        INIT, PREPARING, MAIN_CONTENT, PAUSED, AD, BLACKOUT, BUFFERING, BACKGROUND, CLEAR
    }

    // Totals of finished stretches only; the running stretch is measured from stateStartMs.
    private val spentMs = EnumMap<State, Long>(State::class.java)
    private var state = State.INIT
    // Counting starts in INIT when the object is built.
    private var stateStartMs = clock()
    // Cleared by every switch, so it holds only one level. If buffering starts during background,
    // the state saved before background is lost. When buffering ends the state goes back to
    // BACKGROUND, and when background ends it goes to CLEAR.
    private var interruptedState: State? = null

    var bufferingCount = 0
        private set

    fun onPreparing() = switchTo(State.PREPARING)

    fun onMainContentStarted() = switchTo(State.MAIN_CONTENT)

    fun onPaused() = switchTo(State.PAUSED)

    fun onAdStarted() = switchTo(State.AD)

    fun onBlackoutStarted() = switchTo(State.BLACKOUT)

    fun onClear() = switchTo(State.CLEAR)

    @Synchronized
    fun onBuffering(isBufferingStarted: Boolean) {
        // Counts only a move into buffering, so repeated start reports during one buffering
        // stretch add nothing.
        if (isBufferingStarted && state != State.BUFFERING) bufferingCount++
        interrupt(State.BUFFERING, isBufferingStarted)
    }

    fun onGoToBackground() = interrupt(State.BACKGROUND, true)

    fun onResume() = interrupt(State.BACKGROUND, false)

    /**
     * Whole seconds spent in the state so far, the running stretch included.
     */
    @Synchronized
    fun secondsIn(state: State): Long {
        // For example, 2500 ms stored for PAUSED plus 1700 ms running gives 4200 / 1000 = 4.
        val running = if (this.state == state) clock() - stateStartMs else 0L
        return ((spentMs[state] ?: 0L) + running) / 1000
    }

    @Synchronized
    private fun interrupt(interruption: State, isStarted: Boolean) {
        // Starting an interruption that is already current changes nothing, and the stretch keeps
        // running.
        if (isStarted && state != interruption) {
            val current = state
            switchTo(interruption)
            // Set after switchTo because switchTo clears this field.
            interruptedState = current
        } else if (!isStarted && state == interruption) {
            // Ending an interruption that is not current, such as onResume while buffering, is
            // ignored.
            switchTo(interruptedState ?: State.CLEAR)
        }
    }

    @Synchronized
    private fun switchTo(newState: State) {
        val now = clock()
        // The outgoing state is charged up to now before the new stretch begins.
        spentMs[state] = (spentMs[state] ?: 0L) + (now - stateStartMs)
        state = newState
        stateStartMs = now
        interruptedState = null
    }
}
