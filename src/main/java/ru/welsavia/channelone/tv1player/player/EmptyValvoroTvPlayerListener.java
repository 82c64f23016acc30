/*
 * Every method of ValvoroTVPlayerListener has an empty body, so calls about initialisation, ads,
 * errors, panel clicks, playlist skips, mute, seek, subtitles, timeline, video resolution and
 * timezone return at once with no effect. Because each body is empty, the error callback's
 * message, code and source flag are discarded, and the init callback keeps no reference to the
 * player it receives.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * The listener in place until the host sets one: does nothing.
 */
public class EmptyValvoroTvPlayerListener implements ValvoroTVPlayerListener {

    @Override
    public void onInitValvoroTVPlayer(ValvoroTvPlayerApi player) {
    }

    @Override
    public void onAdvertValvoroTVPlayer(boolean requestAd) {
    }

    @Override
    public void onErrorValvoroTVPlayer(String msg, VideoPlayer.ErrorCode errorCode, boolean causedBySource) {
    }

    @Override
    public void onPausedAdvertValvoroTVPlayer() {
    }

    @Override
    public void onPlayClick() {
    }

    @Override
    public void onPauseClick() {
    }

    @Override
    public void onStopClick() {
    }

    @Override
    public void onQualityClick() {
    }

    @Override
    public void onSkipPrevious() {
    }

    @Override
    public void onPlaylistNext() {
    }

    @Override
    public void onPreviousClick() {
    }

    @Override
    public void onNextClick() {
    }

    @Override
    public void onSkipNext() {
    }

    @Override
    public void onMute(boolean isMuted) {
    }

    @Override
    public void onSeek(int seek) {
    }

    @Override
    public void onSubtitlesButtonClick() {
    }

    @Override
    public void onTimelineChanged(long timelineChangeMillis) {
    }

    @Override
    public void onVideoResolutionChanged(int resolutionWidth, int resolutionHeight) {
    }

    @Override
    public void onTimezoneChanged(String timeZoneChange) {
    }
}
