/*
 * Wraps a PlayerControls with a coarse status of DEFAULT, STARTED, ENDED or ERROR, and registers
 * itself as the wrapped player's listener. Once the player reports finished or failed, the status
 * becomes ENDED or ERROR. Later prepare or resume calls then replay that outcome to this listener
 * instead of touching the player. pause and stop are passed on only while STARTED.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PlaybackStepper implements PlaybackListener {

    @NonNull
    private final PlayerControls player;
    @NonNull
    private final PlaybackStateHolder playbackState;
    @Nullable
    private PlaybackListener listener;

    public PlaybackStepper(@NonNull final PlayerControls playerController) {
        player = playerController;
        player.setListener(this);
        playbackState = new PlaybackStateHolder();
    }

    public final void setListener(@Nullable final PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * DEFAULT and STARTED both become STARTED and prepare the player, so a repeated prepare
     * reaches the player again. ENDED and ERROR replay onFinished or onFailed.
     */
    public final void prepare() {
        final PlaybackStatus status = playbackState.getState();
        switch (status) {
            case DEFAULT:
            case STARTED:
                playbackState.setState(PlaybackStatus.STARTED);
                player.prepare();
                break;
            case ENDED:
                if (listener != null) {
                    listener.onFinished();
                }
                break;
            case ERROR:
                if (listener != null) {
                    listener.onFailed();
                }
                break;
        }
    }

    public final void pause() {
        final PlaybackStatus status = playbackState.getState();
        if (PlaybackStatus.STARTED.equals(status)) {
            player.pause();
        }
    }

    public final void stop() {
        final PlaybackStatus status = playbackState.getState();
        if (PlaybackStatus.STARTED.equals(status)) {
            player.stop();
        }
    }

    public final void resume() {
        final PlaybackStatus status = playbackState.getState();
        // In DEFAULT nothing happens, because the player was never prepared through this wrapper.
        switch (status) {
            case STARTED:
                player.resume();
                break;
            case ENDED:
                if (listener != null) {
                    listener.onFinished();
                }
                break;
            case ERROR:
                if (listener != null) {
                    listener.onFailed();
                }
                break;
        }
    }

    @Override
    public final void onFinished() {
        // The status is stored before notifying, so a listener that calls prepare or resume inside
        // the callback already gets the replayed outcome.
        playbackState.setState(PlaybackStatus.ENDED);
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public final void onFailed() {
        playbackState.setState(PlaybackStatus.ERROR);
        if (listener != null) {
            listener.onFailed();
        }
    }
}
