package com.yandex.mobile.ads.instream;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the duration (ms) of what plays,
 * read each time it is needed.
 */
public interface DurationProvider {

    long getDuration();
}
