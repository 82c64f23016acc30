/*
 * Builds the two kinds of players from one set of shared dependencies: an InstreamPlayer for a
 * single break and an AdPlaybackSession for a whole break set. One PlaybackEvents dispatcher,
 * created here from the application context and loader, is shared by every player built. Each
 * player gets the store returned by StateStoreProvider, which is built over the AdBreakSource that
 * the caller also uses.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.ContentPlaybackController;
import com.yandex.mobile.ads.instream.VideoPlayerController;
import com.yandex.mobile.ads.instream.model.AdBreak;
import com.yandex.mobile.ads.instream.model.AdBreakSet;

final class PlayerFactory {

    @NonNull
    private final Context appContext;
    @NonNull
    private final AdSettings adSettings;
    @NonNull
    private final VideoPlayerController contentPlayer;
    @NonNull
    private final ContentPlaybackController contentPlaybackController;
    @NonNull
    private final AdBreakLoader loader;
    @NonNull
    private final PlaybackEvents eventDispatcher;
    @NonNull
    private final StateStoreProvider stateStoreProvider;

    PlayerFactory(
            @NonNull final Context context,
            @NonNull final AdSettings adSettings,
            @NonNull final VideoPlayerController contentPlayer,
            @NonNull final ContentPlaybackController contentPlaybackController,
            @NonNull final AdBreakLoader loader,
            @NonNull final AdBreakSource adBreakSource
    ) {
        // The application context is kept so that the players built later do not hold the caller's
        // context.
        appContext = context.getApplicationContext();
        this.adSettings = adSettings;
        this.contentPlayer = contentPlayer;
        this.loader = loader;
        this.contentPlaybackController = contentPlaybackController;
        // The dispatcher is created once per factory, so every player it builds reports through
        // the same dispatcher.
        eventDispatcher = new PlaybackEvents(appContext, loader);
        stateStoreProvider = new StateStoreProvider(adBreakSource);
    }

    @NonNull
    public final InstreamPlayer createInstreamPlayer(@NonNull final AdBreak adBreak) {
        // A store is requested for each player; whether calls share one store depends on
        // StateStoreProvider.
        final PlayerStateStore stateStore = stateStoreProvider.getStateStore();
        return new InstreamPlayer(
                appContext, adBreak, adSettings, eventDispatcher, loader, stateStore);
    }

    @NonNull
    public final AdPlaybackSession createSessionPlayer(final @NonNull AdBreakSet adBreakSet) {
        final PlayerStateStore stateStore = stateStoreProvider.getStateStore();
        return new AdPlaybackSession(
                appContext, adBreakSet, stateStore, adSettings, eventDispatcher,
                loader, contentPlayer, contentPlaybackController);
    }
}
