package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdBreakProvider;
import com.yandex.mobile.ads.instream.VideoPlayerController;
import com.yandex.mobile.ads.instream.model.AdBreakSet;

/**
 * Schedules the provider's breaks over the content once, when first asked; offsets given as a
 * share of the content or as its end are read against the content's duration at that moment.
 */
final class AdBreakSource {

    @NonNull
    private final AdBreakProvider adBreakProvider;
    @NonNull
    private final VideoPlayerController contentPlayer;
    @Nullable
    private AdBreakSet adBreakSet;

    AdBreakSource(@NonNull final AdBreakProvider adBreakProvider,
                  @NonNull final VideoPlayerController contentPlayer) {
        this.adBreakProvider = adBreakProvider;
        this.contentPlayer = contentPlayer;
    }

    @NonNull
    final AdBreakSet getAdBreakSet() {
        if (adBreakSet == null) {
            adBreakSet = new AdBreakSet(
                    new AdBreakBuilder(contentPlayer).buildPlaybackSet(adBreakProvider.getAdBreaks()));
        }
        return adBreakSet;
    }
}
