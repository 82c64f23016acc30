/*
 * Picks a target video quality from the device type: 1920 by 1080 with a third value of 6800 for
 * TV, and 854 by 480 with 1000 for every other type.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.VideoQuality;

final class PlayerSizeResolver {

    @NonNull
    private final DeviceInfoProvider deviceInfo;

    PlayerSizeResolver(@NonNull final Context context) {
        deviceInfo = new DeviceInfoProvider(context);
    }

    @NonNull
    final VideoQuality resolvePlayerSize() {
        // A new VideoQuality is built on each call, so the result reflects the device type
        // reported at that moment.
        final DeviceType deviceType = deviceInfo.getDeviceType();
        if (DeviceType.TV.equals(deviceType)) {
            return new VideoQuality(1920, 1080, 6800);
        }
        return new VideoQuality(854, 480, 1000);
    }
}
