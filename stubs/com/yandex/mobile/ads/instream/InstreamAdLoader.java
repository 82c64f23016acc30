package com.yandex.mobile.ads.instream;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.impl.AdBreakBatchLoader;
import com.yandex.mobile.ads.instream.impl.VastRequester;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): loads the in-stream ad of an ad
 * page. It requests the ad service's VMAP for the page (this stand-in's own address, VMAP_URL,
 * with page_id, category_id and the parameters as query), then the VAST of every break through
 * AdBreakBatchLoader, and answers on the main thread with the breaks that have an ad, in VMAP
 * order, or with the reason for failing.
 */
public final class InstreamAdLoader {

    static final String VMAP_URL = "https://ads.example/instream/vmap";

    @NonNull
    private final VastRequester requester = new VastRequester();
    @NonNull
    private final AdBreakBatchLoader batchLoader = new AdBreakBatchLoader(requester);
    @Nullable
    private InstreamAdLoadListener listener;

    public InstreamAdLoader(@NonNull final Context context) {
    }

    public void setInstreamAdLoadListener(@Nullable final InstreamAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadInstreamAd(@NonNull final Context context,
                               @NonNull final InstreamAdRequestConfiguration configuration) {
        final HttpUrl.Builder url = HttpUrl.get(VMAP_URL).newBuilder()
                .addQueryParameter("page_id", configuration.getPageId());
        if (configuration.getCategoryId() != null) {
            url.addQueryParameter("category_id", configuration.getCategoryId());
        }
        for (final Map.Entry<String, String> parameter : configuration.getParameters().entrySet()) {
            url.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        requester.requestVmap(url.build().toString(), new RequestListener<List<AdBreak>>() {
            @Override
            public void onSuccess(@NonNull final List<AdBreak> adBreaks) {
                if (adBreaks.isEmpty()) {
                    failed("No ad breaks");
                    return;
                }
                batchLoader.loadAdBreaks(context, adBreaks, loaded -> {
                    if (loaded.isEmpty()) {
                        failed("No ads");
                        return;
                    }
                    Collections.sort(loaded, (first, second) ->
                            adBreaks.indexOf(first.getTrackingInfo()) - adBreaks.indexOf(second.getTrackingInfo()));
                    if (listener != null) {
                        listener.onInstreamAdLoaded(new InstreamAd(loaded));
                    }
                });
            }

            @Override
            public void onFailure(@NonNull final VideoAdError error) {
                failed(error.getDescription());
            }
        });
    }

    private void failed(@NonNull final String reason) {
        if (listener != null) {
            listener.onInstreamAdFailedToLoad(reason);
        }
    }
}
