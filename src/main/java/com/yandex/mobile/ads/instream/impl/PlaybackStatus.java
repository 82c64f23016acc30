package com.yandex.mobile.ads.instream.impl;

/**
 * The status PlaybackStepper keeps for its player.
 */
public enum PlaybackStatus {
    DEFAULT,
    STARTED,
    ENDED,
    ERROR
}
