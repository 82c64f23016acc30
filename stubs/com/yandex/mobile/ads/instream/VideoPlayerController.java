package com.yandex.mobile.ads.instream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.impl.PlayerStatus;
import com.yandex.mobile.ads.instream.impl.PlayerStatusSource;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the app's content player as the
 * ad playback holds it. It keeps the content's status (STOPPED while paused for an ad) and passes
 * the player's reports on to the listener.
 */
public final class VideoPlayerController implements ContentPlayer, ContentPlaybackController {

    @NonNull
    private final ContentPlayer player;
    @NonNull
    private final PlayerStatusSource statusSource = new PlayerStatusSource();
    @Nullable
    private ContentPlaybackListener listener;

    public VideoPlayerController(@NonNull final ContentPlayer player) {
        this.player = player;
        player.setContentPlaybackListener(new StatusTracker());
    }

    @NonNull
    public PlayerStatusSource getStatusSource() {
        return statusSource;
    }

    @Override
    public long getContentPosition() {
        return player.getContentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void pauseContent() {
        statusSource.setState(PlayerStatus.STOPPED);
        player.pauseContent();
    }

    @Override
    public void resumeContent() {
        player.resumeContent();
    }

    @Override
    public void setListener(@Nullable final ContentPlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void setContentPlaybackListener(@Nullable final ContentPlaybackListener listener) {
        setListener(listener);
    }

    private final class StatusTracker implements ContentPlaybackListener {

        @Override
        public void onContentCompleted() {
            if (listener != null) {
                listener.onContentCompleted();
            }
        }

        @Override
        public void onContentResumed() {
            statusSource.setState(PlayerStatus.PLAYING);
            if (listener != null) {
                listener.onContentResumed();
            }
        }

        @Override
        public void onContentPaused() {
            // A pause for an ad stays STOPPED
            if (statusSource.getState() != PlayerStatus.STOPPED) {
                statusSource.setState(PlayerStatus.PAUSED);
            }
            if (listener != null) {
                listener.onContentPaused();
            }
        }

        @Override
        public void onContentStopped() {
            if (listener != null) {
                listener.onContentStopped();
            }
        }

        @Override
        public void onContentError() {
            if (listener != null) {
                listener.onContentError();
            }
        }
    }
}
