package ru.welsavia.channelone.tv1player.player;

/**
 * The buttons of the player's error dialog, after the player has acted on them.
 */
public interface DialogButtonListener {

    void onPositivePressed();

    void onNegativePressed();

    void onCancelPressed();
}
