package com.yandex.mobile.ads.instream.model;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): a video size and bitrate (kbit/s),
 * the profile a display is taken to have.
 */
public final class VideoQuality implements DisplayInfo {

    private final int width;
    private final int height;
    private final int bitrate;

    public VideoQuality(final int width, final int height, final int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }
}
