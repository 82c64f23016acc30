package com.yandex.mobile.ads.instream.impl;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.model.InstreamAdData;

import java.util.HashMap;
import java.util.Map;

/**
 * While an ad plays, runs its tracking session (quartiles, creative view, impression, pausing it
 * when out of sight) and sends clicks on the ad view to its click handler. A session is kept per
 * ad, so an ad that resumes goes on with the events it has already sent.
 */
final class PlaybackEvents {

    @NonNull
    private final Context context;
    @NonNull
    private final AdBreakLoader loader;
    @NonNull
    private final TrackingSessionFactory sessionFactory;
    @NonNull
    private final Map<InstreamAdData, AdProgressSession> sessions = new HashMap<>();
    @Nullable
    private AdProgressSession currentSession;

    PlaybackEvents(@NonNull final Context context, @NonNull final AdBreakLoader loader) {
        this.context = context;
        this.loader = loader;
        this.sessionFactory = new TrackingSessionFactory(loader.getAdPlayer(), loader);
    }

    final void onPlaybackStarted(@NonNull final InstreamAdData adInfo) {
        stopSession();
        AdProgressSession session = sessions.get(adInfo);
        if (session == null) {
            session = sessionFactory.createSession(context, adInfo);
            sessions.put(adInfo, session);
        }
        currentSession = session;
        session.start();

        final View adView = getAdView();
        if (adView != null) {
            final CreativeClickHandler clickHandler = new CreativeClickHandler(context, adInfo);
            adView.setOnClickListener(view -> clickHandler.handleClick(view.getContext()));
        }
    }

    final void onPlaybackStopped() {
        stopSession();
        final View adView = getAdView();
        if (adView != null) {
            adView.setOnClickListener(null);
        }
    }

    private void stopSession() {
        if (currentSession != null) {
            currentSession.stop();
            currentSession = null;
        }
    }

    @Nullable
    private View getAdView() {
        final AdViewHolder holder = loader.getAdViewHolder();
        return holder != null ? holder.getView() : null;
    }
}
