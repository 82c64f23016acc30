package ru.welsavia.channelone.tv1player.player;

/**
 * A player that interrupts its main video for ads and goes back to it when they are over.
 */
public interface AdPlayer {

    /**
     * @param autoPlay        whether the main video plays as soon as it is prepared
     * @param isAfterBlackout whether the main video comes back after a regional restriction
     */
    void showMainVideo(boolean autoPlay, boolean isAfterBlackout);
}
