package com.yandex.mobile.ads.video.models.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): one VAST ad, with the
 * pixels of the wrappers it came through merged in: its AdSystem, AdTitle, Description, linear
 * creatives and tracking URLs by event (impression, error).
 */
public final class VideoAd {

    @Nullable
    private final String adSystem;
    @Nullable
    private final String adTitle;
    @Nullable
    private final String description;
    @NonNull
    private final List<Creative> creatives;
    @NonNull
    private final Map<String, List<String>> trackingEvents;

    public VideoAd(@Nullable final String adSystem, @Nullable final String adTitle,
                   @Nullable final String description, @NonNull final List<Creative> creatives,
                   @NonNull final Map<String, List<String>> trackingEvents) {
        this.adSystem = adSystem;
        this.adTitle = adTitle;
        this.description = description;
        this.creatives = creatives;
        this.trackingEvents = trackingEvents;
    }

    @Nullable
    public String getAdSystem() {
        return adSystem;
    }

    @Nullable
    public String getAdTitle() {
        return adTitle;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public List<Creative> getCreatives() {
        return creatives;
    }

    @NonNull
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }
}
