package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): when the breaks play: the
 * midrolls by position, the preroll and the postroll.
 */
public class AdBreakSchedule {

    @NonNull
    private final List<TimedAdBreak> midrolls;
    @Nullable
    private final InstreamAdBreak preroll;
    @Nullable
    private final InstreamAdBreak postroll;

    public AdBreakSchedule(@NonNull final List<TimedAdBreak> midrolls,
                           @Nullable final InstreamAdBreak preroll,
                           @Nullable final InstreamAdBreak postroll) {
        this.midrolls = midrolls;
        this.preroll = preroll;
        this.postroll = postroll;
    }

    @NonNull
    public final List<TimedAdBreak> getMidrolls() {
        return midrolls;
    }

    @Nullable
    public final InstreamAdBreak getPreroll() {
        return preroll;
    }

    @Nullable
    public final InstreamAdBreak getPostroll() {
        return postroll;
    }
}
