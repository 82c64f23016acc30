package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): an in-stream ad break under
 * the SDK's obfuscated name, as read by code that knows it so: a() the ad, c() the VMAP break.
 * InstreamAdBreak is the one kind there is.
 */
public abstract class b {

    @NonNull
    public abstract InstreamAdData a();

    @NonNull
    public abstract com.yandex.mobile.ads.video.models.vmap.AdBreak c();
}
