/*
 * Runs a live TV stream on one shared VideoPlayer and coordinates main-video playback, ad rolls,
 * blackout replacement and statistics tracking around it. start() wires the trackers, the CDN
 * list, ad-schedule polling, restriction observation and the stream-metadata listener, then shows
 * the main video and may put a pre-roll over it. Concrete subclasses play the ads through the
 * abstract hooks. Every corrected stream timestamp from metadata feeds the tracker, the
 * restriction resolver and the mid-roll check, and every VideoPlayer state change is mirrored into
 * the tracker's timer state. start() must run before most other calls, because it sets
 * playerDataSource, completionCallbacksListener and the CDN list that they dereference; stop()
 * tears everything down and marks the instance released.
 */
package ru.welsavia.channelone.tv1player.player;

import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;
import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.epg.model.Program;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.LogHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * Implements the public player API, the restriction callbacks, the lifecycle hooks and the
 * ad-player contract over a single VideoPlayer; subclasses implement ad preparation and display.
 */
public abstract class ValvoroTVPlayer implements ValvoroTvPlayerApi, RestrictionsListener, ValvoroTvPlayerLifecycleBehaviour, AdPlayer {

    private static final String TAG = ValvoroTVPlayer.class.getSimpleName();

    /**
     * Minimum gap in milliseconds between two counted buffering events or two counted errors on
     * the active CDN. Both timestamps start at 0, so the first event always counts. For example,
     * buffering at t=0 s, t=10 s and t=16 s is counted at 0 s and 16 s only.
     */
    protected static final long COUNT_GAP = 15 * 1000;

    protected static final String ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL = "Vast url is null or empty";
    /**
     * Its video surface view is hidden by disableStreamPlayer and shown again by
     * enableStreamPlayer.
     */
    private final PlayerView mainVideoContainer;
    /**
     * Plays the main stream, the looping blackout replacement and whatever the ad subclasses drive
     * through it. Its current state is what getState reports and what updateTrackerState mirrors.
     */
    protected final VideoPlayer mVideoPlayer;
    /**
     * Created in setupRestrictionObserve only when the restriction API config is valid, and set
     * back to null in stop(). Every use checks for null first.
     */
    @Nullable
    private RestrictionResolverApi restrictionsResolver;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this player. It runs the ad-schedule refresh and the mid-roll timeout.
     */
    private final Handler mHandler;
    /**
     * Re-posts itself after each run. stop() removes it, which ends the refresh loop.
     */
    private Runnable mAdUpdateSchedule;
    /**
     * The no-op defaults let callers skip null checks. The matching setters ignore null, so these
     * listeners are never null.
     */
    private OnFullScreenChangeListener onFullScreenChangeListener = stateOfFullScreen -> {
    };

    //Listener for visibility changes
    private OnVisibilityChangeListener onVisibilityChangeListener = state -> {
    };
    private ValvoroTvPlayerApi.OnSeekAllowedChangeListener onSeekAllowedChangeListener = state -> {
    };
    protected final VideoPanel mVideoPanel;
    protected final AdVideoPanel mAdVideoPanel;
    protected final String mUserAgent;
    /**
     * Reset to -1 by initDefaultValues on every start.
     */
    protected double midRollInsertDuration;
    /**
     * Null unless ad injections are enabled. start() then creates an empty list, and each schedule
     * refresh replaces the whole reference from a background thread. It is read only on the
     * injection branch of the mid-roll check.
     */
    private List<AdInjection> mAdInjections;
    /**
     * Wall-clock milliseconds captured at start; getSummaryWatchTime measures from here.
     */
    private long summaryWatchTime;
    /**
     * Created on the first presetCdnList call and grown by one entry on start and on each item
     * change.
     */
    private List<Cdn> cdnList;

    /**
     * Replaced by a new presenter on every showMainVideo and showRestriction call; null until the
     * first of them runs.
     */
    private VideoPanelPresenter mVideoPanelPresenter;
    /**
     * The last error reported by the main-video presenter. It is attached to later main-content
     * error reports and may still be null if no stream error has happened.
     */
    private Exception lastStreamException;

    private OnItemChangeListener mOnItemChangeListener = item -> {

    };
    private OnChromeCastStateChangedListener onChromeCastStateChangedListener = status -> {
    };
    /**
     * The roll kind currently in play, kept for subclasses through setCurrentAdType and
     * getCurrentAdType.
     */
    private AdType currentSlot = null;
    protected boolean mAdPostRollErrorLoading = false;
    /**
     * Set to true in the presenter's onCompletion, before the post-roll is attempted.
     */
    protected boolean mMainVideoPlaybackCompleted = false;
    /**
     * Set to true as the last step of stop().
     */
    protected boolean isPlayerReleased = false;
    /**
     * Makes firstPlayOrAd reach the tracker at most once per player instance, whether a play start
     * or a pause right after start comes first.
     */
    private boolean mIsFirstPlayOrAdTracked = false;
    /**
     * When true, a freshly started main or blackout stream is paused at once, and the main-video
     * onStart skips starting heartbeats.
     */
    protected volatile boolean isPlayerHidden = false;
    protected AdVideoPanelPresenter adVideoPanelPresenter;
    private ValvoroStatiscticCallbacks mValvoroTrackerCallbacks;
    protected CompletionCallbacks completionCallbacksListener;
    private HeartbeatTracker mHeartbeatTracker;
    /**
     * True when the blackout has no replacement URL or the replacement stream failed. It is passed
     * to the blackout start and finish callbacks and decides whether startMainVideo re-enables the
     * stream player.
     */
    private boolean isNeedDefaultBlackout = false;

    /**
     * Null when start() receives no EPG provider.
     */
    @Nullable
    protected AdMustacheResolver adMustacheResolver;
    private boolean isInPictureInPicture;

    /**
     * Set by start(). Almost every method dereferences it, so calls made before start() fail.
     */
    protected PlayerDataSource playerDataSource;

    /**
     * Incremented on each time update of the main video
     */
    private int timeUnpausedWatching = 0;

    /**
     * Wall-clock time of the last pause click. 0 means no pending pause, so the first play click
     * can never trigger a pause roll. It is cleared again when a pause roll is shown.
     */
    private long lastPauseTimestamp = 0l;
    /**
     * Time of the last counted buffering event, used with COUNT_GAP.
     */
    protected long lastBufferTimestamp = 0l;
    /**
     * Time of the last counted main-stream error, used with COUNT_GAP.
     */
    private long lastFailureTimestamp = 0l;

    protected AdEventsListener adEventsListener;

    //Storing mid roll played time
    protected long mMidRollPlayedTime;
    //Storing pause roll played time
    protected long mPauseRollPlayedTime;
    //Current item
    protected Item currentItem;
    /**
     * Receives buffering start and end from the internal buffering listener, and initial-buffering
     * start and end from the main-video presenter.
     */
    protected BufferingPlayerListener bufferingPlayerListener;
    private EpgProvider epgProvider;


    /**
     * End timestamp (in seconds) of the last injected ad, so the same injection is not shown twice
     */
    private double mLastAdInjectionTimestamp = -1;

    /**
     * Builds the VideoPlayer from the user agent and installs the internal listeners for state,
     * subtitles and buffering. A later setOnStateChangedListener replaces the state listener but
     * repeats its two forwards, so Chromecast and tracker updates continue.
     */
    ValvoroTVPlayer(@NonNull AdVideoPanel adVideoPanel, @NonNull VideoPanel videoPanel,
                    @NonNull String userAgent, @NonNull PlayerView mainVideoContainer,
                    @NonNull BufferingPlayerListener bufferingPlayerListener,
                    @NonNull AdEventsListener adEventsListener, boolean isInPictureInPicture) {
        mAdVideoPanel = adVideoPanel;
        mVideoPanel = videoPanel;
        mUserAgent = userAgent;
        mVideoPlayer = new VideoPlayer(userAgent);
        mHandler = new Handler();
        this.mainVideoContainer = mainVideoContainer;
        this.bufferingPlayerListener = bufferingPlayerListener;
        this.adEventsListener = adEventsListener;
        this.isInPictureInPicture = isInPictureInPicture;

        // Forwards each state change to the Chromecast listener, then maps it into the tracker's
        // timer state.
        mVideoPlayer.setOnStateChangedListener(state -> {
            onChromeCastStateChangedListener.onStateChanged(state);
            updateTrackerState(state);
        });

        mVideoPlayer.setInternalOnSubtitlesChangedListener(isOn -> putSubtitlesFlagIntoTracker(isOn));
        setInternalOnBufferingChangedListener();
    }

    /**
     * Maps player state to tracker timer state: ADVERT to ad, PAUSED or PREPARED to paused,
     * PREPARING to preparing, RESTRICTION to blackout, STARTED to main content. Any other state,
     * for example STOPPED, clears the timer state.
     */
    private void updateTrackerState(VideoPlayer.State state) {
        if (state == VideoPlayer.State.ADVERT) {
            setTrackerToAdState();
        } else if (state == VideoPlayer.State.PAUSED || state == VideoPlayer.State.PREPARED) {
            setTrackerToPausedState();
        } else if (state == VideoPlayer.State.PREPARING) {
            setTrackerToPreparingState();
        } else if (state == VideoPlayer.State.RESTRICTION) {
            setTrackerToBlackoutState();
        } else if (state == VideoPlayer.State.STARTED) {
            setTrackerToMainContentState();
        } else {
            setTrackerClearState();
        }
    }

    /**
     * The order matters. The tracker callbacks are stored before trackInitPlayerComplete, which
     * drops the event when they are null. The CDN list exists before showMainVideo, whose onStart
     * reads the active CDN. The metadata listener is installed before playback starts, so no
     * timestamps are missed.
     */
    @Override
    public void start(PlayerDataSource playerDataSource,
                      CompletionCallbacks completionCallbacks,
                      boolean isPlayerHidden,
                      ValvoroStatiscticCallbacks valvoroStatiscticCallbacks,
                      EpgProvider epgProvider) {
        this.playerDataSource = playerDataSource;
        this.completionCallbacksListener = completionCallbacks;
        this.isPlayerHidden = isPlayerHidden;
        this.epgProvider = epgProvider;

        // Without an EPG there are no programme macros to fill, so ad URLs go out as they are.
        this.adMustacheResolver = epgProvider != null ? new AdMustacheResolver(epgProvider) : null;

        boolean preRollPreparationResult;

        // Must come before every track* and put* call below, since each of them silently skips
        // when the callbacks are null.
        initValvoroTrackers(valvoroStatiscticCallbacks);

        initHeartbeatTracker(valvoroStatiscticCallbacks);

        trackInitPlayerComplete();

        initDefaultValues();

        // Adds the first CDN entry and marks it active. getCurrentCdn iterates this list, so this
        // step must precede any buffering or error callback.
        presetCdnList(playerDataSource.getSourceInfo());

        presetStartWatchingTime();

        // With injections enabled, mid-rolls come from the fetched injection schedule instead of
        // the shared slot queue. The first fetch is posted at once and repeats every refresh
        // period.
        if (this.playerDataSource.isUsingAdInjections()) {
            mAdInjections = new ArrayList<>(0);
            setupAdScheduleUpdate();
        }

        setupRestrictionObserve();

        // Snapshots the data source's id, title, source and the four roll lists as the current
        // item.
        saveCurrentItem();
        // Also receives the post-roll list; the boolean result decides whether a pre-roll is
        // attempted after the main video is set up.
        preRollPreparationResult = preparePreRolls(playerDataSource.getPreRollUrls(), playerDataSource.getPostRollUrls());

        setupMetadataListener();
        // The main video is set up first and the pre-roll, if prepared and allowed by the current
        // EPG programme, is then tried on top of it.
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        if (preRollPreparationResult && isAdsAllowed()) {
            tryShowPreRollSlot();
        }

        // Mid-rolls stay blocked until the configured mid-roll timeout has passed since start.
        setupMidRollTimeoutTimer();

        // The format reported is the name of the source's VideoType enum constant.
        putStreamFormatIntoTrackers(getPlayingVideoFormat());

        // If the stream URL carries a "cdn" query parameter, its value is parsed as a URL and that
        // inner host is reported as the CDN domain; otherwise the stream URL's own host is used.
        // The path always comes from the outer stream URL. A parse failure is only logged; if the
        // inner URL fails, neither domain nor path is reported.
        try {
            Uri uri = Uri.parse(playerDataSource.getSourceInfo().getVideoUrl());
            if (uri.getQueryParameterNames().contains("cdn")){
                URL url = new URL(uri.getQueryParameter("cdn"));
                putCdnDomainIntoTrackers(url.getHost());
            } else {
                putCdnDomainIntoTrackers(uri.getHost());
            }
            putStreamPathIntoTrackers(uri.getPath());
        } catch (Exception e) {
            Loggi.e("CANNOT_PARSE_STREAM_URL", e);
        }
    }


    /**
     * Re-opens the mid-roll window when the timeout posted by setupMidRollTimeoutTimer fires.
     */
    private Runnable midRollTimeoutTimer = () -> canShowMidRoll = true;

    /**
     * Each run starts a schedule fetch and reposts itself after getAdScheduleRefreshPeriod
     * milliseconds. Because the fetch runs on its own thread, the handler's thread is not blocked
     * while the repository is queried.
     */
    private void setupAdScheduleUpdate() {
        mAdUpdateSchedule = new Runnable() {
            @Override
            public void run() {
                getAdInjectionsSchedule();
                mHandler.postDelayed(this, playerDataSource.getAdScheduleRefreshPeriod());
            }
        };
        mHandler.post(mAdUpdateSchedule);
    }

    /**
     * With no EPG provider every ad is allowed. Otherwise the current programme's advert flag
     * decides, and a disallowing programme is logged. Pre-, mid-, pause- and post-roll paths all
     * ask this before showing.
     */
    protected boolean isAdsAllowed() {
        if (epgProvider == null) {
            return true;
        }

        Program program = epgProvider.getCurrentProgram();

        Loggi.w("CURRENT_PROGRAM", program.toString());

        if (!program.isAdvertsAllowed()) {
            Loggi.w("EPG_ADVERTISMENT is disabled, skip ads");
        }
        return program.isAdvertsAllowed();
    }

    /**
     * Starts a new thread on every refresh. When the repository exists, its result replaces the
     * injection list as a whole; an absent repository leaves the previous list in place.
     */
    private void getAdInjectionsSchedule() {
        new Thread(() -> {
            if (playerDataSource.getAdvertInjectionsRepository() != null) {
                mAdInjections = playerDataSource.getAdvertInjectionsRepository().schedule();
            }
        }).start();
    }

    /**
     * Creates the resolver with this player, the refresh period, the repository and the geo info,
     * then starts observing at once. With an invalid config only a warning is logged and every
     * later restriction call becomes a no-op.
     */
    private void setupRestrictionObserve() {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions");

            restrictionsResolver = new RestrictionsResolver(this,
                    playerDataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                    playerDataSource.getRestrictionsRepository(),
                    playerDataSource.getGeoInfo());
            restrictionsResolver.startObserveRestrictions();
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid");
        }
    }

    protected abstract void prepareMidRolls(List<AdObject> midRollsUrls);

    protected abstract void preparePauseRolls(List<AdObject> pauseRollsUrls);

    /**
     * Cancels any pending timeout, closes the mid-roll window and reopens it after
     * getAdMidrollTimeout milliseconds. Calling it again restarts the quiet period from zero.
     */
    void setupMidRollTimeoutTimer() {
        mHandler.removeCallbacks(midRollTimeoutTimer);
        canShowMidRoll = false;
        mHandler.postDelayed(midRollTimeoutTimer, playerDataSource.getAdMidrollTimeout());
    }

    /**
     * Used by resumeFromBackground to restart observing after hidePlayer stopped it.
     */
    private void startRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.startObserveRestrictions();
        }
    }

    private void stopRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
        }
    }

    /**
     * Lets the resolver compare the corrected stream time against its restrictions; a no-op
     * without a resolver.
     */
    private void putTimestampIntoRestrictionObserver(long timestamp) {
        if (restrictionsResolver != null) {
            restrictionsResolver.setStreamTimeStamp(timestamp);
        }
    }

    /**
     * Overridable reset of per-start values; the base sets only midRollInsertDuration.
     */
    protected void initDefaultValues() {
        midRollInsertDuration = -1;
    }

    /**
     * Starts false, so no mid-roll can start before the first timeout fires.
     */
    private boolean canShowMidRoll = false;


    /**
     * Every metadata timestamp is first shifted by the source's timestamp delta. The corrected
     * value then goes, in this order, to the tracker, the restriction resolver and the mid-roll
     * check.
     */
    private void setupMetadataListener() {
        mVideoPlayer.setOnMetadataChangeListener(timestamp -> {
            long correctedTimestamp = orbitCorrection(timestamp);
            putTimestampIntoTracker(correctedTimestamp);
            putTimestampIntoRestrictionObserver(correctedTimestamp);
            checkTimestampAndStartMidRollIfNeed(correctedTimestamp);
        });
    }

    /**
     * A zero timestamp or a closed mid-roll window does nothing. On the queue path the head slot
     * is consumed once the stream reaches its start. For example, with start 1000 and duration
     * 30000, timestamp 11000 gives 10000 elapsed, so the ad runs for the remaining 20000. At
     * timestamp 40000 the slot is still removed and marked played but not shown. A slot is also
     * consumed without showing when an ad is already playing or the EPG forbids adverts. At most
     * one slot is handled per metadata event.
     */
    private void checkTimestampAndStartMidRollIfNeed(long timestamp) {
        if (timestamp != 0 && canShowMidRoll) {
            if (!playerDataSource.isUsingAdInjections()) {
                AdSlotQueueKeeper adSlotQueueKeeper = AdSlotQueueKeeper.INSTANCE;
                Queue<AdSlot> midRollQueue = adSlotQueueKeeper.getMidRollQueue();

                if (midRollQueue.peek() != null) {
                    if (timestamp >= midRollQueue.peek().getStartTime()) {
                        AdSlot slotForPlaying = midRollQueue.poll();
                        adSlotQueueKeeper.addAdSlotToPlayed(slotForPlaying);

                        double timeAfterMidRollInsertStart = timestamp - slotForPlaying.getStartTime();

                        boolean isInsideMidRollSlot = timeAfterMidRollInsertStart < slotForPlaying.getDuration();

                        if (isInsideMidRollSlot && getState() != VideoPlayer.State.ADVERT && isAdsAllowed()) {
                            tryShowMidRollSlot(slotForPlaying.getDuration() - timeAfterMidRollInsertStart);
                        }
                    }
                }
            } else {
                tryInjectAd(timestamp, mAdInjections);
            }
        }
    }

    /**
     * Adds the source's timestamp delta; for example, 1,000,000 with a delta of 5,000 becomes
     * 1,005,000.
     */
    private long orbitCorrection(long timestamp) {
        return timestamp + playerDataSource.getSourceInfo().getTimestampDelta();
    }

    /**
     * Subclass hooks for playing ads. This class calls the pause-roll hook on a play click after a
     * long pause, the mid-roll hook with the remaining slot time, the pre-roll hook after
     * preparation succeeds, and the post-roll hook on completion.
     */
    public abstract void tryShowPauseRollSlot();

    public abstract void stopAdIfNeed();

    public abstract void tryShowMidRollSlot(double insertDuration);

    public abstract void tryShowPreRollSlot();

    public abstract void tryShowPostRollSlot();

    protected abstract boolean preparePreRolls(List<AdObject> preRollsUrls, List<AdObject> postRollsUrls);

    protected abstract void preparePostRolls(List<AdObject> postRollsUrls);

    protected abstract void releaseAdManagers();

    protected abstract void clearCurrentAd();

    /**
     * The roll lists come from the data source as it stands at start.
     */
    private void saveCurrentItem() {
        currentItem = new Item(playerDataSource.getVideoId(),
                playerDataSource.getTitle(),
                playerDataSource.getSourceInfo(),
                playerDataSource.getPreRollUrls(),
                playerDataSource.getPostRollUrls(),
                playerDataSource.getMidRollUrls(),
                playerDataSource.getPauseRollUrls());
    }

    /**
     * Each track helper forwards to the tracker callbacks only while they are non-null. stop()
     * nulls them, so events that arrive afterwards are dropped.
     */
    protected void trackCreativeRequest(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeRequest(adType);
    }

    //Tracking player init complete support
    private void trackInitPlayerComplete() {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.playerInitComplete();
    }

    protected void trackCreativeEnd(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeEnd(adType);
    }

    protected void trackAdSlotComplete(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.adSlotEnd(adType);
    }

    //Track advert click
    protected void trackAdvertClick(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.advertClick(adType);
    }

    protected void trackCreativeError(AdType adType, Throwable exception) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeError(adType, exception);
    }

    /**
     * Attaches the last stream exception seen by the presenter, which may be null.
     */
    void trackMainContentError(String errorTitle, String errorCode, ErrorCodeType errorCodeType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.mainContentError(
                    errorTitle,
                    lastStreamException,
                    errorCode,
                    errorCodeType);
    }

    private void trackMainContentPauseEnd() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.mainContentPauseEnd();
        }
    }

    /**
     * Reports the end of main content only while the player is STARTED or in RESTRICTION, so
     * paused, ad or stopped states never produce a second end report. The main heartbeat is
     * stopped first, while the TNS heartbeat keeps running.
     */
    protected void ifNeedTrackMainContentEnd() {
        boolean isStateNeedStopTrack = getState() == VideoPlayer.State.STARTED || getState() == VideoPlayer.State.RESTRICTION;

        if (mValvoroTrackerCallbacks != null && isStateNeedStopTrack) {
            stopHeartbeat();

            mValvoroTrackerCallbacks.mainContentEnd();
        }
    }

    //Track creative skip
    protected void trackCreativeSkip(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeSkip(adType);
    }

    protected void trackCreativeStart(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeStart(adType);
    }

    //Track blackout start
    private void trackBlackoutStart() {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.blackoutStart();
    }

    /**
     * The flag is set only when callbacks exist, so events before the tracker is set are not
     * counted as the first.
     */
    protected void trackFirstPlayOrAdIfNeed() {
        if (mValvoroTrackerCallbacks != null) {
            if (!mIsFirstPlayOrAdTracked) {
                mIsFirstPlayOrAdTracked = true;
                mValvoroTrackerCallbacks.firstPlayOrAd();
            }
        }
    }

    //Track stream fail
    private void streamFail() {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.streamFail();
    }

    /**
     * These setters only reach a ValvoroStatisticTracker. Other callback implementations never
     * receive them.
     */
    private void putTimestampIntoTracker(long timestamp) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setActualTimestamp(timestamp);
        }
    }

    private void putSubtitlesFlagIntoTracker(boolean isOn) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setSubtitlesEnabled(isOn);
        }
    }

    private void putBlackoutFlagIntoTracker(StreamType streamType) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setBlackoutFlag(streamType);
        }
    }

    private void putStreamFormatIntoTrackers(String format) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setStreamFormat(format);
        }
    }

    private void putCdnDomainIntoTrackers(String domain) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setCdnDomain(domain);
        }
    }

    private void putStreamPathIntoTrackers(String path) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setStreamPath(path);
        }
    }

    /**
     * The heartbeat helpers do nothing once stop() has released the heartbeat tracker. The regular
     * heartbeat and the TNS heartbeat are started and stopped separately or as a pair.
     */
    protected void stopHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    protected void stopHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
        }
    }

    private void stopHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    private void startHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeat();
        }
    }

    protected void startHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
        }
    }

    protected void startHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
            mHeartbeatTracker.startHeartbeat();
        }
    }

    /**
     * The timer-state helpers below reach the tracker's state changer only when the callbacks are
     * a ValvoroStatisticTracker; other callback implementations never see state changes.
     */
    protected void setTrackerToAdState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onAdStarted();
        }
    }

    protected void setTrackerToMainContentState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onMainContentStarted();
        }
    }

    protected void setTrackerToPausedState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onPaused();
        }
    }

    private void setTrackerToBlackoutState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onBlackoutStarted();
        }
    }

    protected void setTrackerToBufferingState(boolean isBufferingStarted) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onBuffering(isBufferingStarted);
        }
    }

    protected void setTrackerToPreparingState() {

        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onPreparing();
        }
    }

    private void setTrackerClearState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onClear();
        }
    }

    protected void setTrackerOnBackground() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onGoToBackground();
        }
    }

    protected void setTrackerOnResume() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onResume();
        }
    }

    /**
     * In ADVERT or PAUSED, playback restarts and is reported as a play click. In any other state
     * the player is left as it is and only the main heartbeat restarts. The TNS heartbeat restarts
     * in every case.
     */
    @Override
    public void resume() {
        if (getState() == VideoPlayer.State.ADVERT || getState() == VideoPlayer.State.PAUSED) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else {
            startHeartbeat();
        }
        startHeartbeatTns();
    }

    /**
     * Only STARTED, PREPARING and PREPARED are paused and reported as a pause click. An ad, a
     * blackout stream or an already paused player is left untouched, including when hidePlayer
     * calls this.
     */
    @Override
    public void pause() {
        boolean isNeedManuallyPause = mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARING
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARED;
        if (isNeedManuallyPause) {
            mVideoPlayer.pause();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPauseClick();
            }
        }
    }

    /**
     * Pending handler tasks are cancelled first, so no ad-schedule refresh or mid-roll reopening
     * fires after release. The tracker state is cleared before the tracker is released. The
     * display is detached before the player is released. The final STOPPED state still reaches the
     * state listener, but its tracker update is then a no-op because the callbacks are null.
     */
    @Override
    public void stop() {
        mHandler.removeCallbacks(mAdUpdateSchedule);
        mHandler.removeCallbacks(midRollTimeoutTimer);

        setTrackerClearState();

        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
            restrictionsResolver = null;
        }

        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeats();
            mHeartbeatTracker = null;
        }
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.releaseTracker();
            mValvoroTrackerCallbacks = null;
        }

        mVideoPlayer.setDisplay(null);
        mVideoPlayer.release();

        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
        }

        if (mVideoPanelPresenter != null) {
            mVideoPanelPresenter.stop();
        }
        releaseAdManagers();
        mVideoPlayer.setState(VideoPlayer.State.STOPPED);
        isPlayerReleased = true;
    }

    @Override
    public void setDisplay(PlayerView display) {
        mVideoPlayer.setDisplay(display);
    }

    @Override
    public void setVolumeEnabled(boolean isVolumeEnabled) {
        mVideoPlayer.setVolumeEnabled(isVolumeEnabled);
    }


    @Override
    public void seekTo(long position) {
        mVideoPlayer.seekTo(position);
    }

    @Override
    public long getCurrentPlaybackPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public int getCurrentWindowIndex() {
        return mVideoPlayer.getCurrentWindowIndex();
    }

    /**
     * Only the title and duration are real; link and poster are always empty strings.
     */
    @Override
    public ValvoroPlayerMetaInfo getMetaInfo() {
        ValvoroPlayerMetaInfo metaInfo = new ValvoroPlayerMetaInfo();
        metaInfo.setTitle(playerDataSource.getTitle());
        metaInfo.setDuration(mVideoPlayer.getDuration());
        metaInfo.setLink("");
        metaInfo.setPoster("");
        return metaInfo;
    }

    @NonNull
    @Override
    public VideoPlayer.State getState() {
        return mVideoPlayer.getCurrentState();
    }

    /**
     * Wall-clock UTC time, not the stream timestamp.
     */
    @Override
    public Date getCurrentTime() {
        return TimeUtils.getUTCdatetimeAsDate();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public VolumeState getVolumeState() {
        return mVideoPlayer.getVolumeState();
    }

    /**
     * The item listener is notified before the new item starts loading.
     */
    @Override
    public void setItem(Item item) {
        this.currentItem = item;
        mOnItemChangeListener.OnItemChange(item);
        changeCurrentPlayingItem();
    }

    /**
     * Appends and activates a CDN entry for the new source, swaps the source info and clears the
     * saved playback position, so the new item starts from the beginning. Pre-rolls come from the
     * data source and post-rolls from the item. The id is updated before showMainVideo, and the
     * pre-roll is tried whenever preparation succeeds; this path does not consult isAdsAllowed.
     */
    private void changeCurrentPlayingItem() {
        presetCdnList(currentItem.getMediaData());

        playerDataSource.setSourceInfo(currentItem.getMediaData());
        playerDataSource.getVideoPlaybackPosition().clearPosition();
        boolean isPreRollsPrepared = preparePreRolls(playerDataSource.getPreRollUrls(), currentItem.getPostrollURL());

        playerDataSource.setVideoId(currentItem.getId());
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);

        if (isPreRollsPrepared) {
            tryShowPreRollSlot();
        }
    }

    @Override
    public Item getItem() {
        return this.currentItem;
    }

    @Override
    public boolean setQuality(Quality quality) {
        return mVideoPlayer.setQuality(quality);
    }

    @Override
    public Quality getQuality() {
        return mVideoPlayer.getQuality();
    }

    /**
     * Replaces the internal state listener with a wrapper. It calls the Chromecast listener, then
     * the caller's listener, then the tracker mapping, so tracker updates survive the replacement.
     */
    @Override
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener) {
        mVideoPlayer.setOnStateChangedListener(status -> {
            onChromeCastStateChangedListener.onStateChanged(status);
            onStateChangedListener.onStateChanged(status);
            updateTrackerState(status);
        });
    }

    @Override
    public void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener onVolumeChangedListener) {
        mVideoPlayer.setOnVolumeChangedListener(onVolumeChangedListener);
    }


    /**
     * Internal buffering listener: counts CDN buffering events and toggles the loading indicator
     */
    @Override
    public void setInternalOnBufferingChangedListener() {
        // A buffering start is counted on the active CDN only if more than COUNT_GAP has passed
        // since the last counted one. Every transition, counted or not, still updates tracker
        // state, the loading indicator and the buffering listener.
        mVideoPlayer.setOnBufferingChangedListener(isBuffering -> {
            Cdn currentCdn = getCurrentCdn();

            if (currentCdn != null && isBuffering) {
                if (System.currentTimeMillis() - lastBufferTimestamp > COUNT_GAP) {
                    lastBufferTimestamp = System.currentTimeMillis();

                    currentCdn.incrementBuffering();
                }
            }

            setTrackerToBufferingState(isBuffering);

            if (isBuffering) {
                mVideoPanel.showLoading();
                bufferingPlayerListener.bufferingStart();
            } else {
                mVideoPanel.hideLoading();
                bufferingPlayerListener.bufferingEnd();
            }

        });
    }

    @Override
    public void setToolbarListener(ValvoroPlayerToolbarListener toolbarListener) {
        mVideoPanel.setToolbarControl(toolbarListener);
        mAdVideoPanel.setToolbarControl(toolbarListener);
    }

    @Override
    public void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener) {
        mVideoPlayer.setOnBufferingChangedListener(onBufferingChangedListener);
    }

    @Override
    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener) {
        mVideoPlayer.setOnTimeUpdateListener(onTimeUpdateListener);
    }

    @Override
    public void setCallbacksListener(PlayerCallbacks callbacksListener) {
        mVideoPlayer.setCallbacksListener(callbacksListener);
    }

    @Override
    public void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener) {
        mVideoPlayer.setOnMetadataChangeListener(onMetadataChangeListener);
    }

    @Override
    public void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener) {
        mVideoPlayer.setOnDurationChangeListener(onDurationChangeListener);
    }

    @Override
    public void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener) {
        mVideoPlayer.setOnSeekingListener(onSeekingListener);
    }

    @Override
    public void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener) {
        mVideoPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener onQualityChangeListener) {
        mVideoPlayer.setOnQualityChangeListener(onQualityChangeListener);
    }

    @Override
    public void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener onFetchAvailableQualitiesListener) {
        mVideoPlayer.setOnFetchAvailableQualitiesListener(onFetchAvailableQualitiesListener);
    }

    @Override
    public void setOnCaptionsChangeListener(VideoPlayer.OnSubtitlesChangeListener onSubtitlesChangeListener) {
        mVideoPlayer.setOnCaptionsChangeListener(onSubtitlesChangeListener);
    }

    @Override
    public void setOnSubtitlesAvailableListener(VideoPlayer.OnSubtitlesAvailableListener onSubtitlesAvailableListener) {
        mVideoPlayer.setOnSubtitlesAvailableListener(onSubtitlesAvailableListener);
    }

    @Override
    public void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener) {
        mVideoPlayer.setOnSkipNextListener(onSkipNextListener);
    }

    @Override
    public void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener) {
        mVideoPlayer.setOnSkipPreviousListener(onSkipPreviousListener);
    }

    /**
     * A null argument keeps the current listener, so the field never becomes null.
     */
    @Override
    public void setOnFullScreenChangeListener(OnFullScreenChangeListener onFullScreenChangeListener) {
        if (onFullScreenChangeListener != null) {
            this.onFullScreenChangeListener = onFullScreenChangeListener;
        }
    }

    @Override
    public void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener onSeekAllowedChangeListener) {
        if (onSeekAllowedChangeListener != null) {
            this.onSeekAllowedChangeListener = onSeekAllowedChangeListener;
        }
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener) {
        if (onVisibilityChangeListener != null) {
            this.onVisibilityChangeListener = onVisibilityChangeListener;
        }
    }

    @Override
    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        if (onItemChangeListener != null) {
            this.mOnItemChangeListener = onItemChangeListener;
        }
    }

    @Override
    public void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener;
    }

    @Override
    public void setAdEventsListener(AdEventsListener adEventsListener) {
        this.adEventsListener = adEventsListener;
    }

    @Override
    public void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener onVideoResolutionChangedListener) {
        mVideoPlayer.onVideoResolutionChangedListener(onVideoResolutionChangedListener);
    }

    /**
     * Replaces the listener without the null check the other listener setters use.
     */
    public void setOnChromeCastStateAvailableListener(OnChromeCastStateChangedListener onChromeCastStateChangedListener) {
        this.onChromeCastStateChangedListener = onChromeCastStateChangedListener;
    }

    /**
     * Stream time arrives in milliseconds and injections are compared in seconds. For example,
     * 3,605,000 ms is 3605 s; with the previous ad ending at 3600 s the check passes. A valid
     * injection starting at 3590 s and lasting 30 s leaves 15 s, passed on as 15000 ms. Its end
     * then becomes the new threshold, so later timestamps inside that break do nothing. The first
     * valid injection in the list wins.
     */
    private void tryInjectAd(double timestamp, List<AdInjection> adInjections) {
        if (!adInjections.isEmpty()) {
            double timestampInSeconds = TimeUtils.msToSeconds(timestamp);

            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: streamTime %.0f", timestamp));
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: ad starts after %s", LogHelper.INSTANCE.nextAdStartsAfter(timestampInSeconds, adInjections)));

            if (mLastAdInjectionTimestamp < timestampInSeconds) {
                if (getState() != VideoPlayer.State.ADVERT && isAdsAllowed()) {
                    for (AdInjection adInjection : adInjections) {
                        if (adInjection.isValid(timestampInSeconds)) {
                            double insertTime = timestampInSeconds - adInjection.getAdInjectionStartTimestamp();


                            tryShowMidRollSlot(TimeUtils.secondsToMs(adInjection.getAdInjectionDuration() - insertTime));

                            mLastAdInjectionTimestamp = adInjection.getAdInjectionEndTimestamp();

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wall-clock base for getSummaryWatchTime.
     */
    private void presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis();
    }

    /**
     * The list is created once. Every call appends a Cdn built from the given source, including on
     * item change, and makes it the only active one.
     */
    private void presetCdnList(@NonNull SourceInfo sourceInfo) {
        // After start and two item changes the list holds three entries, and only the last one is
        // active. The older entries keep their error, buffering and switch counters until the
        // clear methods run.
        if (cdnList == null) {
            cdnList = new ArrayList<>();
        }
        for (Cdn cdn : cdnList) {
            cdn.setActive(false);
        }

        Cdn defaultCdn = new Cdn(sourceInfo);
        defaultCdn.setActive(true);

        cdnList.add(defaultCdn);
    }

    private void initValvoroTrackers(ValvoroStatiscticCallbacks valvoroStatiscticCallbacks) {
        this.mValvoroTrackerCallbacks = valvoroStatiscticCallbacks;
    }

    /**
     * Without a ValvoroStatisticTracker the heartbeat tracker is built with no tracker attached.
     */
    private void initHeartbeatTracker(ValvoroStatiscticCallbacks valvoroStatiscticCallbacks) {
        if (valvoroStatiscticCallbacks instanceof ValvoroStatisticTracker) {
            mHeartbeatTracker = new HeartbeatTracker((ValvoroStatisticTracker) valvoroStatiscticCallbacks);
        } else {
            mHeartbeatTracker = new HeartbeatTracker();
        }
    }

    /**
     * @param autoPlay - will video be playing after preparation
     */
    @Override
    public void showMainVideo(boolean autoPlay, boolean isAfterBlackout) {
        // Hides the ad panel and builds a fresh presenter each time. The presenter plays the
        // current source from the saved playback position with the given autoplay flag, DRM info
        // and load-control properties. Its callbacks bridge presenter events to the completion
        // callbacks, trackers, heartbeats and CDN counters. completionCallbacksListener must
        // already be set.
        Loggi.d(TAG, "show main video");
        completionCallbacksListener.onStartMainVideo();

        mAdVideoPanel.gone();
        mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
        mVideoPanelPresenter.start(ValvoroSDK.getInstance(), playerDataSource.getSourceInfo(), playerDataSource.getVideoPlaybackPosition(), autoPlay, new VideoPanelPresenter.Callbacks() {
            @Override
            public void onMute(boolean isMute) {
                completionCallbacksListener.onMute(isMute);
            }

            // A pause roll is shown only when the delay is non-zero, pause rolls exist, a pause
            // was recorded, the pause lasted longer than the delay and ads are allowed. For
            // example, with a delay of 60000, playing 90000 ms after pausing shows the roll and
            // clears the pause time. Playing after 30000 instead rebuilds the main video with
            // autoplay.
            @Override
            public void onPlayClick() {
                completionCallbacksListener.onPlayClick();

                mHeartbeatTracker.sendSingleHeartbeatTns();

                trackMainContentPauseEnd();

                boolean shouldShowPauseRoll = playerDataSource.getPauseRollDelay() != 0
                        && playerDataSource.getPauseRollUrls() != null
                        && !playerDataSource.getPauseRollUrls().isEmpty()
                        && lastPauseTimestamp > 0
                        && System.currentTimeMillis() - lastPauseTimestamp > playerDataSource.getPauseRollDelay()
                        && isAdsAllowed();

                if (shouldShowPauseRoll) {
                    lastPauseTimestamp = 0l;
                    tryShowPauseRollSlot();
                } else {
                    showMainVideo(true, false);
                }

            }

            // Stores the pause time that the next play click compares against the pause-roll
            // delay.
            @Override
            public void onPauseClick() {
                completionCallbacksListener.onPauseClick();
                mHeartbeatTracker.sendSingleHeartbeatTns();

                ifNeedTrackMainContentEnd();

                lastPauseTimestamp = System.currentTimeMillis();
            }

            @Override
            public void onStopClick() {
                ifNeedTrackMainContentEnd();
                completionCallbacksListener.onStopClick();
            }

            @Override
            public void onNextClick() {
                completionCallbacksListener.onNextClick();
            }

            @Override
            public void onPreviousClick() {
                completionCallbacksListener.onPreviousClick();
            }

            @Override
            public void onSeek(int position) {
                completionCallbacksListener.onSeek(position);
            }

            @Override
            public void onQualityClick() {
                completionCallbacksListener.onQualityClick();
            }

            @Override
            public void onSubtitlesClick() {
                completionCallbacksListener.onSubtitlesClick();
            }

            @Override
            public void showQualityControl(List<Quality> qualities) {
                completionCallbacksListener.showQualityControl(qualities);
            }

            @Override
            public void onInitBufferingStart() {
                bufferingPlayerListener.initBufferingStart();
            }

            @Override
            public void onInitBufferingEnd() {
                bufferingPlayerListener.initBufferingEnd();
            }

            // A hidden player is paused at once and its heartbeats are not started. Either way the
            // first play is tracked and the active CDN gets the current quality's bitrate.
            @Override
            public void onStart() {
                if (!isPlayerHidden) {
                    startHeartbeats();
                } else {
                    mVideoPlayer.pause();
                }
                trackFirstPlayOrAdIfNeed();
                updateCdnBitrate();
            }

            @Override
            public void onPauseAfterStart() {
                trackFirstPlayOrAdIfNeed();
            }

            // Counts time updates, not seconds.
            @Override
            public void updateTime(int currentTime, int maxTime) {
                timeUnpausedWatching += 1;
            }

            @Override
            public void updateMuteState(boolean isVolumeOn) {
                Loggi.d(TAG, "mute in video=" + isVolumeOn);
            }

            // Tracks the content end first, then the completion callback, then sets the completed
            // flag before a post-roll, if allowed, is tried.
            @Override
            public void onCompletion() {
                ifNeedTrackMainContentEnd();

                completionCallbacksListener.onMainVideoPlaybackCompleted();
                mMainVideoPlaybackCompleted = true;

                if (isAdsAllowed()) {
                    tryShowPostRollSlot();
                }
            }

            @Override
            public void updateBufferingInfo(int bufferingAmount) {

            }

            @Override
            public void updateSkipTime(int skipTime, int totalPlaybackTime) {

            }

            @Override
            public void onTimeLineChanged(long timestamp) {
                completionCallbacksListener.onTimeLineChanged(timestamp, playerDataSource.getSourceInfo().getTimeZoneDelta());
            }

            // Records the failure and keeps the exception for later error reports. The content end
            // is tracked here only when the state is no longer STARTED. The error is counted on
            // the active CDN at most once per COUNT_GAP; errors at 0 s, 5 s and 20 s count at 0 s
            // and 20 s.
            @Override
            public void onError(Exception exception) {
                streamFail();
                lastStreamException = exception;

                completionCallbacksListener.onMainVideoPlaybackError();

                if (getState() != VideoPlayer.State.STARTED) {
                    ifNeedTrackMainContentEnd();
                }

                Cdn cdn = getCurrentCdn();

                if (cdn != null) {
                    if (System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                        lastFailureTimestamp = System.currentTimeMillis();
                        cdn.incrementError();
                    }
                }
            }

        }, playerDataSource.getDrmInfo(), isAfterBlackout, playerDataSource.getLoadControlsProperties());

    }

    /**
     * Used only by the blackout stream's play click. It starts the main heartbeat and playback
     * directly, with no pause-roll decision.
     */
    private void playMainVideo() {
        mHeartbeatTracker.startHeartbeat();
        mVideoPlayer.start();
    }

    /**
     * Does nothing before the first presenter exists. The flag is passed to the callback
     * unchanged.
     */
    protected void disableStreamPlayer(boolean disableFromSdk) {
        if (mVideoPanelPresenter != null) {
            mainVideoContainer.getVideoSurfaceView().setVisibility(View.GONE);
            mVideoPanelPresenter.hide();
            completionCallbacksListener.onStreamPlayerDisabled(disableFromSdk);
        }
    }

    protected void enableStreamPlayer(boolean enableFromSdk) {
        if (mVideoPanelPresenter != null) {
            mainVideoContainer.getVideoSurfaceView().setVisibility(View.VISIBLE);
            mVideoPanelPresenter.show();
            completionCallbacksListener.onStreamPlayerEnabled(enableFromSdk);
        }
    }

    @Override
    public String getTitle() {
        return playerDataSource.getTitle();
    }

    @Override
    public String getPlayingVideoFormat() {
        return playerDataSource.getSourceInfo().getVideoType().name();
    }

    @Override
    public int getBitrate() {
        return mVideoPlayer.getBitrate();
    }

    private void updateCdnBitrate() {
        Cdn cdn = getCurrentCdn();

        if (cdn != null)
            cdn.setBandwidth(getCurrentBandwidth());
    }

    /**
     * Returns -1 while no quality is selected.
     */
    @Override
    public long getCurrentBandwidth() {
        Quality quality = mVideoPlayer.getQuality();
        return quality != null
                ? quality.getBitrate()
                : -1;
    }

    /**
     * Refreshes the active entry's bandwidth, then returns the list field itself.
     */
    @NonNull
    @Override
    public List<Cdn> getCdnList() {
        updateCdnBitrate();

        return cdnList;
    }

    /**
     * Returns the first active entry; presetCdnList leaves exactly one active, so null means no
     * entry is active.
     */
    @Nullable
    @Override
    public Cdn getCurrentCdn() {
        for (Cdn cdn : cdnList) {
            if (cdn.isActive()) {
                return cdn;
            }
        }

        return null;
    }

    @Override
    public String getStreamUrl() {
        return playerDataSource.getSourceInfo().getVideoUrl();
    }

    @Override
    public int getTimeFromStartWatching() {
        //Number of time updates received from the main video
        return timeUnpausedWatching;
    }

    /**
     * Counts wall-clock time since start, including pauses, ads and blackouts; 125,400 ms gives
     * 125.
     */
    @Override
    public int getSummaryWatchTime() {
        //Duration in seconds;
        return (int) ((System.currentTimeMillis() - summaryWatchTime) / 1000);
    }

    @Override
    public int getVideoId() {
        return playerDataSource.getVideoId();
    }

    @Override
    public boolean enableSubtitles(@NonNull Subtitle subtitle) {
        if (mVideoPlayer != null)
            return mVideoPlayer.enableSubtitle(subtitle);
        else
            return false;
    }

    @Override
    public boolean disableSubtitles() {
        if (mVideoPlayer != null)
            return mVideoPlayer.disableSubtitles();
        else
            return false;
    }

    /**
     * The three clear methods reset one counter on every entry, including inactive ones.
     */
    @Override
    public void clearCdnErrors() {
        for (Cdn cdn : cdnList) {
            cdn.clearError();
        }
    }

    @Override
    public void clearCdnSwitches() {
        for (Cdn cdn : cdnList) {
            cdn.clearSwitcher();
        }
    }

    @Override
    public void clearBuffering() {
        for (Cdn cdn : cdnList) {
            cdn.clearBuffering();
        }
    }

    //Blackout methods
    @Override
    public void startRestriction() {
        // The tracker is switched to the blackout stream type before anything is shown.
        Loggi.d("Try to start restriction");
        putBlackoutFlagIntoTracker(StreamType.BLACKOUT);
        trackBlackoutStart();
        showRestriction();
    }

    /**
     * STARTED is set first, so the state listener moves the tracker out of blackout. After a
     * default blackout the stream player is re-enabled before the presenter is rebuilt with the
     * after-blackout flag.
     */
    @Override
    public void startMainVideo() {
        mVideoPlayer.setState(VideoPlayer.State.STARTED);
        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO);
        Loggi.d("Try to stop restriction");

        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout);
        if (isNeedDefaultBlackout) {
            enableStreamPlayer(false);
        }
        //Main video is shown right after the blackout
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), true);
    }

    @Override
    public VideoPlayer.State getPlayerState() {
        return getState();
    }


    /**
     * An empty replacement URL goes straight to the default blackout. Otherwise the replacement
     * URL loops with repeat-all through a new presenter: unknown video type, empty playback
     * position, autoplay, and no load-control properties. A failure of that stream falls back to
     * the default blackout.
     */
    private void showRestriction() {
        Loggi.d(TAG, "show restriction");
        mAdVideoPanel.gone();

        isNeedDefaultBlackout = playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl().isEmpty();

        if (!isNeedDefaultBlackout) {
            mVideoPlayer.setPlayerRepeatable(Player.REPEAT_MODE_ALL);

            SourceInfo sourceInfo = new SourceInfo(
                    VideoType.UNKNOWN,
                    playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl(),
                    0, 0);

            mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
            mVideoPanelPresenter.start(ValvoroSDK.getInstance(), sourceInfo, PlaybackPosition.getEmptyPlaybackPosition(), true, new VideoPanelPresenter.Callbacks() {
                @Override
                public void onMute(boolean isMute) {
                    completionCallbacksListener.onMute(isMute);
                }

                // Plays at once through playMainVideo, with no pause-roll check.
                @Override
                public void onPlayClick() {
                    completionCallbacksListener.onPlayClick();

                    mHeartbeatTracker.sendSingleHeartbeatTns();

                    trackMainContentPauseEnd();
                    playMainVideo();
                }

                @Override
                public void onPauseClick() {
                    completionCallbacksListener.onPauseClick();

                    mHeartbeatTracker.sendSingleHeartbeatTns();

                    ifNeedTrackMainContentEnd();

                    lastPauseTimestamp = System.currentTimeMillis();
                }

                @Override
                public void onStopClick() {
                    ifNeedTrackMainContentEnd();
                    completionCallbacksListener.onStopClick();
                }

                @Override
                public void onNextClick() {
                    completionCallbacksListener.onNextClick();
                }

                @Override
                public void onPreviousClick() {
                    completionCallbacksListener.onPreviousClick();
                }

                @Override
                public void onSeek(int position) {
                    completionCallbacksListener.onSeek(position);
                }

                @Override
                public void onQualityClick() {
                    completionCallbacksListener.onQualityClick();
                }

                @Override
                public void onSubtitlesClick() {
                    completionCallbacksListener.onSubtitlesClick();
                }

                @Override
                public void showQualityControl(List<Quality> qualities) {
                    completionCallbacksListener.showQualityControl(qualities);
                }

                @Override
                public void onInitBufferingStart() {

                }

                @Override
                public void onInitBufferingEnd() {

                }

                // Setting RESTRICTION makes the tracker count blackout time and lets
                // ifNeedTrackMainContentEnd report from this state. Both heartbeats start and the
                // blackout start is reported. A hidden player is paused immediately.
                @Override
                public void onStart() {
                    mVideoPlayer.setState(VideoPlayer.State.RESTRICTION);
                    mHeartbeatTracker.startHeartbeat();
                    mHeartbeatTracker.startHeartbeatTns();
                    completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);

                    if (isPlayerHidden) {
                        mVideoPlayer.pause();
                    }
                    updateCdnBitrate();
                }

                @Override
                public void onPauseAfterStart() {
                    completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
                }

                @Override
                public void updateTime(int currentTime, int maxTime) {

                }

                @Override
                public void updateMuteState(boolean isVolumeOn) {

                }

                @Override
                public void updateBufferingInfo(int bufferingAmount) {

                }

                @Override
                public void updateSkipTime(int skipTime, int totalPlaybackTime) {

                }

                @Override
                public void onTimeLineChanged(long timestamp) {

                }

                // Marks the blackout as default so the finish callback and startMainVideo treat it
                // as one.
                @Override
                public void onError(Exception e) {
                    isNeedDefaultBlackout = true;
                    startDefaultBlackout();
                }

                @Override
                public void onCompletion() {
                }
            }, playerDataSource.getDrmInfo(), false, LoadControlsProperties.createNoPropertiesLoadControl());
        } else {
            startDefaultBlackout();
        }
    }

    /**
     * An ad resumes with a play report. A blackout restarts both heartbeats and playback. Any
     * other state restarts only the TNS heartbeat. Separately, a paused player with
     * auto-playback-after-resume restarts playback and heartbeats. Restriction observing and the
     * tracker's resume state are restored last, undoing hidePlayer.
     */
    @Override
    public void resumeFromBackground() {
        if (getState() == VideoPlayer.State.ADVERT) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else if (getState() == VideoPlayer.State.RESTRICTION) {
            startHeartbeats();
            mVideoPlayer.start();

        } else {
            startHeartbeatTns();
        }

        if (getState() == VideoPlayer.State.PAUSED && playerDataSource.isAutoPlaybackAfterResume()) {
            mVideoPlayer.start();
            startHeartbeats();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        }

        startRestrictionObserve();
        setTrackerOnResume();
    }

    /**
     * The content end is tracked before pause(), so the state check still sees the state from
     * before the pause.
     */
    @Override
    public void hidePlayer() {
        stopHeartbeats();
        ifNeedTrackMainContentEnd();
        stopRestrictionObserve();
        setTrackerOnBackground();
        pause();
    }

    @Override
    public void setIsInPictureInPicture(boolean inPictureInPicture) {
        isInPictureInPicture = inPictureInPicture;
    }

    protected boolean isInPictureInPicture() {
        return isInPictureInPicture;
    }

    protected void setCurrentAdType(@Nullable AdType adType) {
        this.currentSlot = adType;
    }

    @Nullable
    protected AdType getCurrentAdType() {
        return currentSlot;
    }


    /**
     * Affects only later onStart callbacks; it does not pause or resume anything now.
     */
    @Override
    public void setHiddenState(boolean isPlayerHidden) {
        this.isPlayerHidden = isPlayerHidden;
    }

    /**
     * Hides the stream player if a presenter exists, reports the blackout start with the current
     * flag and releases the VideoPlayer.
     */
    private void startDefaultBlackout() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message");
        disableStreamPlayer(false);
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
        mVideoPlayer.release();
    }

    /**
     * Both getters return constants: full screen is always reported true and seeking always false.
     */
    @Override
    public boolean getFullScreenState() {
        return true;
    }

    @Override
    public boolean getSeekState() {
        return false;
    }

    /**
     * Reports an ad's start, pause, end or error to the completion callbacks of its roll kind.
     */
    protected void notifyStarted(AdType adType, String adId) {
        // Each notify helper maps the four roll kinds to their callback; any other AdType value is
        // ignored.
        switch (adType) {
            case PRE_ROLL:
                completionCallbacksListener.onPreRollStarted(adId);
                break;
            case MID_ROLL:
                completionCallbacksListener.onMidRollStarted(adId);
                break;
            case PAUSE_ROLL:
                completionCallbacksListener.onPauseRollStarted(adId);
                break;
            case POST_ROLL:
                completionCallbacksListener.onPostRollStarted(adId);
                break;
        }
    }

    protected void notifyPaused(AdType adType) {
        switch (adType) {
            case PRE_ROLL:
                completionCallbacksListener.onPreRollPaused();
                break;
            case MID_ROLL:
                completionCallbacksListener.onMidRollPaused();
                break;
            case PAUSE_ROLL:
                completionCallbacksListener.onPauseRollPaused();
                break;
            case POST_ROLL:
                completionCallbacksListener.onPostRollPaused();
                break;
        }
    }

    protected void notifyCompleted(AdType adType) {
        switch (adType) {
            case PRE_ROLL:
                completionCallbacksListener.onPreRollCompleted();
                break;
            case MID_ROLL:
                completionCallbacksListener.onMidRollCompleted();
                break;
            case PAUSE_ROLL:
                completionCallbacksListener.onPauseRollCompleted();
                break;
            case POST_ROLL:
                completionCallbacksListener.onPostRollCompleted();
                break;
        }
    }

    protected void notifyError(AdType adType) {
        switch (adType) {
            case PRE_ROLL:
                completionCallbacksListener.onPreRollError();
                break;
            case MID_ROLL:
                completionCallbacksListener.onMidRollError();
                break;
            case PAUSE_ROLL:
                completionCallbacksListener.onPauseRollError();
                break;
            case POST_ROLL:
                completionCallbacksListener.onPostRollError();
                break;
        }
    }

    /**
     * Receives every VideoPlayer state change before the caller's own state listener.
     */
    public interface OnChromeCastStateChangedListener {
        void onStateChanged(VideoPlayer.State status);
    }

}
