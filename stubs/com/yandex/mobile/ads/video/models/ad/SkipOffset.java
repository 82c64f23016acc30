package com.yandex.mobile.ads.video.models.ad;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): a Linear skipoffset as
 * written ("nn%" or "hh:mm:ss[.mmm]").
 */
public final class SkipOffset {

    @NonNull
    private final String rawValue;

    public SkipOffset(@NonNull final String rawValue) {
        this.rawValue = rawValue;
    }

    @NonNull
    public String getRawValue() {
        return rawValue;
    }
}
