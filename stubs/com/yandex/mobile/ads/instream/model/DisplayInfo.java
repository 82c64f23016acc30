package com.yandex.mobile.ads.instream.model;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the screen an ad plays on, its
 * size and the bitrate (kbit/s) it suits.
 */
public interface DisplayInfo {

    int getWidth();

    int getHeight();

    int getBitrate();
}
