package ru.welsavia.channelone.tv1player.player;

/**
 * Buffering of the main video: the first load after a prepare (init) and any later stall.
 */
public interface BufferingPlayerListener {

    void initBufferingStart();

    void initBufferingEnd();

    void bufferingStart();

    void bufferingEnd();
}
