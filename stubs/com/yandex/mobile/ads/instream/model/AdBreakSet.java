package com.yandex.mobile.ads.instream.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): a schedule as the players take
 * it: the main break plays before the content (the preroll), the extra break after it (the
 * postroll), the midrolls over it.
 */
public final class AdBreakSet extends AdBreakSchedule {

    public AdBreakSet(@NonNull final AdBreakSchedule schedule) {
        super(schedule.getMidrolls(), schedule.getPreroll(), schedule.getPostroll());
    }

    @Nullable
    public AdBreak getMainAdBreak() {
        return getPreroll();
    }

    @Nullable
    public AdBreak getExtraAdBreak() {
        return getPostroll();
    }
}
