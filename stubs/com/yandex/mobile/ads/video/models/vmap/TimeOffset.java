package com.yandex.mobile.ads.video.models.vmap;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): a VMAP timeOffset as
 * written ("start", "end", "nn%" or "hh:mm:ss[.mmm]").
 */
public final class TimeOffset {

    @NonNull
    private final String rawValue;

    public TimeOffset(@NonNull final String rawValue) {
        this.rawValue = rawValue;
    }

    @NonNull
    public String getRawValue() {
        return rawValue;
    }
}
