package com.yandex.mobile.ads.instream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.MediaFile;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the app's ad player. The SDK
 * prepares it with an ad's media file and plays, pauses and resumes it, reads its position and
 * duration (ms); the player reports each step to the listener.
 */
public interface AdPlayer {

    void setAdPlayerListener(@Nullable AdPlayerListener listener);

    void prepareAd(@NonNull MediaFile mediaFile);

    void playAd();

    void pauseAd();

    void resumeAd();

    boolean isPlayingAd();

    long getAdPosition();

    long getAdDuration();
}
