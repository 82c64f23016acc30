package com.yandex.mobile.ads.instream;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;

import java.util.List;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): what InstreamAdLoader loaded, the
 * ad breaks of the ad server's VMAP that have an ad.
 */
public final class InstreamAd implements AdBreakProvider {

    @NonNull
    private final List<InstreamAdBreak> adBreaks;

    InstreamAd(@NonNull final List<InstreamAdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }

    @NonNull
    @Override
    public List<InstreamAdBreak> getAdBreaks() {
        return adBreaks;
    }
}
