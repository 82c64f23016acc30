package com.yandex.mobile.ads.instream;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.impl.AdBreakLoader;
import com.yandex.mobile.ads.instream.impl.AdViewHolder;
import com.yandex.mobile.ads.instream.impl.PlaybackListener;
import com.yandex.mobile.ads.instream.impl.PlaybackStepper;
import com.yandex.mobile.ads.instream.impl.PlayerWrapperProvider;
import com.yandex.mobile.ads.instream.impl.ViewBinderRegistry;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): plays a loaded in-stream ad over
 * the app's content player, on the app's ad player, in the view it is bound to. Bound the first
 * time, it plays the preroll, then starts the content (midrolls play at their offsets), and after
 * the content the postroll. A view holds one binder: binding another unbinds the first.
 */
public final class InstreamAdBinder {

    @NonNull
    private final AdBreakLoader loader;
    @NonNull
    private final PlayerWrapperProvider players;
    @Nullable
    private PlaybackStepper current;
    private boolean started;

    public InstreamAdBinder(@NonNull final Context context, @NonNull final InstreamAd instreamAd,
                            @NonNull final AdPlayer adPlayer, @NonNull final ContentPlayer contentPlayer) {
        loader = new AdBreakLoader(adPlayer);
        final VideoPlayerController videoPlayerController = new VideoPlayerController(contentPlayer);
        players = new PlayerWrapperProvider(context, instreamAd, new AdSettings(), loader,
                videoPlayerController, videoPlayerController);
    }

    public void bind(@NonNull final View adView) {
        final ViewBinderRegistry registry = ViewBinderRegistry.getInstance();
        final InstreamAdBinder previous = registry.getBinder(adView);
        if (previous != null && previous != this) {
            previous.unbind();
        }
        registry.putBinder(adView, this);
        loader.setAdViewHolder(new AdViewHolder(adView));
        if (!started) {
            started = true;
            playPreroll();
        }
    }

    public void unbind() {
        ViewBinderRegistry.getInstance().removeBinder(this);
        loader.setAdViewHolder(null);
        if (current != null) {
            current.stop();
        }
    }

    private void playPreroll() {
        final PlaybackStepper preroll = players.getMainPlayer();
        if (preroll == null) {
            playContent();
        } else {
            play(preroll, new Then(this::playContent, this::playContent));
        }
    }

    private void playContent() {
        play(players.getFallbackPlayer(), new Then(this::playPostroll, null));
    }

    private void playPostroll() {
        final PlaybackStepper postroll = players.getExtraPlayer();
        if (postroll != null) {
            play(postroll, null);
        }
    }

    private void play(@NonNull final PlaybackStepper player, @Nullable final PlaybackListener then) {
        current = player;
        player.setListener(then);
        player.prepare();
    }

    private static final class Then implements PlaybackListener {

        @NonNull
        private final Runnable onFinished;
        @Nullable
        private final Runnable onFailed;

        Then(@NonNull final Runnable onFinished, @Nullable final Runnable onFailed) {
            this.onFinished = onFinished;
            this.onFailed = onFailed;
        }

        @Override
        public void onFinished() {
            onFinished.run();
        }

        @Override
        public void onFailed() {
            if (onFailed != null) {
                onFailed.run();
            }
        }
    }
}
