package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * Runs one video in the player and the panel over it: prepares the source, starts it or leaves it
 * paused, mirrors the player's state in the panel, turns the panel's clicks into player actions
 * and callbacks, and hides the panel a while after the last touch while the video plays.
 */
public class VideoPanelPresenter implements PlayerCallbacks, VideoPanel.Actions {

    /**
     * How long the panel stays up after the last interaction while the video plays, ms.
     */
    static final long PANEL_HIDE_DELAY_MS = 3000;

    private final VideoPanel videoPanel;
    private final VideoPlayer videoPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hidePanel = this::hidePanel;
    private final Runnable showPanel = this::showPanelByState;

    private Callbacks callbacks;
    private PlaybackPosition playbackPosition;
    private boolean autoPlay;
    private boolean isInitBuffering;
    private boolean wasPanelVisible;
    private boolean isStopped;

    public VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        this.videoPanel = videoPanel;
        this.videoPlayer = videoPlayer;
    }

    /**
     * @param playbackPosition where to start; an empty one starts at the default (live) position
     * @param isAfterBlackout  the player may still loop the restriction's replacement; it is
     *                         played once again from here on
     */
    public void start(Context context, SourceInfo sourceInfo, PlaybackPosition playbackPosition, boolean autoPlay,
                      Callbacks callbacks, @Nullable DrmInfo drmInfo, boolean isAfterBlackout,
                      LoadControlsProperties loadControlsProperties) {
        this.callbacks = callbacks;
        this.playbackPosition = playbackPosition;
        this.autoPlay = autoPlay;
        videoPanel.setActionsListener(this);
        videoPlayer.setCallbacksListener(this);
        videoPanel.show();
        videoPanel.enable();
        if (isAfterBlackout) {
            videoPlayer.setPlayerRepeatable(Player.REPEAT_MODE_OFF);
        }
        isInitBuffering = true;
        callbacks.onInitBufferingStart();
        videoPlayer.prepareVideo(context, true, false, sourceInfo, drmInfo, loadControlsProperties);
    }

    /**
     * The presenter lets go of the panel; the player's later reports are ignored.
     */
    public void stop() {
        isStopped = true;
        handler.removeCallbacks(hidePanel);
        videoPanel.setActionsListener(null);
    }

    public void hide() {
        handler.removeCallbacks(hidePanel);
        videoPanel.hide();
        videoPanel.disable();
    }

    public void show() {
        videoPanel.show();
        videoPanel.enable();
        showPanelByState();
        scheduleHide();
    }

    private boolean isPlaying() {
        VideoPlayer.State state = videoPlayer.getCurrentState();
        return state == VideoPlayer.State.STARTED || state == VideoPlayer.State.RESTRICTION;
    }

    private void showPanelByState() {
        VideoPlayer.State state = videoPlayer.getCurrentState();
        if (state == VideoPlayer.State.PREPARING) {
            videoPanel.showLoading();
        } else if (isPlaying()) {
            videoPanel.showPlayState();
        } else if (state == VideoPlayer.State.PLAYBACK_COMPLETED) {
            videoPanel.showStopState();
        } else {
            videoPanel.showPauseState();
        }
    }

    private void scheduleHide() {
        handler.removeCallbacks(hidePanel);
        if (isPlaying()) {
            handler.postDelayed(hidePanel, PANEL_HIDE_DELAY_MS);
        }
    }

    private void hidePanel() {
        if (!isStopped && isPlaying()) {
            videoPanel.hide();
        }
    }

    // ---- the player's reports ----

    @Override
    public void updateTimeInfo(int correctDuration, int correctPosition) {
        if (isStopped) return;
        videoPanel.setTimeInfo(correctDuration, correctPosition);
        callbacks.updateTime(correctPosition, correctDuration);
    }

    @Override
    public void updateBufferingInfo(int percentage) {
        if (isStopped) return;
        videoPanel.setBufferInfo(percentage);
        callbacks.updateBufferingInfo(percentage);
    }

    @Override
    public void onPreparing() {
        if (isStopped) return;
        videoPanel.showLoading();
    }

    @Override
    public void onPrepared() {
        if (isStopped) return;
        videoPanel.hideLoading();
        if (isInitBuffering) {
            isInitBuffering = false;
            callbacks.onInitBufferingEnd();
        }
        if (playbackPosition != null && playbackPosition.getWindowIndex() >= 0 && playbackPosition.getPositionMs() >= 0) {
            videoPlayer.seekTo(playbackPosition);
        }
        if (autoPlay) {
            videoPlayer.start();
        } else {
            videoPanel.showPauseState();
            callbacks.onPauseAfterStart();
        }
    }

    @Override
    public void onStarted() {
        // A seek before the start reports onStarted too; playback begins only with start().
        if (isStopped || videoPlayer.getCurrentState() == VideoPlayer.State.PREPARED) return;
        videoPanel.showPlayState();
        scheduleHide();
        callbacks.onStart();
    }

    @Override
    public void onResume() {
        if (isStopped) return;
        videoPanel.showPlayState();
        scheduleHide();
    }

    @Override
    public void onPause() {
        if (isStopped) return;
        handler.removeCallbacks(hidePanel);
        videoPanel.showPauseState();
    }

    @Override
    public void onPlaybackComplete() {
        if (isStopped) return;
        handler.removeCallbacks(hidePanel);
        videoPanel.showStopState();
        callbacks.onCompletion();
    }

    @Override
    public void onError(Exception e) {
        if (isStopped) return;
        handler.removeCallbacks(hidePanel);
        callbacks.onError(e);
    }

    @Override
    public void onMute(boolean isEnabled) {
        if (isStopped) return;
        videoPanel.showMuteState(!isEnabled);
        callbacks.onMute(!isEnabled);
        callbacks.updateMuteState(isEnabled);
    }

    @Override
    public void onSubtitlesReceived(boolean isReceived) {
        if (isStopped) return;
        videoPanel.hasSubtitles(isReceived);
    }

    @Override
    public void onSubtitlesChanged(@Nullable Subtitle subtitle) {
        if (isStopped) return;
        videoPanel.setSubtitle(subtitle);
    }

    @Override
    public void onTimeLineChanged(long newTimelinePosition) {
        if (isStopped) return;
        callbacks.onTimeLineChanged(newTimelinePosition);
    }

    @Override
    public void onStartSeek() {
        if (isStopped) return;
        videoPanel.showSeekState();
    }

    @Override
    public void onSeekComplete() {
        if (isStopped) return;
        showPanelByState();
    }

    // ---- the panel's actions ----

    @Override
    public void onPlayClick() {
        callbacks.onPlayClick();
    }

    @Override
    public void onPauseClick() {
        videoPlayer.pause();
        callbacks.onPauseClick();
    }

    @Override
    public void onQualityClick() {
        callbacks.onQualityClick();
        callbacks.showQualityControl(videoPlayer.getAvailableQualities());
    }

    @Override
    public void onSubtitlesClick() {
        videoPlayer.selectNextSubtitle();
        callbacks.onSubtitlesClick();
    }

    /**
     * A hidden panel comes up after the touch has gone to the views under the finger, so the tap
     * that brings it up does not also press the control that appears there.
     */
    @Override
    public void onStartInteractionWithPanel() {
        wasPanelVisible = videoPanel.isVisible();
        handler.removeCallbacks(hidePanel);
        if (wasPanelVisible) {
            showPanelByState();
        } else {
            handler.post(showPanel);
        }
    }

    /**
     * A tap on a panel that was up hides it; anything else leaves it up for the delay.
     */
    @Override
    public void onStopInteractionWithPanel(boolean isClick) {
        if (isClick && wasPanelVisible && isPlaying()) {
            handler.removeCallbacks(hidePanel);
            videoPanel.hide();
        } else {
            scheduleHide();
        }
    }

    @Override
    public void onContinueInteractionWithPanel() {
        showPanelByState();
        scheduleHide();
    }

    public interface Callbacks {

        void onMute(boolean isMute);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onNextClick();

        void onPreviousClick();

        void onSeek(int position);

        void onQualityClick();

        void onSubtitlesClick();

        void showQualityControl(List<Quality> qualities);

        void onInitBufferingStart();

        void onInitBufferingEnd();

        /**
         * The video plays.
         */
        void onStart();

        /**
         * The video is prepared and, as asked, left paused.
         */
        void onPauseAfterStart();

        void updateTime(int currentTime, int maxTime);

        void updateMuteState(boolean isVolumeOn);

        void onCompletion();

        void updateBufferingInfo(int bufferingAmount);

        void updateSkipTime(int skipTime, int totalPlaybackTime);

        void onTimeLineChanged(long timestamp);

        void onError(Exception e);
    }
}
