/*
 * Wraps each player from PlayerProvider in a PlaybackStepper and caches the wrapper, so callers
 * get the same stepper, and with it the same remembered outcome, on every request. The main and
 * extra wrappers stay null while the provider has no player for that break, and each call retries.
 * The fallback wrapper always exists once requested.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdBreakProvider;
import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.ContentPlaybackController;
import com.yandex.mobile.ads.instream.VideoPlayerController;

public final class PlayerWrapperProvider {

    @NonNull
    private final PlayerProvider playerProvider;
    @Nullable
    private PlaybackStepper mainPlayer;
    @Nullable
    private PlaybackStepper fallbackPlayer;
    @Nullable
    private PlaybackStepper extraPlayer;

    public PlayerWrapperProvider(@NonNull final Context context,
                                 @NonNull final AdBreakProvider adBreakProvider,
                                 @NonNull final AdSettings adSettings,
                                 @NonNull final AdBreakLoader loader,
                                 @NonNull final VideoPlayerController contentPlayer,
                                 @NonNull final ContentPlaybackController contentPlaybackController) {
        playerProvider = new PlayerProvider(
                context, adBreakProvider, adSettings, loader, contentPlayer, contentPlaybackController);
    }

    @Nullable
    public final PlaybackStepper getMainPlayer() {
        if (mainPlayer == null) {
            final PlayerControls playerController = playerProvider.getMainPlayer();
            if (playerController != null) {
                // Exactly one stepper is made per player, because PlaybackStepper sets itself as
                // the player's listener and a second wrapper would replace the first in that slot.
                mainPlayer = new PlaybackStepper(playerController);
            }
        }
        return mainPlayer;
    }

    @NonNull
    public final PlaybackStepper getFallbackPlayer() {
        if (fallbackPlayer == null) {
            final PlayerControls playerController = playerProvider.getFallbackPlayer();
            // The provider's fallback getter is non-null, so no check is made here.
            fallbackPlayer = new PlaybackStepper(playerController);
        }
        return fallbackPlayer;
    }

    @Nullable
    public final PlaybackStepper getExtraPlayer() {
        if (extraPlayer == null) {
            final PlayerControls playerController = playerProvider.getExtraPlayer();
            if (playerController != null) {
                extraPlayer = new PlaybackStepper(playerController);
            }
        }
        return extraPlayer;
    }
}
