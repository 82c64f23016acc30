/*
 * Turns a list of parsed video ads into one InstreamAdData from the first ad and that ad's first
 * creative. MediaFileSelector picks a media file from the creative, and SkipOffsetResolver
 * computes its skip info. Both are combined with the file's URI and size into the model MediaFile.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.instream.model.SkipInfo;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

import java.util.List;

final class InstreamAdMapper {

    @NonNull
    private final MediaFileSelector mediaFileSelector;
    @NonNull
    private final SkipOffsetResolver skipOffsetResolver;

    InstreamAdMapper(@NonNull final Context context) {
        mediaFileSelector = new MediaFileSelector(context);
        skipOffsetResolver = new SkipOffsetResolver();
    }

    @Nullable
    final InstreamAdData toInstreamAd(@NonNull final List<VideoAd> videoAds) {
        // Returns null when the list is empty, when the first ad has no creatives, or when no
        // media file is selected. Later ads and creatives are not tried, even when the first one
        // fails.
        final VideoAd videoAd = videoAds.isEmpty() ? null : videoAds.get(0);
        if (videoAd != null) {
            final Creative creative =
                    videoAd.getCreatives().isEmpty() ? null : videoAd.getCreatives().get(0);
            if (creative != null) {
                final MediaFile mediaFile = mediaFileSelector.selectMediaFile(creative);
                if (mediaFile != null) {
                    final SkipInfo skipOffset =
                            skipOffsetResolver.resolveSkipOffset(creative);
                    // The fully qualified name separates the model MediaFile from the parsed
                    // MediaFile imported above; the skip info, URI, width and height are carried
                    // over.
                    return new InstreamAdData(creative, videoAd, new com.yandex.mobile.ads.instream.model.MediaFile(
                            skipOffset, mediaFile.getUri(), mediaFile.getWidth(), mediaFile.getHeight())
                    );
                }
            }
        }
        return null;
    }
}
