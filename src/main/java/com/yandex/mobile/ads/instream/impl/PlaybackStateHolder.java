/*
 * Holds one PlaybackStatus, starting at DEFAULT, and guards every read and write with a private
 * lock so the value can be shared across threads.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

public final class PlaybackStateHolder {

    @NonNull
    private final Object lock;

    @NonNull
    private PlaybackStatus state;

    public PlaybackStateHolder() {
        lock = new Object();
        state = PlaybackStatus.DEFAULT;
    }

    @NonNull
    public final PlaybackStatus getState() {
        synchronized (lock) {
            return state;
        }
    }

    public final void setState(@NonNull final PlaybackStatus state) {
        synchronized (lock) {
            this.state = state;
        }
    }
}
