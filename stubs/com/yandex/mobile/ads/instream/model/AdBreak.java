package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): an ad break as the player
 * plays it: its ad and the VMAP break whose pixels it fires.
 */
public interface AdBreak {

    @NonNull
    InstreamAdData getAdInfo();

    @NonNull
    com.yandex.mobile.ads.video.models.vmap.AdBreak getTrackingInfo();
}
