package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.AdBreak;
import com.yandex.mobile.ads.instream.model.AdBreakSchedule;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.TimedAdBreak;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a state per break; every scheduled break starts as DEFAULT, and breaks outside the
 * schedule read as UNKNOWN.
 */
public final class PlayerStateStore {

    @NonNull
    private final Map<AdBreak, PlayerState2> states;

    public PlayerStateStore(@NonNull final AdBreakSchedule playbackSet) {
        this.states = createStateMap(playbackSet);
    }

    @NonNull
    public final PlayerState2 getState(@NonNull final AdBreak adBreak) {
        final PlayerState2 state = states.get(adBreak);
        // Never returns null; a break with no entry reads as UNKNOWN until it is set.
        return state != null ? state : PlayerState2.UNKNOWN;
    }

    public final void setState(@NonNull final AdBreak adBreak, @NonNull final PlayerState2 state) {
        // Only one break may be preparing or prepared at a time.
        if (state == PlayerState2.PREPARING) {
            // put() on keys that already exist only replaces values, so this loop does not throw
            // ConcurrentModificationException.
            for (final AdBreak key : states.keySet()) {
                final PlayerState2 breakState = states.get(key);
                if (PlayerState2.PREPARING.equals(breakState)
                        || PlayerState2.PREPARED.equals(breakState)) {
                    states.put(key, PlayerState2.DEFAULT);
                }
            }
        }
        // Runs after the reset, so the break being set keeps PREPARING even if it was preparing or
        // prepared before; a break outside the schedule gets a new entry.
        states.put(adBreak, state);
    }

    @NonNull
    private static Map<AdBreak, PlayerState2> createStateMap(@NonNull final AdBreakSchedule playbackSet) {
        final Map<AdBreak, PlayerState2> states = new HashMap<>();
        // Entries are keyed by AdBreak equality, so equal breaks share one state.
        for (final TimedAdBreak contentBreak : playbackSet.getMidrolls()) {
            states.put(contentBreak.getAdBreak(), PlayerState2.DEFAULT);
        }
        final InstreamAdBreak preBreak = playbackSet.getPreroll();
        if (preBreak != null) {
            states.put(preBreak, PlayerState2.DEFAULT);
        }
        final InstreamAdBreak postBreak = playbackSet.getPostroll();
        if (postBreak != null) {
            states.put(postBreak, PlayerState2.DEFAULT);
        }
        return states;
    }

}
