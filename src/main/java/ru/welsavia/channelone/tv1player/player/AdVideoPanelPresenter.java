package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

/**
 * Plays one ad's media file in the player (in the ADVERT state) under the ad panel: the time left,
 * the skip countdown and then the skip button, the close button while the ad is paused, the mute
 * button and the click-through. What happens goes to Callbacks. Times are in ms.
 */
public class AdVideoPanelPresenter implements PlayerCallbacks, AdVideoPanel.AdvertActions, VideoPanel.Actions {

    private final AdVideoPanel adVideoPanel;
    private final VideoPlayer videoPlayer;

    private Callbacks callbacks;
    private long skipOffsetMs;
    private boolean hasClickThrough;
    private String ctaText;
    private boolean isStarted;
    private boolean isPaused;
    private boolean isSkipAllowed;
    private boolean isStopped;

    public AdVideoPanelPresenter(AdVideoPanel adVideoPanel, VideoPlayer videoPlayer) {
        this.adVideoPanel = adVideoPanel;
        this.videoPlayer = videoPlayer;
    }

    /**
     * @param skipOffsetMs when the ad may be skipped, -1 never
     * @param adsCount     the ads of the slot, for the "Advert 1/2" label
     * @param adNumber     this ad's number among them, from 0
     */
    public void start(Context context, String mediaUrl, long skipOffsetMs, boolean hasClickThrough,
                      int adsCount, int adNumber, Callbacks callbacks) {
        this.callbacks = callbacks;
        this.skipOffsetMs = skipOffsetMs;
        this.hasClickThrough = hasClickThrough;
        ctaText = context.getString(R.string.video_click_through_button);
        adVideoPanel.show();
        adVideoPanel.showEmptyState();
        adVideoPanel.showLoading();
        adVideoPanel.showAdvertLabel(adsCount, adNumber);
        adVideoPanel.setActionsListener(this);
        adVideoPanel.setAdvertActionsListener(this);
        videoPlayer.setCallbacksListener(this);
        videoPlayer.prepareVideo(context, true, false, new SourceInfo(VideoType.UNKNOWN, mediaUrl, 0, 0), null,
                LoadControlsProperties.createNoPropertiesLoadControl());
        // Set after the prepare, which moves the player to PREPARING; ADVERT is kept from here on.
        videoPlayer.setState(VideoPlayer.State.ADVERT);
    }

    /**
     * The panel goes away and the player's later reports are ignored.
     */
    public void stop() {
        isStopped = true;
        adVideoPanel.setAdvertActionsListener(null);
        adVideoPanel.gone();
    }

    // ---- the player's reports ----

    @Override
    public void onPrepared() {
        if (isStopped) return;
        adVideoPanel.hideLoading();
        videoPlayer.start();
    }

    @Override
    public void onStarted() {
        if (isStopped || isStarted) return;
        isStarted = true;
        adVideoPanel.showPlayState();
        adVideoPanel.showVolumeButton();
        if (hasClickThrough) {
            adVideoPanel.showAdvertLinkFrame();
            adVideoPanel.showAdvertLinkButton(ctaText, true);
        }
        if (skipOffsetMs > 0) {
            adVideoPanel.showSkipText();
        } else if (skipOffsetMs == 0) {
            allowSkip();
        }
        callbacks.onStart();
    }

    @Override
    public void updateTimeInfo(int correctDuration, int correctPosition) {
        if (isStopped || correctDuration <= 0) return;
        adVideoPanel.setTimeInfo(correctDuration, correctPosition);
        if (skipOffsetMs > 0 && !isSkipAllowed) {
            if (correctPosition >= skipOffsetMs) {
                allowSkip();
            } else {
                adVideoPanel.setSkipTimeInfo((int) skipOffsetMs, correctPosition);
            }
        }
        callbacks.onProgress(correctPosition, correctDuration);
    }

    private void allowSkip() {
        isSkipAllowed = true;
        adVideoPanel.hideSkipText();
        adVideoPanel.showSkipButton();
    }

    @Override
    public void onPause() {
        if (isStopped || !isStarted || isPaused) return;
        isPaused = true;
        adVideoPanel.showPauseState();
        adVideoPanel.showCloseButton();
        callbacks.onPause();
    }

    @Override
    public void onResume() {
        if (isStopped || !isPaused) return;
        isPaused = false;
        adVideoPanel.hideCloseButton();
        adVideoPanel.showPlayState();
        callbacks.onResume();
    }

    @Override
    public void onPlaybackComplete() {
        if (isStopped) return;
        callbacks.onCompletion();
    }

    @Override
    public void onError(Exception e) {
        if (isStopped) return;
        callbacks.onError(e);
    }

    @Override
    public void onMute(boolean isEnabled) {
        if (isStopped) return;
        callbacks.onMute(!isEnabled);
    }

    @Override
    public void updateBufferingInfo(int percentage) {
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onSubtitlesReceived(boolean isReceived) {
    }

    @Override
    public void onSubtitlesChanged(@Nullable Subtitle subtitle) {
    }

    @Override
    public void onTimeLineChanged(long newTimelinePosition) {
    }

    @Override
    public void onStartSeek() {
    }

    @Override
    public void onSeekComplete() {
    }

    // ---- the ad panel's actions ----

    /**
     * The skip button skips once the offset has passed; while the ad is paused the close button
     * (the same action) closes it.
     */
    @Override
    public void onSkipClick() {
        if (isStopped) return;
        if (isPaused) {
            callbacks.onClose();
        } else if (isSkipAllowed) {
            callbacks.onSkip();
        }
    }

    @Override
    public void onClickThrough(boolean isButton) {
        if (isStopped || !hasClickThrough) return;
        callbacks.onClickThrough();
    }

    @Override
    public void onVolumeClick(boolean isChecked) {
        videoPlayer.setVolumeEnabled(!isChecked);
    }

    @Override
    public void onPlayClick() {
        videoPlayer.start();
    }

    @Override
    public void onPauseClick() {
        videoPlayer.pause();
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

    public interface Callbacks {

        /**
         * The ad plays.
         */
        void onStart();

        void onPause();

        void onResume();

        void onProgress(int position, int duration);

        void onCompletion();

        void onError(Exception e);

        void onSkip();

        void onClose();

        void onClickThrough();

        void onMute(boolean isMuted);
    }
}
