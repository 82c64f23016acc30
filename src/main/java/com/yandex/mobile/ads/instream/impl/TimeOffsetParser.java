/*
 * Reads an HH:mm:ss offset as milliseconds.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeOffsetParser {

    @Nullable
    public static Long parseTimeOffset(@NonNull final String value) {
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            final long timeInMillis = dateFormat.parse("00:00:00").getTime();
            // Both values are parsed by the same formatter in the same time zone, so the zone
            // offset cancels out. For example, 00:01:05 gives 65000.
            return dateFormat.parse(value).getTime() - timeInMillis;
        } catch (final ParseException e) {
            // Unparsable values yield null
        }
        return null;
    }
}
