/*
 * Polls the ad player's position and duration every 200 ms on the main thread and delivers them to
 * a ProgressListener. Polling begins at once on start and continues through a task that reposts
 * itself until stop clears the handler's queue.
 */
package com.yandex.mobile.ads.instream.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdPlayer;

final class ProgressPoller {

    private static final long POLLING_INTERVAL_MS = 200L;

    /**
     * Receives duration first and position second.
     */
    interface ProgressListener {
        void onProgress(long durationMs, long timeMs);
    }

    @NonNull
    private final AdPlayer player;

    @Nullable
    private ProgressListener listener;

    @NonNull
    private final Handler handler;
    private boolean running;

    ProgressPoller(@NonNull final AdPlayer player) {
        this.player = player;
        this.handler = new Handler(Looper.getMainLooper());
    }

    final void setListener(@Nullable final  ProgressListener listener) {
        this.listener = listener;
    }

    final void start() {
        if (!running) {
            running = true;
            handler.post(new PositionTask());
        }
    }

    final void stop() {
        if (running) {
            // Unlike PositionPoller, stop here also drops the listener, so a restart needs
            // setListener to be called again.
            listener = null;
            handler.removeCallbacksAndMessages(null);
            running = false;
        }
    }

    private final class PositionTask implements Runnable {
        @Override
        public final void run() {
            // Both values are read on every tick, so a duration that changes during playback is
            // picked up.
            long position = player.getAdPosition();
            long duration = player.getAdDuration();
            if (listener != null) {
                listener.onProgress(duration, position);
            }
            handler.postDelayed(this, POLLING_INTERVAL_MS);
        }
    }

}
