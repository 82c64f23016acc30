package com.yandex.mobile.ads.instream;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the app's content player, as the
 * ads see it. The SDK reads its position and duration (ms), pauses it for an ad and resumes it
 * (resumeContent also starts the content); the player reports its own changes to the listener.
 */
public interface ContentPlayer extends DurationProvider {

    long getContentPosition();

    void pauseContent();

    void resumeContent();

    void setContentPlaybackListener(@Nullable ContentPlaybackListener listener);
}
