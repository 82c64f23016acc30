package ru.welsavia.channelone.tv1player.cast;

/**
 * Whether casting can start now: a device is known and the player is in a state to hand over.
 */
public interface ChromeCastIsAvailableListener {
    void onChromeCastIsAvailableListener(boolean available);
}
