/*
 * Picks the media file of a creative that best fits the player. The display info, resolved once at
 * construction, supplies a target bitrate, and MediaFileBitrateEvaluator supplies each file's
 * bitrate. Every file gets a score from its MIME type and its distance from the target, and the
 * highest score wins.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.DisplayInfo;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;

import java.util.List;

final class MediaFileSelector {

    @NonNull
    private final DisplayInfo displayInfo;

    @NonNull
    private final MediaFileBitrateEvaluator bitrateEvaluator;

    MediaFileSelector(@NonNull final Context context) {
        displayInfo = new PlayerSizeResolver(context).resolvePlayerSize();
        bitrateEvaluator = new MediaFileBitrateEvaluator(displayInfo);
    }

    @Nullable
    final MediaFile selectMediaFile(
            @NonNull final Creative creative) {

        MediaFile bestFile = null;
        // Every score is positive, so starting at -1 means the first file is always taken; an
        // empty list returns null.
        double bestScore = -1;

        final List<MediaFile> mediaFiles = creative.getMediaFiles();

        for (final MediaFile mediaFile : mediaFiles) {

            // The score favours mp4 files and bitrates close to the display's bitrate
            final double coefficient;
            if ("video/mp4".equals(mediaFile.getMimeType())) {
                coefficient = 1.5;
            } else {
                coefficient = 1.0;
            }

            final int bitrate = bitrateEvaluator.estimateBitrate(mediaFile);
            final int guessBitrate = displayInfo.getBitrate();

            final double difference;
            final int realBitrate = Math.max(0, bitrate);

            // Bitrates below 100, including an estimate of zero, get a fixed difference of 10, so
            // the file scores only coefficient / 11.
            if (realBitrate < 100) {
                difference = 10;
            } else {
                difference = Math.abs(guessBitrate - realBitrate) / (double) guessBitrate;
            }

            // Example with a target of 1000: an mp4 at 800 scores 1.5 / 1.2 = 1.25, which beats a
            // non-mp4 at exactly 1000, scoring 1.0.
            final double currentMediaFileScore = coefficient / (difference + 1.0);

            // The strict comparison keeps the earlier file when two scores tie.
            if (currentMediaFileScore > bestScore) {
                bestFile = mediaFile;
                bestScore = currentMediaFileScore;
            }

        }

        return bestFile;
    }

}
