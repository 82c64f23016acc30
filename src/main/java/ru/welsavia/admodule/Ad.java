/*
 * Models one ad slot whose playback callbacks drive a small state machine that reports tracking
 * events through its AdManager. A new Ad starts in a state that ignores every callback. onLoaded
 * sends the load and impression events and moves it to the loaded state. From there, start leads
 * to playing, pause and resume swap between playing and paused, and close, skip, completion or a
 * play error lead to the closed state. Each public callback forwards to the current state object,
 * which tracks the event and replaces itself via setState, passing quartile progress and mute
 * status on to its successor.
 */
package ru.welsavia.admodule;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.welsavia.admodule.tracking.AdFoxTrackingType;

/**
 * Placement type and URL are fixed at construction, while info and state change over the ad's
 * life; info stays null until setInfo is called.
 */
public class Ad implements AdTrackingInterface {

    /**
     * Placement codes matched by toString; the constructor accepts any int, and an unmatched one
     * prints as "Undefined type".
     */
    public static final int AD_PLACEMENT_TYPE_PREROLL = 881;
    public static final int AD_PLACEMENT_TYPE_POSTROLL = 882;
    public static final int AD_PLACEMENT_TYPE_PAUSEROLL = 883;
    public static final int AD_PLACEMENT_TYPE_MIDROLL = 884;

    private static final boolean LOCAL_LOG = false;
    private static final String TAG = "Ad";

    private final int mPlacementType;
    private final String mUrl;
    /**
     * Every tracking call made by a state goes through this manager, so all states after loading
     * rely on it being set.
     */
    private AdManager mManager;
    private AdInfo mInfo;

    /**
     * Never null: the constructor installs the no-state, and every later transition replaces it
     * with another AdState.
     */
    private AdState mState;

    private Ad(int placementType, String url, AdManager manager, int number) {
        this.mPlacementType = placementType;
        this.mUrl = url;
        this.mManager = manager;
        // The log tag is "Ad-" plus the number, e.g. number 3 gives "Ad-3"; each later state
        // copies this tag from its predecessor.
        this.mState = new AdNoState(TAG + "-" + number);
    }

    /**
     * Package-private factory; the returned ad ignores all playback callbacks until onLoaded is
     * called.
     */
    static Ad newEmptyAd(int placementType, @NonNull String url, AdManager manager, int number) {
        return new Ad(placementType, url, manager, number);
    }

    public int getPlacementType() {
        return mPlacementType;
    }

    public String getUrl() {
        return mUrl;
    }

    public AdInfo getInfo() {
        return mInfo;
    }

    /**
     * Returns this so it can be chained on the factory result, e.g. newEmptyAd(...).setInfo(info).
     */
    Ad setInfo(AdInfo adInfo) {
        this.mInfo = adInfo;
        return this;
    }

    public boolean hasAdInfo() {
        return mInfo != null;
    }

    /**
     * Renders the placement name and URL, e.g. a pre-roll ad prints as "Pre-roll: " followed by
     * its URL.
     */
    @Override
    public String toString() {
        String name;
        switch (mPlacementType) {
            case AD_PLACEMENT_TYPE_PREROLL:
                name = "Pre-roll";
                break;
            case AD_PLACEMENT_TYPE_POSTROLL:
                name = "Post-roll";
                break;
            case AD_PLACEMENT_TYPE_PAUSEROLL:
                name = "Pause-roll";
                break;
            case AD_PLACEMENT_TYPE_MIDROLL:
                name = "Middleroll-roll";
                break;
            default:
                name = "Undefined type";
                break;
        }
        return name + ": " + mUrl;
    }

    /**
     * Sends the VAST-load event and then the impression event, and only then builds the loaded
     * state. That state's constructor reads mState, so it inherits progress and volume from the
     * state it replaces. A second call from a later state resets the ad to loaded while keeping
     * its progress.
     */
    void onLoaded() {
        mManager.track(this, AdFoxTrackingType.ON_VAST_LOAD.toString());
        mManager.track(this, AdFoxTrackingType.IMPRESSION.toString());

        mState = new AdLoadedState(this, mState.mAdTagForLog);
    }

    /**
     * Each public callback below only delegates, so its effect depends wholly on the current
     * state; in the no-state and the closed state every one is ignored.
     */
    @Override
    public void adStarted() {
        mState.adStarted();
    }

    @Override
    public void adPaused() {
        mState.adPaused();
    }

    @Override
    public void adResumed() {
        mState.adResumed();
    }

    @Override
    public void adMuted() {
        mState.adMuted();
    }

    @Override
    public void adUnmuted() {
        mState.adUnmuted();
    }

    @Override
    public void adClosed() {
        mState.adClosed();
    }

    @Override
    public void adSkipped() {
        mState.adSkipped();
    }

    @Override
    public void adClickedThrough(boolean tryLoadNext) {
        mState.adClickedThrough(tryLoadNext);
    }

    @Override
    public void adPlayError() {
        mState.adPlayError();
    }

    @Override
    public void adFirstQuartilePlayed() {
        mState.adFirstQuartilePlayed();
    }

    @Override
    public void adMidpointPlayed() {
        mState.adMidpointPlayed();
    }

    @Override
    public void adThirdQuartilePlayed() {
        mState.adThirdQuartilePlayed();
    }

    @Override
    public void adCompleted() {
        mState.adCompleted();
    }

    /**
     * Called only by the states; the new state must be built before this runs, because its
     * constructor reads the old mState.
     */
    void setState(AdState state) {
        mState = state;
    }

    private AdManager getManager() {
        return mManager;
    }

    /**
     * End state: it holds no ad and overrides nothing, so every later callback is ignored. It is
     * package-visible, unlike the other states.
     */
    static class AdClosedState extends AdState {

        AdClosedState(String adTagForLog) {
            super(null, adTagForLog);
        }
    }

    /**
     * Paused ad: resume tracks RESUME and returns to playing. Mute, close, skip and click-through
     * behave as in playing, while start, pause, quartiles, completion and play errors are ignored.
     */
    private static class AdPausedState extends AdState {

        AdPausedState(@NonNull Ad ad, String adTagForLog) {
            super(ad, adTagForLog);
        }

        @Override
        public void adResumed() {
            logAction("Ad resumed");
            mAd.getManager().track(mAd, AdFoxTrackingType.RESUME.toString());
            mAd.setState(new AdPlayingState(mAd, mAdTagForLog));
        }

        @Override
        public void adMuted() {
            onAdMuted();
        }

        @Override
        public void adUnmuted() {
            onAdUnmuted();
        }

        @Override
        public void adClosed() {
            onAdClosed();
        }

        @Override
        public void adSkipped() {
            onAdSkipped();
        }

        @Override
        public void adClickedThrough(boolean tryLoadNext) {
            onAdClickedThrough(tryLoadNext);
        }

    }

    /**
     * Playing ad: the quartile callbacks advance mPlayedPart only in the order none, first,
     * middle, third, all. Each quartile is therefore tracked at most once per ad, and an
     * out-of-order report is dropped.
     */
    private static class AdPlayingState extends AdState {

        AdPlayingState(@NonNull Ad ad, String adTagForLog) {
            super(ad, adTagForLog);
        }

        @Override
        public void adPlayError() {
            onAdPlayError();
        }

        @Override
        public void adCompleted() {
            // Completion counts only after the third quartile. For example, if the midpoint was
            // never reported, mPlayedPart stays FIRST_QUARTILE; the third-quartile call is then
            // dropped, and so is completion.
            if (mPlayedPart == PlayedPart.THIRD_QUARTILE) {
                mPlayedPart = PlayedPart.ALL;
                logAction("Ad completed");
                // COMPLETE is sent through the manager's close-and-load-next path rather than
                // plain track, before the ad moves to closed.
                mAd.getManager().trackCloseAndLoadNextAd(mAd, AdFoxTrackingType.COMPLETE.toString());
                mAd.setState(new AdClosedState(mAdTagForLog));
            }
        }

        @Override
        public void adMuted() {
            onAdMuted();
        }

        @Override
        public void adUnmuted() {
            onAdUnmuted();
        }

        @Override
        public void adClosed() {
            onAdClosed();
        }

        @Override
        public void adSkipped() {
            onAdSkipped();
        }

        @Override
        public void adClickedThrough(boolean tryLoadNext) {
            onAdClickedThrough(tryLoadNext);
        }

        @Override
        public void adPaused() {
            logAction("Ad paused");
            mAd.getManager().track(mAd, AdFoxTrackingType.PAUSE.toString());
            mAd.setState(new AdPausedState(mAd, mAdTagForLog));
        }

        @Override
        public void adFirstQuartilePlayed() {
            if (mPlayedPart == PlayedPart.NONE) {
                mPlayedPart = PlayedPart.FIRST_QUARTILE;
                logAction("Ad first quartile played");
                mAd.mManager.track(mAd, AdFoxTrackingType.FIRST_QUARTILE.toString());
            }
        }

        @Override
        public void adMidpointPlayed() {
            if (mPlayedPart == PlayedPart.FIRST_QUARTILE) {
                mPlayedPart = PlayedPart.MIDDLE;
                logAction("Ad midpoint played");
                mAd.getManager().track(mAd, AdFoxTrackingType.MIDPOINT.toString());
            }
        }

        @Override
        public void adThirdQuartilePlayed() {
            if (mPlayedPart == PlayedPart.MIDDLE) {
                mPlayedPart = PlayedPart.THIRD_QUARTILE;
                logAction("Ad third quartile played");
                mAd.getManager().track(mAd, AdFoxTrackingType.THIRD_QUARTILE.toString());
            }
        }
    }

    /**
     * Loaded but not started: start tracks CREATIVE_VIEW then START and moves to playing. Close
     * here goes straight to closed with no tracking, unlike close while playing or paused.
     */
    private static class AdLoadedState extends AdState {

        AdLoadedState(@NonNull Ad ad, String adTagForLog) {
            super(ad, adTagForLog);
            logAction("Ad loaded");
        }

        @Override
        public void adStarted() {
            logAction("Ad started");
            mAd.getManager().track(mAd, AdFoxTrackingType.CREATIVE_VIEW.toString());
            mAd.getManager().track(mAd, AdFoxTrackingType.START.toString());
            mAd.setState(new AdPlayingState(mAd, mAdTagForLog));
        }

        @Override
        public void adPlayError() {
            onAdPlayError();
        }

        @Override
        public void adClosed() {
            mAd.setState(new AdClosedState(mAdTagForLog));
        }
    }

    /**
     * Initial state before loading; it holds no ad, and since it overrides nothing, the base
     * callbacks never touch mAd.
     */
    private static class AdNoState extends AdState {

        AdNoState(String adTagForLog) {
            super(null, adTagForLog);
        }
    }

    /**
     * Base state: every callback is a no-op unless a subclass overrides it. Volume is copied from
     * the state replaced, so a mute made while playing still holds once paused.
     */
    private static abstract class AdState implements AdTrackingInterface {

        private static final boolean LOCAL_LOG = false;

        enum Volume {
            UNMUTED, MUTED
        }

        enum PlayedPart {
            NONE,
            FIRST_QUARTILE,
            MIDDLE,
            THIRD_QUARTILE,
            ALL
        }

        final Ad mAd;
        final String mAdTagForLog;
        /**
         * Progress and mute status live in each state object, which is why the constructor copies
         * them forward on every transition.
         */
        PlayedPart mPlayedPart = PlayedPart.NONE;
        Volume mVolume = Volume.UNMUTED;

        AdState(Ad ad, String adTagForLog) {
            mAd = ad;
            mAdTagForLog = adTagForLog;
            // carry playback progress and volume over from the state being replaced
            if (mAd != null && mAd.mState.mPlayedPart != PlayedPart.NONE) {
                mPlayedPart = mAd.mState.mPlayedPart;
            }
            if (mAd != null) {
                mVolume = mAd.mState.mVolume;
            }
        }

        @Override
        public void adStarted() {
            logUnsupportedActionCall("start");
        }

        @Override
        public void adPaused() {
            logUnsupportedActionCall("pause");
        }

        @Override
        public void adResumed() {
            logUnsupportedActionCall("resume");
        }

        @Override
        public void adMuted() {
            logUnsupportedActionCall("mute");
        }

        @Override
        public void adUnmuted() {
            logUnsupportedActionCall("unmute");
        }

        @Override
        public void adClosed() {
            logUnsupportedActionCall("close");
        }

        @Override
        public void adSkipped() {
            logUnsupportedActionCall("skip");
        }

        @Override
        public void adClickedThrough(boolean tryLoadNext) {
            logUnsupportedActionCall("click through");
        }

        @Override
        public void adPlayError() {
            logUnsupportedActionCall("report error of");
        }

        @Override
        public void adFirstQuartilePlayed() {
            logUnsupportedActionCall("report first quartile of");
        }

        @Override
        public void adMidpointPlayed() {
            logUnsupportedActionCall("report midpoint of");
        }

        @Override
        public void adThirdQuartilePlayed() {
            logUnsupportedActionCall("report third quartile of");
        }

        @Override
        public void adCompleted() {
            logUnsupportedActionCall("report complete of");
        }

        /**
         * Shared by the loaded and playing states; the manager is told of the error before the ad
         * is marked closed.
         */
        void onAdPlayError() {
            logAction("Ad play error");
            mAd.getManager().onAdError(mAd);
            mAd.setState(new AdClosedState(mAdTagForLog));
        }

        /**
         * Guarded by the current volume, so repeated mute calls send MUTE only once; unmute
         * mirrors this with UNMUTE.
         */
        void onAdMuted() {
            if (mVolume == Volume.UNMUTED) {
                mVolume = Volume.MUTED;
                logAction("Ad muted");
                mAd.getManager().track(mAd, AdFoxTrackingType.MUTE.toString());
            }
        }

        void onAdUnmuted() {
            if (mVolume == Volume.MUTED) {
                mVolume = Volume.UNMUTED;
                logAction("Ad unmuted");
                mAd.getManager().track(mAd, AdFoxTrackingType.UNMUTE.toString());
            }
        }

        void onAdClosed() {
            logAction("Ad closed");
            mAd.getManager().trackCloseAndLoadNextAd(mAd, AdFoxTrackingType.CLOSE.toString());
            mAd.setState(new AdClosedState(mAdTagForLog));
        }

        /**
         * The click is tracked whatever the ad info, and tryLoadNext is passed to the manager
         * unchanged. The ad closes only when its info is a VideoAdInfo whose close action equals
         * YES; otherwise it stays playing or paused.
         */
        void onAdClickedThrough(boolean tryLoadNext) {
            logAction("Ad clicked through");
            mAd.getManager().trackAdClickAndTryLoadNextAd(tryLoadNext);
            if (mAd.hasAdInfo() && mAd.getInfo() instanceof VideoAdInfo) {
                if (((VideoAdInfo) mAd.getInfo()).getCloseAct().equals(AdCloseEnum.YES)) {
                    mAd.setState(new AdClosedState(mAdTagForLog));
                }
            }
        }

        /**
         * Skip reports SKIP_ADD through the same close-and-load-next path as close and completion,
         * then closes the ad.
         */
        void onAdSkipped() {
            logAction("Ad skipped");
            mAd.getManager().trackCloseAndLoadNextAd(mAd, AdFoxTrackingType.SKIP_ADD.toString());
            mAd.setState(new AdClosedState(mAdTagForLog));
        }

        private void logUnsupportedActionCall(String action) {
        }

        void logAction(String action) {
        }
    }

    /**
     * Describes the ad payload; getType returns one of the codes listed in the Type annotation,
     * which is checked only at compile time since its retention is SOURCE.
     */
    public interface AdInfo {
        int TYPE_NO_BANNER = -1;

        @IntDef({
                TYPE_LINEAR_VIDEO,
                TYPE_NO_BANNER
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Type {
        }

        int TYPE_LINEAR_VIDEO = 991;

        @Type
        int getType();

    }

}
