package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One state store for every player over the same break source, so that only one break of them is
 * preparing or prepared at a time.
 */
final class StateStoreProvider {

    @NonNull
    private final AdBreakSource adBreakSource;
    @Nullable
    private PlayerStateStore stateStore;

    StateStoreProvider(@NonNull final AdBreakSource adBreakSource) {
        this.adBreakSource = adBreakSource;
    }

    @NonNull
    final PlayerStateStore getStateStore() {
        if (stateStore == null) {
            stateStore = new PlayerStateStore(adBreakSource.getAdBreakSet());
        }
        return stateStore;
    }
}
