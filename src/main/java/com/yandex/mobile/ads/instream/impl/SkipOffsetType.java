package com.yandex.mobile.ads.instream.impl;

/**
 * The forms of an offset value: "start", "end", "nn%" or a time.
 */
public enum SkipOffsetType {
    START,
    END,
    PERCENTAGE,
    TIME
}
