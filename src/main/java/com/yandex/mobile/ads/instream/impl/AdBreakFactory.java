/*
 * Turns a loaded VMAP ad break and its video ads into an InstreamAdBreak. The ads go to
 * InstreamAdMapper, and the break id and source break are kept alongside the result; a null return
 * means the break cannot be used.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.List;

public final class AdBreakFactory {

    @NonNull
    private final InstreamAdMapper adMapper;

    public AdBreakFactory(@NonNull final Context context) {
        adMapper = new InstreamAdMapper(context);
    }

    @Nullable
    public final InstreamAdBreak createAdBreak(
            @NonNull final AdBreak adBreak, @NonNull final List<VideoAd> videoAds) {

        final InstreamAdBreak instreamAdBreak;

        final String breakId = adBreak.getBreakId();
        // Only the exact, case-sensitive ids preroll, midroll and postroll are accepted. Any other
        // id, or none, yields null without mapping the ads.
        if (breakId != null && (
                "preroll".equals(breakId) ||
                        "midroll".equals(breakId) ||
                        "postroll".equals(breakId))) {

            final InstreamAdData instreamAd =
                    adMapper.toInstreamAd(videoAds);

            // The mapper may return null for the video ads, and in that case the whole break is
            // dropped.
            if (instreamAd != null) {
                instreamAdBreak =
                        new InstreamAdBreak(instreamAd, breakId, adBreak);
            } else {
                instreamAdBreak = null;
            }
        } else {
            instreamAdBreak = null;
        }

        return instreamAdBreak;
    }

}
