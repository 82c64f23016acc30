/*
 * Drives a native HLS player for one channel and reports viewing to a stats counter. Each attach
 * builds an ExoPlayer and starts the stream unless the user paused. It also starts a 30-second
 * program refresh and, when the channel sends stats and matching stats data exists, a 30-second
 * stats loop; detach, stopPlayer and pause tear these down. Player errors choose their recovery by
 * HTTP status: 404 moves to the next source or polls the URL until it answers 200, and 403
 * refetches the channel list for a fresh stream link. Each stats send reads the playlist, then the
 * chunk list, takes the program date-time and posts one colon-joined counter string.
 */
package tv.federal.ui.player.presenters;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import moxy.InjectViewState;

import okhttp3.ResponseBody;

import tv.federal.BaseApplication;
import tv.federal.data.models.ChannelModel;
import tv.federal.data.models.StreamQuality;
import tv.federal.data.responses.IChannelSource;
import tv.federal.data.responses.NativeSource;
import tv.federal.data.responses.Stats;
import tv.federal.di.services.ApiService;
import tv.federal.di.services.exceptions.ApiException;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.presenters.BasePlayerPresenter;
import tv.federal.ui.player.models.ProgramModel;
import tv.federal.ui.player.views.NativePlayerView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

@InjectViewState
public class NativePlayerPresenter extends BasePlayerPresenter<NativePlayerView> {

    /**
     * Stored flag that limits the next-source tooltip to one showing; it is written before the
     * tooltip is requested, so later presenters skip it while the flag stays stored.
     */
    private static final String KEY_IS_SHOWN_NEXT_SOURCE_TOOLTIP = "key_is_shown_next_source_tooltip";
    /**
     * Chooses the 404 recovery (next source versus polling the same URL) and whether the
     * next-source button and tooltip are shown.
     */
    private final boolean hasMoreSources;

    /**
     * Replaced by runUpdateStreamTask after a 403 and changed in place by provideQualityChanged,
     * so every stream read goes through this field.
     */
    private ChannelModel channel;

    /**
     * Set to true only by a pause click. While it is true, attachView builds no player and
     * stopPlayer does nothing, which leaves the paused player for a later play click.
     */
    private boolean stopped = false;
    /**
     * This channel's entry from the stats config, or null when none matches; null turns off both
     * the one-shot and the periodic stats sends, so tickCounter only runs with an entry.
     */
    private final Stats.Gpm.Data statsData;

    private Disposable updateProgramTask;
    private Disposable checkStreamAvailableTask;

    /**
     * Null until the first attach that is not paused; each such attach builds a new instance and
     * stores it here.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Written and disposed only under sendStatsTaskLock; volatile makes the latest reference
     * visible to any thread that reads it.
     */
    private volatile Disposable sendStatsTask;
    private final Object sendStatsTaskLock = new Object();
    /**
     * Kept across reattach: attachView pushes it to the view and applies it to the new player as
     * volume 0 or 1.
     */
    private boolean isMuted = false;

    /**
     * Parses program date-times whose trailing Z is a quoted literal, so only the UTC zone set in
     * the constructor makes them read as UTC.
     */
    private final SimpleDateFormat sdf;

    public NativePlayerPresenter(IChannel channel, NativeSource source, Stats stats, boolean hasMoreSources) {
        super(channel.getId(), channel.getName());
        this.channel = new ChannelModel(channel, source);
        this.statsData = findChannelGpmData(stats.getGpm().getData(), channel);
        this.sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        this.sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.hasMoreSources = hasMoreSources;
    }

    /**
     * Runs once per presenter: a channel with no stream is closed at once; otherwise one-time view
     * settings are pushed, such as the quality menu, scale, logo and next-source button.
     */
    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        if (!channel.hasAnyStream()) {
            getViewState().closeChannel();
            return;
        }

        getViewState().onShowQualitySettings(channel.isShowQualitySettings());
        getViewState().onSetScale(getScale(channel.getId()));
        if (channel.getStartAsValvoro())
            getViewState().showValvoroLogo();
        getViewState().showNextSourceButton(hasMoreSources);

        if (hasMoreSources && !PreferenceUtils.getPref().getBoolean(KEY_IS_SHOWN_NEXT_SOURCE_TOOLTIP, false)) {
            PreferenceUtils.edit().putBoolean(KEY_IS_SHOWN_NEXT_SOURCE_TOOLTIP, true).apply();
            getViewState().setShowNextSourceTooltip(true);
        }
    }

    /**
     * Order matters: super comes first so view commands reach the new view, then createExoPlayer
     * before setVolume and launchExoPlayer, which both use the new player. A paused presenter
     * skips the player and the stats loop and keeps its old player for the next play click.
     */
    @Override
    public void attachView(NativePlayerView view) {
        super.attachView(view);
        getViewState().setMute(isMuted);
        if (!stopped) {
            createExoPlayer();
            exoPlayer.setVolume(isMuted ? 0 : 1);
            launchExoPlayer(channel.getStream());
            runSendingStatsTask();
        }
        // Starts even when paused, so the program line keeps updating; detachView disposes it.
        runProgramUpdateTask(channel.getId());
    }


    /**
     * Hides the tooltip, detaches, then stops the player and cancels program polling and any
     * pending stream-availability polling.
     */
    @Override
    public void detachView(NativePlayerView view) {
        getViewState().setShowNextSourceTooltip(false);
        super.detachView(view);
        stopPlayer();

        if (updateProgramTask != null && !updateProgramTask.isDisposed()) {
            updateProgramTask.dispose();
        }

        if (checkStreamAvailableTask != null && !checkStreamAvailableTask.isDisposed()) {
            checkStreamAvailableTask.dispose();
        }
    }

    /**
     * Acts only while playing: it releases the player, sends one last stats hit, then cancels the
     * loop. It leaves stopped false, so the next attach builds a fresh player; after a pause it
     * does nothing, because providePauseClick already sent and cancelled.
     */
    public void stopPlayer() {
        if (!stopped) {
            releasePlayer();
            // отправка статистики при остановке плеера
            sendStats();
            synchronized (sendStatsTaskLock) {
                if (sendStatsTask != null && !sendStatsTask.isDisposed()) sendStatsTask.dispose();
            }
        }
    }

    /**
     * A player paused by the user outlives detachView (stopPlayer keeps it for resuming); it goes
     * with the presenter.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Builds a new player on the application context and wires its errors and state changes to the
     * recovery logic and the view; the view gets the logo here, but it gets the player itself only
     * in launchExoPlayer.
     */
    private void createExoPlayer() {

        exoPlayer = new SimpleExoPlayer.Builder(BaseApplication.getAppComponent().getContext()).build();

        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Recovery is attempted only for HTTP status failures from the data source; other
                // causes, and status codes other than 404 and 403, go to Crashlytics.
                Throwable cause = error.getCause();
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    int responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    if (responseCode == 404) {
                        // поток не найден: переходим к следующему источнику или ждём появления потока
                        if (hasMoreSources) {
                            getViewState().onNextSource();
                        } else
                            runCheckStreamAvailableTask(channel.getStream());

                    } else if (responseCode == 403) {
                        // при ошибке авторизации нужно обновить ссылку на трансляцию канала
                        runUpdateStreamTask();
                    } else
                        FirebaseCrashlytics.getInstance().recordException(error);
                } else
                    FirebaseCrashlytics.getInstance().recordException(error);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // The raw player state is passed on unchanged; the view decides what it means for
                // buffering.
                getViewState().updateBuffering(state);
            }

        });
        getViewState().setChannelLogo(channel.getLogo());
    }

    /**
     * Loads a URL into the existing player, replacing what it played, and starts playback; resumed
     * play, quality changes, 403 refreshes and a stream found by polling all come through here.
     * Chunkless preparation lets ExoPlayer prepare from playlist data without first loading media
     * chunks.
     */
    private void launchExoPlayer(String channelStream) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(BaseApplication.getAppComponent().getContext(),
                Util.getUserAgent(BaseApplication.getAppComponent().getContext(), "appName"), bandwidthMeter);
        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(
                dataSourceFactory).setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(Uri.parse(channelStream)));

        exoPlayer.setMediaSource(hlsMediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // The view is handed the player on every launch, not only when the player is created.
        getViewState().onAttachPlayerToView(exoPlayer);
    }

    private void releasePlayer() {
        // The check covers onDestroy or stopPlayer running before any attach has built a player.
        if (exoPlayer != null)
            exoPlayer.release();
    }


    /**
     * ======== FUNCTIONALITY FOR SENDING STATISTIC =========
     */

    private Observable<ResponseBody> sendStatsObservable() {

        // Stats requests reuse the stream URL's path and its auth-sign query parameter.
        Uri uri = Uri.parse(channel.getStream());

        // The stats client is created lazily: without one, the channel list is fetched to learn
        // the stats server, the client is created from it, and only then is the request chain
        // built.
        if (mCoreServices.getApiService().getStatsApi() == null)
            return mCoreServices.getApiService().getApi().getChannels(Utils.getFirstInstallTime(BaseApplication.getAppComponent().getContext()),
                    Utils.getAppLaunchNumber(), Utils.getDeviceId(), Utils.getWatchTime())
                    .flatMap(channels -> {
                        mCoreServices.getApiService().createStatsApiClient(channels.getSettings().getStats().getGpm().getServer());
                        return statsResponse(uri.getPath(), uri.getQueryParameter(ApiService.PARAMETER_WMS_AUTH_SIGN));
                    });
        else
            return statsResponse(uri.getPath(), uri.getQueryParameter(ApiService.PARAMETER_WMS_AUTH_SIGN));
    }

    /**
     * Chains three requests: the playlist at path, then the chunk list found through it, then one
     * counter hit. A timestamp of zero or below ends the chain without sending.
     */
    private Observable<ResponseBody> statsResponse(String path, String wmsAuthSign) {
        // The stats API is read when this method runs, so the flatMap in sendStatsObservable sees
        // the client it has just created.
        return Observable.just(mCoreServices.getApiService().getStatsApi()).flatMap(statsApi ->
                statsApi.getChunk(path, wmsAuthSign)
                        .flatMap(responseBody -> {
                            String body = responseBody.string();
                            // The fourth line (index 3) of the playlist text is taken as a chunk
                            // URL; its session id query parameter is needed for the chunk-list
                            // request.
                            String[] chunks = body.split("\\n");
                            String chunk = chunks[3];
                            // The chunk list sits at the playlist path with playlist replaced by
                            // chunks; for example, /live/playlist.m3u8 becomes /live/chunks.m3u8.
                            String chunkPath = path.replace("playlist", "chunks");
                            Uri uri = Uri.parse(chunk);
                            String nimblesessionid = uri.getQueryParameter("nimblesessionid");

                            return mCoreServices.getApiService().getStatsApi().getDates(chunkPath, Long.valueOf(nimblesessionid), wmsAuthSign);
                        })
                        .flatMap(res -> {
                            long timestamp = getTimestamp(res.string());
                            if (timestamp > 0)
                                return NativePlayerPresenter.this.tickCounter(timestamp);

                            return Observable.empty();
                        }));
    }


    /**
     * Finds the first line carrying the program date-time tag and converts its value to Unix
     * seconds. It returns -1 when no line has the tag or the value does not parse, and the caller
     * then sends nothing.
     */
    private long getTimestamp(String serverTime) {
        String[] lines = serverTime.split("\\n");

        long timestamp = -1;

        String programTime = null;
        for (String line : lines) {
            if (line.contains("#EXT-X-PROGRAM-DATE-TIME:")) {
                programTime = line.replace("#EXT-X-PROGRAM-DATE-TIME:", "");
                break;
            }
        }

        if (programTime != null) {
            // The format is shared by the stats sends on io threads, and parsing is not thread-safe.
            try {
                synchronized (sdf) {
                    // Milliseconds become whole seconds by integer division; for example, 1500999
                    // ms gives 1500.
                    timestamp = sdf.parse(programTime).getTime() / 1000;
                }
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return timestamp;
    }


    /**
     * Builds the counter path as alternating name and value fields joined by colons. The fields
     * are the stats entry's ids and version, fts with the stream's program time, vts with the
     * device clock in seconds, evtp fixed at 1, device type, and device and advertising ids. An
     * optional MAC pair follows, and the path ends with the app segment and the tmsec name.
     */
    private Observable<ResponseBody> tickCounter(long timestamp) {
        StringBuilder sb = new StringBuilder();
        sb.append(ApiService.MediascopeApi.Params.catid);
        sb.append(":");
        sb.append(statsData.getCatid());
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.vcid);
        sb.append(":");
        sb.append(statsData.getVcid());
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.vcver);
        sb.append(":");
        sb.append(statsData.getVcver());
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.fts);
        sb.append(":");
        sb.append(timestamp);
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.vts);
        sb.append(":");
        sb.append(System.currentTimeMillis() / 1000);
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.evtp);
        sb.append(":");
        sb.append(1);
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.dvtp);
        sb.append(":");
        sb.append(statsData.getDvtp());
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.adid);
        sb.append(":");
        sb.append(Utils.getDeviceId());
        sb.append(":");
        sb.append(ApiService.MediascopeApi.Params.advid);
        sb.append(":");
        sb.append(Utils.getAdvertisingID());
        sb.append(":");

        // The MAC pair is added only when a non-empty address is known; its colons are dropped so
        // they cannot be read as field separators.
        String macAddress = Utils.getMACAddress();
        if (macAddress != null && !macAddress.isEmpty()) {
            macAddress = macAddress.replace(":", "");
            sb.append(ApiService.MediascopeApi.Params.mac);
            sb.append(":");
            sb.append(macAddress);
            sb.append(":");
        }

        // This final segment uses its own separators (**, /ru/UTF-8/, =) instead of colons and
        // ends with a slash.
        sb.append(ApiService.MediascopeApi.Params.app).append(":").append("tv.federal").append("**").append(statsData.getAccountName()).append("/ru/UTF-8/").append(ApiService.MediascopeApi.Params.tmsec).append("=").append(statsData.getTmsecName()).append("/");
        return mCoreServices.getApiService().getMediascopeApi().tickCounter(sb.toString());
    }

    /**
     * Resumes on the player kept by the pause; the URL is loaded again rather than resumed, and
     * the periodic stats loop restarts.
     */
    private void providePlayClick() {
        stopped = false;
        launchExoPlayer(channel.getStream());
        runSendingStatsTask();
    }

    /**
     * Pauses without releasing, so the player survives for a resume; the send and cancel below
     * mirror stopPlayer, which then skips itself because stopped is true.
     */
    private void providePauseClick() {
        stopped = true;
        exoPlayer.setPlayWhenReady(false);
        sendStats();
        synchronized (sendStatsTaskLock) {
            if (sendStatsTask != null && !sendStatsTask.isDisposed()) sendStatsTask.dispose();
        }
    }

    /**
     * Toggles the volume between 0 and 1 on the current player and updates the view to match.
     */
    public void provideVolumeClick() {
        isMuted = !isMuted;
        exoPlayer.setVolume(isMuted ? 0 : 1);
        getViewState().setMute(isMuted);
    }

    /**
     * Linear scan for the first entry whose id equals the channel id; returns null when none does.
     */
    private Stats.Gpm.Data findChannelGpmData(List<Stats.Gpm.Data> data, IChannel channel) {
        for (Stats.Gpm.Data datum : data) {
            if (datum.getId() == channel.getId()) {
                return datum;
            }
        }
        return null;
    }

    /**
     * A single send whose subscription is not stored, so cancelling the periodic loop does not
     * stop it; errors are only logged.
     */
    private void sendStats() {
        if (channel.getSendStats() && statsData != null) {
            sendStatsObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                    }, new ApiException() {
                        @Override
                        public void call(String message) {
                            Log.i(NativePlayerPresenter.class.getSimpleName(), message);
                        }
                    });
        }
    }

    /**
     * Replaces any running loop under the lock. The interval fires at once and then every 30
     * seconds; on error, retryWhen waits one second and resubscribes, which restarts the interval
     * and sends right away.
     */
    private void runSendingStatsTask() {
        if (channel.getSendStats() && statsData != null) {
            // потокобезопасно останавливаю предыдущую задачу и запускаю новую
            synchronized (sendStatsTaskLock) {
                if (sendStatsTask != null && !sendStatsTask.isDisposed()) sendStatsTask.dispose();
                sendStatsTask = Observable.interval(0, 30, TimeUnit.SECONDS)
                        .flatMap(aLong -> sendStatsObservable())
                        .retryWhen(errors -> errors.delay(1, TimeUnit.SECONDS))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(responseBody -> {
                        }, new ApiException() {
                            @Override
                            public void call(String message) {
                                Log.i(NativePlayerPresenter.class.getSimpleName(), message);
                            }
                        });
            }
        }
    }

    /**
     * Fetches the channel list, picks this channel by id and rebuilds the model from its first
     * NativeSource. A channel without a stream is closed; otherwise the new URL is loaded into the
     * current player. If no NativeSource is present, the old model stays, and failures are only
     * logged.
     */
    private void runUpdateStreamTask() {
        // получение актуального списка каналов
        mCoreServices.getApiService().getApi().getChannels(Utils.getFirstInstallTime(BaseApplication.getAppComponent().getContext()),
                Utils.getAppLaunchNumber(), Utils.getDeviceId(), Utils.getWatchTime())
                // поиск нужного канала
                .map(channelsResponse -> findChannelByID(channel.getId(), channelsResponse.getChannels()))
                // обновление канала
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newChannelVersion -> {
                            if (newChannelVersion != null) {
                                for (IChannelSource source : newChannelVersion.getSources()) {
                                    if (source instanceof NativeSource) {
                                        channel = new ChannelModel(newChannelVersion, (NativeSource) source);
                                        if (!channel.hasAnyStream()) {
                                            getViewState().closeChannel();
                                            return;
                                        }
                                        launchExoPlayer(channel.getStream());
                                        break;
                                    }
                                }
                            }
                        },
                        throwable -> {
                            Log.e(NativePlayerPresenter.class.getSimpleName(), throwable.getMessage(), throwable);
                        });
    }

    /**
     * Returns the first channel with a matching id, or null when the list has none.
     */
    @Nullable
    private IChannel findChannelByID(int channelID, List<? extends IChannel> channels) {
        for (IChannel channelItem : channels) {
            if (channelItem.getId() == channelID) {
                return channelItem;
            }
        }

        return null;
    }

    /**
     * Polls the stream URL with a plain GET on an io thread, every 3 seconds after an initial
     * 3-second wait. Only status 200 counts as available; the player then loads the URL on the
     * main thread, and takeUntil, placed after doOnNext, ends the polling. A thrown error, such as
     * a failed connection, resubscribes at once and so restarts the 3-second wait.
     */
    private void runCheckStreamAvailableTask(String stream) {
        // останавливаю предыдущую проверку перед запуском новой
        if (checkStreamAvailableTask != null && !checkStreamAvailableTask.isDisposed())
            checkStreamAvailableTask.dispose();

        checkStreamAvailableTask = Observable.interval(3, 3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .map(aLong -> {
                    URL url = new URL(stream);
                    HttpURLConnection urlc = null;
                    // The connection is disconnected whether the status is read or the request
                    // throws.
                    try {
                        urlc = (HttpURLConnection) url.openConnection();
                        int responseCode = urlc.getResponseCode();

                        if (responseCode == 200)
                            return true;
                    } finally {
                        if (urlc != null)
                            urlc.disconnect();
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(isAvailable -> {
                    if (isAvailable) {
                        launchExoPlayer(stream);
                    }
                })
                .retryWhen(throwableObservable -> throwableObservable)
                .takeUntil(availableStream -> availableStream)
                .subscribe();
    }

    /**
     * Requests the program at once and then every 30 seconds; an error resubscribes after 3
     * seconds, restarting that schedule, and each response becomes a ProgramModel for the view.
     */
    private void runProgramUpdateTask(long channelID) {
        updateProgramTask = Observable.interval(0, 30, TimeUnit.SECONDS)
                .flatMap(aLong -> mCoreServices.getApiService().getApi().getProgram(channelID))
                .retryWhen(throwableObservable -> throwableObservable.delay(3, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ProgramModel program = new ProgramModel(response.getCurrent(), response.getNext(),
                            response.getDuration(), response.getNextProgramStart());
                    getViewState().setProgram(program);
                }, throwable -> {
                    if (!isNetworkException(throwable)) {
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                    }
                });
    }

    /**
     * Does nothing for channels whose quality menu is hidden; otherwise the view gets the
     * channel's quality options.
     */
    public void provideQualityClick() {
        if (!channel.isShowQualitySettings())
            return;

        getViewState().showQualitySettings(channel.getStreamQuality());
    }

    public void provideQualityChanged(StreamQuality selectedItem) {
        channel.setQuality(selectedItem);
        // A paused player plays again with the new quality, as after a play click.
        if (stopped)
            providePlayClick();
        else
            launchExoPlayer(channel.getStream());
    }

    /**
     * One button toggles on the stopped flag: a paused player resumes and a playing one pauses.
     */
    public void providePlayPauseClick() {
        if (stopped)
            providePlayClick();
        else
            providePauseClick();
    }
}
