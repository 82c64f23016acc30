/*
 * Builds the visibility coordinator for each ad. Every call creates a new impression tracker,
 * creative-view tracker and playback toggler. The one VisibilityChecker made in the constructor is
 * shared by every coordinator from this factory, and each toggler controls the factory's ad
 * player.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdPlayer;
import com.yandex.mobile.ads.instream.model.InstreamAdData;

final class TrackingFactory {

    @NonNull
    private final AdPlayer player;
    @NonNull
    private final VisibilityChecker visibilityChecker;

    TrackingFactory(@NonNull final AdPlayer player,
                             @NonNull final AdBreakLoader adBreakLoader) {
        this.player = player;
        // It keeps no per-ad state, and each check reads the loader's current ad view.
        this.visibilityChecker = new VisibilityChecker(adBreakLoader);
    }

    @NonNull
    final AdVisibilityCoordinator createCoordinator(@NonNull final Context context,
                                                                   @NonNull final InstreamAdData instreamAd) {
        ImpressionTracker impressionTracker = new ImpressionTracker(context, instreamAd);
        CreativeViewTracker creativeViewTracker = new CreativeViewTracker(context, instreamAd);
        PlaybackToggler pauseResumeController = new PlaybackToggler(player);
        return new AdVisibilityCoordinator(visibilityChecker, impressionTracker, creativeViewTracker, pauseResumeController);
    }

}
