/*
 * Requests a list of VMAP ad breaks and reports them together through one callback. One request
 * goes out per break through AdBreakRequester, and all of them share one ResultCollector that
 * counts the requests still outstanding. Once every request has succeeded or failed, the collector
 * passes the breaks that loaded to BatchCallback.onBatchLoaded. Failed breaks are left out of that
 * list rather than reported.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdBreakBatchLoader {

    @NonNull
    private final AdBreakRequester requester;

    public AdBreakBatchLoader(@NonNull final VastRequester requester) {
        // Wraps the VAST requester so that each ad break request ends in either an InstreamAdBreak
        // or a VideoAdError.
        this.requester = new AdBreakRequester(requester);
    }

    public final void loadAdBreaks(@NonNull final Context context,
                                   @NonNull final List<AdBreak> adBreaks,
                                   @NonNull final BatchCallback callback) {
        // The counter starts at the number of breaks, so with three breaks the callback fires on
        // the third completion, whatever order the responses arrive in.
        final ResultCollector resultCollector = new ResultCollector(adBreaks.size(), callback);

        for (AdBreak adBreak : adBreaks) {
            requester.loadAdBreak(context, adBreak, resultCollector);
        }
    }

    public interface BatchCallback {

        void onBatchLoaded(@NonNull List<InstreamAdBreak> adBreaks);

    }

    /**
     * Results are appended as responses complete, so the reported list follows completion order,
     * not the order of the input list.
     */
    private static final class ResultCollector implements RequestListener {

        @NonNull
        private final AtomicInteger pending;

        @NonNull
        private final BatchCallback callback;

        @NonNull
        private final List<InstreamAdBreak> results;

        private ResultCollector(final int pending,
                                @NonNull final BatchCallback callback) {
            this.pending = new AtomicInteger(pending);
            this.callback = callback;
            this.results = new ArrayList<>();
        }

        @Override
        public final void onSuccess(@NonNull final Object result) {
            results.add((InstreamAdBreak) result);

            notifyIfDone();
        }

        @Override
        public final void onFailure(@NonNull final VideoAdError error) {
            notifyIfDone();
        }

        // Reports the collected ad breaks once every request has either succeeded or failed.
        private void notifyIfDone() {
            // Only the completion that brings the count to zero fires the callback, because
            // decrementAndGet updates the shared counter atomically.
            if (pending.decrementAndGet() == 0) {
                callback.onBatchLoaded(results);
            }
        }

    }

}
