/*
 * Bridges the shared AdPlayer to one ad. The owner calls prepare, then play, pause and resume. The
 * player's callbacks come back through the AdPlayerListener methods and go on to
 * PlaybackCallbacks.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.AdPlayer;
import com.yandex.mobile.ads.instream.AdPlayerListener;
import com.yandex.mobile.ads.instream.AdSettings;
import com.yandex.mobile.ads.instream.model.InstreamAdData;

/**
 * Plays one ad on the app's ad player, which all breaks share: prepare and play take the player's
 * events for this ad, and each event is tracked for the creative before it is passed on.
 */
final class PlaybackController implements AdPlayerListener {

    @NonNull
    private final AdPlayer player;
    @NonNull
    private final InstreamAdData adInfo;
    @NonNull
    private final PlaybackCallbacks callbacks;
    @NonNull
    private final CreativeEventTracker eventTracker;

    PlaybackController(@NonNull final Context context,
                       @NonNull final AdSettings adSettings,
                       @NonNull final AdBreakLoader loader,
                       @NonNull final InstreamAdData adInfo,
                       @NonNull final PlaybackCallbacks callbacks) {
        this.player = loader.getAdPlayer();
        this.adInfo = adInfo;
        this.callbacks = callbacks;
        // One tracker per controller, built from this ad's data, so the events it tracks belong to
        // this ad's creative.
        this.eventTracker = new CreativeEventTracker(context, adInfo);
    }

    final void prepare() {
        // Takes over the shared player's listener before preparing, since another controller may
        // hold it; from here on, that controller no longer gets the player's events.
        player.setAdPlayerListener(this);
        player.prepareAd(adInfo.getMediaFile());
    }

    final void play() {
        // Taken over again on play, since another controller may have prepared or played in
        // between.
        player.setAdPlayerListener(this);
        player.playAd();
    }

    final void pause() {
        // Pause and resume leave the listener as it is, so their events reach whichever controller
        // last prepared or played.
        player.pauseAd();
    }

    final void resume() {
        player.resumeAd();
    }

    @Override
    public final void onAdPrepared() {
        callbacks.onPrepared();
    }

    @Override
    public final void onAdStarted() {
        eventTracker.trackStart();
        callbacks.onStarted();
    }

    @Override
    public final void onAdPaused() {
        eventTracker.trackPause();
        callbacks.onPaused();
    }

    @Override
    public final void onAdResumed() {
        eventTracker.trackResume();
        callbacks.onResumed();
    }

    @Override
    public final void onAdCompleted() {
        eventTracker.trackComplete();
        callbacks.onCompleted();
    }

    @Override
    public final void onAdError() {
        // Errors go straight to the callbacks without a creative event, as prepared events do.
        callbacks.onError();
    }
}
