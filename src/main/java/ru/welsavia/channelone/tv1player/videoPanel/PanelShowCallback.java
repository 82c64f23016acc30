package ru.welsavia.channelone.tv1player.videoPanel;

/**
 * Told when the player's controls come up or go away.
 */
public interface PanelShowCallback {
    void onPanelShow(boolean isShown);
}
