/*
 * Keeps the ad player's play state in line with visibility. A visible ad that is not playing is
 * resumed and a hidden ad that is playing is paused; in every other case nothing is called.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdPlayer;

public final class PlaybackToggler {

    @NonNull
    private final AdPlayer player;

    PlaybackToggler(@NonNull final AdPlayer player) {
        this.player = player;
    }

    public final void updatePlayback(final boolean visible) {
        if (visible) {
            if (!player.isPlayingAd()) {
                player.resumeAd();
            }
        } else {
            if (player.isPlayingAd()) {
                player.pauseAd();
            }
        }
    }

}
