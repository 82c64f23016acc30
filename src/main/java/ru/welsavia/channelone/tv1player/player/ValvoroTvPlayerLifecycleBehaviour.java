package ru.welsavia.channelone.tv1player.player;

/**
 * What the player fragment's lifecycle tells the player: hidden or visible, sent to the
 * background and back, picture-in-picture.
 */
public interface ValvoroTvPlayerLifecycleBehaviour {

    void setHiddenState(boolean isPlayerHidden);

    void resumeFromBackground();

    void hidePlayer();

    void setIsInPictureInPicture(boolean inPictureInPicture);
}
