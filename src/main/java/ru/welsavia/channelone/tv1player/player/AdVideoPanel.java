package ru.welsavia.channelone.tv1player.player;

/**
 * The controls over an ad: skip, close, click-through, mute and the time left.
 */
public interface AdVideoPanel extends VideoPanel {

    void showSkipButton();

    void hideSkipButton();

    void showSkipText();

    void hideSkipText();

    void showCloseButton();

    void hideCloseButton();

    void showVolumeButton();

    void hideVolumeButton();

    void showAdvertLinkFrame();

    void hideAdvertLinkFrame();

    void showAdvertLinkButton(String ctaText, boolean isEnabled);

    void hideAdvertLinkButton();

    void setAdvertActionsListener(AdvertActions advertActionsListener);

    interface AdvertActions {

        /**
         * @param isButton true from the click-through button, false from a tap on the ad
         */
        void onClickThrough(boolean isButton);

        /**
         * The skip or the close button.
         */
        void onSkipClick();

        /**
         * @param isChecked the mute button's state: checked is muted
         */
        void onVolumeClick(boolean isChecked);
    }
}
