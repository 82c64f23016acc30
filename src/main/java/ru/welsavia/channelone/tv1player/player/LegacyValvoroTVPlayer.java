/*
 * Each of the four slot kinds keeps at most one pending AdManager, built only from AdObject.Modern
 * entries. A try-show method moves that manager into currentAdManager and nulls the pending field,
 * so each prepared slot plays at most once. The manager drives the slot through SlotListener: each
 * loaded ad goes to playAd, whose fresh AdVideoPanelPresenter reports the ad's events back to the
 * Ad and to the trackers. onAdsFinished ends the slot in finishAdSlot. currentAdManager also keeps
 * two slots from overlapping, and slotDoneTime sums the earlier ads' played time for the mid-roll
 * and pause-roll counters.
 */
package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.AdManager;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.player.model.AdType;

/**
 * The player whose ads come through the admodule: each slot's VAST URLs go to an AdManager, and
 * its ads play one after another in the player's own view, under the ad panel, while the main
 * video waits. When the slot is over the main video is prepared again and plays.
 */
public class LegacyValvoroTVPlayer extends ValvoroTVPlayer {

    /**
     * Source of the random number passed with each URL to adMustacheResolver.
     */
    private final Random random = new Random();

    @Nullable
    private AdManager preRollManager;
    @Nullable
    private AdManager postRollManager;
    @Nullable
    private AdManager midRollManager;
    @Nullable
    private AdManager pauseRollManager;
    /**
     * The manager of the slot on screen, null while no ad slot runs.
     */
    @Nullable
    private AdManager currentAdManager;
    /**
     * How long the ads of the current slot before this one played, ms.
     */
    private long slotDoneTime;

    LegacyValvoroTVPlayer(@NonNull AdVideoPanel adVideoPanel, @NonNull VideoPanel videoPanel,
                          @NonNull String userAgent, @NonNull PlayerView mainVideoContainer,
                          @NonNull BufferingPlayerListener bufferingPlayerListener,
                          @NonNull AdEventsListener adEventsListener, boolean isInPictureInPicture) {
        super(adVideoPanel, videoPanel, userAgent, mainVideoContainer, bufferingPlayerListener, adEventsListener,
                isInPictureInPicture);
    }

    @Override
    protected boolean preparePreRolls(List<AdObject> preRollsUrls, List<AdObject> postRollsUrls) {
        // Post-rolls are rebuilt on every pre-roll prepare. The result is true only when at least
        // one pre-roll URL produced a manager.
        preparePostRolls(postRollsUrls);
        // The old manager is released before its field is overwritten. Every prepare method uses
        // this same release-then-create order.
        release(preRollManager);
        preRollManager = createAdManager(Ad.AD_PLACEMENT_TYPE_PREROLL, preRollsUrls);
        return preRollManager != null;
    }

    @Override
    protected void preparePostRolls(List<AdObject> postRollsUrls) {
        release(postRollManager);
        postRollManager = createAdManager(Ad.AD_PLACEMENT_TYPE_POSTROLL, postRollsUrls);
    }

    @Override
    protected void prepareMidRolls(List<AdObject> midRollsUrls) {
        release(midRollManager);
        midRollManager = createAdManager(Ad.AD_PLACEMENT_TYPE_MIDROLL, midRollsUrls);
    }

    @Override
    protected void preparePauseRolls(List<AdObject> pauseRollsUrls) {
        release(pauseRollManager);
        pauseRollManager = createAdManager(Ad.AD_PLACEMENT_TYPE_PAUSEROLL, pauseRollsUrls);
    }

    @Override
    public void tryShowPreRollSlot() {
        // Nothing happens while another slot runs or when no pre-roll was prepared.
        if (preRollManager != null && currentAdManager == null) {
            showAdSlot(AdType.PRE_ROLL, preRollManager);
            // Cleared so the same manager cannot be shown again; from now on it lives in
            // currentAdManager and is released by finishAdSlot.
            preRollManager = null;
        }
    }

    /**
     * @param insertDuration how long the break lasts from now, ms; the ads stop when it is over
     */
    @Override
    public void tryShowMidRollSlot(double insertDuration) {
        // Unlike pre-rolls, mid-rolls are rebuilt from the data source on every call, so each
        // break gets a new manager.
        if (currentAdManager != null || isPlayerReleased) return;
        prepareMidRolls(playerDataSource.getMidRollUrls());
        if (midRollManager != null) {
            // The break length and played counter must be set before the slot starts, because
            // onProgress and onAdLoaded compare against them. For example, 30000 ends the slot
            // once its ads have played 30 s in total.
            midRollInsertDuration = insertDuration;
            mMidRollPlayedTime = 0;
            showAdSlot(AdType.MID_ROLL, midRollManager);
            midRollManager = null;
        }
    }

    @Override
    public void tryShowPauseRollSlot() {
        if (currentAdManager != null) return;
        preparePauseRolls(playerDataSource.getPauseRollUrls());
        if (pauseRollManager != null) {
            mPauseRollPlayedTime = 0;
            showAdSlot(AdType.PAUSE_ROLL, pauseRollManager);
            pauseRollManager = null;
        } else {
            // With no pause-roll to show, the main video goes straight back through
            // showMainVideo(true, false).
            showMainVideo(true, false);
        }
    }

    @Override
    public void tryShowPostRollSlot() {
        if (postRollManager != null && currentAdManager == null) {
            showAdSlot(AdType.POST_ROLL, postRollManager);
            postRollManager = null;
        }
    }

    /**
     * Closes the ad on screen, drops the rest of its slot and goes back to the main video.
     */
    @Override
    public void stopAdIfNeed() {
        // The manager is released and then asked for its current ad, which gets adClosed.
        // finishAdSlot then clears the field and reports the slot complete.
        AdManager manager = currentAdManager;
        if (manager == null) return;
        manager.release();
        Ad ad = manager.getCurrentAd();
        if (ad != null) {
            ad.adClosed();
        }
        finishAdSlot();
    }

    @Override
    protected void releaseAdManagers() {
        release(preRollManager);
        release(postRollManager);
        release(midRollManager);
        release(pauseRollManager);
        // All four pending managers are dropped. clearCurrentAd also tears down the slot on
        // screen, without reporting it complete.
        preRollManager = postRollManager = midRollManager = pauseRollManager = null;
        clearCurrentAd();
    }

    @Override
    protected void clearCurrentAd() {
        // Unlike finishAdSlot, this reports nothing: there is no slot-complete tracking, no
        // completion notice and no return to the main video.
        release(currentAdManager);
        currentAdManager = null;
        stopAdPresenter();
        setCurrentAdType(null);
        mAdVideoPanel.gone();
    }

    @Nullable
    private AdManager createAdManager(int placementType, @Nullable List<AdObject> adObjects) {
        // A null list, or one with no AdObject.Modern entries, gives null, and the callers read
        // null as no slot of that kind.
        if (adObjects == null) return null;
        List<String> urls = new ArrayList<>();
        for (AdObject adObject : adObjects) {
            if (adObject instanceof AdObject.Modern) {
                String url = ((AdObject.Modern) adObject).getUrl();
                // The random int is masked to its unsigned value, so the string is never negative;
                // for example, -1 becomes 4294967295.
                urls.add(adMustacheResolver != null
                        ? adMustacheResolver.prepareUrl(url, String.valueOf(random.nextInt() & 0xFFFFFFFFL))
                        : url);
            }
        }
        return urls.isEmpty() ? null : new AdManager(placementType, urls, mUserAgent, new SlotListener());
    }

    /**
     * Accepts null, since any manager field may be empty.
     */
    private static void release(@Nullable AdManager manager) {
        if (manager != null) {
            manager.release();
        }
    }

    /**
     * Called before each new ad and at each slot end, so at most one presenter drives the shared
     * mVideoPlayer.
     */
    private void stopAdPresenter() {
        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
            adVideoPanelPresenter = null;
        }
    }

    /**
     * The main video stops where it is (its presenter lets go of the player) and the slot's first
     * ad is loaded.
     */
    private void showAdSlot(AdType adType, AdManager manager) {
        // Main-content and heartbeat tracking stop before the ad takes over the player. The TNS
        // heartbeat keeps running only when the data source allows it during ads.
        ifNeedTrackMainContentEnd();
        stopHeartbeat();
        if (!playerDataSource.isEnableTnsHeartbeatDuringAds()) {
            stopHeartbeatTns();
        }
        currentAdManager = manager;
        // Reset so the mid-roll and pause-roll counters start from this slot's first ad.
        slotDoneTime = 0;
        setCurrentAdType(adType);
        // Callbacks are detached before the pause and the ADVERT state, so the main video's
        // callbacks listener is not called for either.
        mVideoPlayer.setCallbacksListener(null);
        mVideoPlayer.pause();
        mVideoPanel.gone();
        mVideoPlayer.setState(VideoPlayer.State.ADVERT);
        mAdVideoPanel.show();
        mAdVideoPanel.showEmptyState();
        mAdVideoPanel.showLoading();
        trackCreativeRequest(adType);
        // Loading starts only after the panel shows its loading state; the manager answers through
        // SlotListener.
        manager.start();
    }

    private void playAd(AdManager manager, Ad ad) {
        // The cast assumes each ad the manager loads is a video ad. Its media URL, skip offset and
        // click-through decide how the presenter shows it.
        VideoAdInfo info = (VideoAdInfo) ad.getInfo();
        // Captured once, so every callback reports under this slot's type even after finishAdSlot
        // clears it.
        AdType adType = getCurrentAdType();
        stopAdPresenter();
        adVideoPanelPresenter = new AdVideoPanelPresenter(mAdVideoPanel, mVideoPlayer);
        adVideoPanelPresenter.start(ValvoroSDK.getInstance(), info.getMediaUrl(), info.getSkipOffsetMs(),
                info.getClickThroughUrl() != null, manager.getAdsCount(), manager.getCurrentAdNumber(),
                new AdVideoPanelPresenter.Callbacks() {
                    // The last reported position in ms. endAd adds it to slotDoneTime when the ad
                    // ends early by error, skip, close or closing click.
                    private long playedTime;

                    @Override
                    public void onStart() {
                        ad.adStarted();
                        trackCreativeStart(adType);
                        trackFirstPlayOrAdIfNeed();
                        adEventsListener.onAdStart(adType);
                        notifyStarted(adType, info.getAdId());
                        // An ad that starts while the player is hidden is paused at once.
                        if (isPlayerHidden) {
                            mVideoPlayer.pause();
                        }
                    }

                    @Override
                    public void onPause() {
                        ad.adPaused();
                        notifyPaused(adType);
                    }

                    @Override
                    public void onResume() {
                        ad.adResumed();
                    }

                    @Override
                    public void onProgress(int position, int duration) {
                        playedTime = position;
                        reportQuartiles(ad, position, duration);
                        if (adType == AdType.MID_ROLL) {
                            // This is the whole slot's time so far. For example, a finished first
                            // ad of 15000 ms plus 8000 ms into the second gives 23000.
                            mMidRollPlayedTime = slotDoneTime + position;
                            // The break in the stream is over: back to it, whatever is left of the ads.
                            if (mMidRollPlayedTime >= midRollInsertDuration) {
                                finishAdSlot();
                            }
                        } else if (adType == AdType.PAUSE_ROLL) {
                            mPauseRollPlayedTime = slotDoneTime + position;
                        }
                    }

                    @Override
                    public void onCompletion() {
                        // The player's duration stands in for the position, so every unreported
                        // quartile is sent and the full length counts toward slotDoneTime.
                        int duration = (int) mVideoPlayer.getDuration();
                        reportQuartiles(ad, duration, duration);
                        playedTime = duration;
                        endAd(adType, playedTime);
                        ad.adCompleted();
                    }

                    @Override
                    public void onError(Exception e) {
                        trackCreativeError(adType, e);
                        endAd(adType, playedTime);
                        ad.adPlayError();
                    }

                    @Override
                    public void onSkip() {
                        trackCreativeSkip(adType);
                        endAd(adType, playedTime);
                        ad.adSkipped();
                    }

                    @Override
                    public void onClose() {
                        endAd(adType, playedTime);
                        ad.adClosed();
                    }

                    @Override
                    public void onClickThrough() {
                        // The click ends the ad only when its close act is YES. Either way the
                        // player is paused and the Ad learns whether it closed.
                        boolean closesAd = info.getCloseAct() == AdCloseEnum.YES;
                        mVideoPlayer.pause();
                        if (closesAd) {
                            endAd(adType, playedTime);
                        }
                        ad.adClickedThrough(closesAd);
                    }

                    @Override
                    public void onMute(boolean isMuted) {
                        if (isMuted) {
                            ad.adMuted();
                        } else {
                            ad.adUnmuted();
                        }
                        // Mute is also passed on to the completion callbacks.
                        completionCallbacksListener.onMute(isMuted);
                    }
                });
    }

    /**
     * Quartiles are reported in order; the ad's state drops a repeated one.
     */
    private static void reportQuartiles(Ad ad, int position, int duration) {
        // A zero or negative duration reports nothing.
        if (duration <= 0) return;
        // Thresholds use integer division: with duration 30000 they are 7500, 15000 and 22500 ms,
        // and each later check passes only when the earlier ones do.
        if (position >= duration / 4) ad.adFirstQuartilePlayed();
        if (position >= duration / 2) ad.adMidpointPlayed();
        if (position >= duration * 3 / 4) ad.adThirdQuartilePlayed();
    }

    /**
     * The ad on screen is over; the slot goes on with its next ad, if any.
     */
    private void endAd(AdType adType, long playedTime) {
        // This ad's played time is added before the next ad loads, so the mid-roll check in
        // onAdLoaded sees the whole slot so far.
        slotDoneTime += playedTime;
        trackCreativeEnd(adType);
        adEventsListener.onAdEnd(adType);
        // The presenter lets go first, so stopping the ad's media is not taken for a pause.
        stopAdPresenter();
        // The panel goes back to loading while the manager fetches its next ad or ends the slot.
        mVideoPlayer.pause();
        mAdVideoPanel.show();
        mAdVideoPanel.showEmptyState();
        mAdVideoPanel.showLoading();
    }

    /**
     * After a post-roll the main video stays over; after the other slots it is prepared again and
     * plays (after a pre-roll, as the data source asks).
     */
    private void finishAdSlot() {
        AdType adType = getCurrentAdType();
        release(currentAdManager);
        currentAdManager = null;
        stopAdPresenter();
        setCurrentAdType(null);
        mAdVideoPanel.gone();
        // A slot that has already finished has a null type: it is torn down again but not reported
        // twice.
        if (adType == null) return;
        trackAdSlotComplete(adType);
        notifyCompleted(adType);
        if (adType == AdType.POST_ROLL) {
            mVideoPlayer.setState(VideoPlayer.State.PLAYBACK_COMPLETED);
        } else {
            // After a pre-roll the main video starts only if the data source asks for autoplay.
            // After a mid-roll or pause-roll it always starts.
            showMainVideo(adType != AdType.PRE_ROLL || playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    /**
     * Hears the current slot's manager.
     */
    private class SlotListener implements AdManager.Listener {

        @Override
        public void onAdLoaded(Ad ad) {
            // An ad that loads after the slot was stopped is ignored.
            AdManager manager = currentAdManager;
            if (manager == null) return;
            // A mid-roll break already used up by earlier ads ends the slot instead of starting
            // this ad.
            if (getCurrentAdType() == AdType.MID_ROLL && slotDoneTime >= midRollInsertDuration) {
                finishAdSlot();
            } else {
                playAd(manager, ad);
            }
        }

        @Override
        public void onAdClickThrough(Ad ad, @Nullable String url) {
            AdType adType = getCurrentAdType();
            trackAdvertClick(adType);
            adEventsListener.onAdClick(adType);
            if (url != null) {
                completionCallbacksListener.onClickThrough(url);
            }
        }

        @Override
        public void onAdFailed(Ad ad) {
            AdType adType = getCurrentAdType();
            if (adType == null) return;
            // An ad with no info is tracked as a creative error naming its URL. Every failure,
            // with or without info, then goes to notifyError for this slot.
            if (!ad.hasAdInfo()) {
                trackCreativeError(adType, new IOException(ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL + ": " + ad.getUrl()));
            }
            notifyError(adType);
        }

        @Override
        public void onAdsFinished() {
            // The manager has no more ads, so the slot ends and finishAdSlot decides whether the
            // main video returns.
            finishAdSlot();
        }
    }
}
