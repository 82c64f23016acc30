package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The controls over the video: the presenter sets their state, and they report clicks and touches
 * through Actions. Times are in ms.
 */
public interface VideoPanel {

    /**
     * The actions in place while no presenter listens: they do nothing.
     */
    Actions emptyActionsListener = new Actions() {
        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onQualityClick() {
        }

        @Override
        public void onSubtitlesClick() {
        }

        @Override
        public void onStartInteractionWithPanel() {
        }

        @Override
        public void onStopInteractionWithPanel(boolean isClick) {
        }

        @Override
        public void onContinueInteractionWithPanel() {
        }
    };

    /**
     * The toolbar in place while the host has set none: nothing to show or hide.
     */
    ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {
        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    };

    void setTimeInfo(int duration, int current);

    void setSkipTimeInfo(int duration, int position);

    void setBufferInfo(int bufferedTime);

    void showLoading();

    void hideLoading();

    void showSeekState();

    void showMuteState(boolean isMuted);

    void showEmptyState();

    void showPlayState();

    void showPauseState();

    void showStopState();

    void hasSubtitles(boolean has);

    void setSubtitle(@Nullable Subtitle subtitle);

    void showAdvertLabel(int adsCount, int adNumber);

    void hideAdvertLabel();

    void showPreviousButton();

    void hidePreviousButton();

    void showNextButton();

    void hideNextButton();

    /**
     * Removes the panel from the screen and drops its actions listener.
     */
    void gone();

    /**
     * Hides the controls, the panel stays in place.
     */
    void hide();

    void show();

    void disable();

    void enable();

    boolean isVisible();

    void setActionsListener(Actions actionsListener);

    void isTvPlayer(boolean isTvPlayer);

    void setToolbarControl(ValvoroPlayerToolbarListener valvoroPlayerToolbarListener);

    interface Actions {

        void onPlayClick();

        void onPauseClick();

        void onQualityClick();

        void onSubtitlesClick();

        /**
         * A touch or a key press on the panel began.
         */
        void onStartInteractionWithPanel();

        /**
         * @param isClick whether the touch was a tap rather than a drag
         */
        void onStopInteractionWithPanel(boolean isClick);

        /**
         * A key event on a TV while the panel is in use.
         */
        void onContinueInteractionWithPanel();
    }
}
