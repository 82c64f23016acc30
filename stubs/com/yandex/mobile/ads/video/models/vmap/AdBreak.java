package com.yandex.mobile.ads.video.models.vmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): one VMAP AdBreak, its
 * breakId, timeOffset, the VAST tag of its AdSource and its tracking URLs by event (breakStart,
 * breakEnd, error).
 */
public final class AdBreak {

    @Nullable
    private final String breakId;
    @NonNull
    private final TimeOffset timeOffset;
    @Nullable
    private final String adTagUri;
    @NonNull
    private final Map<String, List<String>> trackingEvents;

    public AdBreak(@Nullable final String breakId, @NonNull final TimeOffset timeOffset,
                   @Nullable final String adTagUri, @NonNull final Map<String, List<String>> trackingEvents) {
        this.breakId = breakId;
        this.timeOffset = timeOffset;
        this.adTagUri = adTagUri;
        this.trackingEvents = trackingEvents;
    }

    @Nullable
    public String getBreakId() {
        return breakId;
    }

    @NonNull
    public TimeOffset getTimeOffset() {
        return timeOffset;
    }

    @Nullable
    public String getAdTagUri() {
        return adTagUri;
    }

    @NonNull
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }
}
