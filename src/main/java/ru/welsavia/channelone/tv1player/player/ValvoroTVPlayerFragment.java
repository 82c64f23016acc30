/*
 * Hosts a live-stream video player and drives its whole startup, retry and cast flow. Startup runs
 * as a chain of asynchronous steps. The remote config is fetched first. It fills the
 * PlayerConfiguration, creates the statistics tracker, starts cast discovery and refreshes the ad
 * id. The player is created next, and an OrbitInfoProvider resolves the stream data source. From
 * that source a LiveStreamInfoProvider fetches live-stream info, which feeds a
 * LiveStreamInfoResolver and finally startPlayer. Playback, ad and error events come back through
 * completionCallbacks. Fatal errors go through processError to a pluggable handler, which by
 * default shows a retry/exit dialog whose buttons call back into this fragment.
 */
package ru.welsavia.channelone.tv1player.player;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.thirdegg.chromecast.api.v2.ChromeCast;

import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener;
import ru.welsavia.channelone.tv1player.api.StreamDataCallback;
import ru.welsavia.channelone.tv1player.api.model.CafSender;
import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel;
import ru.welsavia.channelone.tv1player.cast.ChromeCastIsAvailableListener;
import ru.welsavia.channelone.tv1player.cast.ChromeCastService;
import ru.welsavia.channelone.tv1player.cast.ChromeCastStreamListener;
import ru.welsavia.channelone.tv1player.dialog.SelectChromeCastDeviceDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgApiListener;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.exceptions.StreamException;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper;
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo;
import ru.welsavia.channelone.tv1player.util.DrmUtils;
import ru.welsavia.channelone.tv1player.util.IdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay;

/**
 * The fragment is the target of its own dialogs, so the three listener interfaces receive the
 * button and item callbacks of the error, quality and cast-device dialogs shown here.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class ValvoroTVPlayerFragment extends BaseFragment implements SimpleDialogFragment.DialogActionsListener, SelectQualityDialogFragment.DialogActionsListener
    , SelectChromeCastDeviceDialogFragment.DialogActionsListener {

    // Length of every margin and padding animation, in milliseconds, because
    // ValueAnimator.setDuration takes milliseconds.
    public static final int DURATION = 300;
    private static final String TAG = ValvoroTVPlayerFragment.class.getSimpleName();
    private static final String TAG_MESSAGE_DIALOG = "message_dialog";
    // Request code given to the quality dialog when this fragment is set as its target.
    private static final int QUALITY_REQUEST_CODE = 111;
    // Bundle keys written by onSaveInstanceState; restoreState reads three of them back in
    // onCreate.
    private static final String STATE_PRE_ROLL_COMPLETED = "pre_roll_completed";
    private static final String STATE_MAIN_VIDEO_PLAYBACK_COMPLETED = "main_video_playback_completed";
    private static final String STATE_PLAYBACK_POSITION = "video_playback_position";
    private static final String STATE_CLOSE_ACTIVITY_ON_RELEASE = "is_need_close_activity_on_release";
    // Request code shared by the error dialog and the cast-device dialog; both use the same dialog
    // tag as well.
    private static final int LIVE_STREAM_INFO_ERROR_REQUEST_CODE = 110;
    // Handles fatal errors after the listener has been told about them. The default implementation
    // shows the retry/exit dialog, and setValvoroTVPlayerErrorHandler puts it back whenever it is
    // passed null.
    private ValvoroTVPlayerErrorHandler valvoroTVPlayerErrorHandler = new ValvoroTVPlayerFragment.DefaultErrorHandler();
    // Created when the fragment object is constructed, so it posts to that thread's looper. Its
    // only job here is the delayed Wi-Fi retry of startCastDiscovery, and onPause clears it.
    private Handler handler = new Handler();

    // Set while a live-stream info request is in flight, so cancelActiveCalls can cancel it. It is
    // cleared again when that request completes or fails.
    @Nullable
    private LiveStreamInfoProvider currentLiveStreamInfoProvider = null;
    // Set while the orbit request is in flight. It is cleared once stream data arrives or the call
    // is cancelled.
    @Nullable
    private OrbitInfoProvider currentOrbitInfoProvider = null;

    // Statistics tracker. It is null until the remote config has been applied and again after
    // clearTracker, so every direct call on it is guarded by a null check.
    private ValvoroStatiscticCallbacks valvoroTrackerCallbacks;
    // Counts main-video errors that happened while the resolver still had URLs queued. It goes
    // back to 0 each time it reaches 5 and the failure is escalated.
    private int retryCount;
    // True once the pre-roll has finished or failed, and kept across state restore. While it is
    // true, startPlayer passes no pre-roll URLs, so a restart or restore does not play the
    // pre-roll again.
    private boolean mPreRollCompleted;
    // Together with mainVideoWasStarted, decides in releasePlayer whether the host activity should
    // be finished.
    private boolean mainVideoPlaybackCompleted;
    private boolean mainVideoWasStarted;
    // Whether releasing the player may finish the activity. It defaults to true, is saved with the
    // instance state, and restoreState falls back to true when the key is absent.
    private boolean closeActivityOnRelease = true;
    // True from restoreState until the first startPlayer call. While it is set, the playlist
    // listener and restartPlayer() start the stream without autoplay.
    private boolean mRestoring;
    // Escalation steps used by markStreamsAsNotWorked. The first repeated failure sets
    // widevineError, the second sets mpegDashError, and the third removes the player. retry resets
    // both flags.
    private boolean widevineError;
    private boolean mpegDashError;
    // Last picture-in-picture mode reported by the system. Each new player is created with it.
    private boolean isPictureInPicture;
    // Set by retry. It makes the next restartPlayer fetch orbit and live-stream info again instead
    // of reusing the current resolver.
    private boolean isNeedToGetNewLiveStreamInfo;
    // True between onPause and onResume. It is passed to start so that a player started while
    // hidden knows it is hidden.
    private boolean isHidden;

    private ImageView valvoroLogo;
    private TextView defaultBlackoutMessage;
    private ProgressBar logoProgressBar;
    private ProgressBar largeProgressBar;
    private PlayerView simpleExoPlayerView;
    private LiveStreamControlsView liveStreamVideoPanel;
    private AdVideoControlsView adVideoPanel;
    private TextView debugInfo;
    private ViewGroup playerContainer;
    // The player now in use. It is null until initializePlayer runs, replaced on every restart,
    // and set to null by removePlayerAndShowError.
    private ValvoroTvPlayerApi valvoroTVPlayer;

    // Widevine DRM parameters. initDrmInfo builds them only when the current resolver asks for DRM
    // and otherwise sets them to null before each start.
    private DrmInfo drmInfo;
    private Retrofit retrofit;
    // Built from each new LiveStreamInfo. It supplies the stream sources in order, a try limit for
    // each URL and the pre-roll URLs.
    private LiveStreamInfoResolver liveStreamInfoResolver;
    private EpgProvider epgProvider;
    private PanelShowCallback panelShowCallback;
    private DialogButtonListener dialogButtonListener;
    // This and the listener below start as empty implementations, so event forwarding never needs
    // a null check. setValvoroTVPlayerListener ignores null to keep that true.
    private BufferingPlayerListener bufferingPlayerListener = new EmptyBufferingPlayerListener();
    private ValvoroTVPlayerListener mValvoroTVPlayerListener = new EmptyValvoroTvPlayerListener();
    // Kept here as well as on the player, because createPlayer attaches them again to every new
    // player instance.
    private VideoPlayer.OnFetchAvailableQualitiesListener fetchAvailableQualitiesListener;
    private VideoPlayer.OnSubtitlesAvailableListener captionsAvailableListener;
    private ChromeCastService chromeCastService;
    private ChromeCastStreamListener chromeCastStreamListener;
    // A no-op default. The setter is annotated @NonNull, so the null checks on this field are only
    // defensive.
    private ChromeCastIsAvailableListener chromeCastIsAvailableListener = available -> {
    };
    private AdEventsListener adEventsListener = new EmptyAdEventsListener();
    @Nullable
    private SecondaryApiErrorListener secondaryApiErrorListener;
    private GeoInfo geoInfo;
    private OrbitDependentlyDataSource orbitDependentlyDataSource;
    private PlayerConfiguration playerConfiguration;
    // Retrofit calls that can still be cancelled. It is created in onCreate before any call is
    // made, and onDestroyView cancels whatever it still holds.
    private List<Call> activeCalls;
    // Stored so that a fill type set before the view exists is still applied when initPlayerUi
    // finds the PlayerView.
    private int resizeMode;
    @Nullable
    private VastViewOverlay vastViewOverlay = null;
    private CafSender cafSender;

    // A value of -1 means configVideoPanel uses the offset derived from the navigation bar. Any
    // other value, set through configurePaddings, replaces that offset.
    private int bottomPaddingSetting = -1;
    private int bottomMarginSetting = -1;
    private int rightPaddingSetting = -1;

    // Wi-Fi multicast lock held during cast discovery. It is replaced on each discovery run and
    // released in onPause.
    private WifiManager.MulticastLock multicastLock;
    // Passed to the player on every start. Most methods only forward ad, control and timeline
    // events to the public listener. The pre-roll and main-video methods also update the flags
    // that drive restore, release and retry.
    CompletionCallbacks completionCallbacks = new CompletionCallbacks() {
        @Override
        public void onPauseRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPostRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPreRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            mPreRollCompleted = true;
        }

        @Override
        public void onPreRollError() {
            // A failed pre-roll counts as completed, so later starts skip the pre-roll instead of
            // requesting it again.
            mPreRollCompleted = true;
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
                    "PreRollError", VideoPlayer.ErrorCode.ADVERT, false);


        }

        @Override
        public void onStartMainVideo() {
            mainVideoWasStarted = true;
        }

        @Override
        public void onMainVideoPlaybackCompleted() {
            mainVideoPlaybackCompleted = true;
        }

        @Override
        public void onMainVideoPlaybackError() {
            // Every main-video error is first reported as fatal, even when a retry follows below.
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Main Video Playback ErrorType",
                    VideoPlayer.ErrorCode.MAIN_VIDEO, true);
            // When there is no resolver or its URL queue is empty, no source is left to try. A new
            // error code is then tracked and the player is removed behind the error dialog.
            boolean needAnotherLsUrl =
                    liveStreamInfoResolver == null || liveStreamInfoResolver.isUrlsQueueEmpty();
            if (needAnotherLsUrl) {
                String errorCode = IdHelper.generateErrorCode();
                if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTVPlayer) {
                    String title = StringUtils.createErrorTitle(ErrorCodeType.LS);
                    ((ValvoroTVPlayer) valvoroTVPlayer).trackMainContentError(title, errorCode, ErrorCodeType.LS);
                }
                removePlayerAndShowError(errorCode);
            } else {
                // Errors 1 to 5 each raise the counter and restart. The 6th error finds 5, resets
                // the counter and escalates. Escalations therefore fall on the 6th, 12th and 18th
                // errors, and the 18th one removes the player.
                if (retryCount >= 5) {
                    retryCount = 0;
                    markStreamsAsNotWorked(null);
                } else {
                    retryCount++;
                }
                // The third escalation has removed the player and shown the error: nothing restarts
                // behind the dialog.
                if (valvoroTVPlayer != null) {
                    restartPlayer();
                }

            }
        }

        @Override
        public void onPostRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPostRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPostRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PostRollError",
                    VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onPauseRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPauseRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPauseRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PauseRollError",
                    VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onClickThrough(String url) {
            // Opened only if some activity can handle the URL; see openBrowser.
            openBrowser(url);
        }

        @Override
        public void showQualityControl(List<Quality> qualities) {
            showQualitySelectDialog(qualities);
        }

        @Override
        public void onTimeLineChanged(long initialPlaybackTime, long duration) {
            mValvoroTVPlayerListener.onTimelineChanged(initialPlaybackTime);
            // Shown only when debug info is enabled in the configuration.
            tryToShowTimeLineInfo(initialPlaybackTime);
        }

        @Override
        public void onMute(boolean isMuted) {
            mValvoroTVPlayerListener.onMute(isMuted);
        }

        @Override
        public void onPlayClick() {
            mValvoroTVPlayerListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            mValvoroTVPlayerListener.onPauseClick();
        }

        @Override
        public void onStopClick() {
            mValvoroTVPlayerListener.onStopClick();
        }

        @Override
        public void onNextClick() {
            mValvoroTVPlayerListener.onNextClick();
        }

        @Override
        public void onPreviousClick() {
            mValvoroTVPlayerListener.onPreviousClick();
        }

        @Override
        public void onSeek(int value) {
            mValvoroTVPlayerListener.onSeek(value);
        }

        @Override
        public void onQualityClick() {
            mValvoroTVPlayerListener.onQualityClick();
        }

        @Override
        public void onMidRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onSubtitlesClick() {
            mValvoroTVPlayerListener.onSubtitlesButtonClick();
        }

        @Override
        public void onMidRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onMidRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onMidRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("MidRollError",
                    VideoPlayer.ErrorCode.ADVERT, false);
        }


        @Override
        public void onBlackoutStart(boolean startBlackout) {
            // Acts only when the flag is true. It clears the startup logo and spinners first, so
            // the blackout text is not drawn over them.
            if (startBlackout) {
                hideWelcomeProgressBar();
                hideValvoroWelcomeMessage();
                showDefaultBlackoutMessage();
            }
        }

        @Override
        public void onBlackoutFinish(boolean stopBlackout) {
            if (stopBlackout) {
                hideDefaultBlackoutMessage();
            }
        }

        @Override
        public void onStreamPlayerDisabled(boolean needShowLargerProgressBar) {
            // Only the large spinner is shown here. onStreamPlayerEnabled hides both spinners
            // again.
            if (needShowLargerProgressBar) {
                largeProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStreamPlayerEnabled(boolean streamPlayerEnabled) {
            if (streamPlayerEnabled){
                logoProgressBar.setVisibility(View.GONE);
                largeProgressBar.setVisibility(View.GONE);
            }
        }
    };
    // Receives the result of LiveStreamInfoProvider.requestLiveStreamInfo. A successful result
    // builds a new resolver and starts playback. A missing result or an error ends in
    // processError.
    private LiveStreamInfoProvider.LiveStreamPlaylistListener playlistListener = new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
        @Override
        public void onComplete(LiveStreamInfo liveStreamInfo) {
            // The provider reference is cleared before the isAdded check, so a finished request is
            // not cancelled again later even when the fragment has already been detached.
            currentLiveStreamInfoProvider = null;
            // Once the fragment is detached, the result is dropped, because the player start and
            // the error dialog need a live fragment.
            if (!isAdded()) return;
            if (liveStreamInfo != null) {
                geoInfo = GeoInfoMapper.mapToGeoInfo(liveStreamInfo);
                // The resolver orders the sources by the configured source order and tries each
                // URL at most the configured number of times. Autoplay is turned off while the
                // fragment is restoring state.
                liveStreamInfoResolver = new LiveStreamInfoResolver(liveStreamInfo,
                        playerConfiguration.getSrcOrder(), playerConfiguration.getOneUrlMaxTries());
               startPlayer(!mRestoring && playerConfiguration.isPlayAfterInit());
            } else {
                // A null result becomes an LS error without an error code, so the dialog shows
                // only the numeric type code.
                processError(ErrorCodeType.LS, null);
            }
        }

        @Override
        public void onSecondaryApiRequestHttpErrorCode(int errorCode, @NotNull String errorMessage, @Nullable Throwable error) {
            // secondaryApiErrorListener exists only after initValvoroTracker has run. Errors
            // reported before that are dropped.
            if (secondaryApiErrorListener != null) {
                secondaryApiErrorListener.onRequestHttpErrorCode(errorCode, errorMessage, error);
            }
        }

        @Override
        public void onSecondaryApiParseResponseError(@NotNull String errorMessage, @Nullable Throwable error) {
            if (secondaryApiErrorListener != null) {
                secondaryApiErrorListener.onParseResponseError(errorMessage, error);
            }
        }

        @Override
        public void onAdsConfigFetchError(String message) {
            // The ad-config failure is reported to the tracker as a creative error, with the
            // message wrapped in an IllegalArgumentException.
            if (valvoroTrackerCallbacks != null) {
                valvoroTrackerCallbacks.creativeError(null, new IllegalArgumentException("Ad config fetch error: " + message));
            }
        }

        @Override
        public void onError(ErrorCodeType errorType) {
            currentLiveStreamInfoProvider = null;
            if (!isAdded()) return;
            // A PTB error goes straight to the dialog, without a generated code and without
            // tracking. Every other type gets a fresh error code, which is tracked as a
            // balancer-config failure and shown in the dialog text.
            switch (errorType) {
                case PTB:
                    processError(errorType, null);
                    break;
                default:
                    String errorCode = IdHelper.generateErrorCode();
                    String title = StringUtils.createErrorTitle(errorType);
                    StreamException streamException = new StreamException("Stream balancer config fetch error");
                    trackError(title, streamException, errorCode, errorType);
                    processError(errorType, errorCode);
            }
        }
    };
    // Receives the orbit provider's result and starts the second request of the chain. Its output
    // reaches playlistListener.
    private StreamDataCallback streamDataReceiver = new StreamDataCallback() {

        @Override
        public void collectStreamDataSource(@NotNull LiveStreamApiDataSource dataSource) {
            // An EPG provider is created only when the data source has an EPG URL. If it has none,
            // any earlier provider stays in place and is still handed to the tracker.
            initEpgProvider(dataSource.getEpgUrl());
            if (valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
                ((ValvoroStatisticTracker) valvoroTrackerCallbacks).setEpgProvider(epgProvider);
            }
            // The orbit request is finished at this point, so cancelActiveCalls has nothing left
            // to cancel for it.
            currentOrbitInfoProvider = null;
            orbitDependentlyDataSource = OrbitDependentlyDataSourceMapper.map(dataSource);

            // The live-stream info request uses the same Retrofit client and the configured CDN
            // domain. Its result arrives in playlistListener.
            currentLiveStreamInfoProvider = new LiveStreamInfoProvider(retrofit, dataSource, playerConfiguration.getCdnDomain());
            currentLiveStreamInfoProvider.requestLiveStreamInfo(playlistListener);

        }

        @Override
        public void sendSelectedTimezone(@Nullable String selectedTimezone) {
            Loggi.d("SELECTED_TIMEZONE", "selected timezone is: " + selectedTimezone);
            mValvoroTVPlayerListener.onTimezoneChanged(selectedTimezone);
        }

    };

    // Every Wi-Fi state broadcast runs cast discovery again with the last CafSender.
    // startCastDiscovery returns at once while no CafSender has arrived from the remote config.
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startCastDiscovery(cafSender);
        }
    };

    // An empty public constructor is needed, because the system rebuilds the fragment without
    // arguments; setup comes from the arguments Bundle.
    public ValvoroTVPlayerFragment() {

    }

    public void setVastViewOverlayProducer(VastViewOverlay vastViewOverlay) {
        this.vastViewOverlay = vastViewOverlay;
    }

    public void setPanelShowCallback(PanelShowCallback panelShowCallback) {
        this.panelShowCallback = panelShowCallback;
    }

    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        this.dialogButtonListener = dialogButtonListener;
    }

    // Like the other listener setters, it stores the listener for players created later and
    // applies it to the current player if one exists.
    public void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener;
        if (valvoroTVPlayer != null)
            valvoroTVPlayer.setBufferingPlayerListener(bufferingPlayerListener);
    }

    public void setOnFetchAvailableQualityListener(VideoPlayer.OnFetchAvailableQualitiesListener listener) {
        this.fetchAvailableQualitiesListener = listener;
        if (valvoroTVPlayer != null)
            valvoroTVPlayer.setOnFetchAvailableQualitiesListener(listener);
    }

    public void setOnSubtitlesAvailableListener(VideoPlayer.OnSubtitlesAvailableListener listener) {
        this.captionsAvailableListener = listener;
        if (valvoroTVPlayer != null)
            valvoroTVPlayer.setOnSubtitlesAvailableListener(listener);
    }

    public void setChromeCastIsAvailableListener(@NonNull ChromeCastIsAvailableListener chromeCastIsAvailableListener) {
        this.chromeCastIsAvailableListener = chromeCastIsAvailableListener;
    }

    public void setChromeCastStreamListener(ChromeCastStreamListener chromeCastStreamListener) {
        this.chromeCastStreamListener = chromeCastStreamListener;
    }

    // Passing null restores the default handler, which shows the dialog, so processError always
    // has a handler to call.
    public void setValvoroTVPlayerErrorHandler(ValvoroTVPlayerErrorHandler listener) {
        if (listener == null) {
            valvoroTVPlayerErrorHandler = new ValvoroTVPlayerFragment.DefaultErrorHandler();
            return;
        }
        valvoroTVPlayerErrorHandler = listener;
    }

    // Builds view models from the devices discovered so far and shows them in a picker whose
    // selection arrives in onItemClick. Nothing is shown until discovery has created the service.
    public void showAvailableChromeCastDevicesDialog() {
        if (chromeCastService == null)
            return;

        ArrayList<ChromeCastDeviceViewModel> deviceViewModels = new ArrayList<>();
        for (ChromeCast chromeCast : chromeCastService.getDevices()) {
            deviceViewModels.add(new ChromeCastDeviceViewModel(chromeCast.getName(), (chromeCast.getTitle()), chromeCast.getAddress()));
        }
        SelectChromeCastDeviceDialogFragment dialogsFragment = new SelectChromeCastDeviceDialogFragment.Builder()
                .devices(deviceViewModels)
                .build();
        dialogsFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
        showDialogSafely(dialogsFragment, TAG_MESSAGE_DIALOG);
    }

    public void setAdEventsListener(AdEventsListener adEventsListener) {
        this.adEventsListener = adEventsListener;
        if (valvoroTVPlayer != null)
            valvoroTVPlayer.setAdEventsListener(adEventsListener);
    }

    // Returns false when no player exists yet or after the player was removed by an error.
    public boolean setQuality(Quality quality) {
        if (this.valvoroTVPlayer != null)
            return valvoroTVPlayer.setQuality(quality);
        else return false;
    }

    // The Bundle holds the configuration read by setupConfiguration and the remote config URL read
    // by initializePlayerFromRemoteConfig.
    static ValvoroTVPlayerFragment createNewInstance(Bundle bundle) {
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    // Turns the Wi-Fi int address into an InetAddress, taking the lowest byte as the first octet.
    // For example, 0x0100A8C0 becomes 192.168.0.1. The result is null only if an
    // UnknownHostException is thrown before the first assignment.
    private InetAddress getDeviceIpAddress(WifiManager wifi) {
        InetAddress result = null;
        try {
            // default to Android accesspoint address
            result = InetAddress.getByName("10.0.0.2");
            int address = wifi.getConnectionInfo().getIpAddress();
            // the int holds the address with its first octet in the lowest byte
            result = InetAddress.getByAddress(new byte[]{(byte) (address & 0xff), (byte) (address >> 8 & 0xff),
                    (byte) (address >> 16 & 0xff), (byte) (address >> 24 & 0xff)});
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because onDestroyView iterates it even if startup never got as far as a
        // network call.
        activeCalls = new ArrayList<>();
        // Must come before any HTTP client is built, so that requests made through the default
        // CookieHandler share one cookie store.
        setupCookieHandler();
        // The configuration has to exist before the Retrofit client, which takes its connect and
        // read timeouts from it.
        playerConfiguration = setupConfiguration();
        retrofit = RetrofitOkHttpClient.getClient(
                ValvoroSDK.getInstance(),
                playerConfiguration.getConnectTimeout(),
                playerConfiguration.getReadTimeout()
        );
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both control layouts are attached to the base layout. The live-stream controls are added
        // last, so they are drawn after, and above, the ad controls.
        View viewGroup = inflater.inflate(R.layout.fragment_valvoro_player, container, false);
        int resAdControls = playerConfiguration.getResAdControls();
        int resPlayerControls = getCorrectPlayerResId();
        inflater.inflate(resAdControls,(ViewGroup) viewGroup, true);
        inflater.inflate(resPlayerControls,(ViewGroup) viewGroup, true);
        return viewGroup;
    }

    private int getCorrectPlayerResId() {
        return playerConfiguration.getResLiveStreamControls();
    }

    // The views must be found first. configVideoPanel and the player created at the end of the
    // remote-config chain both use the panels, the PlayerView and the ad container.
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdContainer(view);
        initVitinaLogo(view);
        initDefaultBlackoutMessageView(view);
        initPlayerUi(view);
        initDebugInfoView(view);
        int orientation = getResources().getConfiguration().orientation;
        configVideoPanel(view, orientation);
        initializePlayerFromRemoteConfig();
    }

    // Registering again here balances the unregister in onPause. The Wi-Fi state broadcast is
    // sticky, so registering delivers the current state at once and discovery runs again.
    @Override
    public void onResume() {
        super.onResume();
        isHidden = false;
        if (this.valvoroTVPlayer != null && this.valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour)
            ((ValvoroTvPlayerLifecycleBehaviour) this.valvoroTVPlayer).setHiddenState(false);
        IntentFilter wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiStateReceiver, wifiStateFilter);

    }

    // Both the tracker and the concrete player are told about the new mode. The player may also
    // stop a running ad as a result.
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        isPictureInPicture = isInPictureInPictureMode;
        if (valvoroTrackerCallbacks != null) {
            if (valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
                ((ValvoroStatisticTracker) valvoroTrackerCallbacks).setOnPipMode(isPictureInPicture);
            }
        }
        if (this.valvoroTVPlayer != null) {
            if (valvoroTVPlayer instanceof ValvoroTVPlayer) {
                ((ValvoroTVPlayer) valvoroTVPlayer).setIsInPictureInPicture(isPictureInPicture);
                ((ValvoroTVPlayer) this.valvoroTVPlayer).stopAdIfNeed();
            }
        }
    }


    private boolean isStateCorrectForChromeCast() {
        if (valvoroTVPlayer == null)
            return false;
        return isStateCorrectForChromeCast(valvoroTVPlayer.getState());
    }

    // Casting is offered only while the local player is started, prepared or paused.
    private boolean isStateCorrectForChromeCast(VideoPlayer.State state) {
        return state == VideoPlayer.State.STARTED ||
                state == VideoPlayer.State.PREPARED ||
                state == VideoPlayer.State.PAUSED;
    }

    // Only players that implement ValvoroTvPlayerLifecycleBehaviour receive background and
    // hidden-state transitions. Other players ignore these lifecycle events.
    @Override
    public void onStart() {
        super.onStart();
        if (this.valvoroTVPlayer != null && this.valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour)
            ((ValvoroTvPlayerLifecycleBehaviour) this.valvoroTVPlayer).resumeFromBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
        isHidden = true;
        if (this.valvoroTVPlayer != null && this.valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour)
            ((ValvoroTvPlayerLifecycleBehaviour) this.valvoroTVPlayer).setHiddenState(true);
        // The lock is released and cleared only if it is still held. A lock that is no longer held
        // keeps its reference until the next discovery run replaces it.
        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
                multicastLock = null;
            }
        }
        // Balances the registerReceiver call in onResume. Without it, a second onResume would
        // register the same receiver twice.
        getContext().unregisterReceiver(wifiStateReceiver);
        // The Wi-Fi polling stops too; the receiver registered again in onResume starts it anew.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Loggi.d(TAG, "onStop");
        if (this.valvoroTVPlayer != null && this.valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour)
            ((ValvoroTvPlayerLifecycleBehaviour) this.valvoroTVPlayer).hidePlayer();
    }

    // Requests are cancelled before the player is released, so late network callbacks cannot
    // restart anything. Releasing the player may also finish the activity, depending on the
    // playback flags.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loggi.d(TAG, "onDestroyView");
        releaseEpgProvider();
        cancelActiveCalls();
        clearTracker();
        releasePlayer(closeActivityOnRelease);
        if (chromeCastService != null) {
            chromeCastService.stop();
        }
    }

    // Margins and padding depend on orientation, so the panels are laid out again after each
    // change.
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView() != null) {
            int orientation = newConfig.orientation;
            configVideoPanel(getView(), orientation);
        }
    }

    // State is written only when a player exists. Otherwise restoreState finds no keys and falls
    // back to false for the flags and true for closing the activity.
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (valvoroTVPlayer != null) {
            Loggi.d(TAG, "onSaveInstanceState" +
                    "mPreRollCompleted=" + mPreRollCompleted + " mValvoroTVPlayer.getCurrentPlaybackPosition()=" + valvoroTVPlayer.getCurrentPlaybackPosition());
            outState.putBoolean(STATE_PRE_ROLL_COMPLETED, mPreRollCompleted);
            outState.putSerializable(STATE_PLAYBACK_POSITION,
                    new PlaybackPosition(valvoroTVPlayer.getCurrentWindowIndex(),
                            valvoroTVPlayer.getCurrentPlaybackPosition()));
            outState.putBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, closeActivityOnRelease);
            outState.putBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED, mainVideoPlaybackCompleted);
        }
    }

    // The logo and both spinners are looked up together, because showValvoroLogo and
    // hideValvoroLogo decide which spinner appears with or without the logo.
    private void initVitinaLogo(View view) {
        valvoroLogo = view.findViewById(R.id.logo_valvoro);
        logoProgressBar = view.findViewById(R.id.progress_bar);
        largeProgressBar = view.findViewById(R.id.large_progress_bar);

        if (playerConfiguration.isLogoVisible()) {
            showValvoroLogo();
        } else {
            hideValvoroLogo();
        }
    }

    private void initDefaultBlackoutMessageView(View view) {
        defaultBlackoutMessage = view.findViewById(R.id.blackout_default_message);
        // INVISIBLE keeps the message's layout space while it is hidden.
        defaultBlackoutMessage.setVisibility(View.INVISIBLE);
    }

    // The built-in ExoPlayer controller is turned off, because the inflated live-stream and ad
    // panels provide the controls. The ad panel stays gone until an ad runs.
    private void initPlayerUi(View view) {
        liveStreamVideoPanel = view.findViewById(R.id.live_stream_controls);
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());
        liveStreamVideoPanel.setProgressBarVisibility(playerConfiguration.isProgressBarVisible());
        adVideoPanel = view.findViewById(R.id.ad_video_controls);
        adVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());
        adVideoPanel.gone();
        simpleExoPlayerView = view.findViewById(R.id.player_view);
        simpleExoPlayerView.setResizeMode(resizeMode);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setBackgroundColor(playerConfiguration.getBackgroundColor());
        simpleExoPlayerView.setShutterBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    private void initDebugInfoView(View view) {
        debugInfo = view.findViewById(R.id.debug_info);
    }

    private void setupCookieHandler() {
        CookieHandler currentHandler = CookieHandler.getDefault();
        // The shared manager is installed process-wide, and only when it is not already the
        // default, so other code that sets the same handler is left alone.
        if (currentHandler != DefaultValues.DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DefaultValues.DEFAULT_COOKIE_MANAGER);
        }
    }

    // Builds the configuration only from the fragment arguments. Remote values are merged in later
    // by populateWithRemoteConfig.
    private PlayerConfiguration setupConfiguration() {
        Bundle arguments = getArguments();
        PlayerConfiguration configuration = PlayerConfiguration.createConfiguration();
        ConfigurationMapper.initDeviceType(arguments, configuration);
        ConfigurationMapper.initPlayerControls(arguments, configuration);
        ConfigurationMapper.initOptionalPlayerBehaviour(arguments, configuration);
        return configuration;
    }

    // Outcomes of the remote config call: a missing body, result or config, or a config that is
    // not actual, ends in API0DE. An unsuccessful HTTP status or a network failure ends in API0NW.
    // Only an actual config continues to player creation.
    private void initializePlayerFromRemoteConfig() {
        String url;
        if (getArguments() != null) {
            // With no URL argument the request is made with an empty string.
            url = getArguments().getString(ConfigurationMapper.ARG_REMOTE_CONFIG_URL, "");
        } else {
            url = "";
        }
        PlayerConfigApi playerConfigApi = RetrofitSimpleClient.getClient().create(PlayerConfigApi.class);
        Call<JsonRpcResult<Config<RemoteConfig>>> getRemoteConfigCall = playerConfigApi.getRemoteConfig(url);
        activeCalls.add(getRemoteConfigCall);

        getRemoteConfigCall.enqueue(new Callback<JsonRpcResult<Config<RemoteConfig>>>() {
            @Override
            public void onResponse(
                    @NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call,
                    @NonNull Response<JsonRpcResult<Config<RemoteConfig>>> response) {
                // The call is removed on every outcome, so cancelActiveCalls only touches calls
                // still pending.
                activeCalls.remove(call);
                if (response.isSuccessful()) {
                    if (response.body() == null || response.body().getResult() == null || response.body().getResult().getConfig() == null) {
                        processError(ErrorCodeType.API0DE, null);
                    } else {
                        RemoteConfig remoteConfig = response.body().getResult().getConfig();

                        if (remoteConfig.isActual()) {
                            playerConfiguration.populateWithRemoteConfig(remoteConfig);
                            Loggi.d(remoteConfig.toString());
                            // Marked complete before the player is built. From then on retry
                            // restarts the player instead of fetching the config again.
                            playerConfiguration.setConfigurationComplete();
                            // The tracker is created before the player, so the first start already
                            // receives it.
                            initValvoroTracker(playerConfiguration.getTracking());
                            cafSender = remoteConfig.getCafSender();
                            startCastDiscovery(cafSender);

                            // The player is created only when the ad-id refresh calls back. The
                            // lambda returns null because the callback type expects a return
                            // value.
                            AdFoxProvider.INSTANCE.updateLpdid(ValvoroSDK.getInstance(),
                                    playerConfiguration.getAdfoxGetIdUrl(),
                                    playerConfiguration.isAdSendCookies(),
                                    playerConfiguration.getUserAgent(),
                                    () -> {
                                        initializePlayer();
                                        return null;
                                    });

                        } else {
                            processError(ErrorCodeType.API0DE, null);
                        }
                    }
                } else {

                    processError(ErrorCodeType.API0NW, null);
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call,
                    @NonNull Throwable t) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", t);
                activeCalls.remove(call);
                processError(ErrorCodeType.API0NW, null);
            }
        });
    }

    // Sets mRestoring so the next start does not autoplay. Playback position is not read back
    // here.
    private void restoreState(Bundle savedInstanceState) {
        mRestoring = true;
        mPreRollCompleted = savedInstanceState.getBoolean(STATE_PRE_ROLL_COMPLETED);
        mainVideoPlaybackCompleted = savedInstanceState.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED);
        closeActivityOnRelease = savedInstanceState.getBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, true);
        Loggi.d(TAG, "onCreate ::" +
                " mRestoring=" + mRestoring);
    }

    public void setCloseActivityOnRelease(boolean closeActivityOnRelease) {
        this.closeActivityOnRelease = closeActivityOnRelease;
    }

    // Null is ignored, so the stored listener never becomes null.
    public void setValvoroTVPlayerListener(ValvoroTVPlayerListener listener) {
        if (listener != null) {
            mValvoroTVPlayerListener = listener;
        }
    }

    // Takes effect at once if the view exists, otherwise when initPlayerUi runs.
    public void setPlayerViewFillType(int fillType) {
        resizeMode = fillType;
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setResizeMode(resizeMode);
        }
    }


    // Runs one global-layout pass so that the root height and navigation bar size are known. The
    // navigation bar's size is applied as the bottom offset in portrait and as the right offset in
    // landscape. For example, a 48 px bar gives a bottom margin and padding of 48 and a right
    // offset of 0 in portrait; landscape gives a right offset of 48 and a bottom offset of 0.
    private void configVideoPanel(final View view, final int orientation) {
        ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SystemUiBarSize size = new SystemUiBarSize(activity);
                    // A bar taller than a quarter of the root is treated as hidden. The early
                    // return leaves the listener registered, so the check runs again on the next
                    // layout pass.
                    if (size.getNavigationBarHeight() > view.getRootView().getHeight() / 4) {
                        // navigation bar not visible
                        return;
                    }
                    int rightMargin = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : size.getNavigationBarHeight();
                    int bottomMargin = orientation == Configuration.ORIENTATION_PORTRAIT ? size.getNavigationBarHeight() : 0;
                    int bottomPadding = orientation == Configuration.ORIENTATION_PORTRAIT ? size.getNavigationBarHeight() : 0;
                    // Values set through configurePaddings replace the computed ones. They are
                    // ignored while the navigation bar counts as hidden, because the early return
                    // skips them.
                    bottomMargin = bottomMarginSetting == -1 ? bottomMargin : bottomMarginSetting;
                    rightMargin = rightPaddingSetting == -1 ? rightMargin : rightPaddingSetting;
                    bottomPadding = bottomPaddingSetting == -1 ? bottomPadding : bottomPaddingSetting;

                    ViewGroup.LayoutParams params = liveStreamVideoPanel.getLayoutParams();
                    // The cast requires the panels' parent to use FrameLayout params. Any other
                    // parent would throw ClassCastException here.
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                    animateBottomMargin(frameParams, bottomMargin, liveStreamVideoPanel);
                    animateRightPadding(rightMargin, liveStreamVideoPanel.findViewById(R.id.qualityButton));

                    ViewGroup.LayoutParams adParams = adVideoPanel.getLayoutParams();
                    FrameLayout.LayoutParams adFrameParams = (FrameLayout.LayoutParams) adParams;
                    animateBottomMargin(adFrameParams, bottomMargin, adVideoPanel);
                    animateBottomPadding(bottomPadding, simpleExoPlayerView);
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // The bottom value is stored both as the margin and as the padding setting. Nothing moves
    // until configVideoPanel runs again, on view creation or orientation change.
    public void configurePaddings(int bottomMargin, int rightMargin) {
        this.bottomPaddingSetting = bottomMargin;
        this.bottomMarginSetting = bottomMargin;
        this.rightPaddingSetting = rightMargin;
    }

    // Animates from the current margin to the target. The params object is changed in place, so
    // each frame calls requestLayout to apply it.
    private void animateBottomMargin(final FrameLayout.LayoutParams params, int targetMargin, final View view) {
        ValueAnimator marginAnimator = ValueAnimator.ofInt(params.bottomMargin, targetMargin);
        marginAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            params.bottomMargin = value;
            view.requestLayout();
        });
        marginAnimator.setDuration(DURATION);
        marginAnimator.start();
    }

    // Animates only the right padding and keeps the other three sides as they are on each frame.
    private void animateRightPadding(int targetMargin, final View view) {
        ValueAnimator marginAnimator = ValueAnimator.ofInt(view.getPaddingRight(), targetMargin);
        marginAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), value, view.getPaddingBottom());
            view.requestLayout();
        });
        marginAnimator.setDuration(DURATION);
        marginAnimator.start();
    }

    private void animateBottomPadding(int targetMargin, final View view) {
        ValueAnimator marginAnimator = ValueAnimator.ofInt(view.getPaddingBottom(), targetMargin);
        marginAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), value);
            view.requestLayout();
        });
        marginAnimator.setDuration(DURATION);
        marginAnimator.start();
    }

    // Listeners are bound to one player instance, so this and setSkipListeners must run again
    // after every createPlayer.
    private void setMetaListeners() {
        valvoroTVPlayer.setOnMetadataChangeListener((positionInTimeline) -> {
            mValvoroTVPlayerListener.onTimelineChanged(positionInTimeline);
        });

    }

    private void setSkipListeners() {
        valvoroTVPlayer.setOnSkipNextListener(() -> {
            mValvoroTVPlayerListener.onSkipNext();
        });

        valvoroTVPlayer.setOnSkipPreviousListener(() -> {
            mValvoroTVPlayerListener.onSkipPrevious();

        });
    }

    // The dismiss clears an error dialog left from a failed config attempt. The orbit request then
    // drives the rest of startup through streamDataReceiver and playlistListener.
    private void initializePlayer() {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        valvoroTVPlayer = createPlayer();
        if (simpleExoPlayerView != null) {
            valvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }
        currentOrbitInfoProvider = new OrbitInfoProvider(retrofit, playerConfiguration, streamDataReceiver, secondaryApiErrorListener);
        currentOrbitInfoProvider.setUpCurrentOrbit();
        setSkipListeners();
        setMetaListeners();
    }

    // The ads SDK type in the configuration picks the player class. Only the modern player gets
    // the ad container and the optional VAST overlay producer. Listeners stored on the fragment
    // are then attached to the new player.
    private ValvoroTvPlayerApi createPlayer() {
        ValvoroTVPlayer valvoroTVPlayer = null;
        switch (playerConfiguration.getAdsSdkType()) {
            case ADS_LEGACY:
                valvoroTVPlayer = new LegacyValvoroTVPlayer(adVideoPanel, liveStreamVideoPanel,
                        playerConfiguration.getUserAgent(), simpleExoPlayerView,
                        bufferingPlayerListener, adEventsListener, isPictureInPicture);
                break;
            case ADS_MODERN:
                valvoroTVPlayer = new ModernValvoroTVPlayer(adVideoPanel, liveStreamVideoPanel,
                        playerConfiguration.getUserAgent(), playerContainer, playerConfiguration.isTvPlayer(),
                        simpleExoPlayerView,
                        bufferingPlayerListener, adEventsListener, isPictureInPicture);
                if (vastViewOverlay != null) {
                    ((ModernValvoroTVPlayer) valvoroTVPlayer)
                            .setVastViewOverlayProducer(() -> vastViewOverlay);
                }
                break;
        }
        valvoroTVPlayer.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener);
        valvoroTVPlayer.setOnSubtitlesAvailableListener(captionsAvailableListener);
        // Cast availability is recomputed on each player state change. With no cast service it is
        // reported as false, otherwise it needs a suitable player state and at least one
        // discovered device.
        valvoroTVPlayer.setOnChromeCastStateAvailableListener(videoPlayerState -> {
            if (chromeCastIsAvailableListener == null)
                return;
            if (chromeCastService == null) {
                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false);
            } else {
                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                        isStateCorrectForChromeCast(videoPlayerState)
                                && chromeCastService.isAvailableDevices());
            }
        });
        return valvoroTVPlayer;
    }

    // The previous tracker is released first. The secondary error listener looks up
    // valvoroTrackerCallbacks at call time, so it reports to whichever tracker is current.
    private void initValvoroTracker(Tracking tracking) {
        clearTracker();
        initSecondaryApiErrorListener();
        TrackingInfo info = TrackingConfigMapper.mapConfigToInfo(tracking);
        valvoroTrackerCallbacks = new ValvoroStatisticTracker(info);
    }

    private void initSecondaryApiErrorListener() {
        secondaryApiErrorListener = new SecondaryApiErrorListener() {
            @Override
            public void onParseResponseError(@NotNull String errorMessage, @Nullable Throwable error) {
                if (valvoroTrackerCallbacks != null) {
                    valvoroTrackerCallbacks.onApiParseResponseError(errorMessage, error);
                }
            }

            @Override
            public void onRequestHttpErrorCode(int errorCode, @NotNull String errorMessage, @Nullable Throwable error) {
                if (valvoroTrackerCallbacks != null) {
                    valvoroTrackerCallbacks.onApiRequestHttpErrorCode(errorCode, errorMessage, error);
                }
            }
        };
    }

    // EPG parse and HTTP errors go to the same secondary-API listener, and through it to the
    // tracker.
    private void initEpgProvider(@Nullable String epgUrl) {
        if (epgUrl != null) {
            EpgApiListener epgApiListener = new EpgApiListener() {
                @Override
                public void onEpgApiParseResponseError(@NotNull String errorMessage, @Nullable Throwable error) {
                    if (secondaryApiErrorListener != null) {
                        secondaryApiErrorListener.onParseResponseError(errorMessage, error);
                    }
                }

                @Override
                public void onEpgApiRequestHttpErrorCode(int errorCode, @NotNull String errorMessage, @Nullable Throwable error) {
                    if (secondaryApiErrorListener != null) {
                        secondaryApiErrorListener.onRequestHttpErrorCode(errorCode, errorMessage, error);
                    }
                }
            };
            epgProvider = new EpgProvider(epgUrl, epgApiListener);
        }
    }

    // DRM info must exist before the data source is mapped from it. Clearing mRestoring here means
    // later restarts use autoplay again.
    private void startPlayer(boolean isPlayAfterInit) {
        initDrmInfo();
        mRestoring = false;
        valvoroTVPlayer.onVideoResolutionChangedListener(
                    (width, height) -> mValvoroTVPlayerListener.onVideoResolutionChanged(width, height));
        SourceInfo sourceInfo;
        try {
            // An empty URL queue ends the start and raises an LS error instead of starting with no
            // source.
            sourceInfo = liveStreamInfoResolver.getActualStreamData();
        } catch (EmptyUrlsQueueException e) {
            processError(ErrorCodeType.LS, null);
            return;
        }
        List<String> preRollUrls = liveStreamInfoResolver.getPreRollUrls();
        PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
                liveStreamInfoResolver,
                sourceInfo, drmInfo,
                playerConfiguration,
                isPlayAfterInit,
                mPreRollCompleted ? null : preRollUrls,
                geoInfo, orbitDependentlyDataSource,
                secondaryApiErrorListener);
        // The hidden state, the tracker, which may be null, and the EPG provider, which may be
        // null, are all handed to the player with the callbacks.
        valvoroTVPlayer.start(dataSource, completionCallbacks, isHidden, valvoroTrackerCallbacks, epgProvider);
        mValvoroTVPlayerListener.onInitValvoroTVPlayer(valvoroTVPlayer);
        hideValvoroWelcomeMessage();
    }

    private void restartPlayer() {
        // Autoplay stays off only while the fragment is restoring state.
        restartPlayer(!mRestoring);
    }

    // The old player is stopped and the tracker released before a new player is created. After
    // retry, the orbit chain runs again and ends in startPlayer through the listeners; otherwise
    // the current resolver is reused at once.
    private void restartPlayer(boolean isPlayAfterInit) {
        Loggi.d(TAG, "restartPlayer");
        if (valvoroTVPlayer != null)
            valvoroTVPlayer.stop();
        if (valvoroTrackerCallbacks != null)
            valvoroTrackerCallbacks.releaseTracker();
        valvoroTVPlayer = createPlayer();
        if (simpleExoPlayerView != null) {
            valvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }
        if (isNeedToGetNewLiveStreamInfo) {
            isNeedToGetNewLiveStreamInfo = false;
            currentOrbitInfoProvider = new OrbitInfoProvider(retrofit, playerConfiguration, streamDataReceiver, secondaryApiErrorListener);
            currentOrbitInfoProvider.setUpCurrentOrbit();
        } else {
            startPlayer(isPlayAfterInit);
        }
        setSkipListeners();
        setMetaListeners();
    }

    // The activity is finished only if that was requested and either nothing had started playing
    // yet (pre-roll not done and main video not started) or the main video had completed. A main
    // video that is still playing never closes it.
    private void releasePlayer(boolean needFinishActivity) {
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.stop();
        }
        if (needFinishActivity &&
                ((!mPreRollCompleted && !mainVideoWasStarted) || mainVideoPlaybackCompleted)
                ) {
            finishActivityIfExist();
        }
    }

    private void releaseEpgProvider() {
        if (epgProvider != null) {
            epgProvider.releaseEpgProvider();
        }
    }

    private void openBrowser(String url) {
        Loggi.d(TAG, "Open browser with url = " + url);
        // Line breaks and tabs are stripped and the ends trimmed before parsing, and the intent
        // starts only when some activity resolves it.
        String cleanUrl = url.replaceAll("[\\r\\n\\t]", "");
        cleanUrl = cleanUrl.trim();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(cleanUrl));
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    // The listener always hears about the error first, as fatal, with a text chosen by whether the
    // type is PTB. The handler then decides how to present it.
    public void processError(@NonNull ErrorCodeType errorCodeType, @Nullable String errorCode) {
        VideoPlayer.ErrorCode playerEventErrorCode = extractErrorCode(errorCodeType);
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer((errorCodeType
                == ErrorCodeType.PTB) ? "Proxy type BLOCK" : "Live Stream Info ErrorType",
                playerEventErrorCode, true);
        if (valvoroTVPlayerErrorHandler == null) return;
        valvoroTVPlayerErrorHandler.handleError(errorCodeType, errorCode);
    }

    // API0DE and API0NW map to REMOTE_CONFIG. API1NW, API1UN and PTB map to NETWORK. Every other
    // type maps to LIVE_STREAM.
    public VideoPlayer.ErrorCode extractErrorCode(ErrorCodeType errorCodeType) {
        VideoPlayer.ErrorCode playerEventErrorCode;
        switch (errorCodeType) {
            case API0DE:
            case API0NW:
                playerEventErrorCode = VideoPlayer.ErrorCode.REMOTE_CONFIG;
                break;
            case API1NW:
            case API1UN:
            case PTB:
                playerEventErrorCode = VideoPlayer.ErrorCode.NETWORK;
                break;
            default:
                playerEventErrorCode = VideoPlayer.ErrorCode.LIVE_STREAM;
        }
        return playerEventErrorCode;
    }

    // Ignored while detached. The dialog can only be closed with its buttons, which lead to
    // onPositive or onNegative here.
    public void showErrorDialog(@NonNull ErrorCodeType errorCodeType, @Nullable String errorCode) {
        if (!isAdded()) return;
        String title = (errorCodeType == ErrorCodeType.PTB) ?
                getResources().getString(R.string.proxy_type_dialog_title) :
                getResources().getString(R.string.video_live_stream_error_title);
        String message = formatErrorMessage(errorCodeType, errorCode);
        SimpleDialogFragment dialogsFragment = new SimpleDialogFragment.Builder()
                .title(title)
                .content(message)
                .negativeText(getResources().getString(R.string.video_exit_button))
                .positiveText(getResources().getString(R.string.video_retry_button))
                .canceledOnTouchOutside(false)
                .build();
        dialogsFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
        showDialogSafely(dialogsFragment, TAG_MESSAGE_DIALOG);
    }

    // PTB has a fixed text. Otherwise the numeric type code is appended, with the generated code
    // if there is one; for example type code 12 and code AB12 give " (12 #AB12)", and a null code
    // gives " (12)".
    public String formatErrorMessage(@NonNull ErrorCodeType errorCodeType, @Nullable String errorCode) {
        if (errorCodeType == ErrorCodeType.PTB) {
            return getResources().getString(R.string.proxy_type_block_message);
        }
        int lsErrorCode = errorCodeType.getErrorCode();
        String code = errorCode == null ? (" (" + lsErrorCode + ")") : " (" + lsErrorCode + " #" + errorCode + ")";
        return getResources().getString(R.string.video_live_stream_error_text) + code;
    }

    // IN_PROGRESS means the remote config never completed, so it is fetched again. COMPLETE resets
    // the escalation flags and forces new live-stream info. valvoroTVPlayer may be null here after
    // a fatal error; instanceof is then false, and restartPlayer checks for null.
    public void retry() {
        switch (playerConfiguration.getConfigurationState()) {
            case IN_PROGRESS:
                initializePlayerFromRemoteConfig();
                break;
            case COMPLETE:
                widevineError = false;
                mpegDashError = false;
                isNeedToGetNewLiveStreamInfo = true;
                if (valvoroTVPlayer instanceof ValvoroTVPlayer) {
                    ((ValvoroTVPlayer) valvoroTVPlayer).enableStreamPlayer(true);
                    ((ValvoroTVPlayer) valvoroTVPlayer).clearCurrentAd();
                }
                restartPlayer();
                break;
            default:
                break;
        }
    }


    // Retry runs before the external listener is told, so the listener sees the restart already
    // under way.
    @Override
    public void onPositive(SimpleDialogFragment fragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        retry();
        if (dialogButtonListener != null) {
            dialogButtonListener.onPositivePressed();
        }
    }

    // Cancelling the dialog follows the same path. The tracker is dropped, and then the activity
    // closes or only the spinners are hidden, as the configuration says.
    @Override
    public void onNegative(SimpleDialogFragment fragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        clearTracker();
        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }
        if (dialogButtonListener != null) {
            dialogButtonListener.onNegativePressed();
        }
    }

    @Override
    public void onNeutral(SimpleDialogFragment fragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
    }

    @Override
    public void onCancel(SimpleDialogFragment dialog) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        clearTracker();
        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }
        if (dialogButtonListener != null) {
            dialogButtonListener.onCancelPressed();
        }
    }

    // The content builder needs an ArrayList, so the list passed in must be one. Current quality
    // and bitrate are read from the player at the moment the dialog opens.
    private void showQualitySelectDialog(List<Quality> qualities) {
        if (getActivity() == null) {
            return;
        }

        SelectQualityDialogFragment dialogFragment = new SelectQualityDialogFragment.Builder()
                .title(getResources().getString(R.string.quality_title))
                .content((ArrayList<Quality>) qualities)
                .defaultValue(valvoroTVPlayer.getQuality())
                .currentBitrate(valvoroTVPlayer.getBitrate())
                .negativeText(getResources().getString(R.string.quality_cancel))
                .positiveText(getResources().getString(R.string.quality_ok))
                .canceledOnTouchOutside(true)
                .build();
        dialogFragment.setTargetFragment(this, QUALITY_REQUEST_CODE);
        showDialogSafely(dialogFragment, TAG_MESSAGE_DIALOG);
    }

    @Override
    public void onNegative(SelectQualityDialogFragment fragment) {
        /*do nothing*/
    }

    @Override
    public void onPositive(Quality quality, SelectQualityDialogFragment fragment) {
        valvoroTVPlayer.setQuality(quality);
    }

    @Override
    public void onCancel(SelectQualityDialogFragment dialog) {
        /*do nothing*/
    }

    // Each call moves up one step of the escalation ladder. Only the call that finds both flags
    // already set removes the player and shows the error.
    private void markStreamsAsNotWorked(@Nullable String errorCode) {
        if (!widevineError) {
            widevineError = true;
        } else if (!mpegDashError) {
            mpegDashError = true;
        } else {
            removePlayerAndShowError(errorCode);
        }
    }

    // Stops the player and sets it to null, so later restarts and retry see that no player exists,
    // then shows the LS error.
    private void removePlayerAndShowError(@Nullable String errorCode) {
        valvoroTVPlayer.stop();
        valvoroTVPlayer = null;
        processError(ErrorCodeType.LS, errorCode);
    }

    // DRM info is reset to null when not needed, so a DRM setup from an earlier source is not
    // reused.
    private void initDrmInfo() {
        if (liveStreamInfoResolver != null && liveStreamInfoResolver.isNeedDrmInfo()) {
            generateDrmInfo();
        } else {
            drmInfo = null;
        }
    }

    private void initAdContainer(View root) {
        playerContainer = root.findViewById(R.id.vastContainer);
        playerContainer.setBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    // If the scheme is unsupported, drmInfo keeps its previous value, and the stream is started
    // with that.
    private void generateDrmInfo() {
        try {
            drmInfo = new DrmInfo(DrmUtils.getDrmUuid("widevine"),
                    playerConfiguration.getApiSecureUrl(), null, false);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
    }

    private void finishActivityIfExist() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // Also cancels the provider requests, which are not kept in activeCalls.
    private void cancelActiveCalls() {
        for (Call call : activeCalls) {
            call.cancel();
        }
        cancelActiveLiveStreamInfoProviderCall();
        cancelActiveOrbitInfoProviderCall();
    }

    private void cancelActiveLiveStreamInfoProviderCall() {
        if (currentLiveStreamInfoProvider != null) {
            currentLiveStreamInfoProvider.cancelActiveCall();
            currentLiveStreamInfoProvider = null;
        } else {
            Loggi.d("Current live stream info provider is null. Do nothing.");
        }
    }

    private void cancelActiveOrbitInfoProviderCall() {
        if (currentOrbitInfoProvider != null) {
            currentOrbitInfoProvider.cancelActiveCall();
            currentOrbitInfoProvider = null;
        } else {
            Loggi.d("Current orbits info provider is null. Do nothing.");
        }
    }

    // Nulling the field makes every guarded tracker call a no-op until initValvoroTracker runs
    // again.
    private void clearTracker() {
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.releaseTracker();
            valvoroTrackerCallbacks = null;
        }
    }

    // Debug text stays hidden until the first debug message needs it.
    private void setDebugVisibleIfNeed() {
        if (debugInfo.getVisibility() != View.VISIBLE) {
            debugInfo.setVisibility(View.VISIBLE);
        }
    }

    private void tryToShowTimeLineInfo(long time) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            String date = TimeUtils.getFormattedDate(time);
            debugInfo.setText(getString(R.string.video_debug_timeline_message, date));
        }
    }

    private void tryToShowAdId(String adId) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            debugInfo.setText(getString(R.string.video_debug_ad_id_message, adId));
        }
    }

    private void trackError(String errorTitle, Throwable throwable, String errorCode, ErrorCodeType errorType) {
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.mainContentError(errorTitle, throwable, errorCode, errorType);
        }
    }

    // With the logo shown, progress is shown by the small bar under it. Without the logo,
    // hideValvoroLogo uses the large bar.
    private void showValvoroLogo() {
        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.VISIBLE);
        }
        if (logoProgressBar != null) {
            if (playerConfiguration.isProgressBarVisible()) {
                logoProgressBar.setVisibility(View.VISIBLE);
            } else {
                logoProgressBar.setVisibility(View.GONE);
            }
        }
        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }

    }

    private void hideValvoroLogo() {
        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.GONE);
        }
        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }
        if (largeProgressBar != null) {
            if (playerConfiguration.isProgressBarVisible()) {
                largeProgressBar.setVisibility(View.VISIBLE);
            } else {
                largeProgressBar.setVisibility(View.GONE);
            }
        }
    }

    // Clears the logo together with both spinners. hideWelcomeProgressBar clears only the
    // spinners.
    private void hideValvoroWelcomeMessage() {
        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.GONE);
        }
        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }
        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideWelcomeProgressBar() {
        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }
        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    private void showDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.VISIBLE);
        }
    }

    private void hideDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.INVISIBLE);
        }
    }

    // A device is matched on name, address and title together. On cast start, local playback stops
    // and the cast overlay appears. On cast stop, the overlay is removed, the player restarts with
    // autoplay and availability is computed again.
    @Override
    public void onItemClick(ChromeCastDeviceViewModel chromeCastDevice) {
        if (chromeCastService == null)
            return;
        for (ChromeCast device : chromeCastService.getDevices())
            if (device.getName().equals(chromeCastDevice.name) &&
                    device.getAddress().equals(chromeCastDevice.address) &&
                    device.getTitle().equals(chromeCastDevice.title)
            ) {
                chromeCastService.startStream(
                        device,
                        () -> {
                            // On this path valvoroTVPlayer has to be non-null when the cast
                            // starts.
                            valvoroTVPlayer.stop();
                            hideViewsForChromecast();
                            if (chromeCastIsAvailableListener != null)
                                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false);
                            if (chromeCastStreamListener != null)
                                chromeCastStreamListener.onStreamStart();

                            return null;
                        },
                        () -> {
                            showViewsAfterChromecast();
                            restartPlayer(true);
                            if (chromeCastStreamListener != null)
                                chromeCastStreamListener.onStreamStop();
                            if (chromeCastIsAvailableListener != null)
                                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                                        isStateCorrectForChromeCast() &&
                                                chromeCastService.isAvailableDevices());
                            return null;
                        }
                );
            }
    }

    // Despite the name, this shows the cast overlay inside the ad container;
    // showViewsAfterChromecast hides it again.
    private void hideViewsForChromecast() {
        playerContainer.findViewById(R.id.cast_layout).setVisibility(View.VISIBLE);
    }

    private void showViewsAfterChromecast() {
        playerContainer.findViewById(R.id.cast_layout).setVisibility(View.GONE);
    }

    // Without a CafSender it does nothing. Without a context, casting is stopped and reported
    // unavailable. With Wi-Fi enabled and connected, a fresh multicast lock and cast service are
    // started. With Wi-Fi disabled, an active cast is ended and local playback restarted.
    private void startCastDiscovery(@Nullable CafSender cafSender) {
        if (cafSender == null)
            return;
        // Any previous lock is released before a new one is created, so repeated broadcasts do not
        // keep several locks held.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        if (getContext() == null || getContext().getApplicationContext() == null) {
            if (chromeCastService != null) {
                chromeCastService.stop();
            }
            if (chromeCastStreamListener != null)
                chromeCastStreamListener.onStreamStop();
            if (chromeCastIsAvailableListener != null)
                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false);
            return;
        }
        WifiManager wifiManager = ((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiManager.isWifiEnabled()) {
            if (wifiInfo.isConnected()) {
                InetAddress inetAddress = getDeviceIpAddress(wifiManager);
                // The lock is reference counted and acquired once, so the single release in
                // onPause or in the next run frees it.
                multicastLock = wifiManager.createMulticastLock(getClass().getName());
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();

                if (chromeCastService != null) {
                    chromeCastService.stop();
                }
                // Any previous service is stopped before it is replaced, so only one discovery
                // runs at a time.
                chromeCastService = new ChromeCastService(cafSender);
                chromeCastService.startDiscovery(inetAddress);
                chromeCastService.onDeviceListChanged(devices -> {
                    if (chromeCastIsAvailableListener == null)
                        return null;
                    chromeCastIsAvailableListener.onChromeCastIsAvailableListener(isStateCorrectForChromeCast() && chromeCastService.isAvailableDevices());
                    return null;
                });
            } else {
                // While Wi-Fi is on but not connected, this polls every 2 s, until the fragment
                // pauses.
                handler.postDelayed(() -> startCastDiscovery(cafSender), 2000);
            }
        } else {
            // If a cast is running when Wi-Fi goes off, the overlay is removed and local playback
            // restarts with autoplay before the service stops.
            if (chromeCastService != null && chromeCastService.isStreaming()) {
                showViewsAfterChromecast();
                restartPlayer(true);
                chromeCastService.stop();
            }
            if (chromeCastStreamListener != null)
                chromeCastStreamListener.onStreamStop();
            if (chromeCastIsAvailableListener != null)
                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false);
        }

    }

    // Default error handler installed at construction. It shows the retry/exit dialog for every
    // error type.
    private class DefaultErrorHandler implements ValvoroTVPlayerErrorHandler {
        @Override
        public void handleError(ErrorCodeType errorCodeType, String errorCode) {
            showErrorDialog(errorCodeType, errorCode);
        }
    }
}
