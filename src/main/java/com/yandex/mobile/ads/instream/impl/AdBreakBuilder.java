/*
 * Turns a flat list of ad breaks into a schedule. Midrolls get a millisecond offset resolved
 * through the content player and are sorted by it, while the first preroll and first postroll are
 * picked out as they are. Only midrolls whose offset resolves are kept, and the resulting
 * AdBreakSchedule is what the state store and break selectors read.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.ContentPlayer;
import com.yandex.mobile.ads.instream.model.AdBreakSchedule;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.TimedAdBreak;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdBreakBuilder {

    /**
     * Built from the content player given to the constructor and used to turn each midroll's time
     * offset into milliseconds.
     */
    @NonNull
    private final TimeOffsetResolver timeOffsetResolver;

    public AdBreakBuilder(@NonNull final ContentPlayer player) {
        this.timeOffsetResolver = new TimeOffsetResolver(player);
    }

    @NonNull
    public final AdBreakSchedule buildPlaybackSet(@NonNull final List<InstreamAdBreak> adBreaks) {
        final List<TimedAdBreak> contentAdBreaks = new ArrayList<>();

        final List<InstreamAdBreak> filteredAdBreaks = filterMidrolls(adBreaks);
        for (final InstreamAdBreak adBreak : filteredAdBreaks) {
            // A null result drops the break, so a midroll whose offset cannot be resolved never
            // appears in the schedule's midroll list.
            final Long offset = timeOffsetResolver.parseOffset(adBreak.getTimeOffset());

            if (offset != null) {
                contentAdBreaks.add(new TimedAdBreak(adBreak, offset));
            }
        }

        // Sorting puts midrolls in ascending offset order, which the break selectors' position
        // windows rely on. Since this list holds only midrolls, the comparator reaches its
        // position comparison unless the two entries are equal.
        Collections.sort(contentAdBreaks, new BreakComparator());

        // Preroll and postroll are searched in the unfiltered input. When several breaks share a
        // type the first one wins, and null means there is none.
        final InstreamAdBreak prerollAdBreak = findBreakByType(adBreaks, "preroll");
        final InstreamAdBreak postrollAdBreak = findBreakByType(adBreaks, "postroll");

        return new AdBreakSchedule(contentAdBreaks, prerollAdBreak, postrollAdBreak);
    }

    @NonNull
    private static List<InstreamAdBreak> filterMidrolls(@NonNull final List<InstreamAdBreak> vmapAdBreaks) {
        final List<InstreamAdBreak> midrolls = new ArrayList<>();

        for (final InstreamAdBreak adBreak : vmapAdBreaks) {
            if ("midroll".equals(adBreak.getType())) {
                midrolls.add(adBreak);
            }
        }

        return midrolls;
    }

    @Nullable
    private static InstreamAdBreak findBreakByType(@NonNull final List<InstreamAdBreak> vmapAdBreaks,
                                                            @NonNull final String type) {
        InstreamAdBreak matchingBreak = null;

        for (final InstreamAdBreak adBreak : vmapAdBreaks) {
            if (type.equals(adBreak.getType())) {
                matchingBreak = adBreak;
                break;
            }
        }

        return matchingBreak;
    }

    /**
     * Orders a preroll before everything else and a postroll after everything else, and anything
     * else by ascending position.
     */
    private final class BreakComparator implements Comparator {
        @Override
        public final int compare(final Object firstObject, final Object secondObject) {
            final TimedAdBreak firstAdBreak = (TimedAdBreak) firstObject;
            final TimedAdBreak secondAdBreak = (TimedAdBreak) secondObject;

            if (firstAdBreak.equals(secondAdBreak)) {
                return 0;
            }

            final String firstBreakType = firstAdBreak.getAdBreak().getType();
            final String secondBreakType = secondAdBreak.getAdBreak().getType();

            if (firstBreakType.equals("preroll")) {
                return -1;
            } else if (!secondBreakType.equals("preroll") && !firstBreakType.equals("postroll")) {
                if (secondBreakType.equals("postroll")) {
                    return -1;
                } else {
                    // Example: positions 30000 and 10000 return 1, which moves the 10000 ms break
                    // ahead of the other.
                    return firstAdBreak.getPosition() < secondAdBreak.getPosition() ? -1 : 1;
                }
            } else {
                return 1;
            }
        }
    }

}
