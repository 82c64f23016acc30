/*
 * Declares the player surface a host controls. It has playback commands (start, resume, pause,
 * stop, seekTo), queries of position, state, quality, CDN, subtitles and watch counters, and
 * setters that register event listeners. Many of those listener types are nested in VideoPlayer,
 * while PlayerCallbacks, OnItemChangeListener and the nested OnSeekAllowedChangeListener belong to
 * this package. The interface holds no state; any behaviour or required call order belongs to the
 * implementation.
 */
package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Date;
import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player as its host sees it: handed over in ValvoroTVPlayerListener.onInitValvoroTVPlayer.
 */
public interface ValvoroTvPlayerApi {

    /**
     * Takes everything a session needs in one call: the source, the completion and statistics
     * callbacks, the EPG provider, and whether the player starts hidden.
     */
    void start(PlayerDataSource playerDataSource,
               CompletionCallbacks completionCallbacks,
               boolean isPlayerHidden,
               ValvoroStatiscticCallbacks valvoroStatiscticCallbacks,
               EpgProvider epgProvider);

    void resume();

    void pause();

    void stop();

    void setDisplay(PlayerView display);

    void setVolumeEnabled(boolean isVolumeEnabled);

    void seekTo(long position);

    /**
     * Together with getCurrentWindowIndex, this gives the same pair of values that a
     * PlaybackPosition carries, which VideoPanelPresenter seeks by.
     */
    long getCurrentPlaybackPosition();

    int getCurrentWindowIndex();

    ValvoroPlayerMetaInfo getMetaInfo();

    @NonNull
    VideoPlayer.State getState();

    /**
     * Returns a Date rather than a long, unlike the position and duration getters.
     */
    Date getCurrentTime();

    long getDuration();

    VolumeState getVolumeState();

    void setItem(Item item);

    Item getItem();

    /**
     * Reports its outcome as a boolean, so a caller should check it rather than assume that
     * getQuality now returns the argument.
     */
    boolean setQuality(Quality quality);

    Quality getQuality();

    int getBitrate();

    long getCurrentBandwidth();

    String getTitle();

    String getPlayingVideoFormat();

    @NonNull
    List<Cdn> getCdnList();

    @Nullable
    Cdn getCurrentCdn();

    String getStreamUrl();

    int getTimeFromStartWatching();

    int getSummaryWatchTime();

    int getVideoId();

    /**
     * Needs a non-null Subtitle, and turning subtitles off goes through disableSubtitles instead;
     * both methods report their outcome as a boolean.
     */
    boolean enableSubtitles(@NonNull Subtitle subtitle);

    boolean disableSubtitles();

    void clearCdnErrors();

    void clearCdnSwitches();

    void clearBuffering();

    boolean getFullScreenState();

    boolean getSeekState();

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener onVolumeChangedListener);

    /**
     * The only setter with no argument, so the implementation chooses the listener it installs,
     * not the caller.
     */
    void setInternalOnBufferingChangedListener();

    void setToolbarListener(ValvoroPlayerToolbarListener toolbarListener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener);

    /**
     * Takes PlayerCallbacks, the same type that VideoPanelPresenter implements and registers on
     * VideoPlayer.
     */
    void setCallbacksListener(PlayerCallbacks callbacksListener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener);

    void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener onQualityChangeListener);

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener onFetchAvailableQualitiesListener);

    void setOnCaptionsChangeListener(VideoPlayer.OnSubtitlesChangeListener onSubtitlesChangeListener);

    void setOnSubtitlesAvailableListener(VideoPlayer.OnSubtitlesAvailableListener onSubtitlesAvailableListener);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener);

    void setOnFullScreenChangeListener(OnFullScreenChangeListener onFullScreenChangeListener);

    void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener onSeekAllowedChangeListener);

    void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener);

    void setOnItemChangeListener(OnItemChangeListener onItemChangeListener);

    void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener);

    void setAdEventsListener(AdEventsListener adEventsListener);

    /**
     * Despite its name, it registers a listener, taking a
     * VideoPlayer.OnVideoResolutionChangedListener like the setters above.
     */
    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener onVideoResolutionChangedListener);

    /**
     * Registered through setOnSeekAllowedChangeListener; each call carries whether seeking is now
     * allowed as a single boolean.
     */
    interface OnSeekAllowedChangeListener {
        void onSeekAllowedChange(boolean isSeekAllowed);
    }
}
