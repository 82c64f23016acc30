/*
 * Wires up one AdDisplayController per schedule, giving it a new PositionPoller for the factory's
 * content player and two selectors over the given schedule. Both selectors share the factory's
 * PlayerStateStore, so a state set there changes what either selector returns.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.ContentPlayer;
import com.yandex.mobile.ads.instream.model.AdBreakSchedule;

public final class AdDisplayFactory {

    @NonNull
    private final ContentPlayer player;
    @NonNull
    private final PlayerStateStore stateTracker;

    public AdDisplayFactory(@NonNull final ContentPlayer player,
                                    @NonNull final PlayerStateStore stateTracker) {
        this.player = player;
        this.stateTracker = stateTracker;
    }

    @NonNull
    public final AdDisplayController createController(@NonNull final AdBreakSchedule playbackSet,
                                                        @NonNull final CompletionListener listener) {
        // A fresh poller for each controller keeps each controller's start and stop independent of
        // the others.
        PositionPoller poller = new PositionPoller(player);
        DefaultBreakSelector defaultSelector = new DefaultBreakSelector(playbackSet, stateTracker);
        PreparedBreakSelector preparedSelector
                = new PreparedBreakSelector(playbackSet, stateTracker);
        return new AdDisplayController(poller, defaultSelector, preparedSelector, listener);
    }

}
