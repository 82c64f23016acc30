/*
 * Sends a single creativeView event the first time it is told the ad view is visible.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.tracking.Tracker;

final class CreativeViewTracker {

    @NonNull
    private final Tracker tracker;
    @NonNull
    private final Creative creative;
    /**
     * Set once and never reset, so later visible updates are ignored for this instance and each ad
     * needs its own tracker.
     */
    private boolean viewed;

    CreativeViewTracker(@NonNull final Context context, @NonNull final InstreamAdData instreamAd) {
        this.creative = instreamAd.getCreative();
        this.tracker = new Tracker(context);
    }

    public final void updateVisibility(final boolean visible) {
        if (viewed || !visible) {
            return;
        }
        viewed = true;
        tracker.trackCreativeEvent(creative, "creativeView");
    }

}
