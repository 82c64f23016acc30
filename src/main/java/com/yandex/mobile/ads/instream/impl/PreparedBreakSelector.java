/*
 * Finds the midroll in PREPARED state whose offset lies within 200 ms of the content position. It
 * checks the schedule's midrolls in order and returns the first match.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.AdBreakSchedule;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.TimedAdBreak;

final class PreparedBreakSelector {

    private static final long POSITION_TOLERANCE_MS = 200L;

    @NonNull
    private final AdBreakSchedule playbackSet;
    @NonNull
    private final PlayerStateStore stateTracker;

    PreparedBreakSelector(@NonNull AdBreakSchedule playbackSet,
                                     @NonNull PlayerStateStore stateTracker) {
        this.playbackSet = playbackSet;
        this.stateTracker = stateTracker;
    }

    @Nullable
    final InstreamAdBreak findPreparedBreak(long positionMs) {
        for (final TimedAdBreak contentAdBreak : playbackSet.getMidrolls()) {
            InstreamAdBreak adBreak = contentAdBreak.getAdBreak();
            long timeOffset = contentAdBreak.getPosition();

            // The comparison is strict: for an offset of 30000, positions 29801 through 30199
            // match, while 29800 and 30200 do not.
            boolean isPositionMatch = Math.abs(timeOffset - positionMs) < POSITION_TOLERANCE_MS;
            AdBreakState breakState = stateTracker.getState(adBreak);

            // Only midrolls are checked, so a prepared preroll or postroll is not returned here.
            if (isPositionMatch && AdBreakState.PREPARED.equals(breakState)) {
                return adBreak;
            }
        }

        return null;
    }
}
