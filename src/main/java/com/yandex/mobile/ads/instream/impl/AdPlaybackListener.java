package com.yandex.mobile.ads.instream.impl;

/**
 * What AdPlaybackController reports about its break: prepared, about to start (content is paused
 * then), completed or failed.
 */
public interface AdPlaybackListener {

    void onPrepared();

    void onStarting();

    void onCompleted();

    void onError();
}
