package com.yandex.mobile.ads.video;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): why an ad request
 * failed.
 */
public final class VideoAdError {

    @NonNull
    private final String description;

    private VideoAdError(@NonNull final String description) {
        this.description = description;
    }

    @NonNull
    public static VideoAdError createInternalError(@NonNull final String description) {
        return new VideoAdError(description);
    }

    @NonNull
    public String getDescription() {
        return description;
    }
}
