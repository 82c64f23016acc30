/*
 * Reports one impression once the ad view has stayed visible for at least two seconds across
 * successive updates. Any invisible update restarts the wait.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.video.tracking.Tracker;

final class ImpressionTracker {

    private static final long VISIBILITY_DELAY_MS = 2000;

    @NonNull
    private final Tracker tracker;
    @NonNull
    private final InstreamAdData adInfo;
    /**
     * Start of the current visible streak, on the elapsedRealtime clock, which is unaffected by
     * wall-clock changes. It is null while the view is not visible.
     */
    @Nullable
    private Long visibleSince;
    private boolean impressed;

    ImpressionTracker(@NonNull final Context context, @NonNull final InstreamAdData adInfo) {
        this.adInfo = adInfo;
        this.tracker = new Tracker(context);
    }

    public final void updateVisibility(final boolean visible) {
        if (impressed) {
            return;
        }
        if (!visible) {
            visibleSince = null;
            return;
        }

        final long now = SystemClock.elapsedRealtime();
        if (visibleSince == null) {
            visibleSince = now;
        } else if ((now - visibleSince) >= VISIBILITY_DELAY_MS) {
            impressed = true;
            tracker.trackAdEvent(adInfo.getVideoAd(), "impression");
        }
    }

}
