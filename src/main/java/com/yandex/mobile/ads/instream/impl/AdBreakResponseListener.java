/*
 * Adapts a raw VAST response for one ad break into an InstreamAdBreak result. On success the list
 * of video ads goes to AdBreakFactory, which combines it with the break; a null from the factory
 * becomes an internal error. Request failures pass straight to the wrapped listener, so the caller
 * gets one success or one failure for each response.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.List;

public final class AdBreakResponseListener implements RequestListener {

    @NonNull
    private final AdBreak adBreak;

    @NonNull
    private final RequestListener<InstreamAdBreak> listener;

    @NonNull
    private final AdBreakFactory adBreakFactory;

    @Override
    public final void onSuccess(@NonNull final Object result) {
        // The result is expected to be a list of VideoAd; any other type fails this cast.
        final List<VideoAd> videoAds = (List<VideoAd>) result;
        final InstreamAdBreak container = adBreakFactory.createAdBreak(adBreak, videoAds);

        if (container != null) {
            listener.onSuccess(container);
        } else {
            // Turning an unusable break into a failure still reports a completion, so a batch
            // collector counts this break as finished.
            final VideoAdError internalError =
                    VideoAdError.createInternalError("Failed to parse ad break");
            listener.onFailure(internalError);
        }
    }

    @Override
    public final void onFailure(@NonNull final VideoAdError error) {
        listener.onFailure(error);
    }

    AdBreakResponseListener(@NonNull final Context context,
                            @NonNull final AdBreak adBreak,
                            @NonNull final RequestListener<InstreamAdBreak> listener) {
        this.adBreak = adBreak;
        this.listener = listener;
        // Each listener owns its own factory, built from the context given for this request.
        this.adBreakFactory = new AdBreakFactory(context);
    }

}
