/*
 * Holds a single PlayerStatus, starting at DEFAULT, whose reads and writes are guarded by one
 * private lock so that different threads can use it.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

public final class PlayerStatusSource {

    @NonNull
    private final Object lock = new Object();
    @NonNull
    private PlayerStatus state = PlayerStatus.DEFAULT;

    @NonNull
    public final PlayerStatus getState() {
        synchronized (lock) {
            return state;
        }
    }

    public final void setState(@NonNull final PlayerStatus state) {
        synchronized (lock) {
            this.state = state;
        }
    }

}
