package com.yandex.mobile.ads.instream.impl;

/**
 * What PlaybackController reports from the ad player for one ad.
 */
public interface PlaybackCallbacks {

    void onPrepared();

    void onStarted();

    void onPaused();

    void onResumed();

    void onCompleted();

    void onError();
}
