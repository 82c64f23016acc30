/*
 * Sends the break-level events breakStart, breakEnd and error for one ad break through a Tracker.
 * The break is the vmap AdBreak type, not the instream model AdBreak that the state store uses.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.video.models.vmap.AdBreak;
import com.yandex.mobile.ads.video.tracking.Tracker;

public final class ProgressTracker {

    @NonNull
    private final Tracker tracker;
    @NonNull
    private final AdBreak adBreak;

    public ProgressTracker(@NonNull final Context context,
                                @NonNull final AdBreak adBreak) {
        this.adBreak = adBreak;
        this.tracker = new Tracker(context);
    }

    public final void trackStart() {
        tracker.trackAdBreakEvent(adBreak, "breakStart");
    }

    public final void trackEnd() {
        tracker.trackAdBreakEvent(adBreak, "breakEnd");
    }

    public final void trackError() {
        tracker.trackAdBreakEvent(adBreak, "error");
    }

}
