package com.yandex.mobile.ads.instream.impl;

/**
 * The state of one ad break in PlayerStateStore; UNKNOWN is read for a break outside the schedule.
 */
public enum AdBreakState {
    UNKNOWN,
    DEFAULT,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    FINISHED,
    ERROR
}
