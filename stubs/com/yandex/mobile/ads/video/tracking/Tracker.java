/*
 * Sends each URL listed under an event as a background GET through one OkHttp client, dropping
 * failures and answers.
 */
package com.yandex.mobile.ads.video.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): fires the tracking
 * URLs of an event (HTTP GET, in the background, answers ignored).
 */
public final class Tracker {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Tracker(@NonNull final Context context) {
    }

    public void trackCreativeEvent(@NonNull final Creative creative, @NonNull final String event) {
        track(creative.getTrackingEvents(), event);
    }

    public void trackAdEvent(@NonNull final VideoAd videoAd, @NonNull final String event) {
        track(videoAd.getTrackingEvents(), event);
    }

    public void trackAdBreakEvent(@NonNull final AdBreak adBreak, @NonNull final String event) {
        track(adBreak.getTrackingEvents(), event);
    }

    private static void track(@NonNull final Map<String, List<String>> events, @NonNull final String event) {
        final List<String> urls = events.get(event);
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            final Request request;
            try {
                // An unparsable URL throws IllegalArgumentException in OkHttp; skipping it still
                // fires the event's later URLs.
                request = new Request.Builder().url(url).build();
            } catch (IllegalArgumentException e) {
                continue;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    response.close();
                }
            });
        }
    }
}
