package com.yandex.mobile.ads.instream;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): how ad playback drives the
 * content, pausing it for an ad and resuming it, and hears what the content does.
 */
public interface ContentPlaybackController {

    void setListener(@Nullable ContentPlaybackListener listener);

    void pauseContent();

    void resumeContent();
}
