/*
 * Computes a creative's skip info from its skip offset, accepting only percentage and time
 * formats. A parsed offset gives an enabled skip at that many milliseconds. A missing or
 * unparsable offset gives a disabled skip set to the creative's duration.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.SkipInfo;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.SkipOffset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class SkipOffsetResolver {

    /**
     * start and end are left out, so those keywords fall through to the time parser, fail to
     * parse, and give a disabled skip.
     */
    private static final Set<SkipOffsetType> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
            SkipOffsetType.PERCENTAGE,
            SkipOffsetType.TIME
    ));

    @NonNull
    private final SkipOffsetValueParser parser;

    SkipOffsetResolver() {
        parser = new SkipOffsetValueParser(SUPPORTED_TYPES);
    }

    @NonNull
    final SkipInfo resolveSkipOffset(@NonNull final Creative creative) {
        final int durationMillis = creative.getDurationMillis();
        final SkipOffset skipOffset = creative.getSkipOffset();
        if (skipOffset != null) {
            final String rawValue = skipOffset.getRawValue();
            final Long skipOffsetMillis =
                    parser.parseSkipOffset(rawValue, durationMillis);
            if (skipOffsetMillis != null) {
                return new SkipInfo(true, skipOffsetMillis);
            }
            return new SkipInfo(false, durationMillis);
        }
        return new SkipInfo(false, durationMillis);
    }
}
