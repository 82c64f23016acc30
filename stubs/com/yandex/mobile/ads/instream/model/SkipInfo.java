package com.yandex.mobile.ads.instream.model;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): whether an ad may be skipped, and
 * from which position (ms); a non-skippable ad carries its duration.
 */
public final class SkipInfo {

    private final boolean skippable;
    private final long skipOffset;

    public SkipInfo(final boolean skippable, final long skipOffset) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public long getSkipOffset() {
        return skipOffset;
    }
}
