/*
 * Lets a client register one listener per player event: metadata, state, volume, buffering, time,
 * duration, seeking, errors, quality, subtitles, skipping and video resolution.
 * setCallbacksListener takes a single PlayerCallbacks object, while each other setter takes the
 * matching nested listener type of VideoPlayer.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * The listeners a video player reports to. A null listener is ignored, except by
 * setCallbacksListener, where it stands for none.
 */
public interface VideoPlayerCallbacks {

    void setCallbacksListener(PlayerCallbacks callbacksListener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener);

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener onVolumeChangedListener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener);

    void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener onQualityChangeListener);

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener onFetchAvailableQualitiesListener);

    void setOnCaptionsChangeListener(VideoPlayer.OnSubtitlesChangeListener onCaptionsChangeListener);

    void setOnSubtitlesAvailableListener(VideoPlayer.OnSubtitlesAvailableListener onSubtitlesAvailableListener);

    /**
     * The parameter name drops "Skip", but the setter and listener type keep it.
     */
    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onNextListener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onPreviousListener);

    /**
     * Despite its on-prefix, this is a setter like the others. It registers the listener for video
     * resolution changes.
     */
    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener onVideoResolutionChangedListener);
}
