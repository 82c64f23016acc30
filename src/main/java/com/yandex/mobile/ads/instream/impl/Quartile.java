/*
 * Immutable pairing of a tracking event name with the fraction of the ad duration at which
 * QuartileTracker sends it.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.NonNull;

final class Quartile {

    @NonNull
    private final String eventName;
    private final float fraction;

    Quartile(@NonNull String eventName,
                    float fraction) {
        this.eventName = eventName;
        this.fraction = fraction;
    }

    @NonNull
    final String getEventName() {
        return eventName;
    }


    final float getFraction() {
        return fraction;
    }


}
