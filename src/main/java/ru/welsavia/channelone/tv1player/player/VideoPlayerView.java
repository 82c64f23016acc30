/*
 * Declares the commands a video player accepts and the state it reports. Callers prepare a source
 * with prepareVideo, attach a PlayerView with setDisplay, and then control playback with start,
 * pause, seekTo, next and previous. Quality and subtitle choices go through boolean-returning
 * calls, so a caller can tell whether the player accepted them. The remaining getters report
 * buffering, bandwidth, position and the last error, and a timer pair drives the time reports to
 * the video panel.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * The commands and the state of the video player. Times and positions are in ms.
 */
public interface VideoPlayerView {

    /**
     * drmInfo is the only nullable input here, for sources that need no DRM. The buffer sizes in
     * loadControlsProperties are read in ms.
     */
    void prepareVideo(Context context,
                      boolean usePreparePlayer,
                      boolean createNewPlayerInstance,
                      SourceInfo sourceInfo,
                      @Nullable DrmInfo drmInfo,
                      LoadControlsProperties loadControlsProperties);

    void setDisplay(PlayerView surfaceView);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long positionMs);

    /**
     * Overload that takes a PlaybackPosition in place of a raw position in ms.
     */
    void seekTo(PlaybackPosition playbackPosition);

    void next();

    void previous();

    void setVolumeEnabled(boolean enable);

    /**
     * A null quality is allowed by the signature. The boolean result reports whether the choice
     * was applied.
     */
    boolean setQuality(@Nullable Quality quality);

    @Nullable
    Quality getQuality();

    List<Quality> getAvailableQualities();

    List<Subtitle> getAvailableSubtitles();

    /**
     * Takes a non-null Subtitle, normally one from getAvailableSubtitles.
     */
    boolean enableSubtitle(@NonNull Subtitle subtitle);

    boolean disableSubtitles();

    @NonNull
    VideoPlayer.State getCurrentState();

    /**
     * Sets the state from outside, next to the player's own reporting through getCurrentState.
     */
    void setState(@NonNull VideoPlayer.State state);

    VolumeState getVolumeState();

    boolean getBufferingState();

    ErrorPlayer getLastError();

    long getBufferedPosition();

    int getBitrate();

    long getBandwidth();

    long getDuration();

    long getCurrentPosition();

    int getCurrentWindowIndex();

    void sendTimeInfoToVideoPanel();

    /**
     * Pairs with stopTimer; the time these calls cover is reported through
     * sendTimeInfoToVideoPanel.
     */
    void startTimer();

    void stopTimer();
}
