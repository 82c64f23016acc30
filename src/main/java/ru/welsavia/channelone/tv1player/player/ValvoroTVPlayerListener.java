package ru.welsavia.channelone.tv1player.player;

/**
 * What the player fragment tells its host. onInitValvoroTVPlayer hands over the player once it has
 * started; the rest report ads, errors, the panel's clicks and the stream's time.
 */
public interface ValvoroTVPlayerListener {

    void onInitValvoroTVPlayer(ValvoroTvPlayerApi player);

    /**
     * @param requestAd true when an ad starts, false when it is over
     */
    void onAdvertValvoroTVPlayer(boolean requestAd);

    void onErrorValvoroTVPlayer(String msg, VideoPlayer.ErrorCode errorCode, boolean causedBySource);

    void onPausedAdvertValvoroTVPlayer();

    void onPlayClick();

    void onPauseClick();

    void onStopClick();

    void onQualityClick();

    void onSkipPrevious();

    void onPlaylistNext();

    void onPreviousClick();

    void onNextClick();

    void onSkipNext();

    void onMute(boolean isMuted);

    void onSeek(int seek);

    void onSubtitlesButtonClick();

    /**
     * @param timelineChangeMillis the stream time, epoch ms
     */
    void onTimelineChanged(long timelineChangeMillis);

    void onVideoResolutionChanged(int resolutionWidth, int resolutionHeight);

    void onTimezoneChanged(String timeZoneChange);
}
