/*
 * Reads the ad view's visibility once per call and passes the same boolean to the creative-view
 * tracker, the impression tracker and the playback toggler, so all three act on one consistent
 * reading. AdProgressSession calls it on every ad progress tick.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

public final class AdVisibilityCoordinator {

    @NonNull
    private final VisibilityChecker visibilityChecker;
    @NonNull
    private final ImpressionTracker impressionTracker;
    @NonNull
    private final CreativeViewTracker creativeViewTracker;
    @NonNull
    private final PlaybackToggler pauseResumeController;

    public AdVisibilityCoordinator(@NonNull final VisibilityChecker visibilityChecker,
                                       @NonNull final ImpressionTracker impressionTracker,
                                       @NonNull final CreativeViewTracker creativeViewTracker,
                                       @NonNull final PlaybackToggler pauseResumeController) {
        this.visibilityChecker = visibilityChecker;
        this.impressionTracker = impressionTracker;
        this.creativeViewTracker = creativeViewTracker;
        this.pauseResumeController = pauseResumeController;
    }

    public final void dispatchVisibility() {
        // Reading once means the three consumers cannot see different answers if the view changes
        // during dispatch.
        boolean visible = visibilityChecker.isAdViewVisible();
        creativeViewTracker.updateVisibility(visible);
        impressionTracker.updateVisibility(visible);
        pauseResumeController.updatePlayback(visible);
    }


}
