/*
 * Each prepare method stores its rolls as lists of resolved URLs and re-sends the whole manifest
 * through initializeController, so the controller holds the rolls known at the latest call. The
 * try-show methods play nothing themselves: showSlot marks the slot type and forwards one
 * PlayerListener event. The controller answers through setCanPlay, which on the main thread runs
 * onAdOnScreen or onAdsOver. The constructor takes over the main video's state and time listeners,
 * and the public setters only store host listeners, which are called after the controller's
 * events.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ru.valvoro.core.MulticastDelegate;
import ru.valvoro.ctc_android_adsdk.AdController;
import ru.valvoro.ctc_android_adsdk.AdControllers;
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings;
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay;
import ru.valvoro.interfaces.Player;
import ru.valvoro.interfaces.PlayerListener;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.util.Loggi;

/**
 * The player whose ads come through the ad SDK (ru.valvoro): it is the SDK's content player. Its
 * rolls go to an ad controller as a Siren manifest, the controller hears the main video's start,
 * pause, continue (after a long pause), played time and end, and lays its ads over the vastContainer;
 * while an ad holds the screen it sets canPlay to false, and the main video waits.
 */
public class ModernValvoroTVPlayer extends ValvoroTVPlayer implements Player {

    private static final String TAG = ModernValvoroTVPlayer.class.getSimpleName();

    /**
     * These are the controller's listeners on this content player; every main-video event reaches
     * the controller through them.
     */
    private final MulticastDelegate<PlayerListener> listeners = new MulticastDelegate<>();
    private final ViewGroup vastContainer;
    private final VastSettings vastSettings;
    /**
     * setCanPlay may be called on any thread, so its screen work is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private AdController adController;
    /**
     * Volatile because setCanPlay may write it on any thread.
     */
    private volatile boolean canPlay = true;
    /**
     * Touched only on the main thread. Together with canPlay it keeps onAdOnScreen and onAdsOver
     * from running twice in a row.
     */
    private boolean isAdOnScreen;
    @Nullable
    private VideoPlayer.OnStateChangedListener hostStateListener;
    @Nullable
    private VideoPlayer.OnTimeUpdateListener hostTimeUpdateListener;

    /**
     * These lists stay empty until the first prepare, and manifest writes a roll only for a
     * non-empty list.
     */
    private List<String> preRolls = Collections.emptyList();
    private List<String> postRolls = Collections.emptyList();
    private List<String> midRolls = Collections.emptyList();
    private List<String> pauseRolls = Collections.emptyList();

    ModernValvoroTVPlayer(@NonNull AdVideoPanel adVideoPanel, @NonNull VideoPanel videoPanel,
                          @NonNull String userAgent, @NonNull ViewGroup vastContainer, boolean isTvPlayer,
                          @NonNull PlayerView mainVideoContainer,
                          @NonNull BufferingPlayerListener bufferingPlayerListener,
                          @NonNull AdEventsListener adEventsListener, boolean isInPictureInPicture) {
        super(adVideoPanel, videoPanel, userAgent, mainVideoContainer, bufferingPlayerListener, adEventsListener,
                isInPictureInPicture);
        this.vastContainer = vastContainer;
        // The settings reach the container through a supplier, and the controller places its views
        // there.
        vastSettings = new VastSettings(() -> vastContainer);
        // The main video's pause and played time go to the controller, and on to a host listener.
        super.setOnStateChangedListener(this::onMainStateChanged);
        // The host setters below are overridden to only store listeners, so the shared player's
        // own listeners are set here once, through super and directly on mVideoPlayer.
        mVideoPlayer.setOnTimeUpdateListener(date -> {
            // Played time is sent in seconds and only while the main video is STARTED; for
            // example, 12500 ms goes out as 12.5.
            if (getState() == VideoPlayer.State.STARTED) {
                double time = mVideoPlayer.getCurrentPosition() / 1000.0;
                listeners.invoke(listener -> {
                    listener.playerPlayed(time);
                    return Unit.INSTANCE;
                });
            }
            // The host's time listener still gets every update, whether the video is playing or
            // not.
            if (hostTimeUpdateListener != null) {
                hostTimeUpdateListener.onTimeUpdate(date);
            }
        });
    }

    /**
     * @param producer the controls laid over each video ad, instead of the SDK's own
     */
    public void setVastViewOverlayProducer(Function0<VastViewOverlay> producer) {
        vastSettings.setVastViewOverlayProducer(producer);
    }

    @NonNull
    @Override
    public MulticastDelegate<PlayerListener> getListeners() {
        return listeners;
    }

    @Override
    public boolean getCanPlay() {
        return canPlay;
    }

    /**
     * Set by the controller, on any thread: false while an ad holds the screen.
     */
    @Override
    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
        // The field is set at once, but the view work runs later on the main thread and is skipped
        // after release. A repeated value changes nothing, since each branch needs isAdOnScreen to
        // differ from it.
        mainHandler.post(() -> {
            if (isPlayerReleased) return;
            if (!canPlay && !isAdOnScreen) {
                onAdOnScreen();
            } else if (canPlay && isAdOnScreen) {
                onAdsOver();
            }
        });
    }

    @Override
    public void onAdControllerReady(@NonNull AdController controller, @NonNull List<Double> points) {
        // The points are only logged; slots start from the try-show methods.
        Loggi.d(TAG, "ad controller ready, points " + points);
    }

    @Override
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener) {
        // Only stored here; onMainStateChanged calls it after its own forwarding to the
        // controller.
        hostStateListener = onStateChangedListener;
    }

    @Override
    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener) {
        hostTimeUpdateListener = onTimeUpdateListener;
    }

    private void onMainStateChanged(VideoPlayer.State state) {
        // onAdOnScreen sets isAdOnScreen before it pauses, so its own pause is not forwarded as
        // playerWillPause.
        if (state == VideoPlayer.State.PAUSED && !isAdOnScreen) {
            forward(PlayerListener::playerWillPause);
        }
        if (hostStateListener != null) {
            hostStateListener.onStateChanged(state);
        }
    }

    @Override
    protected boolean preparePreRolls(List<AdObject> preRollsUrls, List<AdObject> postRollsUrls) {
        preRolls = urls(preRollsUrls);
        postRolls = urls(postRollsUrls);
        // Mid-rolls and pause-rolls are read from the data source too, so one manifest carries all
        // four kinds. The -1 leaves the mid-roll out.
        midRolls = urls(playerDataSource.getMidRollUrls());
        pauseRolls = urls(playerDataSource.getPauseRollUrls());
        initializeController(-1);
        // True only when at least one pre-roll URL is known.
        return !preRolls.isEmpty();
    }

    @Override
    protected void preparePostRolls(List<AdObject> postRollsUrls) {
        postRolls = urls(postRollsUrls);
        initializeController(-1);
    }

    @Override
    protected void prepareMidRolls(List<AdObject> midRollsUrls) {
        midRolls = urls(midRollsUrls);
        initializeController(-1);
    }

    @Override
    protected void preparePauseRolls(List<AdObject> pauseRollsUrls) {
        pauseRolls = urls(pauseRollsUrls);
        initializeController(-1);
    }

    @Override
    public void tryShowPreRollSlot() {
        // showSlot does nothing without a controller or while an ad is on screen.
        showSlot(AdType.PRE_ROLL, PlayerListener::playerWillStartPlaying);
    }

    /**
     * The main video goes on; the controller stops it if the pause-roll has a banner.
     */
    @Override
    public void tryShowPauseRollSlot() {
        // The main video resumes first; then the pause-roll slot is marked and playerWillContinue
        // is sent.
        showMainVideo(true, false);
        if (!pauseRolls.isEmpty()) {
            showSlot(AdType.PAUSE_ROLL, PlayerListener::playerWillContinue);
        }
    }

    /**
     * The mid-rolls go to the controller as a roll at the main video's time now, and that time is
     * played.
     */
    @Override
    public void tryShowMidRollSlot(double insertDuration) {
        // Ignored when there are no mid-roll URLs or an ad is on screen.
        if (midRolls.isEmpty() || isAdOnScreen) return;
        midRollInsertDuration = insertDuration;
        double time = mVideoPlayer.getCurrentPosition() / 1000.0;
        // For example, a position of 95250 ms puts the mid-roll at point 95.25 in the re-sent
        // manifest.
        initializeController(time);
        showSlot(AdType.MID_ROLL, listener -> listener.playerPlayed(time));
    }

    @Override
    public void tryShowPostRollSlot() {
        // As with every slot, this only marks the type and forwards one event; what follows
        // depends on the controller calling setCanPlay.
        showSlot(AdType.POST_ROLL, PlayerListener::playerDidEndPlaying);
    }

    @Override
    public void stopAdIfNeed() {
        // The slot's end runs here without waiting for setCanPlay. A later setCanPlay(true) then
        // finds isAdOnScreen false and does nothing.
        if (adController != null) {
            adController.cancel();
        }
        if (isAdOnScreen) {
            onAdsOver();
        }
    }

    @Override
    protected void releaseAdManagers() {
        if (adController != null) {
            adController.cancel();
        }
        // Unlike clearCurrentAd, this leaves isAdOnScreen and the slot type as they are.
        removeAdViews();
    }

    @Override
    protected void clearCurrentAd() {
        if (adController != null) {
            adController.cancel();
        }
        removeAdViews();
        // Reset without onAdsOver, so nothing is tracked or reported and the main video is not
        // resumed.
        isAdOnScreen = false;
        setCurrentAdType(null);
    }

    /**
     * One PlayerListener call in Java form, so callers need not return Unit.
     */
    private interface Forward {
        void to(PlayerListener listener);
    }

    private void forward(Forward forward) {
        listeners.invoke(listener -> {
            forward.to(listener);
            return Unit.INSTANCE;
        });
    }

    private void showSlot(AdType adType, Forward forward) {
        // The type set here is what onAdOnScreen later reads to track and report the slot.
        if (adController == null || isAdOnScreen) return;
        setCurrentAdType(adType);
        trackCreativeRequest(adType);
        forward(forward);
    }

    /**
     * The controller is made once and (re)reads the manifest of the rolls known now.
     *
     * @param midRollTime the main video's time of a mid-roll to play, seconds; -1 for none
     */
    private void initializeController(double midRollTime) {
        // The controller is created on the first prepare and afterwards only re-initialized with a
        // new manifest.
        if (adController == null) {
            adController = AdControllers.create(AdController.Companion, this, vastSettings);
        }
        try {
            adController.initialize(manifest(midRollTime), null);
        } catch (Exception e) {
            // A failure in building the manifest or in initialize is only logged; it is not
            // rethrown.
            Loggi.e("AD_MANIFEST_ERROR", e);
        }
    }

    private String manifest(double midRollTime) throws JSONException {
        JSONObject manifest = new JSONObject();
        putRoll(manifest, "preroll", preRolls);
        putRoll(manifest, "pauseroll", pauseRolls);
        putRoll(manifest, "postroll", postRolls);
        // A mid-roll is written only with a time point, as one roll at that point inside a midroll
        // object. For example, two URLs at 95.25 s give limit 2 and one roll with point 95.25 and
        // two vast streams.
        if (midRollTime >= 0 && !midRolls.isEmpty()) {
            JSONObject roll = roll(midRolls).put("point", midRollTime);
            manifest.put("midroll", new JSONObject().put("limit", midRolls.size()).put("rolls", new JSONArray().put(roll)));
        }
        return manifest.toString();
    }

    private static void putRoll(JSONObject manifest, String name, List<String> urls) throws JSONException {
        if (!urls.isEmpty()) {
            manifest.put(name, roll(urls));
        }
    }

    private static JSONObject roll(List<String> urls) throws JSONException {
        JSONArray streams = new JSONArray();
        for (String url : urls) {
            streams.put(new JSONObject().put("protocol", "vast").put("url", url));
        }
        // The limit is the URL count: three URLs give limit 3 and three vast streams.
        return new JSONObject().put("limit", urls.size()).put("streams", streams);
    }

    private List<String> urls(@Nullable List<AdObject> adObjects) {
        List<String> urls = new ArrayList<>();
        if (adObjects != null) {
            for (AdObject adObject : adObjects) {
                // Other AdObject kinds are skipped, and a null list gives an empty one.
                if (adObject instanceof AdObject.Modern) {
                    String url = ((AdObject.Modern) adObject).getUrl();
                    // Each URL gets the low 32 bits of nanoTime as an unsigned decimal, which is
                    // never negative.
                    urls.add(adMustacheResolver != null
                            ? adMustacheResolver.prepareUrl(url, String.valueOf(System.nanoTime() & 0xFFFFFFFFL))
                            : url);
                }
            }
        }
        return urls;
    }

    /**
     * An ad of the current slot holds the screen: the main video waits under it.
     */
    private void onAdOnScreen() {
        isAdOnScreen = true;
        // The type comes from showSlot. With a null type the main video still stops, but nothing
        // is tracked or reported.
        AdType adType = getCurrentAdType();
        ifNeedTrackMainContentEnd();
        stopHeartbeat();
        if (!playerDataSource.isEnableTnsHeartbeatDuringAds()) {
            stopHeartbeatTns();
        }
        // Detached before the pause, so the main video's callbacks listener is not called for the
        // pause or the ADVERT state.
        mVideoPlayer.setCallbacksListener(null);
        mVideoPlayer.pause();
        mVideoPanel.gone();
        mVideoPlayer.setState(VideoPlayer.State.ADVERT);
        if (adType != null) {
            trackCreativeStart(adType);
            trackFirstPlayOrAdIfNeed();
            adEventsListener.onAdStart(adType);
            // No ad id is known here, so an empty id is passed.
            notifyStarted(adType, "");
        }
    }

    /**
     * The slot is over: the main video is prepared again and plays, except after a post-roll.
     */
    private void onAdsOver() {
        // Cleared first, so a later setCanPlay(true) or stopAdIfNeed does not run this twice.
        isAdOnScreen = false;
        AdType adType = getCurrentAdType();
        setCurrentAdType(null);
        removeAdViews();
        if (adType != null) {
            trackCreativeEnd(adType);
            trackAdSlotComplete(adType);
            adEventsListener.onAdEnd(adType);
            notifyCompleted(adType);
        }
        if (adType == AdType.POST_ROLL) {
            mVideoPlayer.setState(VideoPlayer.State.PLAYBACK_COMPLETED);
        } else {
            // After a pre-roll the main video plays only with autoplay from the data source. After
            // any other slot, or with a null type, it always plays.
            showMainVideo(adType != AdType.PRE_ROLL || playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    /**
     * What the controller left in the container when its ads were cut short; the cast overlay
     * stays.
     */
    private void removeAdViews() {
        // Walks backwards so each removal does not shift the children still to be visited.
        for (int i = vastContainer.getChildCount() - 1; i >= 0; i--) {
            View child = vastContainer.getChildAt(i);
            if (child.getId() != R.id.cast_layout) {
                vastContainer.removeViewAt(i);
            }
        }
    }
}
