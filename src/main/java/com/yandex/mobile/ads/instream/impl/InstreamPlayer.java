/*
 * Plays a single ad break on its own, with no content coordination. It owns one
 * AdPlaybackController and maps the PlayerControls calls straight onto it. The inner
 * ControllerListener starts playback as soon as the controller reports prepared, and turns
 * completion and error into onFinished and onFailed for the optional PlaybackListener. After
 * prepare, playback therefore begins by itself.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.model.AdBreak;

public final class InstreamPlayer implements PlayerControls {

    @NonNull
    private final AdPlaybackController controller;
    @Nullable
    private PlaybackListener listener;

    public InstreamPlayer(@NonNull final Context context,
                          @NonNull final AdBreak adBreak,
                          @NonNull final AdSettings adSettings,
                          @NonNull final PlaybackEvents eventDispatcher,
                          @NonNull final AdBreakLoader loader,
                          @NonNull final PlayerStateStore stateStore) {
        final ControllerListener controllerListener = new ControllerListener();
        controller = new AdPlaybackController(context, adBreak, adSettings, eventDispatcher,
                loader, stateStore);
        // The listener is attached in the constructor, so onPrepared is seen even for the first
        // prepare.
        controller.setListener(controllerListener);
    }

    @Override
    public final void prepare() {
        controller.prepare();
    }

    @Override
    public final void pause() {
        controller.pause();
    }

    @Override
    public final void stop() {
        controller.stop();
    }

    @Override
    public final void resume() {
        // From DEFAULT, for example after stop, this prepares again, and the prepared callback
        // then starts the break.
        controller.resume();
    }

    @Override
    public final void setListener(@Nullable final PlaybackListener listener) {
        this.listener = listener;
    }

    private final class ControllerListener implements AdPlaybackListener {

        @Override
        public final void onPrepared() {
            // There is no pending flag as in the session player, so every prepared report leads to
            // a start.
            controller.start();
        }

        @Override
        public final void onStarting() {

        }

        @Override
        public final void onCompleted() {
            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        public final void onError() {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }
}
