/*
 * Connects a set of ad breaks to the content player. The display controller built for the set by
 * AdDisplayFactory is handed this session and drives it through onBreakStart and onBreakResume.
 * Each break gets its AdPlaybackController from a ControllerCache, so a break seen again reuses
 * its controller. The session listens to the current controller: it pauses content on onStarting,
 * and after completion or error it resumes content only if the content player is STOPPED. The
 * inner SessionListener follows content events, starting break scheduling when content resumes and
 * stopping it otherwise; prepare attaches that listener and must come first.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.ContentPlaybackController;
import com.yandex.mobile.ads.instream.ContentPlaybackListener;
import com.yandex.mobile.ads.instream.VideoPlayerController;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.AdBreakSet;

/**
 * Plays the breaks of a set around content. Breaks arrive through onBreakStart (to prepare) and
 * onBreakResume (to play); content is paused when an ad starts and resumed after it ends.
 */
public final class AdPlaybackSession
        implements AdPlaybackListener, PlayerControls, CompletionListener {

    @NonNull
    private final PlayerStatusSource playerStatus;
    @NonNull
    private final ControllerCache controllerCache;
    @NonNull
    private final ContentPlaybackController contentController;
    @NonNull
    private final AdDisplayController adDisplayController;
    @NonNull
    private final SessionListener listenerAdapter;
    @Nullable
    private PlaybackListener listener;
    @Nullable
    private AdPlaybackController controller;
    /**
     * Set by resume and consumed by the next onPrepared, which then starts the controller. It is
     * cleared whenever the current controller is replaced.
     */
    private boolean resumeOnStart;

    public AdPlaybackSession(
            @NonNull final Context context,
            @NonNull final AdBreakSet adBreakSet,
            @NonNull final PlayerStateStore stateStore,
            @NonNull final AdSettings adSettings,
            @NonNull final PlaybackEvents eventDispatcher,
            @NonNull final AdBreakLoader loader,
            @NonNull final VideoPlayerController contentPlayer,
            @NonNull final ContentPlaybackController contentPlaybackController
    ) {
        playerStatus = contentPlayer.getStatusSource();
        contentController = contentPlaybackController;
        controllerCache = new ControllerCache(
                context, stateStore, adSettings, eventDispatcher, loader);
        listenerAdapter = new SessionListener();
        adDisplayController = new AdDisplayFactory(contentPlayer, stateStore).createController(adBreakSet, this);
    }

    @Override
    public final void prepare() {
        // The listener is attached before content is resumed, so any content callback caused by
        // this resume is already observed.
        contentController.setListener(listenerAdapter);
        contentController.resumeContent();
    }

    /**
     * Break scheduling stops first, then the active break, if any, is paused. With no current
     * controller, only the display controller is affected.
     */
    @Override
    public final void pause() {
        adDisplayController.stop();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public final void stop() {
        adDisplayController.stop();
        if (controller != null) {
            controller.stop();
        }
    }

    @Override
    public final void resume() {
        // Without a current controller nothing happens, and content is not touched here.
        if (controller != null) {
            // Remembered so the controller starts once it reports being prepared
            resumeOnStart = true;
            // From DEFAULT this starts preparation and the flag makes onPrepared start the break.
            // From PREPARED it starts the break directly, and the flag stays set until the next
            // onPrepared or a controller change.
            controller.resume();
        }
    }

    @Override
    public final void setListener(@Nullable final PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The previous controller is detached rather than stopped, so its break keeps its stored state
     * but its callbacks no longer reach this session.
     */
    @Override
    public final void onBreakStart(@NonNull final InstreamAdBreak adBreak) {
        releaseController();
        // The same break yields the same cached controller with its state, so prepare has an
        // effect only if that break is in DEFAULT.
        controller = controllerCache.getController(adBreak);
        controller.setListener(this);
        controller.prepare();
    }

    @Override
    public final void onBreakResume(@NonNull final InstreamAdBreak adBreak) {
        releaseController();
        controller = controllerCache.getController(adBreak);
        controller.setListener(this);
        // start plays only if the break already reached PREPARED; otherwise this call has no
        // effect.
        controller.start();
    }

    @Override
    public final void onPrepared() {
        // Playback starts automatically only when resume asked for it. A prepare from onBreakStart
        // alone leaves the break PREPARED until onBreakResume or resume.
        if (resumeOnStart) {
            if (controller != null) {
                controller.start();
            }
        }
        resumeOnStart = false;
    }

    @Override
    public final void onStarting() {
        contentController.pauseContent();
    }

    @Override
    public final void onCompleted() {
        // The finished controller is dropped, so later pause, stop and resume calls do nothing.
        // Content is resumed only when the content player reports STOPPED and is otherwise left as
        // it is.
        controller = null;
        final PlayerStatus status = playerStatus.getState();
        if (PlayerStatus.STOPPED.equals(status)) {
            contentController.resumeContent();
        }
    }

    @Override
    public final void onError() {
        controller = null;
        final PlayerStatus status = playerStatus.getState();
        if (PlayerStatus.STOPPED.equals(status)) {
            contentController.resumeContent();
        }
    }

    /**
     * Clears the pending resume and detaches the old controller. It leaves the controller field
     * set, and the caller overwrites it.
     */
    private void releaseController() {
        resumeOnStart = false;
        if (controller != null) {
            controller.setListener(null);
        }
    }

    private final class SessionListener implements ContentPlaybackListener {

        @Override
        public final void onContentCompleted() {
            // When content completes, the session ends: scheduling stops, the content listener is
            // removed so no further content events arrive, and the outer listener gets onFinished.
            adDisplayController.stop();
            contentController.setListener(null);
            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        public final void onContentResumed() {
            adDisplayController.start();
        }

        @Override
        public final void onContentPaused() {
            adDisplayController.stop();
        }

        @Override
        public final void onContentStopped() {
            // Stopped content also pauses any active break, unlike a plain content pause.
            adDisplayController.stop();
            if (controller != null) {
                controller.pause();
            }
        }

        @Override
        public final void onContentError() {
            // This does the same teardown as completion plus pausing the active break, and it is
            // reported as onFailed.
            adDisplayController.stop();
            contentController.setListener(null);
            if (controller != null) {
                controller.pause();
            }
            if (listener != null) {
                listener.onFailed();
            }
        }
    }
}
