package ru.welsavia.admodule;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The ads of one slot (a pre-, mid-, pause- or post-roll), one VAST URL each, played in turn. The
 * manager loads an ad's VAST (following wrappers) when its turn comes, sends the tracking events
 * its Ad's state asks for, and moves on to the next ad when one is closed, fails or is clicked
 * away. Its listener hears, on the main thread, when an ad is ready and when none is left.
 */
public class AdManager {

    private static final int MAX_WRAPPERS = 5;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Callback IGNORE_ANSWER = new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            response.close();
        }
    };

    private final List<Ad> ads = new ArrayList<>();
    private final String userAgent;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private int currentIndex = -1;
    private boolean released;

    /**
     * @param placementType one of Ad's AD_PLACEMENT_TYPE_* codes
     */
    public AdManager(int placementType, @NonNull List<String> vastUrls, String userAgent, @NonNull Listener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
        for (String url : vastUrls) {
            ads.add(Ad.newEmptyAd(placementType, url, this, ads.size() + 1));
        }
    }

    /**
     * Loads the first ad.
     */
    public void start() {
        loadNext();
    }

    public int getAdsCount() {
        return ads.size();
    }

    /**
     * @return the number of the current ad, from 0
     */
    public int getCurrentAdNumber() {
        return currentIndex;
    }

    @Nullable
    public Ad getCurrentAd() {
        return currentIndex >= 0 && currentIndex < ads.size() ? ads.get(currentIndex) : null;
    }

    /**
     * Nothing is loaded or reported any more; tracking requests already asked for still go out.
     */
    public void release() {
        released = true;
        loader.shutdownNow();
    }

    void track(Ad ad, String trackingType) {
        if (ad.getInfo() instanceof VideoAdInfo) {
            send(((VideoAdInfo) ad.getInfo()).getTrackingUrls(trackingType));
        }
    }

    void trackCloseAndLoadNextAd(Ad ad, String trackingType) {
        track(ad, trackingType);
        loadNext();
    }

    void trackAdClickAndTryLoadNextAd(boolean tryLoadNext) {
        Ad ad = getCurrentAd();
        if (ad == null || !(ad.getInfo() instanceof VideoAdInfo)) return;
        VideoAdInfo info = (VideoAdInfo) ad.getInfo();
        send(info.getClickTrackingUrls());
        listener.onAdClickThrough(ad, info.getClickThroughUrl());
        if (tryLoadNext) {
            loadNext();
        }
    }

    void onAdError(Ad ad) {
        if (ad.getInfo() instanceof VideoAdInfo) {
            send(((VideoAdInfo) ad.getInfo()).getErrorUrls());
        }
        listener.onAdFailed(ad);
        loadNext();
    }

    private void loadNext() {
        if (released) return;
        currentIndex++;
        if (currentIndex >= ads.size()) {
            mainHandler.post(() -> {
                if (!released) listener.onAdsFinished();
            });
            return;
        }
        Ad ad = ads.get(currentIndex);
        loader.execute(() -> {
            VideoAdInfo info = load(ad.getUrl());
            mainHandler.post(() -> {
                if (released) return;
                if (info == null) {
                    listener.onAdFailed(ad);
                    loadNext();
                } else {
                    ad.setInfo(info).onLoaded();
                    listener.onAdLoaded(ad);
                }
            });
        });
    }

    /**
     * @return null when the VAST cannot be had or holds no playable ad
     */
    @Nullable
    private VideoAdInfo load(String url) {
        VideoAdInfo.Parser parser = new VideoAdInfo.Parser();
        try {
            String next = url;
            for (int depth = 0; next != null && depth < MAX_WRAPPERS; depth++) {
                try (Response response = CLIENT.newCall(request(next)).execute()) {
                    if (!response.isSuccessful() || response.body() == null) return null;
                    next = parser.parse(response.body().string());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return parser.build();
    }

    private Request request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (userAgent != null && !userAgent.isEmpty()) {
            builder.header("User-Agent", userAgent);
        }
        return builder.build();
    }

    private void send(List<String> urls) {
        for (String url : urls) {
            try {
                CLIENT.newCall(request(url)).enqueue(IGNORE_ANSWER);
            } catch (IllegalArgumentException e) {
                // not an http(s) URL
            }
        }
    }

    public interface Listener {

        /**
         * The ad's VAST is loaded and its load-time tracking sent: it can play.
         */
        void onAdLoaded(Ad ad);

        /**
         * @param url the advertiser's page, null when the ad names none
         */
        void onAdClickThrough(Ad ad, @Nullable String url);

        /**
         * The ad could not be loaded or played; the next one is loaded.
         */
        void onAdFailed(Ad ad);

        /**
         * Every ad of the slot has been played, skipped, closed or has failed.
         */
        void onAdsFinished();
    }
}
