package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

/**
 * A window index and a position in it, in ms. A cleared position has window -1 and position -1,
 * which stands for the default (live) position.
 */
public class PlaybackPosition implements Serializable {

    private static final int NO_WINDOW = -1;
    private static final long NO_POSITION = -1L;

    private int windowIndex;
    private long positionMs;

    public PlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(NO_WINDOW, NO_POSITION);
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public void clearPosition() {
        windowIndex = NO_WINDOW;
        positionMs = NO_POSITION;
    }
}
