/*
 * Wraps one ExoPlayer instance behind the VideoPlayerView interface. prepareVideo builds or reuses
 * the player, track selector and load control, then creates a DASH, HLS or progressive source,
 * optionally with DRM, and prepares it. Player events drive the State value and fan out to a
 * PlayerCallbacks object and many single-purpose listeners, each starting as a no-op. When a
 * preparation first reaches ready, duration, qualities and subtitles are published and the
 * remembered subtitle is restored. Quality and subtitle choices are applied by rewriting
 * DefaultTrackSelector parameters, and a main-looper timer pushes the position every second while
 * playing.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.entities.TrackIndex;
import ru.welsavia.channelone.tv1player.mappers.QualityMapperKt;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.EventLogger;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

/**
 * Holds at most one player in mExoPlayer at a time: prepareVideo replaces it and release clears
 * it, and the null checks on that field keep the playback controls harmless between those points.
 */
public class VideoPlayer implements VideoPlayerView, VideoPlayerCallbacks {

    private static final String TAG = "VideoPlayer";



    /**
     * One meter per VideoPlayer, passed to the player builder, to every media data source factory
     * and to the license request factory, so throughput from all of them feeds adaptive selection;
     * it outlives player replacement.
     */
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(null)
                                                                .build();
    /**
     * Replaced together with the player in prepareVideo; the quality, subtitle and getBandwidth
     * methods read it without a null check, so they expect prepareVideo to have run first.
     */
    private DefaultTrackSelector trackSelector;
    private final String mExternalUserAgent;
    private PlayerView mSimpleExoPlayerView;
    private SimpleExoPlayer mExoPlayer;

    /**
     * Attached as player, metadata and media-source listener; a new one is created with each new
     * track selector.
     */
    private EventLogger eventLogger;

    /**
     * Shared no-op callbacks, used as the default and whenever setCallbacksListener receives null,
     * so every mVideoPlayerListener call can skip null checks.
     */
    private static final PlayerCallbacks mEmptyCallbacksListener = new PlayerCallbacks() {
        @Override
        public void updateTimeInfo(int correctDuration, int correctPosition) {

        }

        @Override
        public void updateBufferingInfo(int percentage) {

        }

        @Override
        public void onPreparing() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPlaybackComplete() {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onMute(boolean isEnabled) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onSubtitlesReceived(boolean isReceived) {

        }

        @Override
        public void onSubtitlesChanged(Subtitle subtitle) {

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
    };

    private PlayerCallbacks mVideoPlayerListener = mEmptyCallbacksListener;

    /**
     * Each optional listener starts as a no-op lambda and its setter ignores null, so the last
     * non-null listener stays in place and notifications never need null checks.
     */
    private OnMetadataChangeListener mOnMetadataChangeListener = time -> {
    };
    private OnStateChangedListener mOnStateChangedListener = state -> {
    };
    private OnVolumeChangedListener mOnVolumeChangedListener = enabled -> {
    };
    private OnBufferingChangedListener mOnBufferingChangedListener = buffering -> {
    };
    private OnFetchAvailableQualitiesListener mOnFetchAvailableQualitiesListener = qualities -> {
    };
    private OnSubtitlesAvailableListener mOnSubtitlesAvailableListener = subtitles -> {
    };
    private OnSubtitlesChangeListener mOnSubtitlesChangeListener = enabled -> {
    };
    /**
     * Notified right after mOnSubtitlesChangeListener by enableSubtitle and disableSubtitles; it
     * is set through setInternalOnSubtitlesChangedListener, which stores whatever it is given.
     */
    private OnSubtitlesChangeListener internalOnSubtitlesChangedListener = enabled -> {
    };
    private OnDurationChangeListener mOnDurationChangeListener = duration -> {
    };
    private OnErrorListener mOnErrorListener = error -> {
    };
    private OnQualityChangeListener mOnQualityChangeListener = quality -> {
    };
    private OnSeekingListener mOnSeekingListener = seeking -> {
    };
    private OnSkipNextListener mOnNextListener = () -> {
    };
    private OnSkipPreviousListener mOnPreviousListener = () -> {
    };
    private OnVideoResolutionChangedListener mVideoResolutionChangedListener = (width, height) -> {
    };
    /**
     * The only listener left nullable; the timer checks it before each tick's UTC time update.
     */
    @Nullable
    private OnTimeUpdateListener mOnTimeUpdateListener;

    /**
     * Main-looper handler that runs mTimer, so ticks reach listeners on the main thread whichever
     * thread called startTimer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * ADVERT and RESTRICTION are never set by the code here; start and pause leave them in place,
     * and the ready handler does not overwrite ADVERT with PREPARED.
     */
    public enum State {
        NULL, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, ADVERT, RESTRICTION
    }

    public enum ErrorCode {
        ADVERT,
        MAIN_VIDEO,
        NETWORK,
        LIVE_STREAM,
        REMOTE_CONFIG
    }

    /**
     * Filled by the error handler for each failure that is not a live-window lag and not cleared
     * by release, so it still describes the last failure until the next one.
     */
    private ErrorPlayer lastError;

    /**
     * Changed only through setState, which drops repeated values.
     */
    @NonNull
    private VideoPlayer.State mCurrentState = VideoPlayer.State.NULL;

    // Текущее качество воспроизводимого контента
    @Nullable
    private Quality selectedQuality;

    /**
     * Cycle order for selectNextSubtitle: refilled by setUpSubtitles and whenever it runs empty,
     * and drained one subtitle per call.
     */
    private final Queue<Subtitle> subtitlesQueue = new LinkedList<>();
    /**
     * Kept so a behind-live-window error can prepare the same source again without rebuilding it.
     */
    private MediaSource currentMediaSource;
    /**
     * Mirrors the last value sent to the buffering listener, so false is sent only after a true
     * has been sent.
     */
    private boolean isBuffering = false;
    /**
     * Guards mTimer against double posting; two startTimer calls without it would make the timer
     * tick twice a second.
     */
    private boolean isTimerStarted = false;
    /**
     * True until disableSubtitlesOnInit has run with track info present; later preparations keep
     * the user's subtitle choice instead of turning text off.
     */
    private boolean isFirstInit = true;

    @Nullable
    private Subtitle selectedSubtitle;

    /**
     * Each tick sends time info, then the UTC date, then schedules itself 1000 ms later on the
     * same handler; stopTimer removes the pending post, which ends the chain.
     */
    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            sendTimeInfoToVideoPanel();
            if (mOnTimeUpdateListener != null) {
                mOnTimeUpdateListener.onTimeUpdate(TimeUtils.getUTCdatetimeAsDate());
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * An empty agent makes prepareVideo fall back to one built from the app name.
     */
    public VideoPlayer(String externalUserAgent) {
        this.mExternalUserAgent = externalUserAgent;
    }

    @Override
    public void setOnSkipNextListener(OnSkipNextListener onNextListener) {
        if (onNextListener != null) {
            mOnNextListener = onNextListener;
        }
    }

    @Override
    public void setOnSkipPreviousListener(OnSkipPreviousListener onPreviousListener) {
        if (onPreviousListener != null) {
            mOnPreviousListener = onPreviousListener;
        }
    }

    @Override
    public void onVideoResolutionChangedListener(OnVideoResolutionChangedListener onVideoResolutionChangedListener) {
        if (onVideoResolutionChangedListener != null) {
            mVideoResolutionChangedListener = onVideoResolutionChangedListener;
        }
    }

    /**
     * Unlike the other setters, null is accepted here and restores the no-op callbacks.
     */
    @Override
    public void setCallbacksListener(PlayerCallbacks callbacksListener) {
        if (callbacksListener != null) {
            this.mVideoPlayerListener = callbacksListener;
        } else this.mVideoPlayerListener = mEmptyCallbacksListener;
    }

    @Override
    public void setOnMetadataChangeListener(OnMetadataChangeListener onMetadataChangeListener) {
        if (onMetadataChangeListener != null) {
            mOnMetadataChangeListener = onMetadataChangeListener;
        }
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        if (onStateChangedListener != null) {
            mOnStateChangedListener = onStateChangedListener;
        }
    }

    @Override
    public void setOnVolumeChangedListener(OnVolumeChangedListener onVolumeChangedListener) {
        if (onVolumeChangedListener != null) {
            mOnVolumeChangedListener = onVolumeChangedListener;
        }
    }

    @Override
    public void setOnBufferingChangedListener(OnBufferingChangedListener onBufferingChangedListener) {
        if (onBufferingChangedListener != null) {
            mOnBufferingChangedListener = onBufferingChangedListener;
        }
    }

    @Override
    public void setOnTimeUpdateListener(OnTimeUpdateListener onTimeUpdateListener) {
        if (onTimeUpdateListener != null) {
            mOnTimeUpdateListener = onTimeUpdateListener;
        }
    }

    @Override
    public void setOnDurationChangeListener(OnDurationChangeListener onDurationChangeListener) {
        if (onDurationChangeListener != null) {
            mOnDurationChangeListener = onDurationChangeListener;
        }
    }

    @Override
    public void setOnSeekingListener(OnSeekingListener onSeekingListener) {
        if (onSeekingListener != null) {
            mOnSeekingListener = onSeekingListener;
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        if (onErrorListener != null) {
            mOnErrorListener = onErrorListener;
        }
    }

    @Override
    public void setOnQualityChangeListener(OnQualityChangeListener onQualityChangeListener) {
        if (onQualityChangeListener != null) {
            mOnQualityChangeListener = onQualityChangeListener;
        }
    }

    /**
     * Replays the current qualities at once when the player is already PREPARED or STARTED,
     * because the ready handler that normally reports them has already run; in PAUSED or other
     * states the listener waits for the next preparation.
     */
    @Override
    public void setOnFetchAvailableQualitiesListener(OnFetchAvailableQualitiesListener onFetchAvailableQualitiesListener) {
        if (onFetchAvailableQualitiesListener != null) {
            mOnFetchAvailableQualitiesListener = onFetchAvailableQualitiesListener;
            if (getCurrentState() == State.PREPARED || getCurrentState() == State.STARTED) {
                mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(getAvailableQualities());
            }
        }
    }

    @Override
    public void setOnCaptionsChangeListener(OnSubtitlesChangeListener onCaptionsChangeListener) {
        if (onCaptionsChangeListener != null) {
            mOnSubtitlesChangeListener = onCaptionsChangeListener;
        }
    }

    @Override
    public void setOnSubtitlesAvailableListener(OnSubtitlesAvailableListener onSubtitlesAvailableListener) {
        if (onSubtitlesAvailableListener != null) {
            mOnSubtitlesAvailableListener = onSubtitlesAvailableListener;
        }
    }

    @Override
    public long getBufferedPosition() {
        // -1 marks a missing player; otherwise the player's buffered position in milliseconds is
        // returned unchanged.
        return mExoPlayer != null ? mExoPlayer.getBufferedPosition() : -1;
    }

    /**
     * -1 both with no player and before a video format has been chosen.
     */
    @Override
    public int getBitrate() {
        if (mExoPlayer != null && mExoPlayer.getVideoFormat() != null) {
            return mExoPlayer.getVideoFormat().bitrate;
        }
        return -1;
    }

    /**
     * Reports the max video bitrate cap held in the track selector parameters, not a measured
     * throughput; this class never sets that cap itself.
     */
    @Override
    public long getBandwidth() {
        return trackSelector.getParameters().maxVideoBitrate;
    }

    @Override
    public long getDuration() {
        return mExoPlayer != null ? mExoPlayer.getDuration() : -1;
    }

    @Override
    public void setDisplay(PlayerView surfaceView) {
        mSimpleExoPlayerView = surfaceView;
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return mCurrentState;
    }

    /**
     * Same-state calls return early, so observers see each transition once; two pause calls in a
     * row give a single PAUSED event.
     */
    @Override
    public void setState(@NonNull State state) {
        if (mCurrentState == state) {
            return;
        }

        mCurrentState = state;
        mOnStateChangedListener.onStateChanged(state);
    }

    @Override
    public void sendTimeInfoToVideoPanel() {
        if (mExoPlayer != null) {
            // Duration and position are narrowed to int milliseconds for the panel; a duration not
            // known yet (or a live one) goes as 0.
            mVideoPlayerListener.updateTimeInfo(
                    mExoPlayer.getDuration() == C.TIME_UNSET ? 0 : (int) mExoPlayer.getDuration(),
                    (int) mExoPlayer.getCurrentPosition()
            );
        }
    }

    /**
     * Only a volume of exactly 1 counts as ENABLED; no player, 0, or any other level such as 0.5
     * reports MUTED. setVolumeEnabled only ever writes 1 or 0.
     */
    @Override
    public VolumeState getVolumeState() {
        VolumeState result = VolumeState.MUTED;

        if (mExoPlayer != null) {
            if (mExoPlayer.getVolume() == 1) {
                result = VolumeState.ENABLED;
            }
        }
        return result;
    }

    @Override
    public boolean getBufferingState() {
        return isBuffering;
    }

    @Override
    public ErrorPlayer getLastError() {
        return lastError;
    }

    @Override
    @Nullable
    public Quality getQuality() {
        return selectedQuality;
    }

    /**
     * Flattens every format of every video group of the first video renderer into Quality objects
     * in track order; before track info exists the list is empty.
     */
    @Override
    public List<Quality> getAvailableQualities() {
        List<Quality> availableQualities = new ArrayList<>();
        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    availableQualities.add(QualityMapperKt.toQuality(format));
                    Loggi.d(TAG, "Quality [" + j + "]" + Format.toLogString(format));
                }
            }
        }

        return availableQualities;
    }

    /**
     * Builds one Subtitle per text format of the first text renderer, logging and dropping those
     * whose isValid check fails; the list is empty before track info exists.
     */
    @Override
    public List<Subtitle> getAvailableSubtitles() {
        List<Subtitle> subtitles = new ArrayList<>();
        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    Subtitle subtitle = new Subtitle(Format.toLogString(format), format.language);
                    if (subtitle.isValid()) {
                        subtitles.add(subtitle);
                    } else {
                        Loggi.w(TAG, "Caption" + subtitle.toString() + " is not valid");
                    }
                    Loggi.d(TAG, "Caption [" + j + "]" + Format.toLogString(format));
                }
            }
        }
        return subtitles;
    }

    /**
     * Returns the groups of the first renderer whose type matches, or an empty array when none
     * does. Mapped track info uses the player's renderer indices, which is why getRendererType(i)
     * can be asked with the same i. Expects mExoPlayer to be set.
     */
    private TrackGroupArray getTrackGroupArray(DefaultTrackSelector.MappedTrackInfo mappedTrackInfo, int trackType) {
        TrackGroupArray result = new TrackGroupArray();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mExoPlayer.getRendererType(i) == trackType) {
                result = mappedTrackInfo.getTrackGroups(i);
                break;
            }
        }
        return result;
    }

    /**
     * The timer is stopped even with no player. With one, the player is stopped and released, the
     * state goes to NULL and the field is cleared, after which the playback controls are no-ops
     * until prepareVideo builds a new player.
     */
    @Override
    public void release() {
        stopTimer();
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            setState(State.NULL);
            mExoPlayer = null;
        }
    }

    /**
     * Sets play-when-ready, moves to STARTED unless an ADVERT or RESTRICTION state is held, starts
     * the timer, then reports onResume or onStarted. Any exception is logged and swallowed.
     */
    @Override
    public void start() {
        if (mExoPlayer != null) {
            try {
                mExoPlayer.setPlayWhenReady(true);
                mExoPlayer.getPlaybackState();

                // Read before setState, because afterwards the state is STARTED and a resume could
                // no longer be told apart from a first start.
                boolean isResuming = getCurrentState() == State.PAUSED;
                if (getCurrentState() != State.ADVERT && getCurrentState() != State.RESTRICTION) {
                    setState(State.STARTED);
                }

                startTimer();
                if (isResuming) {
                    mVideoPlayerListener.onResume();
                } else {
                    mVideoPlayerListener.onStarted();
                }
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The timer stops first so no tick reports a position after the pause; the state becomes
     * PAUSED unless ADVERT or RESTRICTION is held, and onPause is sent in every case.
     */
    @Override
    public void pause() {
        if (mExoPlayer != null) {
            try {
                stopTimer();
                mExoPlayer.setPlayWhenReady(false);
                mExoPlayer.getPlaybackState();
                if (getCurrentState() != State.ADVERT && getCurrentState() != State.RESTRICTION) {
                    setState(State.PAUSED);
                }
                mVideoPlayerListener.onPause();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The player performs the seek asynchronously; this reports seeking, re-announces paused or
     * started to the callbacks so the panel redraws its play state, and pushes the time at once
     * instead of waiting for the next tick.
     */
    @Override
    public void seekTo(long positionMs) {
        if (mExoPlayer != null) {
            try {
                mExoPlayer.seekTo(positionMs);
                mOnSeekingListener.OnSeeking(true);
                if (getCurrentState() == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same as the millisecond overload, but the window index is passed too, so a saved position
     * lands in the window it was taken from.
     */
    @Override
    public void seekTo(PlaybackPosition playbackPosition) {
        if (mExoPlayer != null) {
            try {
                mExoPlayer.seekTo(playbackPosition.getWindowIndex(), playbackPosition.getPositionMs());
                mOnSeekingListener.OnSeeking(true);
                if (getCurrentState() == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Stops without releasing, so prepareVideo can prepare this player again without
     * createNewPlayerInstance; only the state listener hears about it, no callback method runs.
     */
    @Override
    public void stop() {
        if (mExoPlayer != null) {
            try {
                stopTimer();
                mExoPlayer.stop();
                setState(State.STOPPED);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Only forwards to the skip listener; the player's position and source are unchanged here.
     */
    @Override
    public void next() {
        mOnNextListener.OnNext();
    }

    @Override
    public void previous() {
        mOnPreviousListener.OnPrevious();
    }

    /**
     * Both the callbacks object and the volume listener get the requested flag, even when the
     * volume already had that level.
     */
    @Override
    public void setVolumeEnabled(boolean enable) {
        if (mExoPlayer != null) {
            float volumeValue = enable ? 1f : 0;
            try {
                mExoPlayer.setVolume(volumeValue);
                mVideoPlayerListener.onMute(enable);
                mOnVolumeChangedListener.onVolumeChanged(enable);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Null means automatic selection. A quality found in getAvailableQualities by equals is
     * stored, announced and applied as an override; any other value falls back to automatic and
     * returns false, so a quality kept from another stream yields onQualityChange(null) and
     * cleared overrides.
     */
    @Override
    public boolean setQuality(@Nullable Quality quality) {
        if (quality == null || getAvailableQualities().contains(quality)) {
            selectedQuality = quality;
            mOnQualityChangeListener.onQualityChange(quality);
            changeContentQuality();
            return true;
        } else {
            selectedQuality = null;
            mOnQualityChangeListener.onQualityChange(null);
            changeContentQuality();
            return false;
        }
    }

    public void setInternalOnSubtitlesChangedListener(OnSubtitlesChangeListener onSubtitlesChangeListener) {
        this.internalOnSubtitlesChangedListener = onSubtitlesChangeListener;
    }

    /**
     * Rechecks the stored quality against the current list; if it is gone, setQuality(null) clears
     * it and re-enters here once, taking the automatic branch because selectedQuality is then
     * null, which ends the recursion.
     */
    private void changeContentQuality() {
        if (selectedQuality == null) {
            setAutoQuality();
        } else {
            for (Quality quality : getAvailableQualities()) {
                if (selectedQuality.equals(quality)) {
                    setManualQuality();
                    return;
                }
            }
            setQuality(null);
        }
    }

    /**
     * Installs a SelectionOverride for the group and track chosen by getTrackIndex; with no track
     * info or no found track nothing changes and the previous selection stays.
     */
    private void setManualQuality() {
        if (trackSelector != null) {
            DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
                TrackIndex trackIndex = getTrackIndex(trackGroups);
                if (trackIndex != null && trackIndex.isGroupFound() && trackIndex.isTrackFound()) {
                    Loggi.e(TAG, "Switched to=" + trackIndex.getBitrateKbs());
                    DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(
                            trackIndex.getGroupIndex(),
                            trackIndex.getTrackIndex()
                    );
                    trackSelector.setParameters(trackSelector
                            .buildUponParameters()
                            .setSelectionOverride(trackIndex.getGroupIndex(), trackGroups, override)
                    );
                }
            }
        }
    }

    /**
     * Clearing the overrides on all renderers hands video selection back to the adaptive factory;
     * it also drops any text override, while a renderer's disabled flag is left as it was.
     */
    private void setAutoQuality() {
        trackSelector.setParameters(
                trackSelector
                        .buildUponParameters()
                        .clearSelectionOverrides()
        );
    }

    /**
     * Looks only at group 0, sorts its tracks by ascending bitrate and picks by band rather than
     * exact match: a selected bitrate at or below LOW_QUALITY_BITRATE gives the lowest track,
     * above HIGH_QUALITY_BITRATE the highest, anything else the first middle-band track. Tracks of
     * 3000, 800 and 1500 sort to 800, 1500, 3000, so a high request gets 3000 and a low one 800.
     */
    @Nullable
    private TrackIndex getTrackIndex(TrackGroupArray trackGroupArray) {
        List<TrackIndex> trackIndexes = new ArrayList<>();

        TrackGroup trackGroup = trackGroupArray.get(0);
        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            trackIndexes.add(new TrackIndex(0, i, format.bitrate));
        }

        Collections.sort(trackIndexes, (t1, t2) -> t1.getBitrateKbs() - t2.getBitrateKbs());

        if (selectedQuality != null) {
            if (selectedQuality.getBitrate() <= Quality.LOW_QUALITY_BITRATE) {
                return trackIndexes.size() > 0 ? trackIndexes.get(0) : null;
            } else if (selectedQuality.getBitrate() > Quality.HIGH_QUALITY_BITRATE) {
                return trackIndexes.size() > 0 ? trackIndexes.get(trackIndexes.size() - 1) : null;
            }
        }

        return getNormalQualityFromList(trackIndexes);
    }

    // Возвращает первый трек среднего качества, иначе первый трек списка
    private TrackIndex getNormalQualityFromList(List<TrackIndex> trackIndexes) {
        // Because the list arrives sorted ascending, the first middle-band hit is the lowest
        // middle-band track and the fallback is the lowest track overall; null comes back only for
        // an empty list.
        for (TrackIndex trackIndex : trackIndexes) {
            if (trackIndex.getBitrate() > Quality.LOW_QUALITY_BITRATE && trackIndex.getBitrate() <= Quality.HIGH_QUALITY_BITRATE) {
                return trackIndex;
            }
        }

        return trackIndexes.size() > 0 ? trackIndexes.get(0) : null;
    }

    /**
     * When no player exists or a new one is forced, builds a fresh track selector, logger,
     * renderers factory, load control and player, attaches the listeners and binds the view given
     * to setDisplay, which must therefore be set first. Every call then builds a new media source
     * and enters PREPARING before prepare. A reused player keeps its track selector, listeners and
     * load control, so loadControlsProperties only takes effect when a player is built.
     */
    @Override
    public void prepareVideo(
            Context context,
            boolean usePreparePlayer,
            boolean createNewPlayerInstance,
            SourceInfo sourceInfo,
            @Nullable DrmInfo drmInfo,
            LoadControlsProperties loadControlsProperties
    ) {
        // An empty external agent yields the library's agent string built from the app name; any
        // other value is used as given for media and license requests.
        String userAgent = mExternalUserAgent.isEmpty() ? Util.getUserAgent(context, context.getString(R.string.app_name)) : mExternalUserAgent;
        if (mExoPlayer == null || createNewPlayerInstance) {
            trackSelector = new DefaultTrackSelector(
                    context,
                    getAdaptiveTrackSelector()
            );
            eventLogger = new EventLogger(trackSelector);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

            DefaultLoadControl loadControl = initLoadControl(loadControlsProperties);

            // A player being replaced goes first, with its decoders and threads.
            if (mExoPlayer != null) {
                release();
            }

            mExoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(BANDWIDTH_METER)
                    .build();

            // Puts the fresh player in NULL; when release already did so, setState drops the
            // repeat.
            setState(State.NULL);

            mExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(@NotNull Timeline timeline, Object manifest, int reason) {
                    // Only DASH and HLS manifests trigger the update; for them, window start plus
                    // current position gives an absolute time, so a window starting at T ms with
                    // the player 30,000 ms in reports T + 30,000.
                    boolean isDynamic = manifest instanceof DashManifest || manifest instanceof HlsManifest;
                    if (isDynamic) {
                        Timeline.Window window = new Timeline.Window();
                        timeline.getWindow(getCurrentWindowIndex(), window);
                        long newPosition = window.windowStartTimeMs + getCurrentPosition();
                        mOnMetadataChangeListener.onMetadataChanged(newPosition);
                        mVideoPlayerListener.onTimeLineChanged(newPosition);
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Buffering during preparation is not reported, since preparation has its own
                    // callbacks; afterwards entering BUFFERING sends true and the next other state
                    // sends false once.
                    if (playbackState == Player.STATE_BUFFERING && !isPreparing) {
                        isBuffering = true;
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    } else if (isBuffering && !isPreparing) {
                        isBuffering = false;
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    }
                    // Runs once per prepareVideo or live-window restart because isPreparing is
                    // cleared here; duration, qualities and subtitles are published only now, when
                    // track info exists.
                    if (isPreparing && playbackState == Player.STATE_READY) {
                        isPreparing = false;
                        if (mCurrentState != State.ADVERT) {
                            VideoPlayer.this.setState(State.PREPARED);
                        }
                        mVideoPlayerListener.onPrepared();

                        mOnDurationChangeListener.onDurationChange(getDuration());
                        mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(getAvailableQualities());

                        final List<Subtitle> availableSubtitles = getAvailableSubtitles();
                        mOnSubtitlesAvailableListener.onSubtitlesAvailable(availableSubtitles);
                        mVideoPlayerListener.onSubtitlesReceived(!availableSubtitles.isEmpty());
                        setUpSubtitles(availableSubtitles);
                    }
                    // Stops the timer and pushes a last time update so the panel shows the end
                    // position before onPlaybackComplete.
                    if (playbackState == Player.STATE_ENDED) {
                        setState(State.PLAYBACK_COMPLETED);
                        stopTimer();
                        sendTimeInfoToVideoPanel();
                        mVideoPlayerListener.onPlaybackComplete();
                    }
                }

                @Override
                public void onPlayerError(@NotNull ExoPlaybackException error) {
                    // Falling behind a live window is not treated as a failure; the same source is
                    // prepared again. For any other error the player is released before listeners
                    // run, and the state stays ERROR. lastError is assigned after onError, so
                    // getLastError inside onError still returns the previous error.
                    if (!isBehindLiveWindow(error)) {
                        stopTimer();
                        release();
                        setState(State.ERROR);
                        mVideoPlayerListener.onError(error);
                        lastError = new ErrorPlayer(error.type, error.getCause().getMessage(), true);
                        mOnErrorListener.OnError(lastError);
                    } else {
                        startAfterBehindLiveException();
                    }
                }
            });
            mExoPlayer.addListener(eventLogger);
            mExoPlayer.addMetadataOutput(eventLogger);
            // Added once per player instance, so a reused player reports each size change once.
            mExoPlayer.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    mVideoResolutionChangedListener.onVideoResolutionChanged(width, height);
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {

                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });
            // Needs setDisplay beforehand; play-when-ready is false so preparation never starts
            // playback until start is called.
            mSimpleExoPlayerView.setPlayer(mExoPlayer);
            mExoPlayer.setPlayWhenReady(false);
            // Subtitles are drawn at a fixed 16 sp and embedded font sizes are ignored, so
            // captions keep one size across streams.
            if (mSimpleExoPlayerView.getSubtitleView() != null) {
                mSimpleExoPlayerView.getSubtitleView().setApplyEmbeddedFontSizes(false);
                mSimpleExoPlayerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        // The video type, when given, overrides the URL extension for choosing DASH, HLS or
        // progressive; a DRM manager is built only when drmInfo is present and can still be null
        // if the scheme is unsupported.
        currentMediaSource = buildMediaSource(userAgent, Uri.parse(sourceInfo.getVideoUrl()), StringUtils.convertVideoTypeToExtension(sourceInfo.getVideoType()), (drmInfo != null) ? getDrmSessionManager(drmInfo, userAgent) : null);
        // A no-argument Handler binds to the calling thread's looper, so source events reach the
        // logger on that thread.
        currentMediaSource.addEventListener(new Handler(), eventLogger);

        // isPreparing must be true before prepare so the first STATE_READY runs the prepared
        // block; PREPARING and onPreparing are sent first so observers never see ready effects
        // before them.
        isPreparing = true;
        setState(State.PREPARING);
        mVideoPlayerListener.onPreparing();

        mExoPlayer.setMediaSource(currentMediaSource);
        mExoPlayer.prepare();
    }

    /**
     * Returns null when the device lacks the scheme, letting buildMediaSource go on without DRM;
     * other exceptions are not caught here.
     */
    private DrmSessionManager getDrmSessionManager(DrmInfo drmInfo, String userAgent) {
        DrmSessionManager drmSessionManager = null;

        String drmLicenseUrl = drmInfo.getDrmLicenseUrl();
        String[] keyRequestPropertiesArray = drmInfo.getDrmKeyRequestProperties();

        try {
            drmSessionManager = buildDrmSessionManagerV18(drmInfo.getDrmSchemeUuid(), drmLicenseUrl, keyRequestPropertiesArray, userAgent);
        } catch (UnsupportedDrmException e) {
            Loggi.e("UnsupportedDrmException: ", e);
        }
        return drmSessionManager;
    }

    /**
     * License requests use an HTTP factory sharing the bandwidth meter. Key request properties are
     * read as name and value pairs; with an odd length the last name is skipped, so a, 1, b sets
     * only a=1. The framework DRM instance is wrapped in an app-managed provider for the session
     * manager.
     */
    private DrmSessionManager buildDrmSessionManagerV18(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, String userAgent) throws UnsupportedDrmException {
        HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(userAgent, true));
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                httpDrmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        final FrameworkMediaDrm frameworkMediaDrm = FrameworkMediaDrm.newInstance(uuid);
        final ExoMediaDrm.Provider provider = new ExoMediaDrm.AppManagedProvider(frameworkMediaDrm);
        return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, provider).build(httpDrmCallback);
    }

    /**
     * Used for license requests: library default timeouts and no cross-protocol redirects, unlike
     * the media overload further down.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @NonNull
    private AdaptiveTrackSelection.Factory getAdaptiveTrackSelector() {
        // 0.70f is the fraction of estimated bandwidth the selection counts on, and 0.75f the
        // share of the distance to the live edge that must be buffered before quality may rise;
        // with 5 Mbit/s measured, tracks are chosen as if 3.5 Mbit/s were available.
        return new AdaptiveTrackSelection.Factory(
                10000, // Минимальная длительность буфера для повышения качества, мс
                25000, // Максимальная длительность буфера для понижения качества, мс
                25000, // Минимальная длительность буфера, сохраняемая после отбрасывания, мс
                0.70f,
                0.75f,
                Clock.DEFAULT
        );
    }

    /**
     * Acts on the first text renderer that has tracks: disables it and clears its overrides, then
     * notifies both subtitle listeners and sends null to the callbacks. Returns false without
     * notifying anyone when track info or such a renderer is missing.
     */
    @Override
    public boolean disableSubtitles() {
        final DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return false;
        }

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (trackGroups.length != 0) {
                int trackType = mExoPlayer.getRendererType(rendererIndex);
                if (trackType == C.TRACK_TYPE_TEXT) {
                    DefaultTrackSelector.Parameters parameters = trackSelector
                            .buildUponParameters()
                            .setRendererDisabled(rendererIndex, true)
                            .clearSelectionOverrides(rendererIndex)
                            .build();
                    trackSelector.setParameters(parameters);
                    mOnSubtitlesChangeListener.onSubtitlesChange(false);
                    internalOnSubtitlesChangedListener.onSubtitlesChange(false);
                    mVideoPlayerListener.onSubtitlesChanged(null);
                    selectedSubtitle = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-enables the first text renderer with tracks and selects by preferred language taken from
     * the subtitle's label, with overrides cleared so the selector picks the matching track
     * itself. An invalid subtitle, missing track info or no player returns false without
     * notifications.
     */
    @Override
    public boolean enableSubtitle(@NonNull final Subtitle subtitle) {
        final DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null && subtitle.isValid()) {
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

                if (trackGroups.length != 0 && mExoPlayer != null) {
                    int trackType = mExoPlayer.getRendererType(rendererIndex);
                    if (trackType == C.TRACK_TYPE_TEXT) {
                        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters()
                                .setRendererDisabled(rendererIndex, false)
                                .setPreferredTextLanguage(subtitle.getLabel())
                                .clearSelectionOverrides(rendererIndex)
                                .build();
                        trackSelector.setParameters(parameters);
                        mOnSubtitlesChangeListener.onSubtitlesChange(true);
                        internalOnSubtitlesChangedListener.onSubtitlesChange(true);
                        mVideoPlayerListener.onSubtitlesChanged(subtitle);
                        selectedSubtitle = subtitle;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each call enables the next queued subtitle; an empty queue is refilled and subtitles are
     * turned off. With A, B, C queued, successive calls give A, B, C, off, A and so on, advancing
     * even when enabling fails.
     */
    void selectNextSubtitle() {
        final Subtitle subtitle = subtitlesQueue.poll();
        if (subtitle != null) {
            enableSubtitle(subtitle);
        } else {
            subtitlesQueue.addAll(getAvailableSubtitles());
            disableSubtitles();
        }
    }

    /**
     * Unlike disableSubtitles it keeps going past the first text renderer, turning every one with
     * tracks off, and notifies no listener. isFirstInit is cleared only when track info exists, so
     * a call without it is retried at the next ready.
     */
    private void disableSubtitlesOnInit() {
        final DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (trackGroups.length != 0) {
                int trackType = mExoPlayer.getRendererType(rendererIndex);
                if (trackType == C.TRACK_TYPE_TEXT) {
                    DefaultTrackSelector.Parameters parameters = trackSelector
                            .buildUponParameters()
                            .setRendererDisabled(rendererIndex, true)
                            .clearSelectionOverrides(rendererIndex)
                            .build();
                    trackSelector.setParameters(parameters);
                    selectedSubtitle = null;
                }
            }
        }
        isFirstInit = false;
    }

    /**
     * Set by prepareVideo and the live-window restart, cleared by the first STATE_READY; while
     * true, buffering changes are not reported.
     */
    private boolean isPreparing;

    /**
     * The type comes from the override extension when present, so m3u8 becomes .m3u8 and selects
     * HLS; otherwise from the URI. Only the DASH branch receives the DRM manager. Any other type,
     * such as SmoothStreaming, throws IllegalStateException out of prepareVideo.
     */
    private MediaSource buildMediaSource(String userAgent, Uri uri, @Nullable String overrideExtension, @Nullable DrmSessionManager drmSession) {
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(userAgent, BANDWIDTH_METER);

        MediaItem mediaItem = MediaItem.fromUri(uri);

        @SuppressWarnings("CheckResult") MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory);
                if (drmSession != null) {
                    dashMediaSourceFactory.setDrmSessionManager(drmSession);
                }
                mediaSource = dashMediaSourceFactory.createMediaSource(mediaItem);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    /**
     * Labels of the current valid subtitles, in track order.
     */
    private List<String> getAvailableCaptionsNames() {
        final List<String> result = new ArrayList<>();
        for (Subtitle subtitle : getAvailableSubtitles()) {
            result.add(subtitle.getLabel());
        }
        return result;
    }

    /**
     * Re-runs preparation on the kept source: the state returns to PREPARING so the ready block
     * republishes duration, qualities and subtitles, and setMediaSource with resetPosition true
     * drops the stale position so playback resumes from the source's default position.
     */
    private void startAfterBehindLiveException() {
        stopTimer();

        isPreparing = true;
        setState(State.PREPARING);
        mVideoPlayerListener.onPreparing();

        mExoPlayer.seekTo(-1L);
        mExoPlayer.setMediaSource(currentMediaSource, true);
        mExoPlayer.prepare();
    }

    /**
     * Only source errors qualify; the cause chain is walked to its end, so a
     * BehindLiveWindowException wrapped at any depth still counts.
     */
    private boolean isBehindLiveWindow(Exception exception) {
        if (!(exception instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException error = (ExoPlaybackException) exception;
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = error.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * No properties give library defaults; invalid ones give a short fixed buffer of 4 s minimum,
     * 5 s maximum, 1.5 s to start and 3 s after a rebuffer; valid ones are used as given, with
     * time thresholds put before size limits so the buffer still fills to its minimum duration
     * when the byte target is reached.
     */
    private DefaultLoadControl initLoadControl(LoadControlsProperties loadControlsProperties) {
        if (loadControlsProperties.hasNoProperties()) {
            Loggi.w(TAG, "Create DEFAULT load control settings");
            return new DefaultLoadControl();
        }

        if (!loadControlsProperties.isValid()) {
            Loggi.w(TAG, "Create MINIMUM buffering time load control settings");
            return new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            4000,
                            5000,
                            1500,
                            3000
                    ).build();
        }

        Loggi.w(TAG, "Create CUSTOM buffering time load control settings: " + loadControlsProperties.toString());
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        loadControlsProperties.getMinBufferMs(),
                        loadControlsProperties.getMaxBufferMs(),
                        loadControlsProperties.getBufferForPlaybackMs(),
                        loadControlsProperties.getBufferForPlaybackAfterRebufferMs()
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }

    /**
     * DefaultDataSourceFactory serves local schemes such as file, asset and content itself and
     * hands http and https to the HTTP factory; both report to the same bandwidth meter.
     */
    private DataSource.Factory buildDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(ValvoroSDK.getInstance(), bandwidthMeter,
                buildHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    /**
     * Media HTTP requests use default timeouts and follow redirects that switch between http and
     * https.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }

    /**
     * On the first preparation text is turned off. The queue is refilled, then polled until the
     * remembered subtitle comes out, leaving the entries after it, and that subtitle is enabled
     * again. With A, B, C and B remembered the queue ends as C, so the next selectNextSubtitle
     * enables C. If the remembered subtitle is absent the loop empties the queue and returns.
     */
    private void setUpSubtitles(List<Subtitle> availableSubtitles) {
        if (isFirstInit) {
            disableSubtitlesOnInit();
        }

        subtitlesQueue.clear();
        subtitlesQueue.addAll(availableSubtitles);

        if (selectedSubtitle == null || availableSubtitles.isEmpty()) return;

        do {
            if (subtitlesQueue.isEmpty()) return;
        } while (!selectedSubtitle.equals(subtitlesQueue.poll()));

        enableSubtitle(selectedSubtitle);
    }

    /**
     * Posts the first tick immediately rather than a second later, so the panel updates at once.
     */
    @Override
    public void startTimer() {
        if (!isTimerStarted) {
            isTimerStarted = true;
            mHandler.post(mTimer);
        }
    }

    /**
     * Removing the pending post ends the self-rescheduling loop, and clearing the flag lets the
     * next startTimer post again.
     */
    @Override
    public void stopTimer() {
        if (isTimerStarted) {
            isTimerStarted = false;
            mHandler.removeCallbacks(mTimer);
        }
    }

    /**
     * 0 both when there is no player and when the player call throws.
     */
    @Override
    public long getCurrentPosition() {
        if (mExoPlayer != null) {
            try {
                return mExoPlayer.getCurrentPosition();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 0 both when there is no player and when the player call throws.
     */
    @Override
    public int getCurrentWindowIndex() {
        if (mExoPlayer != null) {
            try {
                return mExoPlayer.getCurrentWindowIndex();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Passes the mode straight to the player; with no player it is ignored, and a player built
     * later by prepareVideo does not get it.
     */
    void setPlayerRepeatable(@Player.RepeatMode int repeatMode) {
        if (mExoPlayer != null) {
            mExoPlayer.setRepeatMode(repeatMode);
        }
    }

    /**
     * Receives the absolute position computed on DASH or HLS timeline changes.
     */
    public interface OnMetadataChangeListener {
        void onMetadataChanged(long newPosition);
    }

    public interface OnStateChangedListener {
        void onStateChanged(State currentState);
    }

    public interface OnVolumeChangedListener {
        void onVolumeChanged(boolean enabled);
    }

    public interface OnBufferingChangedListener {
        void onBufferingChanged(boolean isBuffering);
    }

    public interface OnFetchAvailableQualitiesListener {
        void onFetchAvailableQualities(List<Quality> availableQualities);
    }

    public interface OnSubtitlesAvailableListener {
        void onSubtitlesAvailable(List<Subtitle> availableSubtitles);
    }

    public interface OnSubtitlesChangeListener {
        void onSubtitlesChange(boolean enabled);
    }

    /**
     * Called on every timer tick with the current UTC date.
     */
    public interface OnTimeUpdateListener {
        void onTimeUpdate(Date currentDate);
    }

    public interface OnDurationChangeListener {
        void onDurationChange(long duration);
    }

    /**
     * Called with true after each seekTo call; nothing here sends false.
     */
    public interface OnSeekingListener {
        void OnSeeking(boolean isSeeking);

    }

    public interface OnErrorListener {
        void OnError(ErrorPlayer currentError);
    }

    public interface OnQualityChangeListener {
        void onQualityChange(Quality quality);
    }

    public interface OnSkipNextListener {
        void OnNext();
    }

    public interface OnSkipPreviousListener {
        void OnPrevious();
    }

    public interface OnVideoResolutionChangedListener {
        void onVideoResolutionChanged(int width, int height);
    }
}
