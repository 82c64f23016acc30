/*
 * Reacts to content position ticks by reporting which ad break should begin or resume. start
 * subscribes to a PositionPoller, and each tick first asks DefaultBreakSelector for a due break in
 * DEFAULT state and, only if there is none, PreparedBreakSelector for a PREPARED break at the
 * current position. At most one listener callback fires per tick.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;

public final class AdDisplayController implements PositionListener {

    @NonNull
    private final CompletionListener listener;
    @NonNull
    private final PositionPoller positionPoller;
    @NonNull
    private final DefaultBreakSelector defaultSelector;
    @NonNull
    private final PreparedBreakSelector preparedSelector;
    private boolean started;

    AdDisplayController(@NonNull final PositionPoller positionPoller,
                       @NonNull final DefaultBreakSelector defaultSelector,
                       @NonNull final PreparedBreakSelector preparedSelector,
                       @NonNull final CompletionListener listener) {
        this.positionPoller = positionPoller;
        this.defaultSelector = defaultSelector;
        this.preparedSelector = preparedSelector;
        this.listener = listener;
    }

    /**
     * Repeated calls are ignored while started, so the poller is not started twice.
     */
    public final void start() {
        if (!started) {
            started = true;

            positionPoller.setListener(this);
            positionPoller.start();
        }
    }

    public final void stop() {
        if (started) {
            // The listener is cleared before stopping, so no further ticks reach this controller.
            positionPoller.setListener(null);
            positionPoller.stop();

            started = false;
        }
    }

    @Override
    public final void onPositionChanged(final long positionMs) {
        // A due default break takes priority, and the return skips the prepared lookup for this
        // tick.
        InstreamAdBreak defaultBreak = defaultSelector.findDefaultBreak(positionMs);
        if (defaultBreak != null) {
            listener.onBreakStart(defaultBreak);
            return;
        }

        InstreamAdBreak preparedBreak = preparedSelector.findPreparedBreak(positionMs);
        if (preparedBreak != null) {
            listener.onBreakResume(preparedBreak);
        }
    }


}
