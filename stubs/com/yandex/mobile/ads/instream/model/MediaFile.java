package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the media file chosen to play an
 * ad, its URL, size and when the ad may be skipped.
 */
public final class MediaFile {

    @NonNull
    private final SkipInfo skipInfo;
    @NonNull
    private final String url;
    private final int width;
    private final int height;

    public MediaFile(@NonNull final SkipInfo skipInfo, @NonNull final String url,
                     final int width, final int height) {
        this.skipInfo = skipInfo;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @NonNull
    public SkipInfo getSkipInfo() {
        return skipInfo;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
