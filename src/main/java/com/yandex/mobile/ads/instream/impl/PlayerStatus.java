package com.yandex.mobile.ads.instream.impl;

/**
 * The content player's status: STOPPED while it is paused for an ad, PAUSED when it paused by
 * itself.
 */
public enum PlayerStatus {
    DEFAULT,
    PLAYING,
    PAUSED,
    STOPPED
}
