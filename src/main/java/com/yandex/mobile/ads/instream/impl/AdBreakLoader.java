package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.AdPlayer;

/**
 * What the breaks of one binder are played with: the app's ad player, and the view the ads are
 * shown in while the binder is bound to one.
 */
public final class AdBreakLoader {

    @NonNull
    private final AdPlayer adPlayer;
    @Nullable
    private AdViewHolder adViewHolder;

    public AdBreakLoader(@NonNull final AdPlayer adPlayer) {
        this.adPlayer = adPlayer;
    }

    @NonNull
    public final AdPlayer getAdPlayer() {
        return adPlayer;
    }

    @Nullable
    public final AdViewHolder getAdViewHolder() {
        return adViewHolder;
    }

    public final void setAdViewHolder(@Nullable final AdViewHolder adViewHolder) {
        this.adViewHolder = adViewHolder;
    }
}
