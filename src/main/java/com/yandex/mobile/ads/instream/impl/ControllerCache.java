/*
 * Hands out one AdPlaybackController per ad break and returns the same one on later requests for
 * that break, so a revisited break keeps its controller and progress tracker. All controllers
 * share the application context, settings, event dispatcher, loader and state store given at
 * construction.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.model.AdBreak;

import java.util.HashMap;
import java.util.Map;

final class ControllerCache {

    @NonNull
    private final Context appContext;
    @NonNull
    private final PlayerStateStore stateStore;
    @NonNull
    private final AdSettings adSettings;
    @NonNull
    private final PlaybackEvents eventListener;
    @NonNull
    private final AdBreakLoader loader;
    @NonNull
    private final Map<AdBreak, AdPlaybackController> controllers;

    ControllerCache(
            @NonNull final Context context,
            @NonNull final PlayerStateStore stateStore,
            @NonNull final AdSettings adSettings,
            @NonNull final PlaybackEvents eventListener,
            @NonNull final AdBreakLoader loader
    ) {
        // The application context is stored in place of the caller's context, because the cached
        // controllers may outlive the caller.
        appContext = context.getApplicationContext();
        this.stateStore = stateStore;
        this.adSettings = adSettings;
        this.eventListener = eventListener;
        this.loader = loader;
        controllers = new HashMap<>();
    }

    @NonNull
    final AdPlaybackController getController(@NonNull final AdBreak adBreak) {
        // Lookup uses the break's equals and hashCode. A miss builds and stores a controller, so a
        // second request for an equal break returns the first instance.
        AdPlaybackController controller = controllers.get(adBreak);
        if (controller == null) {
            controller = new AdPlaybackController(
                    appContext, adBreak, adSettings, eventListener, loader, stateStore);
            controllers.put(adBreak, controller);
        }
        return controller;
    }
}
