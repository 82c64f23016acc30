/*
 * Lazily creates and caches up to three players over one AdBreakSource: a single-break player for
 * the set's main break, one for its extra break, and a session player for the whole set as the
 * fallback. The main and extra players are null while the set lacks that break, and the lookup is
 * repeated on each call until a player exists. Once requested, the fallback player is always
 * created.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdBreakProvider;
import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.ContentPlaybackController;
import com.yandex.mobile.ads.instream.VideoPlayerController;
import com.yandex.mobile.ads.instream.model.AdBreak;
import com.yandex.mobile.ads.instream.model.AdBreakSet;

public final class PlayerProvider {

    @Nullable
    private PlayerControls mainPlayer;

    @Nullable
    private PlayerControls fallbackPlayer;

    @Nullable
    private PlayerControls extraPlayer;

    @NonNull
    private final PlayerFactory playerFactory;

    @NonNull
    private final AdBreakSource adBreakSource;

    public PlayerProvider(
            @NonNull final Context context,
            @NonNull final AdBreakProvider adBreakProvider,
            @NonNull final AdSettings adSettings,
            @NonNull final AdBreakLoader loader,
            @NonNull final VideoPlayerController contentPlayer,
            @NonNull final ContentPlaybackController contentPlaybackController
    ) {
        // The same source instance feeds both the factory's state stores and the break sets read
        // here.
        adBreakSource = new AdBreakSource(adBreakProvider, contentPlayer);
        playerFactory = new PlayerFactory(
                context, adSettings, contentPlayer, contentPlaybackController, loader, adBreakSource);
    }

    @Nullable
    public final PlayerControls getMainPlayer() {
        if (mainPlayer == null) {
            // Once created, the player is kept even if the set's main break changes later. Until
            // then, a missing break is looked up again on each call.
            final AdBreak adBreak = adBreakSource.getAdBreakSet().getMainAdBreak();
            if (adBreak != null) {
                mainPlayer = playerFactory.createInstreamPlayer(adBreak);
            }
        }
        return mainPlayer;
    }

    @NonNull
    public final PlayerControls getFallbackPlayer() {
        if (fallbackPlayer == null) {
            final AdBreakSet adBreakSet = adBreakSource.getAdBreakSet();
            // The session player is created for whatever set the source returns, with no check for
            // breaks.
            fallbackPlayer = playerFactory.createSessionPlayer(adBreakSet);
        }
        return fallbackPlayer;
    }

    @Nullable
    public final PlayerControls getExtraPlayer() {
        if (extraPlayer == null) {
            final AdBreak adBreak = adBreakSource.getAdBreakSet().getExtraAdBreak();
            if (adBreak != null) {
                extraPlayer = playerFactory.createInstreamPlayer(adBreak);
            }
        }
        return extraPlayer;
    }
}
