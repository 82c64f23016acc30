package ru.welsavia.channelone.tv1player.player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * What the player reports to its fragment: the course of each ad roll and of the main video,
 * the panel's clicks, and the blackout and stream-player switches.
 */
public interface CompletionCallbacks {

    void onPreRollStarted(String adId);

    void onPreRollPaused();

    void onPreRollCompleted();

    void onPreRollError();

    void onMidRollStarted(String adId);

    void onMidRollPaused();

    void onMidRollCompleted();

    void onMidRollError();

    void onPauseRollStarted(String adId);

    void onPauseRollPaused();

    void onPauseRollCompleted();

    void onPauseRollError();

    void onPostRollStarted(String adId);

    void onPostRollPaused();

    void onPostRollCompleted();

    void onPostRollError();

    void onStartMainVideo();

    void onMainVideoPlaybackCompleted();

    void onMainVideoPlaybackError();

    void onClickThrough(String url);

    void showQualityControl(List<Quality> qualities);

    /**
     * @param initialPlaybackTime the stream time, ms
     * @param duration            the client's timezone delta that goes with it, ms
     */
    void onTimeLineChanged(long initialPlaybackTime, long duration);

    void onMute(boolean isMuted);

    void onPlayClick();

    void onPauseClick();

    void onStopClick();

    void onNextClick();

    void onPreviousClick();

    void onSeek(int value);

    void onQualityClick();

    void onSubtitlesClick();

    void onBlackoutStart(boolean startBlackout);

    void onBlackoutFinish(boolean stopBlackout);

    void onStreamPlayerDisabled(boolean needShowLargerProgressBar);

    void onStreamPlayerEnabled(boolean streamPlayerEnabled);
}
