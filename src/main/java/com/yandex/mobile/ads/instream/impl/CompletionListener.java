/*
 * Callbacks from AdDisplayController: onBreakStart for a due default break, onBreakResume for a
 * prepared one.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;

public interface CompletionListener {
    void onBreakStart(@NonNull InstreamAdBreak adBreak);
    void onBreakResume(@NonNull InstreamAdBreak adBreak);
}
