/*
 * Sends the creative's playback lifecycle events (start, pause, resume and complete) through a
 * Tracker, with each method mapped to one fixed event name. It keeps no state, so every call sends
 * its event again, and avoiding duplicates is up to the caller.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.tracking.Tracker;

public final class CreativeEventTracker {

    @NonNull
    private final Creative creative;
    @NonNull
    private final Tracker tracker;

    public CreativeEventTracker(@NonNull final Context context,
                                @NonNull final InstreamAdData instreamAd) {
        this.creative = instreamAd.getCreative();
        this.tracker = new Tracker(context);
    }

    public final void trackStart() {
        tracker.trackCreativeEvent(this.creative, "start");
    }

    public final void trackPause() {
        tracker.trackCreativeEvent(this.creative, "pause");
    }

    public final void trackResume() {
        tracker.trackCreativeEvent(this.creative, "resume");
    }

    public final void trackComplete() {
        tracker.trackCreativeEvent(this.creative, "complete");
    }

}
