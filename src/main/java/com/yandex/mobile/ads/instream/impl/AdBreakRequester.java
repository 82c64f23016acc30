/*
 * Issues one VAST request per ad break and routes the response through AdBreakResponseListener.
 * That listener converts the returned video ads into an InstreamAdBreak before the caller's
 * listener sees the result.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VastRequestConfiguration;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

final class AdBreakRequester {

    @NonNull
    private final VastRequester requester;

    AdBreakRequester(@NonNull final VastRequester requester) {
        this.requester = requester;
    }

    final void loadAdBreak(@NonNull final Context context,
                           @NonNull final AdBreak adBreak,
                           @NonNull final RequestListener<InstreamAdBreak> listener) {
        // A fresh response listener is built on each call, which ties each request to its own ad
        // break so that separate requests do not mix results.
        final AdBreakResponseListener responseListener =
                new AdBreakResponseListener(context, adBreak, listener);

        // The request configuration is built from the ad break alone.
        final VastRequestConfiguration configuration =
                new VastRequestConfiguration.Builder(adBreak).build();

        requester.requestVast(context, configuration, responseListener);
    }

}
