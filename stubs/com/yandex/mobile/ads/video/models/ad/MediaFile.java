package com.yandex.mobile.ads.video.models.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): one VAST MediaFile, its
 * URI, MIME type, size and bitrate (kbit/s, 0 when not given).
 */
public final class MediaFile {

    @NonNull
    private final String uri;
    @Nullable
    private final String mimeType;
    private final int width;
    private final int height;
    private final int bitrate;

    public MediaFile(@NonNull final String uri, @Nullable final String mimeType,
                     final int width, final int height, final int bitrate) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }
}
