package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import android.os.Looper

/**
 * Sends the main and the TNS heartbeat, each every period the tracking config gives, on the main
 * thread. Without a statistic tracker, or with a period of 0, nothing is sent.
 */
class HeartbeatTracker @JvmOverloads constructor(
    private val tracker: ValvoroStatisticTracker? = null
) {
    private val handler = Handler(Looper.getMainLooper())

    private val heartbeat = Beat(tracker?.heartbeatPeriodMs ?: 0) { tracker?.heartbeat() }
    private val heartbeatTns = Beat(tracker?.heartbeatTnsPeriodMs ?: 0) { tracker?.heartbeatTns() }

    fun startHeartbeat() = heartbeat.start()

    fun stopHeartbeat() = heartbeat.stop()

    fun startHeartbeatTns() = heartbeatTns.start()

    fun stopHeartbeatTns() = heartbeatTns.stop()

    fun stopHeartbeats() {
        heartbeat.stop()
        heartbeatTns.stop()
    }

    fun sendSingleHeartbeatTns() {
        tracker?.heartbeatTns()
    }

    /**
     * The first beat goes one period after start; starting a running beat changes nothing.
     */
    private inner class Beat(private val periodMs: Long, private val send: () -> Unit) : Runnable {
        private var isRunning = false

        override fun run() {
            send()
            handler.postDelayed(this, periodMs)
        }

        fun start() {
            if (isRunning || periodMs <= 0 || tracker == null) return
            isRunning = true
            handler.postDelayed(this, periodMs)
        }

        fun stop() {
            isRunning = false
            handler.removeCallbacks(this)
        }
    }
}
