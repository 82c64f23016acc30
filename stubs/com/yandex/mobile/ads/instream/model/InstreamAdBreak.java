package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.video.models.vmap.TimeOffset;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): a loaded ad break, its type
 * (preroll, midroll, postroll), its ad and the VMAP break it was loaded for.
 */
public final class InstreamAdBreak extends b implements AdBreak {

    @NonNull
    private final InstreamAdData adInfo;
    @NonNull
    private final String type;
    @NonNull
    private final com.yandex.mobile.ads.video.models.vmap.AdBreak vmapAdBreak;

    public InstreamAdBreak(@NonNull final InstreamAdData adInfo, @NonNull final String type,
                           @NonNull final com.yandex.mobile.ads.video.models.vmap.AdBreak vmapAdBreak) {
        this.adInfo = adInfo;
        this.type = type;
        this.vmapAdBreak = vmapAdBreak;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public TimeOffset getTimeOffset() {
        return vmapAdBreak.getTimeOffset();
    }

    @NonNull
    @Override
    public InstreamAdData getAdInfo() {
        return adInfo;
    }

    @NonNull
    @Override
    public com.yandex.mobile.ads.video.models.vmap.AdBreak getTrackingInfo() {
        return vmapAdBreak;
    }

    @NonNull
    @Override
    public InstreamAdData a() {
        return adInfo;
    }

    @NonNull
    @Override
    public com.yandex.mobile.ads.video.models.vmap.AdBreak c() {
        return vmapAdBreak;
    }
}
