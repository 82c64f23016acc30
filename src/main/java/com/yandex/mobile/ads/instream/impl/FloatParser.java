/*
 * Parses text with Float.valueOf and returns null, instead of throwing, when the text is not a
 * valid number.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FloatParser {

    @Nullable
    public static Float parseFloat(@NonNull final String str) {
        try {
            return Float.valueOf(str);
        } catch (NumberFormatException e) {
            // Unparsable values yield null
        }
        return null;
    }
}
