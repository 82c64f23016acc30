package ru.welsavia.channelone.tv1player.widget;

/**
 * The host's bars around the player, shown and hidden together with the player's controls.
 */
public interface ValvoroPlayerToolbarListener {

    void show();

    void hide();
}
