/*
 * Gives each media file a bitrate to rank it by. This is the declared bitrate, or an estimate
 * scaled from the display's bitrate when none is declared.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.DisplayInfo;
import com.yandex.mobile.ads.video.models.ad.MediaFile;

final class MediaFileBitrateEvaluator {

    @NonNull
    private final DisplayInfo displayInfo;

    MediaFileBitrateEvaluator(@NonNull final DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    final int estimateBitrate(@NonNull final MediaFile mediaFile) {
        final int bitrate;

        int rawBitrate = mediaFile.getBitrate();
        if (rawBitrate == 0) {
            // Without a declared bitrate, scale the display bitrate by the video's pixel area
            final float videoArea =
                    mediaFile.getWidth() * mediaFile.getHeight();

            final float displayArea =
                    displayInfo.getWidth() * displayInfo.getHeight();

            // For example, a 640x360 file on a 1280x720 display with bitrate 2000 gets 0.25 × 2000
            // = 500; the cast truncates toward zero.
            bitrate = (int) (videoArea / displayArea * displayInfo.getBitrate());
        } else {
            bitrate = rawBitrate;
        }

        return bitrate;
    }

}
