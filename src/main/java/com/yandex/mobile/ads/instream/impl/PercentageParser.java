/*
 * Converts a percent skip offset, such as 25%, into milliseconds of the given duration.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PercentageParser {

    @Nullable
    public static Long parsePercentOffset(@NonNull final String rawValue, final long duration) {
        final Float percentage = parsePercentValue(rawValue);
        if (percentage != null) {
            // Example: 25% with duration 20000 gives 25 / 100 * 20000 = 5000. The cast truncates
            // any fraction toward zero.
            return (long) ((percentage / 100.0f) * duration);
        }
        return null;
    }

    @Nullable
    private static Float parsePercentValue(@NonNull final String value) {
        try {
            final float percentage = FloatParser
                    .parseFloat(value.substring(0, value.length() - 1));
            if (0 <= percentage && percentage <= 100) {
                return percentage;
            }
        } catch (Throwable e) {
            // Unparsable values yield null
        }
        return null;
    }
}
