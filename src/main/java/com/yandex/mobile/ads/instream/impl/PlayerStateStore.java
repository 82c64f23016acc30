/*
 * Holds the state of each scheduled ad break in a map seeded with DEFAULT for every midroll, the
 * preroll and the postroll. The selectors read it through getState. Moving a break to PREPARING
 * first returns any other PREPARING or PREPARED break to DEFAULT.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.AdBreak;
import com.yandex.mobile.ads.instream.model.AdBreakSchedule;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.TimedAdBreak;

import java.util.HashMap;
import java.util.Map;

public final class PlayerStateStore {

    @NonNull
    private final Map<AdBreak, AdBreakState> states;

    public PlayerStateStore(@NonNull final AdBreakSchedule playbackSet) {
        this.states = createStateMap(playbackSet);
    }

    @NonNull
    public final AdBreakState getState(@NonNull final AdBreak adBreak) {
        final AdBreakState state = states.get(adBreak);
        // Breaks that were never registered or set report UNKNOWN instead of null.
        return state != null ? state : AdBreakState.UNKNOWN;
    }

    public final void setState(@NonNull final AdBreak adBreak, @NonNull final AdBreakState state) {
        // Only one break may be preparing or prepared at a time.
        if (state == AdBreakState.PREPARING) {
            // Replacing the value of an existing key is not a structural change to a HashMap, so
            // these puts during keySet iteration do not throw ConcurrentModificationException.
            for (final AdBreak key : states.keySet()) {
                final AdBreakState breakState = states.get(key);
                if (AdBreakState.PREPARING.equals(breakState)
                        || AdBreakState.PREPARED.equals(breakState)) {
                    states.put(key, AdBreakState.DEFAULT);
                }
            }
        }
        // Example: if A is PREPARED and B is set to PREPARING, A ends up DEFAULT and B PREPARING.
        // A break not yet in the map is added here.
        states.put(adBreak, state);
    }

    @NonNull
    private static Map<AdBreak, AdBreakState> createStateMap(@NonNull final AdBreakSchedule playbackSet) {
        final Map<AdBreak, AdBreakState> states = new HashMap<>();
        // Entries are keyed by AdBreak equality, so equal breaks share one state.
        for (final TimedAdBreak contentBreak : playbackSet.getMidrolls()) {
            states.put(contentBreak.getAdBreak(), AdBreakState.DEFAULT);
        }
        final InstreamAdBreak preBreak = playbackSet.getPreroll();
        if (preBreak != null) {
            states.put(preBreak, AdBreakState.DEFAULT);
        }
        final InstreamAdBreak postBreak = playbackSet.getPostroll();
        if (postBreak != null) {
            states.put(postBreak, AdBreakState.DEFAULT);
        }
        return states;
    }

}
