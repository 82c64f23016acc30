/*
 * Converts a VMAP time offset into a Long by handing its raw text and the current content duration
 * to SkipOffsetValueParser. The parser is constructed with the START, END, PERCENTAGE and TIME
 * offset types as its supported set.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.DurationProvider;
import com.yandex.mobile.ads.video.models.vmap.TimeOffset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class TimeOffsetResolver {

    private static final Set<SkipOffsetType> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
            SkipOffsetType.START,
            SkipOffsetType.END,
            SkipOffsetType.PERCENTAGE,
            SkipOffsetType.TIME
    ));

    @NonNull
    private final DurationProvider durationProvider;

    @NonNull
    private final SkipOffsetValueParser offsetParser;

    public TimeOffsetResolver(@NonNull final DurationProvider durationProvider) {
        this.durationProvider = durationProvider;
        offsetParser = new SkipOffsetValueParser(SUPPORTED_TYPES);
    }

    @Nullable
    public final Long parseOffset(@NonNull final TimeOffset timeOffset) {
        final String rawValue = timeOffset.getRawValue();
        // The duration is read on each call rather than at construction, so the parser gets the
        // provider's value at the moment of parsing.
        final long duration = durationProvider.getDuration();

        // Returns whatever the parser yields, which may be null.
        return offsetParser.parseSkipOffset(rawValue, duration);
    }

}
