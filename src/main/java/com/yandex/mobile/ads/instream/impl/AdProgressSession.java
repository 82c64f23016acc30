/*
 * Drives progress tracking for a single ad. While started, a ProgressPoller on the ad player calls
 * onProgress on every poll. That call feeds duration and position to the quartile tracker and then
 * has the visibility coordinator re-check the ad view. start and stop are idempotent and attach or
 * detach this session as the poller's listener.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdPlayer;

public final class AdProgressSession implements ProgressPoller.ProgressListener {

    @NonNull
    private final QuartileTracker quartileTracker;
    @NonNull
    private final AdVisibilityCoordinator visibilityCoordinator;
    @NonNull
    private final ProgressPoller poller;
    private boolean started;

    AdProgressSession(@NonNull final AdPlayer player,
                       @NonNull final QuartileTracker quartileTracker,
                       @NonNull final AdVisibilityCoordinator visibilityCoordinator) {
        this.quartileTracker = quartileTracker;
        this.visibilityCoordinator = visibilityCoordinator;
        this.poller = new ProgressPoller(player);
    }

    public final void start() {
        if (!started) {
            started = true;
            poller.setListener(this);
            poller.start();
        }
    }

    public final void stop() {
        if (started) {
            poller.setListener(null);
            poller.stop();
            started = false;
        }
    }

    @Override
    public final void onProgress(final long durationMs, final long timeMs) {
        // Duration comes first and position second, matching the poller's callback order.
        quartileTracker.trackProgress(durationMs, timeMs);
        visibilityCoordinator.dispatchVisibility();
    }
}
