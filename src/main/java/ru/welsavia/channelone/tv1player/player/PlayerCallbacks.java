package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.entities.Subtitle;

/**
 * What VideoPlayer reports to the presenter of the panel over it. Times are in ms.
 */
public interface PlayerCallbacks {

    void updateTimeInfo(int correctDuration, int correctPosition);

    void updateBufferingInfo(int percentage);

    void onPreparing();

    void onPrepared();

    void onStarted();

    void onPause();

    void onPlaybackComplete();

    void onError(Exception e);

    /**
     * @param isEnabled whether the volume is on
     */
    void onMute(boolean isEnabled);

    void onResume();

    void onSubtitlesReceived(boolean isReceived);

    /**
     * @param subtitle the subtitle shown now, null when they are off
     */
    void onSubtitlesChanged(@Nullable Subtitle subtitle);

    void onTimeLineChanged(long newTimelinePosition);

    void onStartSeek();

    void onSeekComplete();
}
