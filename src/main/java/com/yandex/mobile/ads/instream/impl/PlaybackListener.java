package com.yandex.mobile.ads.instream.impl;

/**
 * How a player (PlayerControls, PlaybackStepper) ended: finished or failed.
 */
public interface PlaybackListener {

    void onFinished();

    void onFailed();
}
