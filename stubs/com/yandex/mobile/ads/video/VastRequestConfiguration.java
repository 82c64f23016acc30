package com.yandex.mobile.ads.video;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.video.models.vmap.AdBreak;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the VAST request for
 * one VMAP ad break.
 */
public final class VastRequestConfiguration {

    @NonNull
    private final AdBreak adBreak;

    private VastRequestConfiguration(@NonNull final AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    @NonNull
    public AdBreak getAdBreak() {
        return adBreak;
    }

    public static final class Builder {

        @NonNull
        private final AdBreak adBreak;

        public Builder(@NonNull final AdBreak adBreak) {
            this.adBreak = adBreak;
        }

        @NonNull
        public VastRequestConfiguration build() {
            return new VastRequestConfiguration(adBreak);
        }
    }
}
