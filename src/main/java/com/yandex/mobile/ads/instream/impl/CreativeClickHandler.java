/*
 * Handles a tap on an ad creative by recording a clickTracking event through a Tracker and then
 * opening the creative's click-through URL, if it has one.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdData;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.tracking.Tracker;

public final class CreativeClickHandler {

    @NonNull
    private final Creative creative;
    @NonNull
    private final Tracker tracker;

    public CreativeClickHandler(@NonNull final Context context,
                         @NonNull final InstreamAdData instreamAd) {
        this.creative = instreamAd.getCreative();
        this.tracker = new Tracker(context);
    }

    public final void handleClick(@NonNull final Context context) {
        // Tracking runs first, whether or not a URL exists.
        tracker.trackCreativeEvent(this.creative, "clickTracking");

        final String clickThroughUrl = this.creative.getClickThroughUrl();

        // TextUtils.isEmpty is true for both null and empty strings, so no open is attempted in
        // either case.
        if (!TextUtils.isEmpty(clickThroughUrl)) {
            UrlOpener.open(context, clickThroughUrl);
        }
    }

}
