/*
 * Turns player, metadata and media-source callbacks into log lines. State, track and metadata
 * lines go out at debug level under the "EventLogger" tag, while player and load errors go through
 * Loggi.e under Loggi's own tag. No callback changes playback, and the track selector is only read
 * for its mapped track info.
 */
package ru.welsavia.channelone.tv1player.util;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Logs the player's states, errors, selected tracks, timed metadata and media load errors.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, MediaSourceEventListener {

    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is one of Player's STATE_ constants, so "state [true, 3]" means ready and
        // set to play.
        Loggi.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Loggi.e("playerFailed", error);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Without mapped track info, only an empty track list is logged and the selections are
        // skipped.
        if (trackSelector.getCurrentMappedTrackInfo() == null) {
            Loggi.d(TAG, "Tracks []");
            return;
        }
        // i is the renderer index; a renderer with nothing selected has a null entry, which is
        // skipped.
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (selection == null) continue;
            // Every format of a selection gets its own line, all with the same renderer index.
            for (int j = 0; j < selection.length(); j++) {
                Loggi.d(TAG, "Track [" + i + "] " + Format.toLogString(selection.getFormat(j)));
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Each entry of one metadata event is logged on a separate line.
        for (int i = 0; i < metadata.length(); i++) {
            Loggi.d(TAG, "Metadata " + metadata.get(i));
        }
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
        // Only the URI and the exception are logged, and canceled loads are logged the same way.
        Loggi.e("loadError " + loadEventInfo.uri, error);
    }
}
