package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the ad of a break: its VAST ad,
 * the creative that plays and the media file chosen for it. b() and c() are the SDK's obfuscated
 * names for the ad and the media file.
 */
public final class InstreamAdData {

    @NonNull
    private final Creative creative;
    @NonNull
    private final VideoAd videoAd;
    @NonNull
    private final MediaFile mediaFile;

    public InstreamAdData(@NonNull final Creative creative, @NonNull final VideoAd videoAd,
                          @NonNull final MediaFile mediaFile) {
        this.creative = creative;
        this.videoAd = videoAd;
        this.mediaFile = mediaFile;
    }

    @NonNull
    public Creative getCreative() {
        return creative;
    }

    @NonNull
    public VideoAd getVideoAd() {
        return videoAd;
    }

    @NonNull
    public MediaFile getMediaFile() {
        return mediaFile;
    }

    @NonNull
    public VideoAd b() {
        return videoAd;
    }

    @NonNull
    public MediaFile c() {
        return mediaFile;
    }
}
