package ru.welsavia.channelone.tv1player.cast;

/**
 * The stream went to a Chromecast device, or came back from it.
 */
public interface ChromeCastStreamListener {

    void onStreamStart();

    void onStreamStop();
}
