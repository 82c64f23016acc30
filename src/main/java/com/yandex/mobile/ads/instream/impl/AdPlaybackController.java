/*
 * Drives one ad break through states kept in a shared PlayerStateStore rather than in a field. The
 * public calls move the break between DEFAULT, PREPARING, PREPARED, PLAYING, PAUSED, FINISHED and
 * ERROR, and send commands to an internal PlaybackController. That controller reports back through
 * the inner PlaybackEventHandler. Each event except onError advances the state only when the
 * stored state is the expected prior one, records progress through ProgressTracker, and notifies
 * the PlaybackEvents callback and the optional AdPlaybackListener. Playback begins only after
 * prepare has been acknowledged by onPrepared and start or resume is then called.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.model.AdBreak;

public final class AdPlaybackController {

    @NonNull
    private final AdBreak adBreak;
    @NonNull
    private final PlaybackController playerController;
    /**
     * Every transition below except onError first reads the current state for this break from
     * here, so decisions follow whatever the store holds at that moment.
     */
    @NonNull
    private final PlayerStateStore stateStore;
    @NonNull
    private final PlaybackEvents callback;
    @NonNull
    private final ProgressTracker progressTracker;
    @Nullable
    private AdPlaybackListener listener;

    public AdPlaybackController(
            @NonNull final Context context,
            @NonNull final AdBreak adBreak,
            @NonNull final AdSettings adSettings,
            @NonNull final PlaybackEvents callback,
            @NonNull final AdBreakLoader adLoader,
            @NonNull final PlayerStateStore stateStore
    ) {
        this.adBreak = adBreak;
        this.callback = callback;
        this.stateStore = stateStore;

        // The handler is passed in so that player events come back into this controller's state
        // checks.
        playerController = new PlaybackController(
                context, adSettings, adLoader, adBreak.getAdInfo(), new PlaybackEventHandler());
        progressTracker = new ProgressTracker(context, adBreak.getTrackingInfo());
    }

    public final void setListener(@Nullable final AdPlaybackListener listener) {
        this.listener = listener;
    }

    public final void prepare() {
        prepareIfNeeded();
    }

    public final void start() {
        startIfPrepared();
    }

    /**
     * A break still PREPARING falls back to DEFAULT, so a later resume prepares it again. PLAYING
     * or PAUSED becomes PAUSED and the player is paused, and other states are left as they are;
     * onPlaybackStopped fires in every case, even when nothing changed.
     */
    public final void pause() {
        final AdBreakState breakState = stateStore.getState(adBreak);
        switch (breakState) {
            case PREPARING:
                stateStore.setState(adBreak, AdBreakState.DEFAULT);
                break;
            case PLAYING:
            case PAUSED:
                stateStore.setState(adBreak, AdBreakState.PAUSED);
                playerController.pause();
                break;
        }
        callback.onPlaybackStopped();
    }

    /**
     * Unlike pause, stop also returns PREPARED and ERROR breaks to DEFAULT, and a playing or
     * paused break goes to DEFAULT after the player is paused, so the next resume starts over with
     * preparation. DEFAULT and FINISHED are untouched.
     */
    public final void stop() {
        final AdBreakState breakState = stateStore.getState(adBreak);
        switch (breakState) {
            case PREPARING:
            case PREPARED:
            case ERROR:
                stateStore.setState(adBreak, AdBreakState.DEFAULT);
                break;
            case PLAYING:
            case PAUSED:
                stateStore.setState(adBreak, AdBreakState.DEFAULT);
                playerController.pause();
                break;
        }
        callback.onPlaybackStopped();
    }

    /**
     * PREPARING, FINISHED and ERROR do nothing here. A PAUSED break stays PAUSED until the
     * player's onResumed moves it to PLAYING.
     */
    public final void resume() {
        final AdBreakState breakState = stateStore.getState(adBreak);
        switch (breakState) {
            case DEFAULT:
                prepareIfNeeded();
                break;
            case PREPARED:
                startIfPrepared();
                break;
            case PAUSED:
            case PLAYING:
                callback.onPlaybackStarted(adBreak.getAdInfo());
                playerController.resume();
                break;
        }
    }

    private void prepareIfNeeded() {
        if (stateStore.getState(adBreak).equals(AdBreakState.DEFAULT)) {
            // The state is set before calling prepare, so an onPrepared that arrives during the
            // call still matches the PREPARING check in the handler.
            stateStore.setState(adBreak, AdBreakState.PREPARING);
            playerController.prepare();
        }
    }

    /**
     * The state stays PREPARED until the player reports onStarted. The listener hears onStarting
     * before play is issued, so it can act before the ad begins.
     */
    private void startIfPrepared() {
        if (stateStore.getState(adBreak).equals(AdBreakState.PREPARED)) {
            if (listener != null) {
                listener.onStarting();
            }
            playerController.play();
        }
    }

    private final class PlaybackEventHandler implements PlaybackCallbacks {

        @Override
        public final void onPrepared() {
            final AdBreakState breakState = stateStore.getState(adBreak);
            // An onPrepared that arrives after pause or stop reset the break to DEFAULT is
            // ignored, so a cancelled preparation never reaches PREPARED.
            if (AdBreakState.PREPARING.equals(breakState)) {
                stateStore.setState(adBreak, AdBreakState.PREPARED);
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        }

        @Override
        public final void onStarted() {
            // Only a start from PREPARED counts, so the start is tracked and playback-started
            // dispatched once per preparation.
            if (stateStore.getState(adBreak).equals(AdBreakState.PREPARED)) {
                stateStore.setState(adBreak, AdBreakState.PLAYING);
                progressTracker.trackStart();
                callback.onPlaybackStarted(adBreak.getAdInfo());
            }
        }

        @Override
        public final void onPaused() {
            if (stateStore.getState(adBreak).equals(AdBreakState.PLAYING)) {
                stateStore.setState(adBreak, AdBreakState.PAUSED);
            }
        }

        @Override
        public final void onResumed() {
            if (stateStore.getState(adBreak).equals(AdBreakState.PAUSED)) {
                stateStore.setState(adBreak, AdBreakState.PLAYING);
            }
        }

        @Override
        public final void onCompleted() {
            // Completion is accepted only while PLAYING, so a break that completes while PAUSED
            // keeps that state and no end is tracked.
            if (stateStore.getState(adBreak).equals(AdBreakState.PLAYING)) {
                stateStore.setState(adBreak, AdBreakState.FINISHED);
                progressTracker.trackEnd();
                callback.onPlaybackStopped();
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }

        @Override
        public final void onError() {
            // Errors are taken from any state and set ERROR unconditionally, with tracking and
            // both notifications.
            stateStore.setState(adBreak, AdBreakState.ERROR);
            progressTracker.trackError();
            callback.onPlaybackStopped();
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
