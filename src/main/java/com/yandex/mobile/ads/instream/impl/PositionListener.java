package com.yandex.mobile.ads.instream.impl;

/**
 * Receives the content position (ms) that PositionPoller reads.
 */
public interface PositionListener {

    void onPositionChanged(long positionMs);
}
