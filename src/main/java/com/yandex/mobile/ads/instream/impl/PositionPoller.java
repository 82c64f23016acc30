/*
 * Polls the content player's position every 200 ms on the main thread and hands each reading to
 * the current listener. start posts a task that reposts itself, and stop removes every pending
 * message from the handler, which ends the loop.
 */
package com.yandex.mobile.ads.instream.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.ContentPlayer;

public final class PositionPoller {

    private static final long POLLING_INTERVAL_MS = 200L;

    @NonNull
    private final ContentPlayer player;

    @Nullable
    private PositionListener listener;

    @NonNull
    private final Handler handler;
    private boolean running;

    public PositionPoller(@NonNull final ContentPlayer player) {
        this.player = player;
        // Bound to the main looper, so player reads and listener callbacks run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void setListener(@Nullable final PositionListener listener) {
        this.listener = listener;
    }

    public final void start() {
        if (!running) {
            running = true;
            handler.post(new PositionTask());
        }
    }

    public final void stop() {
        if (running) {
            handler.removeCallbacksAndMessages(null);
            running = false;
        }
    }

    private final class PositionTask implements Runnable {
        @Override
        public final void run() {
            long position = player.getContentPosition();
            // The listener is read on each tick, so clearing it silences callbacks without
            // stopping the loop.
            if (listener != null) {
                listener.onPositionChanged(position);
            }
            handler.postDelayed(this, POLLING_INTERVAL_MS);
        }
    }

}
