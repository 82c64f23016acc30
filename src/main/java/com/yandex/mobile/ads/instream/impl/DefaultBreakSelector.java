/*
 * Finds the next midroll that the content position is heading toward and that is still in DEFAULT
 * state. It uses a window for each break that runs between neighbouring offsets, with a 200 ms
 * margin.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.AdBreakSchedule;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.TimedAdBreak;

import java.util.List;

final class DefaultBreakSelector {

    private static final long POSITION_TOLERANCE_MS = 200L;

    @NonNull
    private final AdBreakSchedule playbackSet;
    @NonNull
    private final PlayerStateStore stateTracker;

    DefaultBreakSelector(@NonNull final AdBreakSchedule playbackSet,
                                    @NonNull final PlayerStateStore stateTracker) {
        this.playbackSet = playbackSet;
        this.stateTracker = stateTracker;
    }

    @Nullable
    final InstreamAdBreak findDefaultBreak(final long positionMs) {
        // The windows assume the midrolls are in ascending offset order, as AdBreakBuilder sorts
        // them.
        List<TimedAdBreak> ads = playbackSet.getMidrolls();

        for (int i = 0; i < ads.size(); i++) {
            final InstreamAdBreak adBreak = ads.get(i).getAdBreak();

            // A break is due once the position has left the previous break's window
            // and has not yet passed this break's offset.
            final boolean isBeforeCurrentPosition =
                    i > 0 ? positionMs > ads.get(i - 1).getPosition() + POSITION_TOLERANCE_MS
                            : positionMs >= 0L;
            // Example with midrolls at 10000 and 30000: position 5000 matches the first (0 to
            // 10000), position 20000 matches the second (above 10200 up to 29800), and position
            // 29900 matches neither.
            final boolean isAfterCurrentPosition =
                    positionMs > (i > 0 ? ads.get(i).getPosition() - POSITION_TOLERANCE_MS
                            : ads.get(i).getPosition());
            final boolean isPositionMatch = isBeforeCurrentPosition && !isAfterCurrentPosition;

            final AdBreakState breakState = stateTracker.getState(adBreak);

            // Breaks in any other state, including UNKNOWN, are skipped, so the first qualifying
            // break in list order wins.
            if (isPositionMatch && AdBreakState.DEFAULT.equals(breakState)) {
                return adBreak;
            }
        }

        return null;
    }

}
