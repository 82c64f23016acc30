/*
 * Creates one AdProgressSession per ad by pairing a new QuartileTracker with a coordinator from
 * the shared TrackingFactory, so each session starts with fresh quartile, impression and
 * creative-view state. The same ad player backs both the progress polling and the pause and resume
 * control.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdPlayer;
import com.yandex.mobile.ads.instream.model.InstreamAdData;

public final class TrackingSessionFactory {

    @NonNull
    private final AdPlayer player;
    @NonNull
    private final TrackingFactory trackingFactory;

    public TrackingSessionFactory(@NonNull final AdPlayer player,
                                       @NonNull final AdBreakLoader adBreakLoader) {
        this.player = player;
        this.trackingFactory = new TrackingFactory(player, adBreakLoader);
    }

    @NonNull
    public final AdProgressSession createSession(@NonNull final Context context,
                                                      @NonNull final InstreamAdData instreamAd) {
        final QuartileTracker quartileTracker = new QuartileTracker(context, instreamAd);
        final AdVisibilityCoordinator visibilityCoordinator = trackingFactory.createCoordinator(context, instreamAd);
        return new AdProgressSession(player, quartileTracker, visibilityCoordinator);
    }
}
