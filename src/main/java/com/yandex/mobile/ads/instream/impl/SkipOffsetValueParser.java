/*
 * Parses a skip offset string into milliseconds, trying only the formats in the allowed set, in
 * the order start, end, percentage, time.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public final class SkipOffsetValueParser {

    @NonNull
    private final PercentageParser percentageParser;
    @NonNull
    private final TimeOffsetParser timeParser;
    @NonNull
    private final Set<SkipOffsetType> allowedTypes;

    public SkipOffsetValueParser(@NonNull final Set<SkipOffsetType> allowedTypes) {
        this.allowedTypes = allowedTypes;
        percentageParser = new PercentageParser();
        timeParser = new TimeOffsetParser();
    }

    @Nullable
    public final Long parseSkipOffset(@NonNull final String value, final long duration) {
        // The first allowed branch that matches decides the result. Text ending in % never falls
        // back to the time parser, even when the percentage fails to parse. With no branch
        // matching, the result is null.
        if (supports(SkipOffsetType.START) && "start".equals(value)) {
            return 0L;
        } else if (supports(SkipOffsetType.END) && "end".equals(value)) {
            return duration;
        } else if (supports(SkipOffsetType.PERCENTAGE) && value.endsWith("%")) {
            return PercentageParser.parsePercentOffset(value, duration);
        } else if (supports(SkipOffsetType.TIME)) {
            return TimeOffsetParser.parseTimeOffset(value);
        }
        return null;
    }

    private boolean supports(@NonNull final SkipOffsetType type) {
        return allowedTypes.contains(type);
    }
}
