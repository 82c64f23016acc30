/*
 * Sends the firstQuartile, midpoint and thirdQuartile creative events as playback passes 25, 50
 * and 75 percent of the duration. Pending thresholds are kept in a list and each is removed when
 * it fires, so every quartile fires at most once per tracker.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.video.tracking.Tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class QuartileTracker {

    @NonNull
    private final InstreamAdData adInfo;
    @NonNull
    private final Tracker tracker;
    @NonNull
    private final List<Quartile> pendingQuartiles;

    QuartileTracker(@NonNull final Context context,
                           @NonNull final InstreamAdData adInfo) {
        this.adInfo = adInfo;
        this.tracker = new Tracker(context);
        final List<Quartile> quartiles = new ArrayList<>();
        quartiles.add(new Quartile("firstQuartile", 0.25F));
        quartiles.add(new Quartile("midpoint", 0.5F));
        quartiles.add(new Quartile("thirdQuartile", 0.75F));
        this.pendingQuartiles = quartiles;
    }

    final void trackProgress(final long durationMs, final long positionMs) {
        final Iterator<Quartile> iterator = pendingQuartiles.iterator();
        while (iterator.hasNext()) {
            final Quartile quartile = iterator.next();
            // Example: durationMs 20000 with positionMs 10000 fires firstQuartile (5000) and
            // midpoint (10000) on the same tick, while thirdQuartile (15000) waits. With
            // durationMs 0, all three fire together.
            if ((quartile.getFraction() * durationMs) <= positionMs) {
                tracker.trackCreativeEvent(adInfo.getCreative(), quartile.getEventName());
                iterator.remove();
            }
        }
    }

}
