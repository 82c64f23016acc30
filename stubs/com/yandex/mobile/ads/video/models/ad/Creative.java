package com.yandex.mobile.ads.video.models.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): one VAST Linear
 * creative, its duration, skipoffset, media files, click-through URL and tracking URLs by event
 * (start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume, creativeView,
 * clickTracking ...).
 */
public final class Creative {

    private final int durationMillis;
    @Nullable
    private final SkipOffset skipOffset;
    @NonNull
    private final List<MediaFile> mediaFiles;
    @Nullable
    private final String clickThroughUrl;
    @NonNull
    private final Map<String, List<String>> trackingEvents;

    public Creative(final int durationMillis, @Nullable final SkipOffset skipOffset,
                    @NonNull final List<MediaFile> mediaFiles, @Nullable final String clickThroughUrl,
                    @NonNull final Map<String, List<String>> trackingEvents) {
        this.durationMillis = durationMillis;
        this.skipOffset = skipOffset;
        this.mediaFiles = mediaFiles;
        this.clickThroughUrl = clickThroughUrl;
        this.trackingEvents = trackingEvents;
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    @Nullable
    public SkipOffset getSkipOffset() {
        return skipOffset;
    }

    @NonNull
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Nullable
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    @NonNull
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }
}
