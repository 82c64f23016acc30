package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): a midroll and its position in the
 * content (ms).
 */
public final class TimedAdBreak {

    @NonNull
    private final InstreamAdBreak adBreak;
    private final long position;

    public TimedAdBreak(@NonNull final InstreamAdBreak adBreak, final long position) {
        this.adBreak = adBreak;
        this.position = position;
    }

    @NonNull
    public InstreamAdBreak getAdBreak() {
        return adBreak;
    }

    public long getPosition() {
        return position;
    }
}
